/*
 * Lists question entries as underlined text, one QuestionBean per row.
 */
package com.zhy.bylife.ui.adapter;

import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.QuestionModel;

import java.util.List;

public class QuestionAdapter extends BaseQuickAdapter {

    public QuestionAdapter(@Nullable List<QuestionModel.QuestionBean> data) {
        super(R.layout.bs_adapter_question, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        bindItem(holder, (QuestionModel.QuestionBean) o);
    }

    protected void bindItem(BaseViewHolder holder, QuestionModel.QuestionBean bean) {
        TextView tvContent = holder.getView(R.id.tv_question_item_content);

        // The underline is set on the TextView's own Paint, so it stays on the reused view
        // whatever text is bound. setFlags sets the paint's whole flag set to the underline flag.
        tvContent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvContent.setText(bean.question);
    }
}

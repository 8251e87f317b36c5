/*
 * Fills the teacher list at the foot of the programme detail page. Each row shows the teacher's
 * portrait loaded from head_portrait through ImageLoader, the nike_name text, and the profiles
 * text after it passes through AppUtils.cleanHtmlBreaks. convert only forwards to bindTeacherItem,
 * so a subclass can override that method to change how a row is bound.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.ProgrammeModel;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

/**
 * 节目详情页-底部老师介绍列表视图(使用RecyclerView)
 */

public class DetailFragmentFooterViewAdapter extends BaseQuickAdapter<ProgrammeModel.ProgramBean.TeacherListBean, BaseViewHolder> {

    public DetailFragmentFooterViewAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_foot_detail_fragment, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ProgrammeModel.ProgramBean.TeacherListBean teacherListBean) {
        bindTeacherItem(baseViewHolder, teacherListBean);
    }

    protected void bindTeacherItem(BaseViewHolder baseViewHolder, ProgrammeModel.ProgramBean.TeacherListBean teacher) {
        ImageView ivImage = baseViewHolder.getView(R.id.iv_foot_detail_fragment_item_portrait);
        ImageLoader.loadImage(mContext, teacher.head_portrait, ivImage, 0);

        baseViewHolder.setText(R.id.tv_foot_detail_fragment_item_name, teacher.nike_name);
        baseViewHolder.setText(R.id.tv_foot_detail_fragment_item_content, AppUtils.cleanHtmlBreaks(teacher.profiles));
    }
}

/*
 * Shows one point record per row with its comment, time and signed amount.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.BeanInfoModel;

import java.util.List;

public class PersonBeanAdapter extends BaseQuickAdapter<BeanInfoModel.RowBean, BaseViewHolder> {

    public PersonBeanAdapter(@Nullable List<BeanInfoModel.RowBean> data) {
        super(R.layout.bs_adapter_info, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, BeanInfoModel.RowBean item) {
        bindBeanItem(holder, item);
    }

    protected void bindBeanItem(BaseViewHolder holder, BeanInfoModel.RowBean item) {
        holder.setText(R.id.tv_info_item_source, item.comment);
        holder.setText(R.id.tv_info_item_time, item.last_time);
        TextView amount = holder.getView(R.id.tv_info_item_income);
        // give_point must be non-empty, since its first character is read. A leading minus keeps
        // the text as is and colours it red, so "-20" stays "-20". Anything else gets a plus and
        // gray, so "15" shows "+15".
        if ("-".equals(String.valueOf(item.give_point.charAt(0)))) {
            amount.setText(item.give_point);
            amount.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
            amount.setText("+" + item.give_point);
            amount.setTextColor(mContext.getResources().getColor(R.color.gray));
        }
    }
}

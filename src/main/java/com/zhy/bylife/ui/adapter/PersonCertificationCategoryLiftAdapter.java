/*
 * Styles the rows of a selectable category list from each item's isSelect flag and shows its str
 * text.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.PersonCertificationCategoryLiftModel;

import java.util.List;

public class PersonCertificationCategoryLiftAdapter extends BaseQuickAdapter<PersonCertificationCategoryLiftModel, BaseViewHolder> {

    public PersonCertificationCategoryLiftAdapter(@Nullable List<PersonCertificationCategoryLiftModel> data) {
        super(R.layout.bs_adapter_category_lift, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, PersonCertificationCategoryLiftModel item) {
        bindCategoryItem(holder, item);
    }

    protected void bindCategoryItem(BaseViewHolder holder, PersonCertificationCategoryLiftModel item) {
        // Selected rows turn white with green text, and unselected rows take the gray background
        // with black1 text. Setting both colours in each branch keeps a recycled row from showing
        // another item's selection. The adapter only reads isSelect, so whatever flips it must
        // refresh the list.
        if (item.isSelect) {
            holder.setBackgroundColor(R.id.ll_category_lift_item_bg, mContext.getResources().getColor(R.color.white));
            holder.setTextColor(R.id.tv_category_lift_item_result, mContext.getResources().getColor(R.color.green));
        } else {
            holder.setBackgroundColor(R.id.ll_category_lift_item_bg, mContext.getResources().getColor(R.color.gray_background));
            holder.setTextColor(R.id.tv_category_lift_item_result, mContext.getResources().getColor(R.color.black1));
        }
        holder.setText(R.id.tv_category_lift_item_result, item.str);
    }
}

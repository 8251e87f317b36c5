/*
 * Lists the result entries of a category as text, coloured by each entry's isSelect flag.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.PersonCertificationCategoryLiftModel;

import java.util.List;

public class PersonCertificationCategoryRightAdapter extends BaseQuickAdapter<PersonCertificationCategoryLiftModel.PersonCertificationCategoryRightModel, BaseViewHolder> {

    public PersonCertificationCategoryRightAdapter(@Nullable List<PersonCertificationCategoryLiftModel.PersonCertificationCategoryRightModel> data) {
        super(R.layout.bs_adapter_result, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, PersonCertificationCategoryLiftModel.PersonCertificationCategoryRightModel item) {
        bindResultItem(holder, item);
    }

    protected void bindResultItem(BaseViewHolder holder, PersonCertificationCategoryLiftModel.PersonCertificationCategoryRightModel item) {
        // Selected entries are green and the rest black1, and only the text colour changes, so
        // colour alone shows the selection. The flag is read only during binding, so a change
        // appears only after the row is rebound.
        if (item.isSelect) {
            holder.setTextColor(R.id.tv_result_item, mContext.getResources().getColor(R.color.green));
        } else {
            holder.setTextColor(R.id.tv_result_item, mContext.getResources().getColor(R.color.black1));
        }
        holder.setText(R.id.tv_result_item, item.str);
    }
}

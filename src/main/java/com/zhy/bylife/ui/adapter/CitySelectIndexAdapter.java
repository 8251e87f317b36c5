/*
 * Shows each String item as one row, writing it into tv_city_select_index_item.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;

import java.util.List;

public class CitySelectIndexAdapter extends BaseQuickAdapter {
    public CitySelectIndexAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_city_select_index,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object obj) {
        // The base adapter is raw-typed, so items arrive as Object and must be Strings.
        bindItem(helper, (String) obj);
    }

    protected void bindItem(BaseViewHolder holder, String bean){
        holder.setText(R.id.tv_city_select_index_item, bean);
    }
}

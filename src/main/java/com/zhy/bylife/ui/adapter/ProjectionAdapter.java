/*
 * Lists the Lelink casting devices found by the SDK, showing each device's name in the single-text
 * row layout also used by SearchResultAdapter.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.zhy.bylife.R;

import java.util.List;

public class ProjectionAdapter extends BaseQuickAdapter {

    public ProjectionAdapter(@Nullable List<LelinkServiceInfo> data) {
        super(R.layout.bs_adapter_result, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        // Items must be LelinkServiceInfo; anything else fails this cast.
        bindItem(holder, (LelinkServiceInfo) o);
    }

    protected void bindItem(BaseViewHolder holder, LelinkServiceInfo serviceInfo) {
        holder.setText(R.id.tv_result_item, serviceInfo.getName());
    }
}

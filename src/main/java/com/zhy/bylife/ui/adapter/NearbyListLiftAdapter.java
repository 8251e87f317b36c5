/*
 * Draws one entry of a selectable column list, where the isSelect flag on each item decides its
 * look. The adapter only reads that flag, so whatever changes it must also refresh the list for
 * the new state to show.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.NearbyListModel;

import java.util.List;

public class NearbyListLiftAdapter extends BaseQuickAdapter<NearbyListModel.ShopColumnBean, BaseViewHolder> {

    public NearbyListLiftAdapter(@Nullable List<NearbyListModel.ShopColumnBean> data) {
        super(R.layout.bs_adapter_nearby_list_lift, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, NearbyListModel.ShopColumnBean item) {
        bindLiftItem(holder, item);
    }

    protected void bindLiftItem(BaseViewHolder holder, NearbyListModel.ShopColumnBean item) {
        TextView tv_nearby_item = holder.getView(R.id.tv_nearby_list_lift_item);
        View ll_nearby_item = holder.getView(R.id.ll_nearby_list_lift_item);
        View v_nearby_item = holder.getView(R.id.v_nearby_list_lift_item);

        // Both branches set background, text colour and indicator, so a recycled row never keeps
        // another item's highlight. The unselected indicator is INVISIBLE rather than GONE, so it
        // still takes its space and the text does not shift when selection moves.
        if (item.isSelect) {
            ll_nearby_item.setBackgroundColor(mContext.getResources().getColor(R.color.gray_background));
            v_nearby_item.setVisibility(View.VISIBLE);
            tv_nearby_item.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            ll_nearby_item.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            tv_nearby_item.setTextColor(mContext.getResources().getColor(R.color.gray));
            v_nearby_item.setVisibility(View.INVISIBLE);
        }

        tv_nearby_item.setText(item.name);
    }
}

/*
 * Binds shop column entries in the nearby section of the discovery page, loading each entry's
 * image into the cover view and showing its name. FindFragmentAdapter creates this adapter for
 * type "1" sections and handles the item clicks itself.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.RecommendFindModel;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class FindNearbyAdapter extends BaseQuickAdapter<RecommendFindModel.ShopColumnBean, BaseViewHolder> {

    public FindNearbyAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_find_nearby, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, RecommendFindModel.ShopColumnBean shopColumnBean) {
        bindNearbyItem(baseViewHolder, shopColumnBean);
    }

    protected void bindNearbyItem(BaseViewHolder baseViewHolder, RecommendFindModel.ShopColumnBean shopColumnBean) {
        ImageView ivImage = baseViewHolder.getView(R.id.iv_find_nearby_item_cover);
        ImageLoader.loadImage(mContext, shopColumnBean.image, ivImage, -1);

        baseViewHolder.setText(R.id.tv_find_nearby_item_name, shopColumnBean.name);
    }
}

/*
 * Binds commodity entries as image-only rows, loading each item's image into the cover view of the
 * bs_adapter_find_recommend2 layout. It differs from FindRecommendAdapter only in its layout and
 * in not setting the name text.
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

public class FindRecommend2Adapter extends BaseQuickAdapter<RecommendFindModel.CommodityListBean, BaseViewHolder> {

    public FindRecommend2Adapter(@Nullable List data) {
        super(R.layout.bs_adapter_find_recommend2, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, RecommendFindModel.CommodityListBean commodityListBean) {
        bindRecommend2Item(baseViewHolder, commodityListBean);
    }

    protected void bindRecommend2Item(BaseViewHolder baseViewHolder, RecommendFindModel.CommodityListBean bean) {
        ImageView ivImage = baseViewHolder.getView(R.id.iv_find_recommend2_item_cover);
        ImageLoader.loadImage(mContext, bean.image, ivImage, -1);
    }
}

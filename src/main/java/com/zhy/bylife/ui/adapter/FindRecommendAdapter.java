/*
 * Binds commodity entries in the recommendation section of the discovery page, loading each item's
 * image into the cover view and showing its name. FindFragmentAdapter creates this adapter for
 * type "3" sections and opens each item's url on click.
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

public class FindRecommendAdapter extends BaseQuickAdapter<RecommendFindModel.CommodityListBean, BaseViewHolder> {

    public FindRecommendAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_find_recommend, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, RecommendFindModel.CommodityListBean commodityListBean) {
        bindRecommendItem(baseViewHolder, commodityListBean);
    }

    protected void bindRecommendItem(BaseViewHolder baseViewHolder, RecommendFindModel.CommodityListBean bean) {
        ImageView ivImage = baseViewHolder.getView(R.id.iv_find_recommend_item_cover);
        ImageLoader.loadImage(mContext, bean.image, ivImage, -1);

        baseViewHolder.setText(R.id.tv_find_recommend_item_title, bean.name);
    }
}

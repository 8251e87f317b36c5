/*
 * Binds discovery page posters, loading each item's image into the row's single ImageView and
 * showing no text. FindFragmentAdapter creates this adapter for type "4" sections and routes
 * clicks through AppUtils.openTargetPage.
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

public class FindPosterAdapter extends BaseQuickAdapter<RecommendFindModel.RecProgramListBean2, BaseViewHolder> {

    public FindPosterAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_find_poster, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, RecommendFindModel.RecProgramListBean2 recProgramListBean2) {
        bindPosterItem(baseViewHolder, recProgramListBean2);
    }

    protected void bindPosterItem(BaseViewHolder baseViewHolder, RecommendFindModel.RecProgramListBean2 bean) {
        ImageView ivImage = baseViewHolder.getView(R.id.iv_find_poster_item);
        ImageLoader.loadImage(mContext, bean.image, ivImage, -1);
    }
}

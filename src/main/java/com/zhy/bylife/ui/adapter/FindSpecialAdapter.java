/*
 * Binds programme theme entries in the discovery page's theme section, loading rec_image as the
 * cover and showing the theme name. FindFragmentAdapter creates this adapter for type "5" sections
 * and opens SpecialInfoActivity with the theme id on click.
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

public class FindSpecialAdapter extends BaseQuickAdapter<RecommendFindModel.ProgramThemeListBean, BaseViewHolder> {

    public FindSpecialAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_find_special, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, RecommendFindModel.ProgramThemeListBean programThemeListBean) {
        bindSpecialItem(baseViewHolder, programThemeListBean);
    }

    protected void bindSpecialItem(BaseViewHolder baseViewHolder, RecommendFindModel.ProgramThemeListBean bean) {
        ImageView ivImage = baseViewHolder.getView(R.id.iv_find_special_item_cover);
        ImageLoader.loadImage(mContext, bean.rec_image, ivImage, -1);

        baseViewHolder.setText(R.id.tv_find_special_item_title, bean.name);
    }
}

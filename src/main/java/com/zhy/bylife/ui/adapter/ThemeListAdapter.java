/*
 * Binds each shop row of a theme list: a cover image, a label block for preset covers, a
 * highlighted title, star rating, address and distance.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.model.ThemeListModel;
import com.zhy.bylife.ui.widget.FlowLayout;

import java.util.List;

public class ThemeListAdapter extends BaseQuickAdapter {


    public ThemeListAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_theme_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindShopItem(helper, (ThemeListModel.ShopListBean.RowBean) item);
    }

    protected void bindShopItem(BaseViewHolder helper, ThemeListModel.ShopListBean.RowBean item) {
        ImageView mImageView = (ImageView) helper.getView(R.id.iv_theme_list_item_cover);
        ImageLoader.loadImage(mContext, item.image, mImageView, -1);

        // is_default_cover is compared as the string "true", so any other value, including null,
        // hides the label block.
        if ("true".equals(item.is_default_cover)) {//是预置封面
            // The label shows shop_name with highlight tags stripped by
            // AppUtils.stripHighlightTags, while the title below renders the same name through
            // toHighlightHtml.
            helper.setVisible(R.id.ll_theme_list_label, true);
            ((TextView) helper.getView(R.id.tv_theme_list_item_label)).setText(AppUtils.stripHighlightTags(item
                    .shop_name));
        } else {
            helper.setVisible(R.id.ll_theme_list_label, false);
        }

        ((TextView) helper.getView(R.id.tv_theme_list_item_title)).setText(AppUtils.toHighlightHtml(item
                .shop_name));
        FlowLayout star = (FlowLayout) helper.getView(R.id.fl_theme_list_item_star);
        // The rating goes through setStarRating; address and distance are shown as given.
        star.setStarRating(item.star);
        ((TextView) helper.getView(R.id.tv_theme_list_item_site)).setText(item.address);
        ((TextView) helper.getView(R.id.tv_theme_list_item_distance)).setText(item.geo_distance);

    }


}

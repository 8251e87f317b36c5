/*
 * Binds each shop column in the theme list header to a cover image and a name. The image is
 * delivered to a SimpleTarget, and the cover view's tag records which image the current bind
 * expects, so late loads for recycled views are dropped.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.ThemeListModel;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class ThemeListHeadAdapter extends BaseQuickAdapter {


    public ThemeListHeadAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_theme_list_head, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindShopColumnItem(helper, (ThemeListModel.ShopColumnBean) item);

    }

    protected void bindShopColumnItem(BaseViewHolder helper, ThemeListModel.ShopColumnBean item) {
        final ImageView imageView = (ImageView) helper.getView(R.id.iv_theme_list_head_item_cover);
        // The tag here is the image value itself rather than a fresh token as in
        // TeacherListAdapter. Because == compares references, the load applies only while this
        // exact object is still the tag.
        final Object url = item.image;
        imageView.setTag(R.id.iv_theme_list_head_item_cover, url);
        ImageLoader.loadImageTarget(mContext, item.image, new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super
                    GlideDrawable> glideAnimation) {
                // Example: a row bound for column A is rebound for column B before A's image
                // arrives. The tag is now B's image value, so A's drawable is skipped.
                if (imageView.getTag(R.id.iv_theme_list_head_item_cover) == url) {
                    imageView.setImageDrawable(resource);
                }
            }
        });

        ((TextView) helper.getView(R.id.tv_theme_list_head_item_name)).setText(item.name);
    }

}

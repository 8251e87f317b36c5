/*
 * Fills each child cell of a column grid with its name and an image fetched through ImageLoader
 * into a Glide SimpleTarget.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.NearbyListModel;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class NearbyListRightAAdapter extends BaseQuickAdapter<NearbyListModel.ShopColumnBean.ChildrenBean, BaseViewHolder> {

    public NearbyListRightAAdapter(@Nullable List<NearbyListModel.ShopColumnBean.ChildrenBean> data) {
        super(R.layout.bs_adapter_nearby_list_right_a, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, NearbyListModel.ShopColumnBean.ChildrenBean item) {
        bindChildItem(holder, item);
    }

    /**
     * The image is not handed to the view directly: loadImageTarget delivers a GlideDrawable to
     * the anonymous target, whose callback then sets it on the ImageView captured as final. Until
     * that callback runs, the cell shows whatever drawable the recycled view already held.
     */
    protected void bindChildItem(BaseViewHolder holder, NearbyListModel.ShopColumnBean.ChildrenBean item) {
        holder.setText(R.id.tv_nearby_list_right_item, item.name);
        final ImageView image = holder.getView(R.id.iv_nearby_list_right_item);
        ImageLoader.loadImageTarget(mContext, item.image, new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                image.setImageDrawable(resource);
            }
        });
    }
}

/*
 * Shows a list of image thumbnails from ImageModel items. Tapping a thumbnail, when clickable,
 * opens ImageActivity with every item's large image path joined by commas, plus the tapped index.
 * After setShowError, every row also shows an error label; tapping it removes that image and sends
 * a message to the optional remove listener. Both flags are read during binding, so setClickable
 * affects only rows bound after it, while setShowError rebinds all rows.
 */
package com.zhy.bylife.ui.adapter;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.ImageModel;
import com.zhy.bylife.ui.activity.ImageActivity;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class PhotosViewAdapter extends BaseQuickAdapter {
    /**
     * When false, binding attaches no click listener to the image.
     */
    private boolean clickable = true;
    private MessageSink removeListener;
    /**
     * Set to true by setShowError and never cleared here, so the error labels stay for the
     * adapter's life.
     */
    private boolean showError;

    public PhotosViewAdapter(@Nullable List<ImageModel> data) {
        super(R.layout.bs_adapter_photos_view, data);
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        bindItem(holder, (ImageModel) o);
    }

    protected void bindItem(final BaseViewHolder holder, ImageModel imageModel) {
        ImageView iv = holder.getView(R.id.iv_photos_view_item);
        if (clickable)
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<ImageModel> list = getData();
                    // Joins each item's big path with a trailing comma; for two items "a" and "b"
                    // the extra is "a,b,". The index is the tapped row's layout position, which
                    // matches its place in that string.
                    StringBuilder path = new StringBuilder();
                    for (ImageModel item : list)
                        path.append(item.big).append(",");

                    Intent intent = new Intent(mContext, ImageActivity.class);
                    intent.putExtra("path", path.toString());
                    intent.putExtra("index", holder.getLayoutPosition());
                    mContext.startActivity(intent);
                }
            });

        ImageLoader.loadImage(mContext, imageModel.small, iv, -1);
        final TextView tv = holder.getView(R.id.include_photos_view_item);
        if (showError) {
            // The label's background must be a GradientDrawable shape; another drawable type would
            // throw here.
            GradientDrawable drawable = (GradientDrawable) tv.getBackground();
            drawable.setColor(mContext.getResources().getColor(R.color.gray));
            drawable.setStroke(1, mContext.getResources().getColor(R.color.gray));
            tv.setText(R.string.error);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(holder.getLayoutPosition());
                    // Asks the list for a fresh layout after the item count drops, then reports
                    // the removal.
                    getRecyclerView().requestLayout();
                    if (removeListener != null)
                        removeListener.send("删除");
                }
            });
        } else {
            // Holders are reused, so the label is hidden and its listener cleared for the normal
            // state.
            tv.setOnClickListener(null);
            tv.setVisibility(View.GONE);
        }
    }

    public void setRemoveListener(MessageSink listener) {
        removeListener = listener;
    }

    public void setShowError() {
        this.showError = true;
        notifyDataSetChanged();
    }
}

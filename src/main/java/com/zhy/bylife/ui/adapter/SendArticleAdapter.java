/*
 * Backs an article editor made of mixed blocks: items of view type 1 bind to an editable text
 * field, and items of type 2 bind to an image. Text typed into a field is copied back into its
 * Content2 item when the field loses focus, so the item list holds the edited state. Images load
 * asynchronously through ImageLoader into a Glide target and are scaled to the content width. Each
 * image also gets a tap-to-preview action and a delete overlay that removes the block.
 */
package com.zhy.bylife.ui.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.model.CircleModel;
import com.zhy.bylife.ui.activity.ImageActivity;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class SendArticleAdapter extends BaseMultiItemQuickAdapter {

    public SendArticleAdapter(List<CircleModel.Content2> data) {
        super(data);
        // These type numbers must match the item type each Content2 reports; a type with no
        // registered layout has no view to bind.
        addItemType(1, R.layout.bs_adapter_edit);
        addItemType(2, R.layout.bs_adapter_image);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        bindItem(holder, (CircleModel.Content2) o);
    }

    protected void bindItem(final BaseViewHolder holder, final CircleModel.Content2 bean) {
        if (holder.getItemViewType() == 1) {
            final EditText editText = holder.getView(R.id.et_content_item);
            // A null or empty desc clears the field; otherwise a recycled EditText would show an
            // earlier block's text.
            if (TextUtils.isEmpty(bean.desc))
                editText.setText("");
            else
                editText.setText(bean.desc);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Edits reach the item only when focus leaves. maxCount records the character
                    // count at that moment, for example 42 for a 42-character entry.
                    if (!hasFocus) {
                        bean.desc = editText.getText().toString();
                        bean.maxCount = editText.getText().length();
                    }
                }
            });
        } else if (holder.getItemViewType() == 2) {
            // The item is stored as a tag on the image view so the async callback can tell whether
            // the holder still shows it.
            holder.getView(R.id.iv_content_item).setTag(R.id.iv_content_item, bean);
            ImageLoader.loadImageTarget(mContext, bean.path, new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                    // Skip the result if the holder has since been bound to another row.
                    if (holder.getView(R.id.iv_content_item).getTag(R.id.iv_content_item) != bean)
                        return;
                    int originalWidth = resource.getIntrinsicWidth();
                    int originalHeight = resource.getIntrinsicHeight();
                    // A drawable reporting zero width or height gives no aspect ratio to scale by,
                    // so the image is left unset.
                    if (originalWidth == 0 || originalHeight == 0)
                        return;

                    // Scale the height so the image fills the available width
                    Resources resources = AppApplication.getInstance().getResources();
                    int targetWidth = resources.getDisplayMetrics().widthPixels - resources.getDimensionPixelSize(R.dimen.width_80);
                    int targetHeight;
                    if (originalWidth != targetWidth) {
                        // Example: a targetWidth of 920 and an image of 460 by 300 give a
                        // proportion of 2.0 and a height of 600; a 1840-wide image gives 0.5. The
                        // int cast drops any fraction.
                        double proportion = (double) targetWidth / originalWidth;
                        targetHeight = (int) (proportion * originalHeight);
                    } else {
                        targetHeight = originalHeight;
                    }
                    final ImageView iv = holder.getView(R.id.iv_content_item);
                    // Only the height is changed; the width comes from the layout.
                    iv.getLayoutParams().height = targetHeight;
                    iv.setImageDrawable(resource);
                    // GIFs, detected by ".gif" anywhere in the path, are started so they animate.
                    if (bean.path.contains(".gif")) {
                        resource.start();
                    }
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ImageActivity.class);
                            intent.putExtra("path", bean.path);
                            mContext.startActivity(intent);
                        }
                    });

                    final View includeView = holder.getView(R.id.include_content_item);
                    // The overlay's background must be a GradientDrawable; its stroke and fill are
                    // set before the overlay is shown.
                    GradientDrawable drawable = (GradientDrawable) includeView.getBackground();
                    drawable.setStroke(3, mContext.getResources().getColor(R.color.white));
                    drawable.setColor(mContext.getResources().getColor(R.color.black_background));
                    includeView.setVisibility(View.VISIBLE);
                    includeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the position at tap time, so earlier removals do not shift the
                            // target.
                            remove(holder.getLayoutPosition());
                        }
                    });
                }
            });
        }
    }
}

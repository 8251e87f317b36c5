/*
 * Binds teacher cards in the discovery page, showing a styled card background, an image loaded
 * through a Glide target, the shop_name text and the label text. The image is delivered
 * asynchronously, so each bind tags the ImageView with the URL it asked for, and the callback
 * applies a result only while that tag is still the same.
 */
package com.zhy.bylife.ui.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.RecommendFindModel;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class FindTeacherAdapter extends BaseQuickAdapter<RecommendFindModel.TeacherListBean, BaseViewHolder> {

    public FindTeacherAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_find_teacher, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, RecommendFindModel.TeacherListBean teacherListBean) {
        bindTeacherItem(baseViewHolder, teacherListBean);
    }

    protected void bindTeacherItem(BaseViewHolder baseViewHolder, RecommendFindModel.TeacherListBean bean) {
        // The cast requires the card background to be a GradientDrawable. The card gets a white
        // fill with a 1px gray7 border.
        GradientDrawable gradientDrawable = (GradientDrawable) baseViewHolder.getView(R.id.ll_find_teacher_item).getBackground();
        gradientDrawable.setColor(mContext.getResources().getColor(R.color.white));
        gradientDrawable.setStroke(1, mContext.getResources().getColor(R.color.gray7));

        final ImageView teacherImage = baseViewHolder.getView(R.id.iv_find_teacher_item);
        final String imageUrl = bean.image;
        // The placeholder goes in before loading starts, so a recycled card does not keep showing
        // the previous teacher's image until the new one arrives.
        teacherImage.setImageResource(R.drawable.bs_placeholder_round);
        // This records which request the view currently belongs to. The item id serves as the tag
        // key, which keeps it apart from the view's plain tag.
        teacherImage.setTag(R.id.iv_find_teacher_item, imageUrl);
        ImageLoader.loadImageTarget(mContext, bean.image, new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // The check is reference equality on the String object. After the holder is
                // rebound, the tag holds a different bean's URL object, so a late result from the
                // old request is dropped and the new card keeps its own image.
                if (teacherImage.getTag(R.id.iv_find_teacher_item) == imageUrl) {
                    teacherImage.setImageDrawable(resource);
                }
            }
        });

        baseViewHolder.setText(R.id.tv_find_teacher_item_name, bean.shop_name);
        baseViewHolder.setText(R.id.tv_find_teacher_item_type, bean.label);
    }
}

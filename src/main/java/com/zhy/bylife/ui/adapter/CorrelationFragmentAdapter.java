/*
 * Shows related-course rows: a cover image, an intro text and a star score drawn by
 * FlowLayout.setScore.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.CourseCorrelationModel;
import com.zhy.bylife.ui.widget.FlowLayout;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class CorrelationFragmentAdapter extends BaseQuickAdapter<CourseCorrelationModel.RelatedListBean, BaseViewHolder> {

    public CorrelationFragmentAdapter(@Nullable List<CourseCorrelationModel.RelatedListBean> data) {
        super(R.layout.bs_adapter_correlation, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, CourseCorrelationModel.RelatedListBean item) {
        ImageView ivCover = holder.getView(R.id.iv_correlation_item_cover);
        ImageLoader.loadImage(mContext,item.detail_image,ivCover,-1);
        holder.setText(R.id.tv_correlation_item_intro,item.description);
        FlowLayout flowLayout = holder.getView(R.id.fl_correlation_item_star);
        // The item's star value goes to FlowLayout unchanged; any scaling or rounding happens
        // inside setScore.
        flowLayout.setScore(item.star);
    }

}

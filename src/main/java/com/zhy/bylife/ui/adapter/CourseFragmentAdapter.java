/*
 * Shows course rows: cover, title and description passed through AppUtils.toHighlightHtml, a
 * FlowLayout star score, and the visit total formatted by AppUtils.formatCountWithUnit.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.CourseModel;
import com.zhy.bylife.ui.widget.FlowLayout;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class CourseFragmentAdapter extends BaseQuickAdapter<CourseModel.ListBean.RowBean,BaseViewHolder> {
    public CourseFragmentAdapter(@Nullable List<CourseModel.ListBean.RowBean> data) {
        super(R.layout.bs_adapter_course, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, CourseModel.ListBean.RowBean item) {
        ImageView ivCover = holder.getView(R.id.iv_course_item_cover);
        ImageLoader.loadImage(mContext,item.detail_image,ivCover,-1);
        // Title and description both go through AppUtils.toHighlightHtml, and its result, not the
        // raw string, is set on the TextView.
        holder.setText(R.id.tv_course_item_title,AppUtils.toHighlightHtml(item.name));
        holder.setText(R.id.tv_course_item_content,AppUtils.toHighlightHtml(item.description));
        FlowLayout flowLayout = holder.getView(R.id.fl_course_item_star);
        flowLayout.setScore(item.star);
        // total_visit is passed straight to formatCountWithUnit, which the comment adapters call
        // with counts turned into strings.
        holder.setText(R.id.tv_course_item_number,AppUtils.formatCountWithUnit(item.total_visit));
    }

}

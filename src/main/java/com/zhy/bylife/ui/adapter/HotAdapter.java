/*
 * Binds each hot-list row into the shared course-item layout: cover image, a category tag, a free
 * badge, title, description, star score and a formatted visit count. convert hands every row to
 * bindHotRow. bindHotRow reads only the row object and writes only to views found in the holder,
 * and it sets every view it touches on each bind.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.HotModel;
import com.zhy.bylife.ui.widget.FlowLayout;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class HotAdapter extends BaseQuickAdapter<HotModel.ProgramListBean.RowBean, BaseViewHolder> {

    public HotAdapter(@Nullable List<HotModel.ProgramListBean.RowBean> data) {
        super(R.layout.bs_adapter_course, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, HotModel.ProgramListBean.RowBean item) {
        bindHotRow(holder, item);
    }

    protected void bindHotRow(BaseViewHolder holder, HotModel.ProgramListBean.RowBean item) {
        ImageView iv_cover = holder.getView(R.id.iv_course_item_cover);
        ImageLoader.loadImage(mContext, item.detail_image, iv_cover, -1);

        TextView tv_type = holder.getView(R.id.tv_course_item_type);
        // column_id may hold several ids separated by ";". Only the first picks the tag text, so
        // "12;7" shows the name for "12". When column_id is empty the tag text is cleared.
        if (!TextUtils.isEmpty(item.column_id) && item.column_id.split(";").length > 0) {
            tv_type.setText(AppUtils.getCategoryName(item.column_id.split(";")[0]));
        } else {
            tv_type.setText("");
        }
        // The hex digits from the row get a leading "#" before parsing, so a column_bg_color of
        // "ff8800" is read as "#ff8800".
        tv_type.setBackgroundColor(AppUtils.parseColorSafe("#" + item.column_bg_color));

        TextView tv_free = holder.getView(R.id.tv_course_item_free);
        // Only a type of exactly "0" hides the badge, and any other value, null included, shows
        // the green free label. Both branches set visibility, so a recycled row never keeps the
        // previous item's badge.
        if ("0".equals(item.type)) {
            tv_free.setVisibility(View.GONE);
        } else {
            tv_free.setVisibility(View.VISIBLE);
            tv_free.setText("免费");
            tv_free.setBackgroundColor(mContext.getResources().getColor(R.color.green));
        }

        holder.setText(R.id.tv_course_item_title, item.name);
        holder.setText(R.id.tv_course_item_content, item.description);

        FlowLayout star = holder.getView(R.id.fl_course_item_star);
        star.setScore(item.star);

        holder.setText(R.id.tv_course_item_number, AppUtils.formatCountWithUnit(item.total_visit_hot));
    }
}

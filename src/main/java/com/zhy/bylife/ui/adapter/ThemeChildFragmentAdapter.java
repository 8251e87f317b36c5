/*
 * Binds each program of a child theme tab as a course card in bs_adapter_course. It fills the same
 * views as the type 0 rows of ThemeAllFragmentAdapter: cover, type badge, title, description, star
 * score and formatted visit count.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.model.ThemeModel;
import com.zhy.bylife.ui.widget.FlowLayout;

import java.util.List;

public class ThemeChildFragmentAdapter extends BaseQuickAdapter {


    public ThemeChildFragmentAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_course, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindProgramItem(helper, (ThemeModel.ProgramListBean) item);
    }

    protected void bindProgramItem(BaseViewHolder helper, ThemeModel.ProgramListBean item) {
        ImageView imageView = (ImageView) helper.getView(R.id.iv_course_item_cover);
        ImageLoader.loadImage(mContext, item.image_web, imageView, -1);
        View type = helper.getView(R.id.iv_course_item_type);
        // Only the string "0" hides the badge; null or any other type shows it. Both branches set
        // visibility so a recycled card is reset.
        if ("0".equals(item.type)) {
            type.setVisibility(View.GONE);
        } else {
            type.setVisibility(View.VISIBLE);
        }
        ((TextView) helper.getView(R.id.tv_course_item_title)).setText(item.name);
        ((TextView) helper.getView(R.id.tv_course_item_content)).setText(item.description);
        FlowLayout star = (FlowLayout) helper.getView(R.id.fl_course_item_star);
        // The score goes through FlowLayout.setScore here, while ThemeListAdapter calls
        // setStarRating on the same widget class.
        star.setScore(item.star);
        ((TextView) helper.getView(R.id.tv_course_item_number)).setText(AppUtils
                .formatCountWithUnit(item.total_visit));
    }


}

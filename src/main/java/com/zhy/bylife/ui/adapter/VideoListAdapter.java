/*
 * Binds a shop's program entries to rows of the course layout. convert passes each row to
 * bindVideoItem, which loads the cover image and sets the title and description text. It then
 * hands the star value to the FlowLayout score view and hides the count icon, which this list
 * never shows.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.model.OrganizationModel;
import com.zhy.bylife.ui.widget.FlowLayout;

import java.util.List;

public class VideoListAdapter extends BaseQuickAdapter<OrganizationModel.ShopDetailBean.ProgramListBean, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, OrganizationModel.ShopDetailBean.ProgramListBean item) {
        bindVideoItem(helper, item);
    }

    public VideoListAdapter(@Nullable List<OrganizationModel.ShopDetailBean.ProgramListBean> data) {
        super(R.layout.bs_adapter_course, data);
    }

    protected void bindVideoItem(BaseViewHolder helper, OrganizationModel.ShopDetailBean.ProgramListBean item) {
        ImageView cover = helper.getView(R.id.iv_course_item_cover);
        ImageLoader.loadImage(mContext, item.image_web, cover, -1);
        helper.setText(R.id.tv_course_item_title, item.name);
        helper.setText(R.id.tv_course_item_content, item.description);
        FlowLayout star = helper.getView(R.id.fl_course_item_star);
        // The star value is passed to the FlowLayout unchanged; the widget decides how it is
        // drawn.
        star.setScore(item.star);
        // The count icon in the shared course layout is hidden on every row here.
        helper.setVisible(R.id.iv_course_item_count, false);
    }
}

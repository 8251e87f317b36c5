/*
 * Binds a browsing-history entry into a simple row: cover image loaded through ImageLoader, title,
 * description, and a star score handed to a FlowLayout. It reads the same PlayListBean as
 * PersonBrowse2Adapter, but it shows the star score in place of watch progress and takes no click
 * callback.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.BrowsingHistoryModel;
import com.zhy.bylife.ui.widget.FlowLayout;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class PersonBrowseAdapter extends BaseQuickAdapter<BrowsingHistoryModel.PlayListBean, BaseViewHolder> {

    public PersonBrowseAdapter(@Nullable List<BrowsingHistoryModel.PlayListBean> data) {
        super(R.layout.bs_adapter_person_browse, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, BrowsingHistoryModel.PlayListBean item) {
        bindBrowseItem(holder, item);
    }

    protected void bindBrowseItem(BaseViewHolder holder, BrowsingHistoryModel.PlayListBean item) {
        ImageView iv_course_item_cover = holder.getView(R.id.iv_person_browse_item_cover);
        ImageLoader.loadImage(mContext, item.detail_image, iv_course_item_cover, -1);
        holder.setText(R.id.tv_person_browse_item_title, item.name);
        holder.setText(R.id.tv_person_browse_item_content, item.description);
        // setScore is called on every bind, so a recycled row always shows this entry's score.
        FlowLayout star = holder.getView(R.id.fl_person_browse_item_star);
        star.setScore(item.star);
    }
}

/*
 * Shows browsing-history rows with cover, title, description and how far each was watched. Row
 * taps are not handled here but reported to the MessageSink given at construction. Each message is
 * a prefix naming the action, a fixed separator and the row's position, so the receiver splits on
 * that separator to learn both.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.BrowsingHistoryModel;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class PersonBrowse2Adapter extends BaseQuickAdapter<BrowsingHistoryModel.PlayListBean, BaseViewHolder> {
    /**
     * Supplied once at construction and used by both click listeners.
     */
    private MessageSink messageSink;

    public PersonBrowse2Adapter(@Nullable List<BrowsingHistoryModel.PlayListBean> data,
                                MessageSink messageSink) {
        super(R.layout.bs_adapter_person_browse2, data);
        this.messageSink = messageSink;
    }

    @Override
    protected void convert(final BaseViewHolder holder, BrowsingHistoryModel.PlayListBean item) {
        bindBrowse2Item(holder, item);
    }

    protected void bindBrowse2Item(final BaseViewHolder holder, BrowsingHistoryModel.PlayListBean item) {
        ImageView iv_cover = holder.getView(R.id.iv_person_browse2_item_cover);
        ImageLoader.loadImage(mContext, item.detail_image, iv_cover, -1);
        holder.setText(R.id.tv_person_browse2_item_title, item.name);
        holder.setText(R.id.tv_person_browse2_item_content, item.description);
        // The ratio is taken in float, then truncated: 45 of 120 gives 37.5, shown as 37%. A
        // video_time of 0 or less is shown as 0%.
        float play_time = (float) AppUtils.parseLongSafe(item.play_time);
        float video_time = (float) AppUtils.parseLongSafe(item.video_time);
        int percent = video_time > 0 ? (int) (play_time / video_time * 100) : 0;
        holder.setText(R.id.tv_person_browse2_item_time, "观看至  " + percent + "%");

        // The position comes from holder.getLayoutPosition at click time, so after rows are
        // removed the message still carries the row's current place. For example, a tap on the
        // third row sends the delete prefix, the separator and 2.
        holder.getView(R.id.tv_person_browse2_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageSink.send("删除@!BSL@if!e!@" + holder.getLayoutPosition());
            }
        });
        holder.getView(R.id.ll_person_browse2_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageSink.send("内容@!BSL@if!e!@" + holder.getLayoutPosition());
            }
        });
    }
}

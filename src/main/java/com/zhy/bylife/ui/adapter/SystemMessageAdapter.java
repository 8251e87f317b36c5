/*
 * Shows system notices with title, time and message. Each row has a selection marker that appears
 * only in edit mode, and a button that expands or collapses the message. The editMode flag is
 * shared by all rows, and setEditMode changes it and rebinds the whole list. Expansion and
 * selection state live on each NoticeListBean (isMore, isDelete), so they survive view recycling.
 */
package com.zhy.bylife.ui.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.SystemMessageModel;

import java.util.List;

public class SystemMessageAdapter extends BaseQuickAdapter {

    /**
     * Read on every bind; change it through setEditMode so rows already on screen are redrawn.
     */
    private boolean editMode;

    public SystemMessageAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_system_message, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindNoticeItem(helper, (SystemMessageModel.NoticeListBean) item);
    }

    protected void bindNoticeItem(BaseViewHolder helper, final SystemMessageModel.NoticeListBean item) {
        helper.setText(R.id.tv_system_message_item_title, item.name);
        helper.setText(R.id.tv_system_message_item_time, item.time);

        final TextView tv = (TextView) helper.getView(R.id.tv_system_message_item_content);
        tv.setText(item.message);

        TextView include = (TextView) helper.getView(R.id.include_system_message_item);
        if (editMode) {
            include.setVisibility(View.VISIBLE);
            // mutate() gives this view its own drawable, so recoloring one row's marker does not
            // alter other views that share the background resource.
            GradientDrawable drawable = (GradientDrawable) include.getBackground().mutate();
            // Marked items get a green fill and stroke. Unmarked ones get a white fill with a
            // 1-pixel gray stroke.
            if (item.isDelete) {
                drawable.setStroke(1, mContext.getResources().getColor(R.color.green));
                drawable.setColor(mContext.getResources().getColor(R.color.green));
            } else {
                drawable.setStroke(1, mContext.getResources().getColor(R.color.gray));
                drawable.setColor(mContext.getResources().getColor(R.color.white));
            }

        } else {
            include.setVisibility(View.GONE);
        }

        final ImageView moreButton = (ImageView) helper.getView(R.id.iv_system_message_item_more);
        // Icon and line mode are set from item.isMore on each bind, because a recycled view may
        // still show another notice's expanded state.
        moreButton.setImageResource(item.isMore ? R.drawable.bs_shrink : R.drawable.bs_unfold);
        tv.setSingleLine(!item.isMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips isMore on the bean and updates the icon and text directly, without
                // notifying the adapter, so the row is not rebound.
                if (item.isMore) {
                    moreButton.setImageResource(R.drawable.bs_unfold);
                    item.isMore = false;
                    tv.setSingleLine(true);
                } else {
                    moreButton.setImageResource(R.drawable.bs_shrink);
                    item.isMore = true;
                    tv.setSingleLine(false);
                }
            }
        });
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

}

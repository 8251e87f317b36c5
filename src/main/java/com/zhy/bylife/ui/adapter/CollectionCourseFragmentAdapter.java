/*
 * Shows one row per favourited course: a cover image, a title, a description, and a purchase
 * marker. Each row has two click targets. One calls GatewayActions.setProgramFavorite with false
 * and keeps the shared progress dialog up until the callback reports "onFinish"; it removes the
 * row when the callback reports "false". The other opens ShowDetailActivity for that program.
 * Every row uses the single dialog helper the adapter was given.
 */
package com.zhy.bylife.ui.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.CollectionCourseModel;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.ProgressDialogHelper;

import java.util.List;

public class CollectionCourseFragmentAdapter extends BaseQuickAdapter<CollectionCourseModel.FavoriteListBean, BaseViewHolder> {

    /**
     * Shown and dismissed from the unfavourite click of every row, so it must be non-null before
     * the first click.
     */
    private ProgressDialogHelper dialog;

    public CollectionCourseFragmentAdapter(@Nullable List<CollectionCourseModel.FavoriteListBean> data, ProgressDialogHelper dialogHelper) {
        super(R.layout.bs_adapter_collection_course2, data);
        dialog = dialogHelper;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final CollectionCourseModel.FavoriteListBean item) {
        ImageView ivCover = holder.getView(R.id.iv_collection_course_item_cover);
        ImageLoader.loadImage(mContext, item.program_image_hori, ivCover, -1);
        holder.setText(R.id.tv_collection_course_item_title, item.program_name);
        holder.setText(R.id.tv_collection_course_item_content, item.description);
        // Only the exact string "0" hides the marker; "1", any other value, or null shows it.
        if ("0".equals(item.is_buy)) {
            holder.setVisible(R.id.tv_collection_course_item_buy, false);
        } else {
            holder.setVisible(R.id.tv_collection_course_item_buy, true);
        }

        holder.getView(R.id.tv_collection_course2_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
                GatewayActions.setProgramFavorite(mContext, item.program_id, item.column_id, false, new MessageSink() {
                    @Override
                    public void send(String s) {
                        if ("onFinish".equals(s)) {
                            dialog.dismiss();
                        } else if ("false".equals(s)) {
                            // The position is read when the callback fires, not when the row was
                            // bound, so rows removed earlier do not shift this removal onto the
                            // wrong item.
                            remove(holder.getLayoutPosition());
                        }
                    }
                });
            }
        });
        holder.getView(R.id.ll_collection_course2_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ShowDetailActivity.class);
                intent.putExtra("program_id", item.program_id);
                // The detail screen gets from_column_id, while the unfavourite request above sends
                // column_id.
                intent.putExtra("column_id", item.from_column_id);
                mContext.startActivity(intent);
            }
        });
    }

}

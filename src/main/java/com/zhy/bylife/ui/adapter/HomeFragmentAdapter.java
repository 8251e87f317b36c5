/*
 * Builds the home page's column list. Each row shows a column's name and description plus two
 * recommendation images, and any tap on the column header or either image opens ThemeActivity with
 * the column's id as the "column_id" extra. Rows are recycled, so each bind either sets both
 * images and their listeners, or resets both to placeholders and removes the listeners.
 */
package com.zhy.bylife.ui.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.RecommendHomeModel;
import com.zhy.bylife.ui.activity.ThemeActivity;
import com.zhy.bylife.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentAdapter extends BaseQuickAdapter<RecommendHomeModel.ColumnListBean, BaseViewHolder> {

    public HomeFragmentAdapter(@Nullable ArrayList<RecommendHomeModel.ColumnListBean> data) {
        super(R.layout.bs_adapter_home, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, RecommendHomeModel.ColumnListBean columnListBean) {
        bindColumnItem(baseViewHolder, columnListBean);
    }

    /**
     * 绑定栏目
     */
    protected void bindColumnItem(BaseViewHolder baseViewHolder, final RecommendHomeModel.ColumnListBean column) {
        // Both texts are set on every bind, before any branching, so a recycled row never keeps
        // the previous column's text.
        baseViewHolder.setText(R.id.tv_home_item_title1, column.name);
        baseViewHolder.setText(R.id.tv_home_item_title2, column.description);

        View viewColumn = baseViewHolder.getView(R.id.ll_home_item_column);
        // The listener captures this column, which is why the parameter is final. A rebind
        // replaces the listener, so taps always use the current column.
        viewColumn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ThemeActivity.class);
                intent.putExtra("column_id", column.id);
                mContext.startActivity(intent);
            }
        });

        List<RecommendHomeModel.ColumnListBean.RecommendListBean> recommend_list = column.recommend_list;
        // Images and their listeners are bound only when there are at least two recommendations.
        // With fewer, both image views show the placeholder and have no listener, and entries
        // after the second are never shown.
        if (recommend_list != null && recommend_list.size() >= 2) {
            //left
            final RecommendHomeModel.ColumnListBean.RecommendListBean recommend = recommend_list.get(0);
            ImageView ivLeft = baseViewHolder.getView(R.id.iv_home_item_left);
            // The first two recommendations supply only images. Their own fields do not affect
            // navigation, since both image listeners below open the same ThemeActivity as the
            // header.
            ImageLoader.loadImage(mContext, recommend.recommend_image, ivLeft, -1);

            //right
            final RecommendHomeModel.ColumnListBean.RecommendListBean recommend2 = recommend_list.get(1);
            ImageView ivRight = baseViewHolder.getView(R.id.iv_home_item_right);
            ImageLoader.loadImage(mContext, recommend2.recommend_image, ivRight, -1);

            // Both image listeners repeat the header's action with column.id rather than using
            // anything from recommend or recommend2.
            ivLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ThemeActivity.class);
                    intent.putExtra("column_id", column.id);
                    mContext.startActivity(intent);
                }
            });

            ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ThemeActivity.class);
                    intent.putExtra("column_id", column.id);
                    mContext.startActivity(intent);
                }
            });
        } else {
            ImageView ivLeft = baseViewHolder.getView(R.id.iv_home_item_left);
            ImageView ivRight = baseViewHolder.getView(R.id.iv_home_item_right);
            // Glide.clear cancels any pending load into these views. Without it, a request started
            // when the row held another column could complete later and overwrite the placeholder.
            Glide.clear(ivLeft);
            Glide.clear(ivRight);
            ivLeft.setImageResource(R.drawable.bs_placeholder_rectangle);
            ivRight.setImageResource(R.drawable.bs_placeholder_rectangle);
            // Listeners are removed because a recycled row may still hold listeners pointing to a
            // previous column.
            ivLeft.setOnClickListener(null);
            ivRight.setOnClickListener(null);
        }
    }
}

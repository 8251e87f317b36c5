/*
 * Binds each column to a card with a title and a horizontal strip of at most three child columns.
 * Tapping the card or a child opens ThemeActivity. convert casts every item to
 * SquareModel.ColumnListBean and passes it to bindColumnItem. bindColumnItem builds a new
 * SquareInnerAdapter for the nested strip on each bind.
 */
package com.zhy.bylife.ui.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.SquareModel;
import com.zhy.bylife.ui.activity.ThemeActivity;

import java.util.List;

public class SquareAdapter extends BaseQuickAdapter {


    /**
     * Every row uses the bs_adapter_square layout, and data may be null as the annotation allows.
     */
    public SquareAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_square, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindColumnItem(helper, (SquareModel.ColumnListBean) item);
    }

    protected void bindColumnItem(BaseViewHolder helper, final SquareModel.ColumnListBean item) {

        ((TextView) helper.getView(R.id.tv_square_item_title)).setText(item.name);

        helper.getView(R.id.ll_square_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ThemeActivity.class);
                // Only the column id is passed here, so ThemeActivity opens the whole column. The
                // child click below also adds column_inner_name.
                intent.putExtra("column_id", item.id);
                mContext.startActivity(intent);
            }
        });

        RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.rv_square_item);
        // The layout manager and inner adapter are replaced on every bind, so a recycled row never
        // keeps the previous column's children.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager
                .HORIZONTAL, false));

        List<SquareModel.ColumnListBean.ChildColumnBean> childColumn = item.child_column;

        // Caps the strip at three children: a list of 5 becomes a subList view of its first 3,
        // backed by item.child_column and not copied. A null list is passed on to
        // SquareInnerAdapter unchanged.
        if (childColumn != null && childColumn.size() > 3) {
            childColumn = childColumn.subList(0, 3);
        }

        SquareInnerAdapter squareInnerAdapter = new SquareInnerAdapter(childColumn);
        recyclerView.setAdapter(squareInnerAdapter);

        squareInnerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SquareModel.ColumnListBean.ChildColumnBean childColumnItem = (SquareModel.ColumnListBean.ChildColumnBean) adapter.getItem(position);
                // If getItem yields null for the position, the click is ignored and no activity
                // starts.
                if (childColumnItem != null) {
                    Intent intent = new Intent(mContext, ThemeActivity.class);
                    intent.putExtra("column_id", item.id);
                    intent.putExtra("column_inner_name", childColumnItem.name);
                    mContext.startActivity(intent);
                }
            }
        });
    }


}

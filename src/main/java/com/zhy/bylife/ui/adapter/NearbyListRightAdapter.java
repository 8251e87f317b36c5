/*
 * Shows each column as a header with its name and english_name above a nested three-column grid of
 * its children. Binding a column builds a fresh NearbyListRightAAdapter over item.children for
 * that row's inner RecyclerView. Taps on the header open ThemeListActivity for the column, and
 * taps on a child cell open ThemeChildListActivity for that child.
 */
package com.zhy.bylife.ui.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.NearbyListModel;
import com.zhy.bylife.ui.activity.ThemeChildListActivity;
import com.zhy.bylife.ui.activity.ThemeListActivity;

import java.util.List;

public class NearbyListRightAdapter extends BaseQuickAdapter<NearbyListModel.ShopColumnBean, BaseViewHolder> {

    public NearbyListRightAdapter(@Nullable List<NearbyListModel.ShopColumnBean> data) {
        super(R.layout.bs_adapter_nearby_list_right, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, NearbyListModel.ShopColumnBean item) {
        bindRightItem(holder, item);
    }

    /**
     * item is final because both listeners capture it. The row listener is replaced on every bind,
     * so a click always sends the name of the item last bound to that row.
     */
    protected void bindRightItem(BaseViewHolder holder, final NearbyListModel.ShopColumnBean item) {
        holder.getView(R.id.ll_nearby_list_right_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ThemeListActivity.class);
                intent.putExtra("name", item.name);
                mContext.startActivity(intent);
            }
        });
        holder.setText(R.id.tv_nearby_list_right_item_c, item.name);
        holder.setText(R.id.tv_nearby_list_right_item_e, item.english_name);

        RecyclerView recyclerView = holder.getView(R.id.rv_nearby_list_right_item);
        // A new layout manager and adapter are created on every bind, so the inner grid shows the
        // current item's children and not those of the row's previous item.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL,
                false));
        recyclerView.setHasFixedSize(true);

        NearbyListRightAAdapter adapter = new NearbyListRightAAdapter(item.children);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                NearbyListModel.ShopColumnBean.ChildrenBean childrenBean = (NearbyListModel.ShopColumnBean.ChildrenBean)
                        adapter.getItem(position);
                // The parent column's name goes in as "title" and the child's name as "name", so
                // column "Food" with child "Tea" gives title Food and name Tea. A null item from
                // getItem starts nothing.
                if (childrenBean != null) {
                    Intent intent = new Intent(mContext, ThemeChildListActivity.class);
                    intent.putExtra("title", item.name);
                    intent.putExtra("name", childrenBean.name);
                    mContext.startActivity(intent);
                }
            }
        });
    }
}

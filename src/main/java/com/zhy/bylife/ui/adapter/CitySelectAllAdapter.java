/*
 * Renders groups of cities: each CityAllBean row shows its charX text as a heading and builds a
 * nested list of its cities with CitySelectAll2Adapter. Tapping a city passes it to
 * SearchActivity.saveHistory and then sends "finish" to the MessageSink from setListener, which
 * must therefore be set before any tap.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.CityListMode;
import com.zhy.bylife.ui.activity.SearchActivity;

import java.util.List;

public class CitySelectAllAdapter extends BaseQuickAdapter {

    public CitySelectAllAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_city_select_all, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object obj) {
        bindCity(helper, (CityListMode.CityAllBean) obj);
    }

    /**
     * A new layout manager and child adapter are built on every bind, so a recycled row drops the
     * previous group's list and click handler.
     */
    protected void bindCity(BaseViewHolder holder, CityListMode.CityAllBean bean){
        holder.setText(R.id.tv_city_select_all_item, bean.charX);
        RecyclerView rvCity = holder.getView(R.id.rv_city_select_all_item);

        rvCity.setLayoutManager(new LinearLayoutManager(mContext));
        CitySelectAll2Adapter adapter = new CitySelectAll2Adapter(bean.list);
        rvCity.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter itemAdapter, View view, int position) {
                String city = (String ) itemAdapter.getItem(position);
                // saveHistory is called before "finish" is sent, so the listener only hears of the
                // tap after the call returns.
                SearchActivity.saveHistory(city,2);
                listener.send("finish");
            }
        });
    }

    /**
     * Called by the nested click handler with no null check, so it must be set before any city is
     * tapped.
     */
    private MessageSink listener;

    public void setListener(MessageSink listener) {
        this.listener = listener;
    }

}

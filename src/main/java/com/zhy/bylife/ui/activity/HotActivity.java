/*
 * Shows a pull-to-refresh list of programs from the total_visit_hot search method and opens a
 * detail page for a tapped row. The request runs on create and on each swipe. A body with a
 * program list replaces the adapter data, while a null body or a null list keeps what is shown. A
 * tapped row's id and column_id go to ShowDetailActivity as the program_id and column_id extras.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.model.HotModel;
import com.zhy.bylife.ui.adapter.HotAdapter;

/**
 * 七日热播
 */
public class HotActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private HotAdapter hotAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_hot);
        initViews();
        // A programmatic first load does not show the swipe spinner by itself, so it is turned on
        // here; onFinish turns it off.
        refreshLayout.setRefreshing(true);
        loadHotData();
    }

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleText.setText("七日热播");

        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_hot);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each swipe repeats the same request; there is no paging, so the result replaces
                // the whole list.
                loadHotData();
            }
        });
        RecyclerView hot = (RecyclerView) findViewById(R.id.rv_hot);
        hot.setLayoutManager(new LinearLayoutManager(this));
        hot.setHasFixedSize(true);
        hotAdapter = new HotAdapter(null);
        hot.setAdapter(hotAdapter);
        hotAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem returns null for a position outside the data, which the check below
                // skips.
                HotModel.ProgramListBean.RowBean item = (HotModel.ProgramListBean.RowBean) adapter.getItem(position);
                if (item != null) {
                    Intent intent = new Intent(HotActivity.this, ShowDetailActivity.class);
                    intent.putExtra("program_id", item.id);
                    intent.putExtra("column_id", item.column_id);
                    startActivity(intent);
                }
            }
        });
    }

    private void loadHotData() {
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "search");
        params.put("method", "total_visit_hot");
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<HotModel>() {
            @Override
            public void onSuccess(Response<HotModel> response) {
                HotModel model = response.body();
                if (model == null) {
                    return;
                }
                HotModel.ProgramListBean programListBean = model.program_list;
                if (programListBean == null) {
                    return;
                }
                // The row list replaces the current data in full.
                hotAdapter.setNewData(programListBean.row);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success, error or an early return, so the spinner always stops.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}

/*
 * Lists the programs of one shop, taking the shop id from the "shop_id" extra and requesting
 * get_shop_program_list_by_id through gatewayAction. loadPrograms runs once at start and again on
 * each pull-to-refresh, and each time it replaces the whole list, with no paging. Tapping a
 * program opens ShowDetailActivity for it.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.model.OrganizationModel;
import com.zhy.bylife.ui.adapter.VideoListAdapter;

public class VideoListActivity extends BaseActivity {
    /**
     * Needed for every request; onCreate finishes the activity when the extra is empty.
     */
    private String shopId;

    private SwipeRefreshLayout refreshLayout;
    private VideoListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_video_list);

        shopId = getIntent().getStringExtra("shop_id");
        // Without an id there is nothing to request. Returning here skips view setup, so
        // initViews and loadPrograms never run.
        if (TextUtils.isEmpty(shopId)) {
            finish();
            return;
        }

        initViews();

        // The first load runs without the refresh spinner being turned on.
        loadPrograms();
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleView.setText("视频列表");

        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_video_list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPrograms();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_video_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // Starts with no data until the first response arrives.
        adapter = new VideoListAdapter(null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                OrganizationModel.ShopDetailBean.ProgramListBean bean =
                        (OrganizationModel.ShopDetailBean.ProgramListBean) adapter.getItem(position);
                if (bean != null) {
                    Intent intent = new Intent(VideoListActivity.this, ShowDetailActivity.class);
                    // Only the program id is passed, with no column id.
                    intent.putExtra("program_id", bean.id);
                    startActivity(intent);
                }
            }
        });
    }

    private void loadPrograms() {
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "shop", new boolean[0]);
        params.put("method", "get_shop_program_list_by_id", new boolean[0]);
        params.put("shop_id", shopId, new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<OrganizationModel>() {
            @Override
            public void onSuccess(Response<OrganizationModel> response) {
                OrganizationModel model = response.body();
                // With no body, the current list is kept.
                if (model == null) {
                    return;
                }

                // The whole list is replaced on each load.
                adapter.setNewData(model.program_list);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the spinner after either outcome.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}

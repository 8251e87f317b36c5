/*
 * Shows the column list fetched from getColumnList, sent with only the common request parameters.
 * It loads once in onCreate with the refresh spinner showing. Each pull-to-refresh fetches the
 * list again and replaces it whole; there is no paging.
 */
package com.zhy.bylife.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.model.SquareModel;
import com.zhy.bylife.ui.adapter.SquareAdapter;

/**
 * 广场
 */
public class SquareActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;

    private SquareAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_square);
        initViews();
        refreshLayout.setRefreshing(true);
        loadColumns();
    }

    private void initViews() {
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title_back_include_middle);
        title.setText("");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_square);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadColumns();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_square);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Created empty; rows appear only after loadColumns succeeds.
        adapter = new SquareAdapter(null);
        recyclerView.setAdapter(adapter);
    }

    private void loadColumns() {
        ApiRequest.postRequest(this, "getColumnList", ApiRequest.buildCommonParams(),
                new JsonCallback<SquareModel>() {
                    @Override
                    public void onSuccess(Response<SquareModel> response) {
                        SquareModel model = response.body();
                        // A null body keeps whatever the adapter already shows.
                        if (model == null)
                            return;
                        // The fetched column list replaces all of the adapter's data.
                        adapter.setNewData(model.column_list);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the spinner after both success and error, for the initial load and
                        // for every pull.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }
}

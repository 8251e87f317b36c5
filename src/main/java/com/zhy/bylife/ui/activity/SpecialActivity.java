/*
 * Shows a paged list of themes. Pull-to-refresh reloads from the first page, and scrolling appends
 * ten rows at a time. page and isLoadingMore are shared by the refresh listener, the load-more
 * listener and the response callbacks. loadList increments page before each request, and
 * isLoadingMore decides whether a response replaces the list or is appended. Tapping a row opens
 * SpecialInfoActivity with that row's id.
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
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.model.SpecialModel;
import com.zhy.bylife.ui.adapter.SpecialAdapter;

import java.util.List;

/**
 * 专题列表
 */
public class SpecialActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;

    /**
     * Holds the last page requested. It is 0 before any request, so the first loadList asks for
     * page 1.
     */
    private int page;
    private SpecialAdapter adapter;
    /**
     * Set by the load-more listener and cleared only by a refresh, so the initial load in onCreate
     * and every refresh replace the data.
     */
    private boolean isLoadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_special);
        initViews();
        refreshLayout.setRefreshing(true);
        loadList();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_title_back_include_middle);
        title.setText("");
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_special);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                isLoadingMore = false;
                loadList();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_special);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new SpecialAdapter(null);
        adapter.bindToRecyclerView(recyclerView);
        // Load-more stays off while the first page does not fill the screen.
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                isLoadingMore = true;
                loadList();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SpecialModel.ProgramThemeListBean.RowBean data = (SpecialModel.ProgramThemeListBean.RowBean)
                        adapter.getItem(position);
                if (data != null) {
                    Intent intent = new Intent(SpecialActivity.this, SpecialInfoActivity.class);
                    intent.putExtra("id", data.id);
                    startActivity(intent);
                }
            }
        });
    }

    private void loadList() {
        // Incremented before the request, so a refresh (page reset to 0) fetches page 1 and each
        // load-more fetches the next page.
        page += 1;
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "program_theme");
        params.put("method", "get_list");
        params.put("theme_type", "1");
        params.put("page", page + "");
        params.put("page_size", "10");
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<SpecialModel>() {
            @Override
            public void onSuccess(Response<SpecialModel> response) {
                SpecialModel model = response.body();
                // A missing body or theme list ends load-more; during a refresh the current rows
                // are kept.
                if (model == null) {
                    if (isLoadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                SpecialModel.ProgramThemeListBean themeList = model.program_theme_list;
                if (themeList == null) {
                    if (isLoadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                List<SpecialModel.ProgramThemeListBean.RowBean> rows = themeList.row;
                if (isLoadingMore) {
                    // An empty or missing page ends load-more, so no further pages are requested.
                    if (rows != null && rows.size() > 0) {
                        adapter.addData(rows);
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    // A refresh replaces the whole list, even when the row list is null or empty.
                    adapter.setNewData(rows);
                }
            }

            @Override
            public void onError(Response<SpecialModel> response) {
                super.onError(response);
                if (isLoadingMore) {
                    // Rolling the counter back makes the retry offered by loadMoreFail ask for the
                    // same page. For example, a failed page 3 leaves page at 2, and the retry
                    // requests 3 again.
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and error, so the spinner started in onCreate or by a
                // pull stops either way.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}

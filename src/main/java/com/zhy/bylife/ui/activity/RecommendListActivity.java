/*
 * Shows a paged list of recommended goods fetched from the server, with pull-to-refresh and
 * load-more at the end of the list. The first load and both triggers all go through loadData,
 * which advances the shared page counter before posting. The loadingMore flag tells the callback
 * whether to append a page or replace the whole list. After a failed load-more the callback steps
 * page back so the same page is asked for again, and onFinish stops the refresh spinner on success
 * and on error.
 */
package com.zhy.bylife.ui.activity;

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
import com.zhy.bylife.model.RecommendFindModel;
import com.zhy.bylife.model.RecommendListModel;
import com.zhy.bylife.ui.adapter.FindRecommend2Adapter;

import java.util.List;

/**
 * 推荐商品列表
 */
public class RecommendListActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;

    private FindRecommend2Adapter adapter;

    /**
     * Last page number requested; it is 0 before any load, so the first request asks for page 1.
     */
    private int page;
    /**
     * Set when a load-more starts and cleared only by a pull-to-refresh; it selects append or
     * replace in the callback.
     */
    private boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_recommend_list);

        initViews();
        // This must follow initViews, which assigns refreshLayout.
        refreshLayout.setRefreshing(false);
        loadData();
    }

    private void initViews() {
        // 标题栏
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("好推荐");

        // 下拉刷新
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_recommend_list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page to 0 makes loadData request page 1 again, and clearing
                // loadingMore makes the response replace the list instead of appending to it.
                page = 0;
                loadingMore = false;
                loadData();
            }
        });

        // 列表
        RecyclerView rvContent = (RecyclerView) findViewById(R.id.rv_recommend_list);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setHasFixedSize(true);

        // 适配器
        adapter = new FindRecommend2Adapter(null);
        adapter.bindToRecyclerView(rvContent);
        // Fires when the list is scrolled to its end; the next page is appended.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadingMore = true;
                loadData();
            }
        }, rvContent);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RecommendFindModel.CommodityListBean item = (RecommendFindModel.CommodityListBean) adapter.getItem(position);
                if (item != null) {
                    // A tap opens the item's url in the in-app web view; a null item is ignored.
                    WebViewActivity.open(RecommendListActivity.this, item.url);
                }
            }
        });
    }

    private void loadData() {
        // Pre-increment: page 0 becomes 1 on the first load or a refresh, and page 2 becomes 3 on
        // the next load-more.
        page++;

        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "ad", new boolean[0]);
        params.put("method", "get_commodity_list", new boolean[0]);
        params.put("page", String.valueOf(page), new boolean[0]);
        // Ten items per page.
        params.put("page_size", "10", new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params,
                new JsonCallback<RecommendListModel>() {
                    @Override
                    public void onSuccess(Response<RecommendListModel> response) {
                        RecommendListModel data = response.body();
                        // A null body or commodity_list returns early, marking a load-more as failed
                        // so the same page can be retried. The spinner still stops in onFinish.
                        if (data == null) {
                            if (loadingMore) {
                                page--;
                                adapter.loadMoreFail();
                            }
                            return;
                        }
                        RecommendListModel.CommodityListBean commodity_list = data.commodity_list;
                        if (commodity_list == null) {
                            if (loadingMore) {
                                page--;
                                adapter.loadMoreFail();
                            }
                            return;
                        }
                        List<RecommendFindModel.CommodityListBean> list = commodity_list.row;
                        // During load-more, a non-empty page is appended and the load marked
                        // complete. An empty or null page is taken as the end of the data, so
                        // loadMoreEnd is called.
                        if (loadingMore) {
                            if (list != null && list.size() > 0) {
                                adapter.addData(list);
                                adapter.loadMoreComplete();
                            } else {
                                adapter.loadMoreEnd();
                            }
                        } else {
                            // On the first load or a refresh the result replaces the list, even
                            // when it is null or empty.
                            adapter.setNewData(list);
                        }
                    }

                    @Override
                    public void onError(Response<RecommendListModel> response) {
                        super.onError(response);
                        // Only load-more failures roll page back. For example, a failed request
                        // for page 3 returns page to 2, so the retry asks for 3 again. A failed
                        // first load leaves page at 1, and the next refresh resets it.
                        if (loadingMore) {
                            page--;
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }
}

/*
 * Shows circle posts requested with method get_favorite_list as a paged, pull-to-refresh list.
 * createContentView only inflates the views; fetchData does all the wiring (layout manager,
 * adapter, listeners) and sends the first request. loadCircleList shares page and loadingMore with
 * the refresh and load-more listeners, which reset or set them before each call. An empty-data
 * placeholder stays hidden until the first successful response, so it does not flash while the
 * first page loads.
 */
package com.zhy.bylife.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.CircleListModel;
import com.zhy.bylife.model.CircleModel;
import com.zhy.bylife.ui.adapter.CircleFragment2Adapter;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;

import java.util.List;

/**
 * 搜索的圈子页面
 */
public class SearchCircleFragment extends BaseLazyFragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private CircleFragment2Adapter circleAdapter;
    /**
     * Last requested page; reset to 0 before a refresh, so the next request asks for page 1.
     */
    private int page;
    /**
     * True for requests that append a page; a refresh resets it to false.
     */
    private boolean loadingMore;
    private ProgressDialogHelper loadingHelper;

    @Override
    protected View createContentView(ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bs_fragment_search_circle, parent, false);
        refreshLayout = rootView.findViewById(R.id.srl_search_fragment_circle);
        recyclerView = rootView.findViewById(R.id.rv_search_fragment_circle);

        // Placeholder attached as the adapter's empty view in fetchData.
        emptyView = inflater.inflate(R.layout.bs_empty_data, parent, false);
        ((ImageView) emptyView.findViewById(R.id.iv_data_empty_cover)).setImageResource(R.drawable.bs_empty_collect);
        ((TextView) emptyView.findViewById(R.id.tv_data_empty_title)).setText("空空如也,快去发现精彩");

        return rootView;
    }

    @Override
    protected void fetchData() {
        loadingHelper = new ProgressDialogHelper(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                loadingMore = false;
                loadCircleList();
            }
        });

        circleAdapter = new CircleFragment2Adapter(null, 1);
        circleAdapter.setEmptyView(emptyView);
        // Hidden at first, so the placeholder does not appear while the first page is still
        // loading; onSuccess reveals it.
        circleAdapter.getEmptyView().setVisibility(View.GONE);

        // Only the exact messages 请求 and 完成 show or hide the progress dialog.
        circleAdapter.setListener(new MessageSink() {
            @Override
            public void send(String msg) {
                if ("请求".equals(msg)) {
                    loadingHelper.show();
                } else if ("完成".equals(msg)) {
                    loadingHelper.dismiss();
                }
            }
        });

        circleAdapter.bindToRecyclerView(recyclerView);
        // Must follow bindToRecyclerView; keeps load-more from firing when the first page does not
        // fill the screen.
        circleAdapter.disableLoadMoreIfNotFullPage();
        circleAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadingMore = true;
                loadCircleList();
            }
        }, recyclerView);
        // Shows the spinner for the first load; onFinish clears it.
        refreshLayout.setRefreshing(true);
        loadCircleList();
    }

    private void loadCircleList() {
        // Incremented before sending; onError rolls it back for a failed load-more, so a retry
        // requests the same page.
        page++;
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "quan_zi", new boolean[0]);
        params.put("method", "get_favorite_list", new boolean[0]);
        params.put("page", page+"", new boolean[0]);
        params.put("page_size", "10", new boolean[0]);
        ApiRequest.postRequest(context, "gatewayAction", params, new JsonCallback<CircleListModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<CircleListModel> response) {
                // Any success, even one with an empty body, enables the placeholder, so it shows
                // whenever the adapter ends up with no rows; errors leave it hidden.
                if(circleAdapter.getEmptyView().getVisibility() == View.GONE){
                    circleAdapter.getEmptyView().setVisibility(View.VISIBLE);
                }
                CircleListModel listModel = response.body();
                if (listModel == null) {
                    if (loadingMore) {
                        circleAdapter.loadMoreEnd();
                    }
                    return;
                }
                CircleListModel.ResultListBean resultListBean = listModel.result_list;
                if (resultListBean == null) {
                    if (loadingMore) {
                        circleAdapter.loadMoreEnd();
                    }
                    return;
                }
                List<CircleModel> circleModels = resultListBean.row;
                if (loadingMore) {
                    if (circleModels != null && circleModels.size() > 0) {
                        circleAdapter.addData(circleModels);
                        circleAdapter.loadMoreComplete();
                    } else {
                        circleAdapter.loadMoreEnd();
                    }
                } else {
                    // Each successful refresh or first load sets the is_refresh_person preference
                    // to true before replacing the rows.
                    PreferenceHelper.getInstance().put("is_refresh_person", Boolean.valueOf(true));
                    circleAdapter.setNewData(circleModels);
                }

            }

            @Override
            public void onError(com.lzy.okgo.model.Response<CircleListModel> response) {
                super.onError(response);
                // A failed refresh leaves rows and page unchanged; only a failed load-more rolls
                // back and shows the adapter's retry state.
                if (loadingMore) {
                    page--;
                    circleAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error, stopping the spinner either way.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}

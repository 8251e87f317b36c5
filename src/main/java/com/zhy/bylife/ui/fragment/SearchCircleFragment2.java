/*
 * Searches circles by keyword and lists them ten per page, with pull-to-refresh for the first page
 * and scroll-triggered load-more for later ones. fetchData wires up the list, the empty view and
 * the listeners, then sends the first request; setKeyword, refresh and load-more all go through
 * requestCircles. These paths share the page counter and the loadingMore flag. Resets set page to
 * 0 and clear the flag, load-more sets the flag, and the response handler uses the flag to choose
 * between replacing and appending rows.
 */
package com.zhy.bylife.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.CircleListModel;
import com.zhy.bylife.model.CircleModel;
import com.zhy.bylife.ui.adapter.CircleFragmentAdapter;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ProgressDialogHelper;

import java.util.List;

public class SearchCircleFragment2 extends BaseLazyFragment {

    /**
     * Sent as query_term on every request; it is null if no keyword was set before the first
     * request.
     */
    private String keyword;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView resultList;
    private CircleFragmentAdapter adapter;

    /**
     * Number of the last page requested; requestCircles increments it before sending, so after a
     * reset to 0 the first request asks for page 1.
     */
    private int page;
    /**
     * Once a load-more sets it, it stays true until a refresh or a new keyword clears it, and it
     * decides how each response is applied.
     */
    private boolean loadingMore;

    private ProgressDialogHelper loadingHelper;

    @Override
    protected View createContentView(ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.bs_fragment_search_circle, container, false);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srl_search_fragment_circle);
        resultList = (RecyclerView) v.findViewById(R.id.rv_search_fragment_circle);
        return v;
    }

    @Override
    protected void fetchData() {
        loadingHelper = new ProgressDialogHelper(context);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both fields makes the next request fetch page 1 and replace the list
                // instead of appending to it.
                page = 0;
                loadingMore = false;
                requestCircles();
            }
        });
        resultList.setLayoutManager(new LinearLayoutManager(context));
        // Starts with no data; rows arrive only from requestCircles responses.
        adapter = new CircleFragmentAdapter(null);
        // the adapter reports the start and end of its own requests to show or hide the loading dialog
        adapter.setListener(new MessageSink() {
            @Override
            public void send(String message) {
                if ("请求".equals(message)) {
                    // Only these two messages change the dialog; any other text is ignored.
                    loadingHelper.show();
                } else if ("完成".equals(message)) {
                    loadingHelper.dismiss();
                }
            }
        });
        adapter.bindToRecyclerView(resultList);
        adapter.disableLoadMoreIfNotFullPage();
        View view = LayoutInflater.from(context).inflate(R.layout.bs_empty_data,
                resultList, false);
        ((ImageView) view.findViewById(R.id.iv_data_empty_cover)).
                setImageResource(R.drawable.bs_empty_collect);
        ((TextView) view.findViewById(R.id.tv_data_empty_title)).setText("空空如也,快去发现精彩");
        adapter.setEmptyView(view);
        // Hidden until the first successful response, so the empty message does not show while the
        // first request is still pending.
        adapter.getEmptyView().setVisibility(View.GONE);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadingMore = true;
                requestCircles();
            }
        }, resultList);
        // Shows the refresh spinner for the initial load; onFinish hides it when the request ends.
        refreshLayout.setRefreshing(true);
        requestCircles();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // The search reruns once the views are set up, whether the fragment is visible or not.
        // Otherwise the keyword is just stored, and the first request sends it.
        if (!isFirstLoad()) {
            refreshLayout.setRefreshing(true);
            page = 0;
            loadingMore = false;
            requestCircles();
        }
    }

    private void requestCircles() {
        // Incremented before the params are built: from 0 this sends page 1, and each load-more
        // moves one page on, for example from 1 to 2.
        page++;
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "quan_zi", new boolean[0]);
        params.put("method", "search", new boolean[0]);
        params.put("page", "" + page, new boolean[0]);
        params.put("page_size", "10", new boolean[0]);
        params.put("query_term", keyword, new boolean[0]);
        ApiRequest.postRequest(context, "gatewayAction", params, new JsonCallback<CircleListModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<CircleListModel> response) {
                // The first success of any kind reveals the empty view, so from then on an empty
                // result shows it.
                if (adapter.getEmptyView().getVisibility() == View.GONE) {
                    adapter.getEmptyView().setVisibility(View.VISIBLE);
                }
                CircleListModel model = response.body();
                // If the model or result_list is null, the list is left unchanged and a load-more
                // is ended.
                if (model == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                CircleListModel.ResultListBean result_list = model.result_list;
                if (result_list == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                List<CircleModel> row = result_list.row;
                // During load-more an empty page ends paging, while a non-empty page is appended
                // and paging continues.
                if (loadingMore) {
                    if (row == null || row.size() <= 0) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.addData(row);
                        adapter.loadMoreComplete();
                    }
                } else {
                    if (row == null || row.size() == 0) {
                        AppUtils.showToast(getResources().getString(R.string.bs_search_no));
                    }
                    // Replaces the current rows, so a search with no hits clears earlier results
                    // and leaves the empty view showing.
                    adapter.setNewData(row);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<CircleListModel> response) {
                super.onError(response);
                if (loadingMore) {
                    // Steps the page back so a retried load-more asks for the same page; after a
                    // failed load of page 2, page returns to 1 and the retry sends 2.
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and error, so the spinner stops either way.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}

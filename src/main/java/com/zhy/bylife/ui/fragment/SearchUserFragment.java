/*
 * Searches users by keyword and lists them ten per page, with pull-to-refresh and load-more;
 * tapping a row opens that user's page. fetchData builds the list and the empty view, registers
 * the listeners and sends the first request. Refresh, load-more and setKeyword all lead to
 * requestUsers. page and loadingMore are shared across these calls: a reset puts page back to 0
 * and clears the flag, load-more sets the flag, and the response handler reads it to choose
 * between appending and replacing rows.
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
import com.zhy.bylife.model.AuthorInfoModel;
import com.zhy.bylife.model.UserListModel;
import com.zhy.bylife.ui.adapter.UserFragmentAdapter;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;

import java.util.List;

public class SearchUserFragment extends BaseLazyFragment {

    /**
     * Sent as query_term on each request; if none was set before the first request, the value sent
     * is null.
     */
    private String keyword;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView resultList;
    private UserFragmentAdapter adapter;

    /**
     * Stays true after a load-more until a refresh or a new keyword clears it.
     */
    private boolean loadingMore;
    /**
     * Last page asked for; it is incremented before each request, so page 1 follows a reset to 0.
     */
    private int page;

    @Override
    protected View createContentView(ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bs_fragment_search_user, container, false);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srl_search_fragment_user);
        resultList = (RecyclerView) v.findViewById(R.id.rv_search_fragment_user);
        return v;
    }

    @Override
    protected void fetchData() {
        resultList.setLayoutManager(new LinearLayoutManager(context));
        resultList.setHasFixedSize(true);
        adapter = new UserFragmentAdapter(null);
        adapter.bindToRecyclerView(resultList);
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadingMore = true;
                requestUsers();
            }
        }, resultList);
        View view = LayoutInflater.from(context).inflate(R.layout.bs_empty_data,
                resultList, false);
        ((ImageView) view.findViewById(R.id.iv_data_empty_cover)).
                setImageResource(R.drawable.bs_empty_collect);
        ((TextView) view.findViewById(R.id.tv_data_empty_title)).setText("空空如也,快去发现精彩");
        adapter.setEmptyView(view);
        // Hidden until the first successful response, so no empty message shows during the first
        // load.
        adapter.getEmptyView().setVisibility(View.GONE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With page at 0 and the flag cleared, the next request fetches page 1 and
                // replaces the list.
                page = 0;
                loadingMore = false;
                requestUsers();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AuthorInfoModel author = (AuthorInfoModel) adapter.getItem(position);
                // getItem returns null when no item exists at the position, and such a tap is
                // ignored.
                if (author != null) {
                    AppUtils.openUserPage(context, author.is_teacher, author.id, "");
                }
            }
        });
        // The spinner covers the initial request and is stopped in onFinish.
        refreshLayout.setRefreshing(true);
        requestUsers();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // The search reruns once the tab has loaded, shown or not. Otherwise the keyword is kept
        // for the first request.
        if (!isFirstLoad()) {
            refreshLayout.setRefreshing(true);
            page = 0;
            loadingMore = false;
            requestUsers();
        }
    }

    private void requestUsers() {
        // From 0 this sends page 1, and each load-more sends the next page number.
        page++;
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "search_user", new boolean[0]);
        params.put("event", "search", new boolean[0]);
        params.put("query_term", keyword, new boolean[0]);
        params.put("page", "" + page, new boolean[0]);
        params.put("page_size", "10", new boolean[0]);
        ApiRequest.postRequest(context, "gatewayAction", params, new JsonCallback<UserListModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<UserListModel> response) {
                // The first success makes the empty view visible, so later empty results show it.
                if (adapter.getEmptyView().getVisibility() == View.GONE) {
                    adapter.getEmptyView().setVisibility(View.VISIBLE);
                }
                UserListModel model = response.body();
                // If the model or its list is null, the list stays as it is and a load-more is
                // ended.
                if (model == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                UserListModel.ListBean list = model.list;
                if (list == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                List<AuthorInfoModel> row = list.row;
                // On load-more an empty page ends paging, and a non-empty page is appended with
                // paging kept open.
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
                    // Replacing the data means a search with no hits clears earlier results and
                    // leaves the empty view on screen.
                    adapter.setNewData(row);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<UserListModel> response) {
                super.onError(response);
                if (loadingMore) {
                    // Stepping back lets a retried load-more request the same page; if page 2
                    // fails, page returns to 1 and the retry sends 2.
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

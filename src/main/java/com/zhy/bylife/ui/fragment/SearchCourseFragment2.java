/*
 * Searches courses by keyword, optionally narrowed to one column, and lists them ten per page with
 * pull-to-refresh and load-more; tapping a row opens its detail screen. fetchData sets up the
 * list, the empty view and the listeners and sends the first request. After that, refresh,
 * load-more and setKeyword all call requestCourses. That method and its callback share page and
 * loadingMore: resets zero the page and clear the flag, load-more sets the flag, and the flag
 * decides whether a response is appended or replaces the rows.
 */
package com.zhy.bylife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.bylife.R;
import com.zhy.bylife.model.CourseModel;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.ui.adapter.CourseFragmentAdapter;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;

import java.util.List;

public class SearchCourseFragment2 extends BaseLazyFragment {

    /**
     * columnId is optional and is sent only when it is non-empty.
     */
    private String keyword, columnId;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView resultList;
    private CourseFragmentAdapter adapter;

    private boolean loadingMore;
    /**
     * Last page requested; requestCourses increments it first, so a reset to 0 leads to page 1.
     */
    private int page;

    @Override
    protected View createContentView(ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bs_fragment_search_course, container, false);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srl_search_fragment_course);
        resultList = (RecyclerView) v.findViewById(R.id.rv_search_fragment_course);
        return v;
    }

    @Override
    protected void fetchData() {
        resultList.setLayoutManager(new LinearLayoutManager(context));
        resultList.setHasFixedSize(true);
        adapter = new CourseFragmentAdapter(null);
        adapter.bindToRecyclerView(resultList);
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadingMore = true;
                requestCourses();
            }
        }, resultList);
        View view = LayoutInflater.from(context).inflate(R.layout.bs_empty_data,
                resultList, false);
        ((ImageView) view.findViewById(R.id.iv_data_empty_cover)).
                setImageResource(R.drawable.bs_empty_collect);
        ((TextView) view.findViewById(R.id.tv_data_empty_title)).setText("空空如也,快去发现精彩");
        adapter.setEmptyView(view);
        // Kept hidden until a request succeeds, so the empty message cannot appear before any
        // results have loaded.
        adapter.getEmptyView().setVisibility(View.GONE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After this reset the request sends page 1 and its rows replace the list.
                page = 0;
                loadingMore = false;
                requestCourses();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter holds RowBean items, so the row at the tapped position supplies the
                // id passed as program_id.
                CourseModel.ListBean.RowBean data = (CourseModel.ListBean.RowBean)
                        adapter.getData().get(position);
                Intent intent = new Intent(context, ShowDetailActivity.class);
                intent.putExtra("program_id", data.id);
                context.startActivity(intent);
            }
        });
        // The spinner shows during the first load and is cleared in onFinish.
        refreshLayout.setRefreshing(true);
        requestCourses();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // The search reruns once set up, visible or not. Otherwise the new keyword waits for the
        // first request.
        if (!isFirstLoad()) {
            refreshLayout.setRefreshing(true);
            page = 0;
            loadingMore = false;
            requestCourses();
        }
    }

    /**
     * Only stores the column; it takes effect on the next request and does not start one itself.
     */
    public void setColumnId(String column_id) {
        columnId = column_id;
    }

    private void requestCourses() {
        // Incrementing first turns page 0 into 1 on the first request, and each load-more then
        // asks for the next page.
        page++;
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "search_program", new boolean[0]);
        params.put("event", "search", new boolean[0]);
        params.put("query_term", keyword, new boolean[0]);
        // An empty or null column leaves out the column_id parameter, so the search is not
        // narrowed by column.
        if (!TextUtils.isEmpty(columnId)) {
            params.put("column_id", columnId, new boolean[0]);
        }
        params.put("page", "" + page, new boolean[0]);
        params.put("page_size", "10", new boolean[0]);
        ApiRequest.postRequest(context, "gatewayAction", params, new JsonCallback<CourseModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<CourseModel> response) {
                // Any success reveals the empty view, which from then on shows whenever the list
                // has no rows.
                if (adapter.getEmptyView().getVisibility() == View.GONE) {
                    adapter.getEmptyView().setVisibility(View.VISIBLE);
                }
                CourseModel model = response.body();
                // If the model or its list is null, the rows are left unchanged and a load-more is
                // ended.
                if (model == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                CourseModel.ListBean list = model.list;
                if (list == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                List<CourseModel.ListBean.RowBean> row = list.row;
                // While loading more, no rows means there are no more pages, and any rows are
                // appended with paging left open.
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
                    // Replaces the rows, so a search with no hits clears earlier results and shows
                    // the empty view.
                    adapter.setNewData(row);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<CourseModel> response) {
                super.onError(response);
                if (loadingMore) {
                    // Undoes the increment so the retry fetches the same page; a failed page 3
                    // puts page back at 2 and the retry sends 3 again.
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Called after success and error alike, so the refresh spinner always stops.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}

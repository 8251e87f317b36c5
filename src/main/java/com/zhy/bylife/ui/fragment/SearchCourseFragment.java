/*
 * Shows a single unpaged list of courses returned by the getFavoriteList endpoint, with
 * pull-to-refresh. createContentView inflates the view and an empty placeholder. fetchData
 * attaches the adapter and placeholder, hands the adapter a progress dialog helper and starts the
 * first load. Each refresh simply repeats the same request and replaces all rows.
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

import com.zhy.bylife.R;
import com.zhy.bylife.model.CollectionCourseModel;
import com.zhy.bylife.ui.adapter.CollectionCourseFragmentAdapter;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ProgressDialogHelper;

import java.util.List;

/**
 * 搜索的课程页面
 */

public class SearchCourseFragment extends BaseLazyFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CollectionCourseFragmentAdapter courseAdapter;
    /**
     * Placeholder the adapter shows when it has no rows; kept hidden until the first successful
     * response.
     */
    private View emptyView;

    @Override
    protected View createContentView(ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bs_fragment_search_course, parent, false);
        refreshLayout = rootView.findViewById(R.id.srl_search_fragment_course);
        recyclerView = rootView.findViewById(R.id.rv_search_fragment_course);
        emptyView = inflater.inflate(R.layout.bs_empty_data, parent, false);
        ((ImageView) emptyView.findViewById(R.id.iv_data_empty_cover)).setImageResource(R.drawable.bs_empty_collect);
        ((TextView) emptyView.findViewById(R.id.tv_data_empty_title)).setText("空空如也,快去发现精彩");
        return rootView;
    }

    @Override
    protected void fetchData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        // Handed to the adapter and not kept by the fragment.
        ProgressDialogHelper loadingHelper = new ProgressDialogHelper(context);
        courseAdapter = new CollectionCourseFragmentAdapter(null, loadingHelper);
        courseAdapter.setEmptyView(emptyView);
        // Hidden at first, so it does not show while the first request runs.
        courseAdapter.getEmptyView().setVisibility(View.GONE);
        recyclerView.setAdapter(courseAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reruns the whole request; there is no page state to reset.
                loadCourses();
            }
        });
        refreshLayout.setRefreshing(true);
        loadCourses();
    }


    /**
     * 加载收藏的课程
     */
    private void loadCourses() {
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        // Sends only what buildCommonParams returns; the endpoint name alone selects the data, and
        // the whole list arrives in one response.
        ApiRequest.postRequest(context, "getFavoriteList", params, new JsonCallback<CollectionCourseModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<CollectionCourseModel> response) {
                // Any success reveals the placeholder, even before the body is checked; an error
                // leaves it hidden.
                if(courseAdapter.getEmptyView().getVisibility() == View.GONE){
                    courseAdapter.getEmptyView().setVisibility(View.VISIBLE);
                }
                CollectionCourseModel collectionCourseModel = response.body();
                // An empty body leaves the current rows in place.
                if (collectionCourseModel == null) {
                    return;
                }
                List<CollectionCourseModel.FavoriteListBean> listBeans = collectionCourseModel.favorite_list;
                courseAdapter.setNewData(listBeans);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error, so the refresh spinner always stops.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}

/*
 * Shows the programs related to one program in a two-column grid, loaded in a single unpaged
 * request. Tapping a cell opens the detail screen for that program. The host must set programId
 * before fetchData runs; columnId is passed through unchanged to the detail screen. The first load
 * and pull-to-refresh both call loadRelatedCourses, which replaces the whole list.
 */
package com.zhy.bylife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.bylife.R;
import com.zhy.bylife.model.CourseCorrelationModel;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.ui.adapter.CorrelationFragmentAdapter;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;

public class CorrelationFragment extends BaseLazyFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CorrelationFragmentAdapter adapter;

    private String programId;
    private String columnId;

    @Override
    protected View createContentView(ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_fragment_correlation, container, false);

        recyclerView = view.findViewById(R.id.rv_correlation_fragment);
        refreshLayout = view.findViewById(R.id.srl_correlation_fragment);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh repeats the same single request and replaces the grid contents.
                loadRelatedCourses();
            }
        });
        return view;
    }

    @Override
    protected void fetchData() {
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        // Adapter changes do not resize the RecyclerView itself, so it can skip a full relayout on
        // updates.
        recyclerView.setHasFixedSize(true);
        adapter = new CorrelationFragmentAdapter(null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped bean's id becomes program_id for the detail screen, and the column
                // stays the one given to this fragment.
                CourseCorrelationModel.RelatedListBean bean = (CourseCorrelationModel.RelatedListBean) adapter.getData().get(position);
                Intent intent = new Intent(context, ShowDetailActivity.class);
                intent.putExtra("program_id", bean.id);
                intent.putExtra("column_id", columnId);
                startActivity(intent);
            }
        });

        refreshLayout.setRefreshing(true);
        loadRelatedCourses();
    }

    /**
     * Must be set before fetchData; while it is empty, every load returns early without a request.
     */
    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    /**
     * An empty programId stops the spinner without a request. A null body leaves the grid as it
     * was, and onFinish hides the spinner after success or failure.
     */
    private void loadRelatedCourses() {
        if (TextUtils.isEmpty(programId)) {
            AppUtils.showToast("");
            refreshLayout.setRefreshing(false);
            return;
        }
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        params.put("program_id", programId, new boolean[]{});
        params.put("method", "get_related", new boolean[]{});

        ApiRequest.postRequest(context, "getProgramById", params, new JsonCallback<CourseCorrelationModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<CourseCorrelationModel> response) {
                CourseCorrelationModel model = response.body();
                if (model == null) {
                    return;
                }
                adapter.setNewData(model.related_list);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
            }
        });
    }
}

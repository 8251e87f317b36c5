/*
 * Shows recommended teachers in a list that pages ten rows at a time from gatewayAction, using the
 * teacher event and the get_famous_list_with_program method. Pull-to-refresh, the adapter's
 * load-more hook and a single response callback share two fields: page, which loadTeachers
 * advances before each request, and loadingMore, which tells the callback whether to append rows
 * or replace the list. Refresh resets both fields, and a failed load-more steps page back so that
 * the retry asks for the same page again. Tapping a row opens that teacher's user page by shop id.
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
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.model.TeacherListModel;
import com.zhy.bylife.ui.adapter.TeacherListAdapter;

import java.util.List;

/**
 * 老师列表
 */
public class TeacherListActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefresh;
    private TeacherListAdapter adapter;
    /**
     * Set by the load-more hook and cleared by refresh; the callback reads it when the response
     * arrives, not when the request is sent.
     */
    private boolean loadingMore;
    /**
     * Page of the last request, stepped back when a load-more fails. loadTeachers increments it
     * before sending, so resetting to 0
     * fetches page 1.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_teacher_list);
        initViews();
        // Setting the spinner from code does not fire onRefresh, so the first load is started
        // directly; onFinish hides the spinner.
        swipeRefresh.setRefreshing(true);
        loadTeachers();
    }

    private void initViews() {
        View backView = findViewById(R.id.iv_title_back_include_left);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("良师推荐");
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_teacher_list);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                // Cleared so that the callback replaces the list instead of appending to it.
                loadingMore = false;
                loadTeachers();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_teacher_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TeacherListAdapter(null);
        adapter.bindToRecyclerView(recyclerView);
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadingMore = true;
                loadTeachers();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TeacherListModel.TeacherListBean.RowBean data = (TeacherListModel.TeacherListBean.RowBean) adapter.getItem(position);
                // Every row opens with the teacher flag set to "1", an empty string and the row's
                // shop id.
                if (data != null) {
                    //老师的类型为是
                    AppUtils.openUserPage(TeacherListActivity.this, "1", "", data.shop_id);
                }
            }
        });
    }

    private void loadTeachers() {
        // For example, the first load sends page 1 and the next load-more sends page 2; if page 2
        // fails, onError steps page back to 1 so the retry asks for page 2 again.
        page++;
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "teacher", new boolean[0]);
        params.put("method", "get_famous_list_with_program", new boolean[0]);
        params.put("page", page + "", new boolean[0]);
        params.put("page_size", "10", new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<TeacherListModel>() {

            @Override
            public void onSuccess(Response<TeacherListModel> response) {
                TeacherListModel data = response.body();
                // If the body or teacher_list is missing, paging stops during a load-more; during
                // a refresh the list stays as it was.
                if (data == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                TeacherListModel.TeacherListBean teacherList = data.teacher_list;
                if (teacherList == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                List<TeacherListModel.TeacherListBean.RowBean> rows = teacherList.row;
                if (loadingMore) {
                    // An empty or missing page during a load-more marks the end of the list;
                    // otherwise the rows are appended and paging can go on.
                    if (rows == null || rows.size() <= 0) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.addData(rows);
                        adapter.loadMoreComplete();
                    }
                } else {
                    // A refresh replaces the whole list with this first page.
                    adapter.setNewData(rows);
                }
            }

            @Override
            public void onError(Response<TeacherListModel> response) {
                super.onError(response);
                if (loadingMore) {
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and error, so the pull-to-refresh spinner never stays
                // on.
                swipeRefresh.setRefreshing(false);
            }
        });
    }
}

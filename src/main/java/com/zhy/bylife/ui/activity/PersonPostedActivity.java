/*
 * Shows the signed-in user's own circle posts in a paged list with pull-to-refresh and
 * scroll-to-load-more. onCreate builds the views and then starts the first load. The refresh
 * listener and the load-more listener both call loadData and differ only in the loadingMore flag
 * and page counter they leave behind. loadData posts a gateway request for ten rows of the next
 * page, and the callback either replaces or appends the rows and then always stops the refresh
 * spinner. The progress dialog is driven by messages from the adapter, not by this class's own
 * list requests.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.model.CircleListModel;
import com.zhy.bylife.model.CircleModel;
import com.zhy.bylife.ui.adapter.CircleFragment2Adapter;

import java.util.List;

public class PersonPostedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown and dismissed only from the adapter's MessageSink callback, so it follows
     * adapter-initiated actions rather than list loads.
     */
    private ProgressDialogHelper loadingHelper;

    /**
     * Set true by the load-more listener and false by refresh, before loadData is called; the
     * response callback reads it to choose between appending and replacing.
     */
    private boolean loadingMore;
    /**
     * Last requested page number; it starts at 0 and loadData increments it before sending, so the
     * first request asks for page 1.
     */
    private int page;

    private SwipeRefreshLayout refreshLayout;

    private CircleFragment2Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_posted);
        loadingHelper = new ProgressDialogHelper(this);
        initViews();
        refreshLayout.setRefreshing(true);
        loadData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_back_include_left) {
            finish();
        }
    }

    private void initViews() {
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        TextView viewById = (TextView) findViewById(R.id.tv_title_back_include_middle);
        viewById.setText("");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_person_posted);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes loadData request page 1 again; e.g. after pages 1 to 3 were
                // loaded, a pull sends page=1 and the result replaces the list.
                page = 0;
                loadingMore = false;
                loadData();
            }
        });

        RecyclerView rv_person_posted = (RecyclerView) findViewById(R.id.rv_person_posted);
        rv_person_posted.setLayoutManager(new LinearLayoutManager(this));

        adapter = new CircleFragment2Adapter(null,2);
        adapter.resetAttention();
        // The adapter reports its own network work through two fixed message strings; one shows
        // the blocking dialog, the other dismisses it, and any other message is ignored.
        adapter.setListener(new MessageSink() {
            @Override
            public void send(String content) {
                if ("请求".equals(content)) {
                    loadingHelper.show();
                } else if ("完成".equals(content)){
                    loadingHelper.dismiss();
                }
            }
        });
        adapter.bindToRecyclerView(rv_person_posted);
        // The library's check turns load-more off when the rows don't fill the screen, so a short
        // first page won't trigger an immediate second request.
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadingMore = true;
                loadData();
            }
        }, rv_person_posted);

        refreshLayout.setRefreshing(true);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.bs_empty_data, rv_person_posted, false);
        ImageView iv_data_empty_cover = (ImageView) emptyView.findViewById(R.id.iv_data_empty_cover);
        iv_data_empty_cover.setImageResource(R.drawable.bs_empty_speak);
        TextView tv_data_empty_title = (TextView) emptyView.findViewById(R.id.tv_data_empty_title);
        tv_data_empty_title.setText("空空如也，快去说点什么");
        adapter.setEmptyView(emptyView);
        // Hidden until the first response arrives, so the empty placeholder doesn't flash while
        // the initial request is in flight.
        adapter.getEmptyView().setVisibility(View.GONE);
    }

    private void loadData() {
        // Without the stored login flag no request is sent and the page counter is left untouched,
        // so a refresh after logging in still starts at page 1.
        boolean is_login = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        if (!is_login) {
            refreshLayout.setRefreshing(false);
            startActivity(new Intent(this, PersonLoginActivity.class));
            return;
        }

        // Incremented before the request is built; onError undoes it for a failed load-more so the
        // retry asks for the same page.
        page += 1;
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "quan_zi", new boolean[0]);
        params.put("method", "get_author_list", new boolean[0]);
        params.put("page", page + "", new boolean[0]);
        params.put("page_size", "10", new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<CircleListModel>() {
            @Override
            public void onSuccess(Response<CircleListModel> response) {
                // Any successful response, even one with no body, makes the empty view eligible to
                // show; the adapter displays it only while it holds no rows.
                if (adapter.getEmptyView().getVisibility() == View.GONE) {
                    adapter.getEmptyView().setVisibility(View.VISIBLE);
                }
                CircleListModel listModel = response.body();
                // A missing body or result_list ends paging only during load-more; on a refresh
                // the current rows are left as they are.
                if (listModel == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                CircleListModel.ResultListBean resultInfo = listModel.result_list;
                if (resultInfo == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                List<CircleModel> data = resultInfo.row;
                if (loadingMore) {
                    // An empty or null page marks the end so the footer stops asking; a non-empty
                    // page is appended and the footer re-armed for the next scroll.
                    if (data != null && data.size() > 0) {
                        adapter.addData(data);
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    if (adapter.getEmptyView().getVisibility() == View.GONE) {
                        adapter.getEmptyView().setVisibility(View.VISIBLE);
                    }
                    // Replaces all rows; a null list here leaves the adapter with no rows.
                    adapter.setNewData(data);
                }
            }

            @Override
            public void onError(Response<CircleListModel> response) {
                super.onError(response);
                // Only load-more rolls back: e.g. page was 3, the failed request leaves it at 2,
                // and loadMoreFail lets the user tap to retry page 3. A failed refresh keeps page
                // at 1.
                if (loadingMore) {
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error, so the spinner started in onCreate or by the pull
                // gesture is cleared in every case.
                refreshLayout.setRefreshing(false);
            }
        });
    }

}

/*
 * Shows a paged list of posts for one column label, taken from the "name" intent extra, with
 * pull-to-refresh and load-more. Each load goes through loadData, which posts event "quan_zi",
 * method "get_list", 10 rows per page, filtered by that label. Two fields are shared between the
 * listeners and the callback: mPage and isLoadingMore. Refresh resets both, load-more sets the
 * flag, and a failed load-more rolls mPage back. The adapter reports its own requests through a
 * MessageSink, which shows and hides a progress dialog.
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
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.model.CircleListModel;
import com.zhy.bylife.model.CircleModel;
import com.zhy.bylife.ui.adapter.CircleFragmentAdapter;

import java.util.List;

/**
 * 圈子分类详情
 */

public class CircleListActivity extends BaseActivity {

    private SwipeRefreshLayout mSrlCircleList;

    private CircleFragmentAdapter mCircleFragmentAdapter;

    private String mColumnLabel;

    /**
     * Decides whether a response is appended to the list or replaces it. Only a refresh sets it
     * back to false.
     */
    private boolean isLoadingMore = false;
    /**
     * Holds the last page requested. It starts at 0 so that the first loadData asks for page 1.
     */
    private int mPage = 0;
    private ProgressDialogHelper mProgressDialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_circle_list);

        mProgressDialogHelper = new ProgressDialogHelper(this);

        Intent intent = getIntent();
        // Used both as the title text and as the column_label request filter. It is null if the
        // extra is absent.
        mColumnLabel = intent.getStringExtra("name");

        initViews();
        // Must come after initViews(), which is where mSrlCircleList is assigned.
        mSrlCircleList.setRefreshing(true);
        loadData();
    }

    private void initViews() {
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText(mColumnLabel);

        mSrlCircleList = (SwipeRefreshLayout) findViewById(R.id.srl_circle_list);
        mSrlCircleList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset to 0 so that loadData's increment asks for page 1, and the flag is cleared
                // so the response replaces the list instead of appending to it.
                mPage = 0;
                isLoadingMore=false;
                loadData();
            }
        });

        RecyclerView rvCircleList = (RecyclerView) findViewById(R.id.rv_circle_list);
        rvCircleList.setLayoutManager(new LinearLayoutManager(CircleListActivity.this));
        mCircleFragmentAdapter = new CircleFragmentAdapter(null);
        mCircleFragmentAdapter.setListener(new MessageSink() {
            @Override
            public void send(String message) {
                // Only these two strings from the adapter have an effect: one shows the progress
                // dialog and the other dismisses it. Any other message is ignored.
                if ("请求".equals(message)) {
                    mProgressDialogHelper.show();
                } else if ("完成".equals(message)) {
                    mProgressDialogHelper.dismiss();
                }
            }
        });
        mCircleFragmentAdapter.bindToRecyclerView(rvCircleList);
        mCircleFragmentAdapter.disableLoadMoreIfNotFullPage();
        View mEmptyView = LayoutInflater.from(this).inflate(R.layout.bs_empty_data, rvCircleList, false);
        ((ImageView) mEmptyView.findViewById(R.id.iv_data_empty_cover)).setImageResource(R.drawable.bs_empty_message);
        ((TextView) mEmptyView.findViewById(R.id.tv_data_empty_title)).setText("空空如也");
        mCircleFragmentAdapter.setEmptyView(mEmptyView);
        // Kept hidden until the first successful response, so the empty placeholder does not
        // appear while the first page is still loading.
        mCircleFragmentAdapter.getEmptyView().setVisibility(View.GONE);
        mCircleFragmentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Set before loading so that onSuccess appends the rows, and so that a failure
                // rolls back the page number.
                isLoadingMore=true;
                loadData();
            }
        }, rvCircleList);
    }

    private void loadData() {
        // The page is incremented before the request is sent. For example, a refresh sets mPage to
        // 0 and this makes it 1; a load-more then asks for page 2. If that fails, mPage goes back
        // to 1, so the next load-more asks for page 2 again.
        mPage++;
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "quan_zi");
        params.put("method", "get_list");
        params.put("page", mPage + "");
        params.put("page_size", "10");
        params.put("column_label", mColumnLabel);
        ApiRequest.postRequest(CircleListActivity.this, "gatewayAction", params, new JsonCallback<CircleListModel>() {
            @Override
            public void onSuccess(Response<CircleListModel> response) {
                // The first response of any kind reveals the empty view. The adapter shows it only
                // when the list has no rows.
                if (mCircleFragmentAdapter.getEmptyView().getVisibility() == View.GONE) {
                    mCircleFragmentAdapter.getEmptyView().setVisibility(View.VISIBLE);
                }

                CircleListModel body = response.body();
                // With no body or no result list, the current list is kept; a load-more is marked
                // as failed so the footer can retry the same page.
                CircleListModel.ResultListBean result_list = body == null ? null : body.result_list;
                if (result_list == null) {
                    if (isLoadingMore) {
                        mPage--;
                        mCircleFragmentAdapter.loadMoreFail();
                    }
                    return;
                }
                List<CircleModel> row = result_list.row;

                if (null != row) {
                    for (CircleModel rowBean : row) {
                        // Highlight tags are removed from each row's label before the row is
                        // handed to the adapter for display.
                        rowBean.column_label = AppUtils.stripHighlightTags(rowBean.column_label);
                    }
                }

                // On a load-more, an empty or missing page ends paging. On a refresh, setNewData
                // receives the rows as they are, so a null or empty page leaves only the empty
                // view.
                if (isLoadingMore) {
                    if (null != row && row.size() > 0) {
                        mCircleFragmentAdapter.addData(row);
                        mCircleFragmentAdapter.loadMoreComplete();
                    } else {
                        mCircleFragmentAdapter.loadMoreEnd();
                    }
                } else {
                    mCircleFragmentAdapter.setNewData(row);
                }
            }

            @Override
            public void onError(Response<CircleListModel> response) {
                super.onError(response);

                // A failed refresh keeps the current list, and mPage stays at 1.
                if (isLoadingMore) {
                    mPage--;
                    mCircleFragmentAdapter.loadMoreFail();
                }
            }

            //请求结束
            @Override
            public void onFinish() {
                super.onFinish();
                // This runs after both success and error, so the refresh spinner started in
                // onCreate or by a swipe always stops.
                mSrlCircleList.setRefreshing(false);
            }
        });
    }
}

/*
 * Shows a pull-to-refresh, load-more list of user entries fetched 10 per page from the
 * common_interest get method. page, loadedPage and loadingMore together track paging: loadPage
 * advances page before each request, and a failure moves page back to the last page that loaded.
 * Item actions arrive as strings from the adapter listener: two of them toggle the progress
 * dialog, and a refresh command records which user and page to fetch again when the activity
 * resumes. refreshFollowState then requests that one page and copies only that user's is_focus
 * flag onto the row already in the list.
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
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.model.AuthorInfoModel;
import com.zhy.bylife.model.CommonListModel;
import com.zhy.bylife.ui.adapter.CommonListAdapter;

import java.util.List;

public class CommonListActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private CommonListAdapter  adapter;
    /**
     * True while the running request should append; false for the first load and pull-to-refresh,
     * where the result replaces the list.
     */
    private boolean            loadingMore;
    /**
     * Last page number requested; it starts at 0, so the first loadPage asks for page 1.
     */
    private int                page;
    /**
     * Last page whose request succeeded; page falls back to it when a request fails.
     */
    private int                loadedPage;

    /**
     * Page that refreshFollowState requests; set together with focusedUserId by the refresh
     * command.
     */
    private int              refreshPage;
    /**
     * Set by the refresh command and used once by the next onResume.
     */
    private boolean          refreshOnResume;
    private String           focusedUserId;
    private ProgressDialogHelper progressHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_common_list);
        progressHelper = new ProgressDialogHelper(this);
        initViews();
        // The spinner is turned on by hand for the first load; loadPage's onFinish turns it off.
        refreshLayout.setRefreshing(true);
        loadPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshOnResume) {
            refreshOnResume = false;
            // If a refresh is already running, the flag is still cleared, so that follow-state
            // update is skipped.
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
                refreshFollowState();
            }
        }
    }

    private void initViews() {
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleText = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleText.setText("同好圈");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_common_list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting page to 0 makes loadPage request page 1. Setting loadingMore to false
                // makes the result replace the list and makes any pending load-more response fail
                // the stale check.
                page = 0;
                loadingMore = false;
                loadPage();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_common_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonListAdapter(null);
        adapter.bindToRecyclerView(recyclerView);
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Set before loadPage so the request captures append mode.
                loadingMore = true;
                loadPage();
            }
        }, recyclerView);
        adapter.setItemListener(new MessageSink() {
            @Override
            public void send(String message) {
                if ("请求".equals(message)) {
                    progressHelper.show();
                } else if ("完成".equals(message)) {
                    progressHelper.dismiss();
                } else {
                    // Field 0 is the command and field 1 the user id.
                    String[] orders = message.split("@!BSL@if!e!@");
                    if ("刷新".equals(orders[0])) {
                        refreshOnResume = true;
                        // The page holding the user's row is re-fetched, or the last loaded page
                        // if the row is not in the list.
                        refreshPage = page;
                        List<AuthorInfoModel> items = adapter.getData();
                        for (int i = 0; i < items.size(); i++) {
                            if (orders[1].equals(items.get(i).id)) {
                                // Rows map to 10-item pages, so index i sits on page i / 10 + 1;
                                // index 23 gives 23 / 10 + 1 = 3.
                                refreshPage = i / 10 + 1;
                                break;
                            }
                        }
                        // Kept so refreshFollowState can find this user in both the response and
                        // the current rows.
                        focusedUserId = orders[1];

                    }
                }
            }
        });
    }

    /**
     * refresh follow state on resume
     */
    private void refreshFollowState() {
        // Same request as loadPage but for refreshPage; page is left alone, so later load-more
        // continues from where it was.
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "common_interest");
        params.put("method", "get");
        params.put("page", refreshPage + "");
        params.put("page_size", "10");
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<CommonListModel>() {
            @Override
            public void onSuccess(Response<CommonListModel> response) {
                CommonListModel interestModel = response.body();
                if (interestModel == null) {
                    return;
                }
                CommonListModel.CommonInterestBean common_interest = interestModel.common_interest;
                if (common_interest == null) {
                    return;
                }
                List<AuthorInfoModel> interests = common_interest.row;
                if (interests == null) {
                    return;
                }
                int size = interests.size();
                for (int i = 0; i < size; i++) {
                    AuthorInfoModel interest = interests.get(i);
                    // The user is matched in the response first, then the same id is looked up in
                    // the current rows; if either search misses, nothing changes.
                    if (focusedUserId.equals(interest.id)) {
                        List<AuthorInfoModel> currentInterests = adapter.getData();
                        int currentSize = currentInterests.size();
                        for (int j = 0; j < currentSize; j++) {
                            AuthorInfoModel current = currentInterests.get(j);
                            if (focusedUserId.equals(current.id)) {
                                // Only is_focus is copied onto the existing row; notifyItemChanged
                                // rebinds just that position.
                                current.is_focus = interest.is_focus;
                                adapter.notifyItemChanged(j);
                                break;
                            }
                        }
                        break;
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Turns off the spinner started in onResume.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadPage() {
        // page advances before the request: after pages 1 and 2 have loaded, load-more asks for
        // page 3.
        page++;
        // The page and mode are captured for this request because the fields can change before the
        // response arrives.
        final int requestedPage = page;
        final boolean more = loadingMore;
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "common_interest");
        params.put("method", "get");
        params.put("page", page + "");
        params.put("page_size", "10");
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<CommonListModel>() {
            @Override
            public void onSuccess(Response<CommonListModel> response) {
                // A response whose mode no longer matches is stale, e.g. a load-more answer that
                // arrives after pull-to-refresh reset loadingMore. It is dropped so it cannot
                // append to the fresh list.
                if (more != loadingMore) {
                    return;
                }
                // Recorded before the body checks, so a null or empty body still counts as loaded.
                loadedPage = requestedPage;
                CommonListModel interestModel = response.body();
                if (interestModel == null) {
                    // In replace mode a missing body leaves the current list as it is.
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                CommonListModel.CommonInterestBean common_interest = interestModel.common_interest;
                if (common_interest == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                List<AuthorInfoModel> interests = common_interest.row;
                if (loadingMore) {
                    // An empty page ends load-more, so no further pages are requested.
                    if (interests == null || interests.size() <= 0) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.addData(interests);
                        adapter.loadMoreComplete();
                    }
                } else {
                    adapter.setNewData(interests);
                }
            }

            @Override
            public void onError(Response<CommonListModel> response) {
                super.onError(response);
                if (more != loadingMore) {
                    return;
                }
                // e.g. page 2 loaded, then load-more moves page to 3 and fails: page goes back to
                // 2, so the next attempt asks for 3 again.
                page = loadedPage;
                // Only load-more has footer state to update; a failed first load or refresh leaves
                // the list unchanged.
                if (loadingMore) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs in both modes and after stale responses too, so the pull spinner always
                // stops.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}

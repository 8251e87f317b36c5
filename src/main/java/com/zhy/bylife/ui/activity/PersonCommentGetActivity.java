/*
 * Lists comments other users left for this user ("receive_comments"), ten per request, with
 * pull-to-refresh and load-more. The paging works as in the own-comments screen: a refresh resets
 * page to 0, loadComments pre-increments it, and isLoadMore decides between replacing and
 * appending. Unlike that screen it makes no login check, and each successful refresh also clears
 * the "s_d_d_p_l" red-dot counter through PushUtils.
 */
package com.zhy.bylife.ui.activity;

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
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.PushUtils;
import com.zhy.bylife.model.PersonCommentModel;
import com.zhy.bylife.ui.adapter.PersonCommentAdapter;

import java.util.List;

/**
 * 收到的评论
 */
public class PersonCommentGetActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;       //刷新
    private PersonCommentAdapter adapter;
    /**
     * Last requested page number; 0 before the first request and after a refresh, and decremented
     * after a failed load-more.
     */
    private int page;
    /**
     * Starts false, so the load started in onCreate replaces the list like a refresh.
     */
    private boolean isLoadMore;     //是否是加载更多状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_comment_get);
        initViews();
        // Set by hand because the initial load is not triggered by a swipe gesture.
        refreshLayout.setRefreshing(true);
        loadComments();
    }

    private void initViews() {
        //返回
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //标题
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("收到的评论");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_person_comment_get);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset to 0 so the pre-increment in loadComments requests page 1.
                page = 0;
                isLoadMore = false;
                loadComments();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_person_comment_get);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Same adapter as the own-comments list, but built with 2 as its third argument.
        adapter = new PersonCommentAdapter(null, new ProgressDialogHelper(this), 2);
        adapter.bindToRecyclerView(recyclerView);
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                isLoadMore = true;
                loadComments();
            }
        }, recyclerView);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.bs_empty_data, recyclerView, false);
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.iv_data_empty_cover);
        imageView.setImageResource(R.drawable.bs_empty_message);
        TextView textView = (TextView) emptyView.findViewById(R.id.tv_data_empty_title);
        textView.setText("嘘，这里很安静");
        adapter.setEmptyView(emptyView);
        // Kept hidden until a refresh returns, so the "嘘，这里很安静" placeholder cannot appear before
        // data arrives.
        adapter.getEmptyView().setVisibility(View.GONE);
    }

    private void loadComments() {
        // No login check precedes this increment, so every call advances the page: 0 becomes 1 on
        // a refresh, then 2, 3 on load-more.
        page++;
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "search_comments", new boolean[0]);
        params.put("method", "receive_comments", new boolean[0]);
        params.put("page", "" + page, new boolean[0]);
        params.put("page_size", "10", new boolean[0]);

        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<PersonCommentModel>() {
            @Override
            public void onSuccess(Response<PersonCommentModel> response) {
                PersonCommentModel commentModel = response.body();
                if(commentModel == null) {
                    if(isLoadMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }

                PersonCommentModel.ResultListBean resultList = commentModel.result_list;
                if(resultList == null) {
                    if(isLoadMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }

                List<PersonCommentModel.ResultListBean.RowBean> row = resultList.row;
                // A non-empty page is appended; a null or empty page ends load-more, so no further
                // pages are requested.
                if(isLoadMore) {
                    if (row != null && row.size() > 0) {
                        adapter.addData(row);
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    if(adapter.getEmptyView().getVisibility() == View.GONE) {
                        adapter.getEmptyView().setVisibility(View.VISIBLE);
                    }

                    // The red-dot reset happens only on a refresh whose body and result_list are
                    // both non-null; load-more responses and failures leave it untouched.
                    PushUtils.updateRedDot("s_d_d_p_l", 0L);
                    adapter.setNewData(row);
                }
            }

            @Override
            public void onError(Response<PersonCommentModel> response) {
                super.onError(response);
                // A failed refresh only stops the spinner in onFinish(); the current list stays.
                if(isLoadMore) {
                    //加载更多失败
                    page--;
                    // The page was already counted for the failed request and is stepped back
                    // above, so the retry offered here requests it again.
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the spinner whether the request succeeded, failed or returned early.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}

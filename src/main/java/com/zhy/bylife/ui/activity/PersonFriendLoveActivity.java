/*
 * Paginated list of users who follow the current user, ten per request, with pull-to-refresh and
 * load-more. page holds the last page requested, and loadFans increments it before each call. The
 * refresh paths reset it to 0 and loadingMore to false, while the load-more listener sets
 * loadingMore to true. Teachers query the shop fans endpoint and everyone else the user servlet,
 * and the rows come from whichever of two list fields the response fills. The adapter's messages
 * show or hide the dialog, close the screen, or set needRefresh so that onResume reloads from page
 * 1.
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
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.AuthorInfoModel;
import com.zhy.bylife.model.PersonFriendLoveModel;
import com.zhy.bylife.model.UserInfoModel;
import com.zhy.bylife.ui.adapter.PersonFriendLoveAdapter;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.PushUtils;

import java.util.List;

/**<p> 关注我的
 */
public class PersonFriendLoveActivity extends BaseActivity {

    private PersonFriendLoveAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    private ProgressDialogHelper loadingDialog;
    /**
     * Last page requested; 0 means none yet, so the next loadFans asks for page 1.
     */
    private int page;
    private boolean loadingMore;
    /**
     * Set by the adapter's "刷新" message and cleared in every onFinish, so a return to this screen
     * reloads at most once.
     */
    private boolean needRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_friend_love);
        loadingDialog = new ProgressDialogHelper(this);
        initViews();
        // Must follow initViews, where refreshLayout is assigned.
        refreshLayout.setRefreshing(true);
        loadFans();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, but needRefresh is still false then, so the
        // first page is not requested twice.
        if (needRefresh) {
            page = 0;
            loadingMore = false;
            refreshLayout.setRefreshing(true);
            loadFans();
        }
    }

    private void initViews() {
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleView.setText("关注我的");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_person_friend_love);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // 设置适配器
        adapter = new PersonFriendLoveAdapter(null);
        adapter.bindToRecyclerView(recyclerView);
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadingMore = true;
                loadFans();
            }
        }, recyclerView);
        adapter.setListener(new MessageSink() {
            @Override
            public void send(String message) {
                // "请求" and "完成" bracket an adapter-side operation: the first shows the dialog, the
                // second redraws the list and dismisses it.
                if ("请求".equals(message)) {
                    loadingDialog.show();
                } else if ("刷新".equals(message)) {
                    // 返回时的刷新
                    needRefresh = true;
                } else if ("完成".equals(message)) {
                    adapter.notifyDataSetChanged();
                    loadingDialog.dismiss();
                } else if ("关闭".equals(message)) {
                    finish();
                }
            }
        });
        // 空布局
        View emptyView = LayoutInflater.from(this).inflate(R.layout.bs_empty_data, recyclerView,
                false);
        ImageView coverImage = (ImageView) emptyView.findViewById(R.id.iv_data_empty_cover);
        coverImage.setImageResource(R.drawable.bs_empty_friend);
        TextView titleText = (TextView) emptyView.findViewById(R.id.tv_data_empty_title);
        titleText.setText("四处逛逛，结识有趣的人");
        adapter.setEmptyView(emptyView);
        // Hidden until the first response arrives, so the empty message does not flash while the
        // initial load is running.
        adapter.getEmptyView().setVisibility(View.GONE);
        // 刷新
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_person_friend_love);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page to 0 makes the next loadFans request page 1, and loadingMore
                // false makes the result replace the list.
                page = 0;
                loadingMore = false;
                loadFans();
            }
        });
    }

    /**
     * 请求关注我的列表
     */
    private void loadFans() {
        // 不同的接口读取不同数据
        UserInfoModel currentUser = AppUtils.getCurrentUserInfo();
        final String apiName;
        // Example: after a refresh page is 0, so page 1 is requested; the next load-more requests
        // page 2.
        int nextPage = ++page;
        HttpParams params = ApiRequest.buildCommonParams();
        // Assumes a current user with user_info; the teacher branch also needs shop_info to supply
        // shop_id.
        if (AppUtils.isTeacherRole(currentUser.user_info.is_teacher)) {
            apiName = "gatewayAction";
            params.put("event", "shop", new boolean[0]);
            params.put("method", "fans_get", new boolean[0]);
            params.put("shop_id", currentUser.user_info.shop_info.shop_id, new boolean[0]);
        } else {
            apiName = "userInfoServlet";
            params.put("method", "get_fans_list", new boolean[0]);
        }
        params.put("page", "" + nextPage, new boolean[0]);
        params.put("page_size", "10", new boolean[0]);
        ApiRequest.postRequest(this, apiName, params, new JsonCallback<PersonFriendLoveModel>() {
            @Override
            public void onSuccess(Response<PersonFriendLoveModel> response) {
                // Revealed on the first successful response, so the empty view can show once real
                // data has been checked.
                if (adapter.getEmptyView().getVisibility() == View.GONE) {
                    adapter.getEmptyView().setVisibility(View.VISIBLE);
                }
                PersonFriendLoveModel result = response.body();
                // A null body ends paging during load-more, but a refresh keeps the old list; page
                // is not rolled back here.
                if (result == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                // 不同的数据获取模型
                List<AuthorInfoModel> rowList;
                PersonFriendLoveModel.UserFansListBean userFansBean = result.user_fans_list;
                PersonFriendLoveModel.UserFansListBean fansListBean = result.fans_list;
                // The two endpoints fill different fields; user_fans_list is checked first, then
                // fans_list.
                if (userFansBean != null) {
                    rowList = userFansBean.row;
                } else if (fansListBean != null) {
                    rowList = fansListBean.row;
                } else {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                // During load-more a non-empty page is appended, and an empty or null page ends
                // paging.
                if (loadingMore) {
                    // 加载更多
                    if (rowList != null && rowList.size() > 0) {
                        adapter.addData(rowList);
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    // 刷新更新红点
                    PushUtils.updateRedDot("f_s", 0L);
                    adapter.setNewData(rowList);
                }
            }

            @Override
            public void onError(Response<PersonFriendLoveModel> response) {
                super.onError(response);
                if (loadingMore) {
                    // Rolls back the pre-increment so a retry asks for the same page: page 2
                    // becomes 3 for the request, then drops back to 2 on error. A failed refresh
                    // leaves page at 1.
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error, so the spinner always stops and needRefresh is
                // cleared.
                refreshLayout.setRefreshing(false);
                needRefresh = false;
            }
        });
    }
}

/*
 * Shows the paged list of users the current user follows, ten per page, with pull-to-refresh and
 * load-more. pageIndex and loadingMore are shared by the refresh, load-more and resume paths, and
 * they decide whether a response replaces the list or is appended. The adapter reports item
 * actions back through a MessageSink. Those messages drive a progress dialog, mark the list for
 * reload on the next resume, or finish the activity.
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
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.AuthorInfoModel;
import com.zhy.bylife.model.PersonFriendStarModel;
import com.zhy.bylife.ui.adapter.PersonFriendStarAdapter;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ProgressDialogHelper;

import java.util.List;

/**
 * 我关注的用户列表
 */

public class FriendStarFragment extends BaseLazyFragment {

    private ProgressDialogHelper presenter;
    private PersonFriendStarAdapter friendAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set when the adapter reports 刷新; onResume then reloads from the first page, and onFinish
     * clears it.
     */
    private boolean needsRefresh;
    /**
     * Last page requested; loadFriendList increments it before sending, so a value of 0 means the
     * next request fetches page 1.
     */
    private int pageIndex;
    /**
     * True while the pending request is a load-more, so its result is appended instead of
     * replacing the list.
     */
    private boolean loadingMore;
    @Override
    protected View createContentView(ViewGroup parent, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.bs_fragment_search_circle, parent, false);
        presenter = new ProgressDialogHelper(context);
        RecyclerView rvCircle = (RecyclerView) contentView.findViewById(R.id.rv_search_fragment_circle);
        rvCircle.setLayoutManager(new LinearLayoutManager(context));
        rvCircle.setHasFixedSize(true);
        friendAdapter = new PersonFriendStarAdapter(null);
        friendAdapter.bindToRecyclerView(rvCircle);
        friendAdapter.disableLoadMoreIfNotFullPage();
        friendAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadingMore=true;
                loadFriendList();
            }
        },rvCircle);
        friendAdapter.setListener(new MessageSink() {
            @Override
            public void send(String message) {
                // Messages from the adapter: 请求 shows the progress dialog, 完成 redraws the list and
                // dismisses the dialog, and 关闭 closes the host activity; any other message is
                // ignored.
                if ("请求".equals(message)){
                    presenter.show();
                }else if ("刷新".equals(message)){
                    needsRefresh=true;
                }else if ("完成".equals(message)){
                    friendAdapter.notifyDataSetChanged();
                    presenter.dismiss();
                }else if ("关闭".equals(message)){
                    getActivity().finish();
                }
            }
        });
        View emptyView= LayoutInflater.from(context).inflate(R.layout.bs_empty_data,rvCircle,false);
        ImageView ivEmptyCover=(ImageView) emptyView.findViewById(R.id.iv_data_empty_cover);
        ivEmptyCover.setImageResource(R.drawable.bs_empty_friend);
        TextView tvEmptyTitle=(TextView) emptyView.findViewById(R.id.tv_data_empty_title);
        tvEmptyTitle.setText("四处逛逛，结识有趣的人");
        friendAdapter.setEmptyView(emptyView);
        // Hidden until the first successful response, so the empty placeholder does not show while
        // the first page is loading.
        friendAdapter.getEmptyView().setVisibility(View.GONE);
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.srl_search_fragment_circle);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 and replaces the list.
                pageIndex=0;
                loadingMore=false;
                loadFriendList();
            }
        });
        return contentView;
    }

    @Override
    protected void fetchData() {
        refreshLayout.setRefreshing(true);
        loadFriendList();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh){
            pageIndex=0;
            loadingMore=false;
            refreshLayout.setRefreshing(true);
            loadFriendList();
        }
    }

    private void loadFriendList() {
        // Example: after a refresh, pageIndex goes from 0 to 1; each later load-more then asks for
        // page 2, 3 and so on.
        pageIndex++;
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method","get_focus_list");
        params.put("page",""+pageIndex);
        params.put("page_size","10");
        ApiRequest.postRequest(context, "userInfoServlet",params, new JsonCallback<PersonFriendStarModel>() {
            @Override
            public void onSuccess(Response<PersonFriendStarModel> response) {
                if (friendAdapter.getEmptyView().getVisibility()==View.GONE){
                    friendAdapter.getEmptyView().setVisibility(View.VISIBLE);
                }
                PersonFriendStarModel model=response.body();
                if (model==null){
                    // A missing body or list ends load-more; on a refresh, the current list is
                    // left unchanged.
                    if (loadingMore){
                        friendAdapter.loadMoreEnd();
                    }
                    return;
                }
                PersonFriendStarModel.UserFocusListBean user_focus_list = model.user_focus_list;
                if (user_focus_list==null){
                    if (loadingMore){
                        friendAdapter.loadMoreEnd();
                    }
                    return;
                }
                List<AuthorInfoModel> focus_list = user_focus_list.row;
                if (loadingMore){
                    // An empty or null page during load-more means there are no further pages.
                    if (focus_list!=null&&focus_list.size()>0){
                        friendAdapter.addData(focus_list);
                        friendAdapter.loadMoreComplete();
                    }else {
                        friendAdapter.loadMoreEnd();
                    }
                }else {
                    // On a refresh the new page replaces everything, and a null list leaves the
                    // adapter empty so the placeholder shows.
                    friendAdapter.setNewData(focus_list);
                }
            }

            @Override
            public void onError(Response<PersonFriendStarModel> response) {
                super.onError(response);
                if (loadingMore){
                    // Steps back so the next load-more retries the same page; a failed refresh
                    // keeps the current list.
                    pageIndex--;
                    friendAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error, stopping the spinner and clearing any pending
                // refresh.
                refreshLayout.setRefreshing(false);
                needsRefresh=false;
            }
        });
    }
}

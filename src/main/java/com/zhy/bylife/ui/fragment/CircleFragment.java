/*
 * Builds the circle home screen: a pull-to-refresh list of circle posts, topped by two headers (a
 * horizontal strip of common-interest users and a paged set of label tabs), plus a publish menu.
 * fetchData fires three requests: interest users, labels and the first post page. A
 * pull-to-refresh repeats all three, but the user and label requests skip themselves once their
 * views hold data. Posts are paged through the shared page counter and loadingMore flag, which
 * every refresh path resets before calling loadCircleList. Clicks on the publish icon and its
 * popup items all go through onClick, which sends logged-out users to the login screen.
 */
package com.zhy.bylife.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.CircleListModel;
import com.zhy.bylife.model.CircleModel;
import com.zhy.bylife.model.CommonInterestModel;
import com.zhy.bylife.model.LabelModel;
import com.zhy.bylife.ui.activity.CommonListActivity;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.activity.SendArticleActivity;
import com.zhy.bylife.ui.activity.SendNoveltyActivity;
import com.zhy.bylife.ui.adapter.CircleFragmentAdapter;
import com.zhy.bylife.ui.adapter.FindFriendAdapter;
import com.zhy.bylife.ui.adapter.FragmentTabAdapter;
import com.zhy.bylife.ui.widget.BasePopupWindow;
import com.zhy.bylife.ui.widget.PortraitMenuWindow;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子主界面
 */

public class CircleFragment extends BaseLazyFragment implements View.OnClickListener {
    /**
     * Anchor view for both popup windows, and the parent used when inflating the publish menu.
     */
    private LinearLayout groupLayout;
    private SwipeRefreshLayout refreshLayout;
    private CircleFragmentAdapter circleAdapter;
    private FindFriendAdapter findFriendAdapter;
    private BasePopupWindow issueWindow;
    private PortraitMenuWindow uploadWindow;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Last requested page of posts; loadCircleList increments it before sending, so resetting it
     * to 0 makes the next request ask for page 1.
     */
    private int page;
    /**
     * True while the current request appends a page through load-more, false for a request that
     * replaces the list. Nothing clears it after a load-more finishes, so every refresh path must
     * reset it.
     */
    private boolean loadingMore;
    /**
     * Created in fetchData; the adapter's message listener shows and dismisses it, so it must
     * exist before the adapter reports a request.
     */
    private ProgressDialogHelper loadingHelper;

    @Override
    protected View createContentView(ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bs_fragment_circle, container, false);
        groupLayout = rootView.findViewById(R.id.ll_circle_fragment_group);
        rootView.findViewById(R.id.iv_circle_fragment_issue).setOnClickListener(this);
        rootView.findViewById(R.id.iv_circle_fragment_search).setOnClickListener(this);
        refreshLayout = rootView.findViewById(R.id.srl_circle_fragment);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts paging at page 1; the interest and label loads below return
                // early when their views already hold data, so usually only the post list is
                // refetched.
                page = 0;
                loadingMore = false;
                loadCommonInterest();
                loadLabels();
                loadCircleList();
            }
        });

        //列表
        RecyclerView listView = rootView.findViewById(R.id.rv_circle_fragment);
        listView.setLayoutManager(new LinearLayoutManager(context));
        // Starts with no rows; loadCircleList fills it later.
        circleAdapter = new CircleFragmentAdapter(null);
        //头部
        View header = inflater.inflate(R.layout.bs_adapter_find, listView, false);
        // Tapping the header's title area opens the common list screen.
        header.findViewById(R.id.ll_find_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommonListActivity.class);
                context.startActivity(intent);
            }
        });
        ((TextView) header.findViewById(R.id.tv_find_item_title)).setText("找同好");
        ((TextView) header.findViewById(R.id.tv_find_item_content)).setText("找到志趣相投的朋友");
        RecyclerView headerList = header.findViewById(R.id.rv_find_item);
        headerList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        headerList.setHasFixedSize(true);
        // Left padding is the height_40 dimension and bottom padding the height_20 dimension,
        // converted to pixels.
        headerList.setPadding(context.getResources().getDimensionPixelSize(R.dimen.height_40), 0, 0, context.getResources().getDimensionPixelSize(R.dimen.height_20));
        findFriendAdapter = new FindFriendAdapter(null);
        headerList.setAdapter(findFriendAdapter);
        findFriendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast matches the rows loadCommonInterest puts into this adapter; a null item
                // is ignored.
                CommonInterestModel.CommonInterestBean.RowBean rowBean = (CommonInterestModel.CommonInterestBean.RowBean) adapter.getItem(position);
                if (rowBean != null) {
                    AppUtils.openUserPage(context, rowBean.is_teacher, rowBean.id, "");
                }
            }
        });
        // Added first, so the user strip sits above the tab header added next.
        circleAdapter.addHeaderView(header);

        //TabLayout
        View header2 = inflater.inflate(R.layout.bs_adapter_find2, listView, false);
        ((TextView) header2.findViewById(R.id.tv_find2_item_title)).setText("看帖子");
        ((TextView) header2.findViewById(R.id.tv_find2_item_content)).setText("短视频、新鲜事");
        viewPager = header2.findViewById(R.id.vp_find2_item);
        tabLayout = header2.findViewById(R.id.tl_find2_item);
        circleAdapter.addHeaderView(header2);
        // The adapter reports its own requests as text messages; only the two exact strings toggle
        // the progress dialog, and any other message is ignored.
        circleAdapter.setListener(new MessageSink() {
            @Override
            public void send(String msg) {
                if ("请求".equals(msg)) {
                    loadingHelper.show();
                } else if ("完成".equals(msg)) {
                    loadingHelper.dismiss();
                }
            }
        });
        // Binding comes before the load-more setup, which works on the bound RecyclerView.
        circleAdapter.bindToRecyclerView(listView);
        // Keeps load-more from firing when the first page does not fill the screen.
        circleAdapter.disableLoadMoreIfNotFullPage();
        circleAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Marks this request as an append, so its response adds rows instead of replacing
                // them.
                loadingMore = true;
                loadCircleList();
            }
        }, listView);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Login state is read again on each click, defaulting to false when the preference is
        // missing.
        boolean isLogin = (Boolean) PreferenceHelper.getInstance().get("is_login", false);
        switch (id) {
            case R.id.iv_circle_fragment_issue:
                if (isLogin) {
                    showIssueWindow();
                } else {
                    startActivity(new Intent(context, PersonLoginActivity.class));
                }
                break;
            case R.id.tv_issue_window_cancel:
                issueWindow.dismiss();
                break;

            // The snapshot item leads to the upload chooser; the publish menu closes in every
            // branch, including after sending the user to log in.
            case R.id.ll_issue_window_snapshot:
                if (isLogin) {
                    showUploadWindow();
                } else {
                    startActivity(new Intent(context, PersonLoginActivity.class));
                }
                issueWindow.dismiss();
                break;

            case R.id.ll_issue_window_novelty:
                if (isLogin) {
                    Intent intent = new Intent(context, SendNoveltyActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(context, PersonLoginActivity.class));
                }
                issueWindow.dismiss();
                break;

            case R.id.ll_issue_window_article:
                if (isLogin) {
                    Intent intent = new Intent(context, SendArticleActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(context, PersonLoginActivity.class));
                }
                issueWindow.dismiss();
                break;
            default:

                break;
        }
    }

    @Override
    protected void fetchData() {
        // Runs the initial load: creates the progress dialog the adapter listener depends on,
        // shows the spinner and fires all three requests; onFinish of the post request hides the
        // spinner.
        loadingHelper = new ProgressDialogHelper(context);
        refreshLayout.setRefreshing(true);
        loadCommonInterest();
        loadLabels();
        loadCircleList();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Coming back to the fragment after its first load refetches page 1 of posts, unless a
        // refresh is already showing; the headers are left as they are.
        if (!isFirstLoad() && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
            page = 0;
            loadingMore = false;
            loadCircleList();
        }
    }

    /**
     * Builds the tab pages from the label list; a null or empty list leaves the tab header
     * untouched, so loadLabels will try again on the next refresh.
     */
    private void showTabs(List<LabelModel.ResultListBean> labels) {
        if (labels == null) {
            return;
        }
        int size = labels.size();
        if (size == 0) {
            return;
        }
        ArrayList<BaseLazyFragment> fragments = new ArrayList<>();
        // Up to five labels go on a single page.
        if (size <= 5) {
            LabelFragment fragment = new LabelFragment();
            fragment.setLabels(labels);
            fragments.add(fragment);
        } else if (size > 5) {
            // One page per five labels, rounded up; for example, 12 labels gives ceil(2.4) = 3
            // pages.
            int count = (int) Math.ceil(labels.size() / 5d);
            List<LabelModel.ResultListBean> newLabels = labels;
            for (int i = 0; i < count; i++) {
                LabelFragment fragment = new LabelFragment();
                // Each page is handed the list from index 5*i to the end, not just five items;
                // with 12 labels the pages get 12, 7 and 2 labels.
                fragment.setLabels(newLabels);
                fragments.add(fragment);
                //重新计算新的集合
                try {
                    // subList(5, size) throws once fewer than five labels remain (with 12 labels,
                    // on the third pass at size 2), and the catch ends the loop after that last
                    // page has been added. With exactly 10 labels the second cut yields an empty
                    // list and the loop ends by its count.
                    newLabels = newLabels.subList(5, newLabels.size());
                } catch (Exception e) {
                    break;
                }
            }
        }
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        int fragmentCount = fragments.size();
        // Keeps every label page alive, so swiping never recreates them.
        viewPager.setOffscreenPageLimit(fragmentCount);
        // Creates one tab per page, which the loop below then decorates with a custom view.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragmentCount; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                View view = createTabView(i);
                tabAt.setCustomView(view);
            }
        }
        // Only swaps the indicator image; page switching comes from the ViewPager link. loadLabels
        // reaches this code only while no tabs exist, which keeps listeners from piling up.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    ImageView imageView = customView.findViewById(R.id.iv_tab_select);
                    imageView.setImageResource(R.drawable.bs_tab_yes);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    ImageView imageView = customView.findViewById(R.id.iv_tab_select);
                    imageView.setImageResource(R.drawable.bs_tab_no);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private View createTabView(int index) {
        View view = LayoutInflater.from(context).inflate(R.layout.bs_tab_circle_post, tabLayout, false);
        ImageView imageView = view.findViewById(R.id.iv_tab_select);
        // The first tab starts selected, so only it gets the selected indicator; the listener in
        // showTabs swaps the images afterwards.
        if (index == 0) {
            imageView.setImageResource(R.drawable.bs_tab_yes);
        } else {
            imageView.setImageResource(R.drawable.bs_tab_no);
        }
        return view;
    }

    private void showIssueWindow() {
        // Built once and reused on later taps.
        if (issueWindow == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.bs_window_issue, groupLayout, false);
            issueWindow = new BasePopupWindow(view);
            TextView cancelView = view.findViewById(R.id.tv_issue_window_cancel);
            // The cast requires the cancel button's background to be a shape drawable; any other
            // drawable type throws ClassCastException. It is restyled as a 3px white outline over
            // a transparent fill.
            GradientDrawable drawable = (GradientDrawable) cancelView.getBackground();
            drawable.setStroke(3, getResources().getColor(R.color.white));
            drawable.setColor(getResources().getColor(R.color.transparent));
            // All four popup items route back to this fragment's onClick.
            cancelView.setOnClickListener(this);
            view.findViewById(R.id.ll_issue_window_snapshot).setOnClickListener(this);
            view.findViewById(R.id.ll_issue_window_novelty).setOnClickListener(this);
            view.findViewById(R.id.ll_issue_window_article).setOnClickListener(this);
            issueWindow.applyTopMargin(view.findViewById(R.id.ll_issue_window), 0);
        }
        issueWindow.showAfterLayout(groupLayout);
    }

    private void showUploadWindow() {
        if (uploadWindow == null) {
            // Created on first use and kept for later taps.
            uploadWindow = new PortraitMenuWindow(getActivity(), groupLayout);
            uploadWindow.setTextLabels();
        }
        uploadWindow.show("选择上传方式");
    }

    private void loadCircleList() {
        // Incremented before building the request, so after a reset to 0 this asks for page 1;
        // onError undoes it for a failed load-more, so a retry asks for the same page.
        page++;
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "quan_zi", new boolean[0]);
        params.put("method", "get_list", new boolean[0]);
        params.put("page", page + "", new boolean[0]);
        // Page size is fixed at 10.
        params.put("page_size", "10", new boolean[0]);
        ApiRequest.postRequest(context, "gatewayAction", params, new JsonCallback<CircleListModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<CircleListModel> response) {
                CircleListModel listModel = response.body();
                // An empty body or missing result ends load-more for good; on a refresh it leaves
                // the current rows in place.
                if (listModel == null) {
                    if (loadingMore) {
                        circleAdapter.loadMoreEnd();
                    }
                    return;
                }
                CircleListModel.ResultListBean resultListBean = listModel.result_list;
                if (resultListBean == null) {
                    if (loadingMore) {
                        circleAdapter.loadMoreEnd();
                    }
                    return;
                }
                List<CircleModel> circleModels = resultListBean.row;
                if (loadingMore) {
                    if (circleModels != null && circleModels.size() > 0) {
                        circleAdapter.addData(circleModels);
                        circleAdapter.loadMoreComplete();
                    } else {
                        circleAdapter.loadMoreEnd();
                    }
                } else {
                    // A refresh replaces all rows with this page.
                    circleAdapter.setNewData(circleModels);
                }

            }

            @Override
            public void onError(com.lzy.okgo.model.Response<CircleListModel> response) {
                super.onError(response);
                // Only a failed load-more rolls page back and shows the adapter's retry state; a
                // failed refresh keeps page at 1, which the next refresh resets anyway.
                if (loadingMore) {
                    page--;
                    circleAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error, so the spinner from fetchData, onVisible or a pull
                // always stops.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadCommonInterest() {
        // Skips the request once the strip has users, so refreshes fetch them only until one load
        // succeeds.
        if (findFriendAdapter.getData().size() > 0) {
            return;
        }
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "common_interest", new boolean[0]);
        params.put("method", "get", new boolean[0]);
        // A single fixed page of up to 20 users; the strip is not paged.
        params.put("page", "1", new boolean[0]);
        params.put("page_size", "20", new boolean[0]);
        ApiRequest.postRequest(context, "gatewayAction", params, new JsonCallback<CommonInterestModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<CommonInterestModel> response) {
                CommonInterestModel interestModel = response.body();
                if (interestModel == null) {
                    return;
                }
                CommonInterestModel.CommonInterestBean commonInterestBean = interestModel.common_interest;
                if (commonInterestBean == null) {
                    return;
                }
                List<CommonInterestModel.CommonInterestBean.RowBean> rowBeans = commonInterestBean.row;
                findFriendAdapter.setNewData(rowBeans);
            }
        });
    }

    private void loadLabels() {
        // Labels are fetched only while no tabs exist; once showTabs has built them, refreshes
        // leave them alone.
        if (tabLayout.getTabCount() > 0) {
            return;
        }
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "quan_zi", new boolean[0]);
        params.put("method", "get_column", new boolean[0]);
        ApiRequest.postRequest(context, "gatewayAction", params, new JsonCallback<LabelModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<LabelModel> response) {
                LabelModel labelModel = response.body();
                if (labelModel == null) {
                    return;
                }
                List<LabelModel.ResultListBean> resultListBeans = labelModel.result_list;
                showTabs(resultListBeans);
            }
        });
    }

}

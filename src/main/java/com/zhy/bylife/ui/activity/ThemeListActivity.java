/*
 * Shows the shops for one top-level category. Above the list sits a header with a search box and a
 * horizontal strip of subcategories. onCreate takes the category from the "name" extra, builds the
 * views and starts the first load with the spinner on. loadData pages exactly as in the child
 * list, with shared page and loadingMore fields. The same response also carries shop_column, which
 * fills the header strip on a refresh. Tapping a subcategory opens ThemeChildListActivity for that
 * category and subcategory, tapping the search box opens SearchActivity, and tapping a row opens
 * the user page.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.LocationManager;
import com.zhy.bylife.model.ThemeListModel;
import com.zhy.bylife.ui.adapter.ThemeListAdapter;
import com.zhy.bylife.ui.adapter.ThemeListHeadAdapter;

import java.util.List;

/**
 * Serves as the click listener for the back button and the header search box, telling them apart
 * by view id.
 */
public class ThemeListActivity extends BaseActivity implements View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;
    /**
     * Inflated once in initViews and attached as the list header on a refresh response; the
     * getParent check keeps it from being added twice.
     */
    private View headView;

    private ThemeListAdapter adapter;
    /**
     * Holds the subcategory strip; its data size decides whether a refresh still needs to set up
     * the header.
     */
    private ThemeListHeadAdapter headAdapter;

    private String categoryName;

    // 页码
    private int page;
    // 加载更多
    private boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_theme_list);

        // The same value is used for the page title and for the category request parameter.
        categoryName = getIntent().getStringExtra("name");

        initViews();

        refreshLayout.setRefreshing(true);
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.ll_theme_list_head:
                Intent intent = new Intent(this, SearchActivity.class);
                // Type 1 is the only value this screen passes to SearchActivity.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
        }
    }

    private void initViews() {
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleView.setText(categoryName);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_theme_list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set to 0 because loadData increments first, so a refresh requests page 1.
                page = 0;
                loadingMore = false;

                loadData();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_theme_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        adapter = new ThemeListAdapter(null);
        adapter.bindToRecyclerView(recyclerView);
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ThemeListModel.ShopListBean.RowBean listBean = (ThemeListModel.ShopListBean.RowBean) adapter.getItem(position);
                if (listBean != null) {
                    AppUtils.openUserPage(ThemeListActivity.this, "1", "", listBean.id);
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadingMore = true;
                loadData();
            }
        }, recyclerView);

        // The list is passed as parent only for layout params and the view is not attached yet;
        // onSuccess adds it as a header.
        headView = LayoutInflater.from(this).inflate(R.layout.bs_head_theme_list, recyclerView, false);
        View layout = headView.findViewById(R.id.ll_theme_list_head);
        layout.setOnClickListener(this);

        // The cast requires the layout background to be a shape drawable; fill and 1-pixel stroke
        // are given the same gray.
        GradientDrawable background = (GradientDrawable) layout.getBackground();
        background.setColor(getResources().getColor(R.color.gray_background));
        background.setStroke(1, getResources().getColor(R.color.gray_background));

        RecyclerView headRecyclerView = (RecyclerView) headView.findViewById(R.id.rv_theme_list_head);
        headRecyclerView.setHasFixedSize(true);
        headRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        headAdapter = new ThemeListHeadAdapter(null);
        headRecyclerView.setAdapter(headAdapter);
        headAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ThemeListModel.ShopColumnBean bean = (ThemeListModel.ShopColumnBean) adapter.getItem(position);
                if (bean != null) {
                    Intent intent = new Intent(ThemeListActivity.this, ThemeChildListActivity.class);
                    // Passing the category as title makes the child list filter by category and
                    // category_2nd instead of by keyword.
                    intent.putExtra("title", categoryName);
                    intent.putExtra("name", bean.name);
                    startActivity(intent);
                }
            }
        });
    }

    private void loadData() {
        // Each call moves to the next page before the request; a failed load-more undoes this in
        // onError.
        page++;

        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "shop", new boolean[0]);
        params.put("method", "shop_list", new boolean[0]);
        // Only category and city filter this list; unlike the child list, no keyword or location
        // is sent.
        params.put("category", categoryName, new boolean[0]);
        params.put("city", LocationManager.getInstance().getProvince(), new boolean[0]);
        params.put("page", page + "", new boolean[0]);
        params.put("page_size", "10", new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<ThemeListModel>() {
            @Override
            public void onSuccess(Response<ThemeListModel> response) {
                ThemeListModel model = response.body();
                if (model == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }

                // Read before the shop_list check but used only on the refresh branch below.
                List<ThemeListModel.ShopColumnBean> columnBeans = model.shop_column;

                // When shop_list is missing, the method returns before the header is touched, so
                // the header stays detached until a later refresh.
                if (model.shop_list == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }

                final List<ThemeListModel.ShopListBean.RowBean> rowList = model.shop_list.row;
                // A non-empty page is appended and paging continues; an empty or missing page ends
                // paging.
                if (loadingMore) {
                    if (rowList != null && rowList.size() > 0) {
                        adapter.addData(rowList);
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    // The columns are set only while the strip is empty, and the header is attached
                    // once. Once the strip holds items, refreshes leave both untouched.
                    if (headAdapter.getData().size() == 0) {
                        if (headView.getParent() == null) {
                            adapter.addHeaderView(headView);
                        }
                        // If the response has no columns, the strip stays empty and the next
                        // refresh tries again to fill it.
                        headAdapter.setNewData(columnBeans);
                    }

                    // Replaces the list even when rowList is empty, clearing rows from earlier
                    // pages.
                    adapter.setNewData(rowList);
                }
            }

            @Override
            public void onError(Response<ThemeListModel> response) {
                super.onError(response);
                // A failed load-more steps the page back so the retry requests the same page.
                if (loadingMore) {
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the spinner after either outcome.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}

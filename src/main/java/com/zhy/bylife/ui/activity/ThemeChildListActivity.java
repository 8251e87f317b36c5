/*
 * Shows a paged list of shops from the gatewayAction shop_list request, filtered either by a
 * category and subcategory or by a keyword, depending on which intent extras arrive. onCreate
 * reads the "title" and "name" extras, builds the views, then starts the first load with the
 * refresh spinner showing. Pull-to-refresh clears page and loadingMore, and the adapter's
 * load-more callback sets loadingMore. These two shared fields decide which page loadData asks for
 * and whether the response replaces the list or is appended to it. Tapping a row opens that row's
 * user page.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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

import java.util.List;

public class ThemeChildListActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;

    private ThemeListAdapter adapter;

    /**
     * Category passed in by ThemeListActivity; when it is empty, name is sent as a search keyword
     * instead of a subcategory.
     */
    private String title;
    /**
     * Shown as the page title and sent either as category_2nd or as keyword.
     */
    private String name;

    // 页码
    private int page;
    // 加载更多
    private boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_theme_child_list);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        name = intent.getStringExtra("name");

        initViews();

        // The first load is not started by a swipe, so the spinner is turned on by hand; onFinish
        // turns it off.
        refreshLayout.setRefreshing(true);
        loadData();
    }

    private void initViews() {
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleView.setText(name);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_theme_child_list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set to 0 because loadData increments before building the request, so a refresh
                // always asks for page 1.
                page = 0;
                loadingMore = false;

                loadData();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_theme_child_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        adapter = new ThemeListAdapter(null);
        adapter.bindToRecyclerView(recyclerView);
        // Keeps load-more from firing when the first batch does not fill the screen.
        adapter.disableLoadMoreIfNotFullPage();

        View emptyView = LayoutInflater.from(this).inflate(R.layout.bs_empty_data, recyclerView, false);
        ((ImageView) emptyView.findViewById(R.id.iv_data_empty_cover)).setImageResource(R.drawable.bs_empty_friend);
        ((TextView) emptyView.findViewById(R.id.tv_data_empty_title)).setText("空空如也");

        adapter.setEmptyView(emptyView);
        // Hidden until the first successful response, so the empty placeholder does not show while
        // the first request is still running.
        adapter.getEmptyView().setVisibility(View.GONE);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ThemeListModel.ShopListBean.RowBean bean = (ThemeListModel.ShopListBean.RowBean) adapter.getItem(position);
                if (bean != null) {
                    // Every row opens with the fixed type "1" and an empty second argument; only
                    // the row id varies.
                    AppUtils.openUserPage(ThemeChildListActivity.this, "1", "", bean.id);
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Set before loadData so the response callback knows to append rather than
                // replace.
                loadingMore = true;
                loadData();
            }
        }, recyclerView);
    }

    private void loadData() {
        // After a refresh the first call gives page 1, and each later load-more gives 2, 3 and so
        // on.
        page++;

        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "shop", new boolean[0]);
        params.put("method", "shop_list", new boolean[0]);

        // With a category, name is the second-level category; without one, name becomes a
        // free-text keyword.
        if (!TextUtils.isEmpty(title)) {
            params.put("category", title, new boolean[0]);
            params.put("category_2nd", name, new boolean[0]);
        } else {
            params.put("keyword", name, new boolean[0]);
        }

        params.put("city", LocationManager.getInstance().getProvince(), new boolean[0]);

        Double latitude = LocationManager.getInstance().getLatitude();
        Double longitude = LocationManager.getInstance().getLongitude();
        // A zero coordinate leaves geo out; for example, latitude 30.5 and longitude 114.3 are
        // sent as "30.5,114.3".
        if (latitude != 0 && longitude != 0) {
            params.put("geo", latitude + "," + longitude, new boolean[0]);
        }

        params.put("page", page + "", new boolean[0]);
        params.put("page_size", "10", new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<ThemeListModel>() {
            @Override
            public void onSuccess(Response<ThemeListModel> response) {
                // Revealed on the first success only; after that the adapter shows or hides it by
                // whether the list is empty.
                if (adapter.getEmptyView().getVisibility() == View.GONE) {
                    adapter.getEmptyView().setVisibility(View.VISIBLE);
                }

                ThemeListModel model = response.body();
                if (model == null) {
                    // When there is no body, a load-more ends paging and a refresh keeps the
                    // current list.
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }

                ThemeListModel.ShopListBean shop_list = model.shop_list;
                if (shop_list == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }

                final List<ThemeListModel.ShopListBean.RowBean> rowList = shop_list.row;
                // During load-more, a non-empty page is appended and paging continues, while an
                // empty or missing page ends paging.
                if (loadingMore) {
                    if (rowList != null && rowList.size() > 0) {
                        adapter.addData(rowList);
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    // A refresh with no rows shows a toast and still replaces the list, so old
                    // rows disappear and the empty view takes their place.
                    if (rowList == null || rowList.size() == 0) {
                        AppUtils.showToast(getResources().getString(R.string.bs_search_no));
                    }
                    adapter.setNewData(rowList);
                }
            }

            @Override
            public void onError(Response<ThemeListModel> response) {
                super.onError(response);
                // Only a failed load-more rolls the page back, so the retry asks for the same
                // page. For example, if page 3 fails, page goes back to 2 and the retry increments
                // it to 3 again.
                if (loadingMore) {
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either success or error, so the spinner stops in both cases.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}

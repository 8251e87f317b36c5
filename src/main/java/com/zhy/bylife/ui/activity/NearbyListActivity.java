/*
 * Shows shop columns in two synced vertical lists: a narrow left list of column names and a right
 * list of column content, both filled from one "shop_column" request. Tapping a left item
 * highlights it and smooth-scrolls both lists to that index. A user scroll on the right moves the
 * left highlight to the row at the leading edge, and when scrolling stops both lists snap back to
 * that index. The fields selectedPosition, lastSelectedPosition and isClickScrolling are shared by
 * the click handler and the scroll listener to keep the highlight and scrolling consistent.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.model.NearbyListModel;
import com.zhy.bylife.ui.adapter.NearbyListLiftAdapter;
import com.zhy.bylife.ui.adapter.NearbyListRightAdapter;
import com.zhy.bylife.ui.widget.TopLinearLayoutManager;

import java.util.List;

public class NearbyListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both adapters get the same list instance in loadData, so position i on the left names the
     * same column as position i on the right; all selection syncing relies on this.
     */
    private NearbyListLiftAdapter liftAdapter;
    private NearbyListRightAdapter rightAdapter;
    private RecyclerView liftRecyclerView;
    private RecyclerView rightRecyclerView;
    /**
     * Index of the highlighted column; starts at 0, matching loadData marking the first column
     * selected.
     */
    private int selectedPosition;
    /**
     * Index whose isSelect flag was last set, so the next change can clear it; set equal to
     * selectedPosition after each update.
     */
    private int lastSelectedPosition;
    /**
     * True while a scroll started by code is running; onScrolled then skips syncing so rows
     * passing by don't overwrite the chosen column. Cleared on idle or on a user drag.
     */
    private boolean isClickScrolling;
    private ProgressDialogHelper loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_nearby_list);
        // Must exist before loadData, which shows it straight away.
        loadingDialog = new ProgressDialogHelper(this);

        // Views and adapters must be set up before loadData, whose callback fills both adapters.
        initViews();

        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_include_back:
                finish();
                break;
            case R.id.ll_search_include:
                Intent intent = new Intent(this, SearchActivity.class);
                // SearchActivity receives type 1 as an extra; what it means is decided there.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
        }
    }

    private void initViews() {
        findViewById(R.id.iv_search_include_back).setOnClickListener(this);

        TextView tv_search_include = (TextView) findViewById(R.id.tv_search_include);
        tv_search_include.setText(getString(R.string.shop_hint));

        View ll_search_include = findViewById(R.id.ll_search_include);
        // The cast requires the search bar's background to be a GradientDrawable; fill and 1-pixel
        // stroke get the same gray so the outline blends in.
        GradientDrawable gradientDrawable = (GradientDrawable) ll_search_include.getBackground();
        gradientDrawable.setColor(getResources().getColor(R.color.gray_background));
        gradientDrawable.setStroke(1, getResources().getColor(R.color.gray_background));
        ll_search_include.setOnClickListener(this);

        liftRecyclerView = (RecyclerView) findViewById(R.id.rv_nearby_list_lift);
        liftRecyclerView.setLayoutManager(new TopLinearLayoutManager(this));
        liftRecyclerView.setHasFixedSize(true);
        liftAdapter = new NearbyListLiftAdapter(null);
        liftRecyclerView.setAdapter(liftAdapter);
        liftAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the column already selected does nothing, so no scroll starts and
                // isClickScrolling is left as is.
                if (selectedPosition != position) {
                    ImageLoader.resumeLoading(NearbyListActivity.this);
                    selectedPosition = position;
                    // Set before the smooth scrolls so onScrolled ignores the rows that pass
                    // during them.
                    isClickScrolling = true;
                    NearbyListModel.ShopColumnBean shopColumnBean = liftAdapter.getItem(selectedPosition);
                    // If getItem yields null, flags stay untouched but the position is still
                    // stored and both lists still scroll.
                    if (shopColumnBean != null) {
                        NearbyListModel.ShopColumnBean lastShopColumnBean = liftAdapter.getItem(lastSelectedPosition);
                        if (lastShopColumnBean != null) {
                            lastShopColumnBean.isSelect = false;
                            liftAdapter.notifyItemChanged(lastSelectedPosition);
                        }
                        shopColumnBean.isSelect = true;
                        liftAdapter.notifyItemChanged(selectedPosition);
                    }

                    lastSelectedPosition = selectedPosition;
                    // Both lists scroll to the same index because they share one data list;
                    // tapping column 4 brings row 4 into view on each side.
                    liftRecyclerView.smoothScrollToPosition(position);
                    // 右侧滚动事件处理
                    rightRecyclerView.smoothScrollToPosition(position);
                }
            }
        });

        rightRecyclerView = (RecyclerView) findViewById(R.id.rv_nearby_list_right);
        rightRecyclerView.setHasFixedSize(true);
        rightRecyclerView.setLayoutManager(new TopLinearLayoutManager(this));
        rightAdapter = new NearbyListRightAdapter(null);
        rightRecyclerView.setAdapter(rightAdapter);
        rightRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle after a code-started scroll ends the suppression and resumes image loading.
                // Idle after a user scroll snaps both lists back to the selected column. That snap
                // is flagged as code-started so its own idle does not snap again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isClickScrolling) {
                        ImageLoader.resumeLoading(NearbyListActivity.this);
                        isClickScrolling = false;
                    } else {
                        // 停止后再次对齐到当前选中项
                        isClickScrolling = true;
                        liftRecyclerView.smoothScrollToPosition(selectedPosition);
                        rightRecyclerView.smoothScrollToPosition(selectedPosition);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A finger drag means the user has taken over, so any code scroll still
                    // pending no longer suppresses syncing in onScrolled.
                    isClickScrolling = false;
                    ImageLoader.resumeLoading(NearbyListActivity.this);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isClickScrolling) {
                    return;
                }

                // The row chosen depends on direction: scrolling down (dy > 0) with rows 3 to 6
                // visible selects 6, scrolling up with the same rows selects 3; a dy of 0 uses the
                // first visible row.
                int topPosition;
                if (dy > 0) {
                    LinearLayoutManager ms = (LinearLayoutManager) recyclerView.getLayoutManager();
                    topPosition = ms.findLastVisibleItemPosition();
                } else {
                    LinearLayoutManager ms = (LinearLayoutManager) recyclerView.getLayoutManager();
                    topPosition = ms.findFirstVisibleItemPosition();
                }

                // Same highlight swap as the click handler but with no scroll; the idle branch
                // above later snaps both lists to this index.
                if (selectedPosition != topPosition) {
                    selectedPosition = topPosition;
                    // 左侧列表渲染事件处理
                    NearbyListModel.ShopColumnBean shopColumnBean = liftAdapter.getItem(selectedPosition);
                    if (shopColumnBean != null) {
                        NearbyListModel.ShopColumnBean lastShopColumnBean = liftAdapter.getItem(lastSelectedPosition);
                        if (lastShopColumnBean != null) {
                            lastShopColumnBean.isSelect = false;
                            liftAdapter.notifyItemChanged(lastSelectedPosition);
                        }
                        shopColumnBean.isSelect = true;
                        liftAdapter.notifyItemChanged(selectedPosition);
                    }

                    lastSelectedPosition = selectedPosition;
                }
            }
        });
    }

    private void loadData() {
        // Dismissed in onFinish, which runs once the request ends.
        loadingDialog.show();

        HttpParams params = ApiRequest.buildCommonParams();
        // Sent to the gatewayAction endpoint; event and method select the shop column list on top
        // of the common parameters.
        params.put("event", "shop", new boolean[0]);
        params.put("method", "shop_column", new boolean[0]);

        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<NearbyListModel>() {
            @Override
            public void onSuccess(Response<NearbyListModel> response) {
                NearbyListModel listModel = response.body();
                // A null body returns with no toast; the dialog still closes in onFinish.
                if (listModel == null) return;

                List<NearbyListModel.ShopColumnBean> shopColumnBeans = listModel.shop_column;
                if (shopColumnBeans != null && shopColumnBeans.size() > 0) {
                    // Marks the first column selected so the data matches selectedPosition and
                    // lastSelectedPosition starting at 0.
                    shopColumnBeans.get(0).isSelect = true;
                    // 添加视图数据
                    liftAdapter.setNewData(shopColumnBeans);
                    rightAdapter.setNewData(shopColumnBeans);
                } else {
                    // A missing or empty column list leaves both adapters empty and only shows a
                    // toast.
                    AppUtils.showToast("很抱歉，没有请求到数据");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }
}

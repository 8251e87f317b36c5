/*
 * Shows the user's favourite shops as a single unpaged list, loaded from the gateway with event
 * shop and method favorite_get. Each load replaces the whole list, whether it comes from the first
 * visible load, a pull-to-refresh, or a resume after a shop page was opened. Tapping a shop opens
 * its user page and sets needsRefresh, so the list is fetched again when this fragment resumes.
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
import com.zhy.bylife.model.AttentionShopListModel;
import com.zhy.bylife.model.ThemeListModel;
import com.zhy.bylife.ui.adapter.ThemeListAdapter;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;

/**
 * 我喜欢的店铺
 */

public class ShopFavoriteFragment extends BaseLazyFragment {

    private ThemeListAdapter shopAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set when a shop page is opened; onResume reloads the list, and onFinish clears the flag.
     */
    private boolean needsRefresh;
    @Override
    protected View createContentView(ViewGroup parent, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.bs_fragment_search_circle, parent, false);
        RecyclerView rvCircle = (RecyclerView) contentView.findViewById(R.id.rv_search_fragment_circle);
        rvCircle.setLayoutManager(new LinearLayoutManager(context));
        rvCircle.setHasFixedSize(true);
        shopAdapter = new ThemeListAdapter(null);
        shopAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Items are cast to the shop row type; if the adapter returns no item for the
                // position, the tap is ignored.
                ThemeListModel.ShopListBean.RowBean shopBean = (ThemeListModel.ShopListBean.RowBean) adapter.getItem(position);
                if (shopBean!=null) {
                    needsRefresh = true;
                    AppUtils.openUserPage(context, "1", "", shopBean.id);
                }
            }
        });
        rvCircle.setAdapter(shopAdapter);
        View emptyView= LayoutInflater.from(context).inflate(R.layout.bs_empty_data,rvCircle,false);
        ImageView ivEmptyCover=(ImageView) emptyView.findViewById(R.id.iv_data_empty_cover);
        ivEmptyCover.setImageResource(R.drawable.bs_empty_friend);
        TextView tvEmptyTitle=(TextView) emptyView.findViewById(R.id.tv_data_empty_title);
        tvEmptyTitle.setText("去收藏你喜欢的行家吧");
        shopAdapter.setEmptyView(emptyView);
        // Hidden until the first successful response, so the placeholder does not flash during the
        // first load.
        shopAdapter.getEmptyView().setVisibility(View.GONE);
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.srl_search_fragment_circle);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // There is no paging, so a refresh simply reloads the whole list.
                loadShopList();
            }
        });
        return contentView;
    }

    @Override
    protected void fetchData() {
        refreshLayout.setRefreshing(true);
        loadShopList();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh){
            refreshLayout.setRefreshing(true);
            loadShopList();
        }
    }

    private void loadShopList() {
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event","shop");
        params.put("method","favorite_get");
        ApiRequest.postRequest(context, "gatewayAction",params, new JsonCallback<AttentionShopListModel>() {
            @Override
            public void onSuccess(Response<AttentionShopListModel> response) {
                if (shopAdapter.getEmptyView().getVisibility()==View.GONE){
                    shopAdapter.getEmptyView().setVisibility(View.VISIBLE);
                }
                AttentionShopListModel infoModel=response.body();
                // A null body keeps the list as it is; otherwise shop_list replaces it.
                if (infoModel==null) return;
                shopAdapter.setNewData(infoModel.shop_list);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Called after success or failure, so the spinner stops and the pending refresh is
                // cleared.
                refreshLayout.setRefreshing(false);
                needsRefresh=false;
            }
        });
    }
}

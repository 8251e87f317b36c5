/*
 * Lists products that can be bought with gold beans and exchanges one for beans after a
 * confirmation dialog. The starting balance arrives as the "beans" intent extra, and loadProducts
 * fills the list from orderServlet on start and on each pull-to-refresh. Tapping an item turns its
 * price into a bean cost and, when the balance covers it, opens the confirm dialog, whose confirm
 * button calls exchangeBeans. A successful exchange lowers the local balance and returns it as the
 * "beans" result with code 200.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.model.PersonCourseOrderModel;
import com.zhy.bylife.ui.adapter.PersonCourseOrderAdapter;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;

public class BeanConvertActivity extends BaseActivity
{
    private ViewGroup rootLayout;
    private PersonCourseOrderAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ProgressDialogHelper loadingDialog;
    private MessageWindow confirmDialog;
    /**
     * Product id and bean cost of the item last chosen; the dialog's sink is built once and reads
     * these fields, not values captured when it was created.
     */
    private String confirmId;
    private int confirmPrice;
    /**
     * Local bean balance, seeded from the "beans" extra (0 when absent), checked before each
     * exchange and reduced after each successful one.
     */
    private int beanBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_bean_convert);
        beanBalance = getIntent().getIntExtra("beans", 0);
        loadingDialog = new ProgressDialogHelper(this);
        initViews();
        // Shows the refresh spinner for the first load; onFinish in loadProducts turns it off
        // again.
        refreshLayout.setRefreshing(true);
        loadProducts();
    }

    private void initViews(){
        rootLayout = (ViewGroup) findViewById(R.id.activity_bean_convert);
        findViewById(R.id.iv_title_back_include_left)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ((TextView)findViewById(R.id.tv_title_back_include_middle)).setText("金豆兑换");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_bean_convert);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProducts();
            }
        });
        RecyclerView contentList = (RecyclerView) findViewById(R.id.rv_bean_convert);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        contentList.setLayoutManager(linearLayoutManager);
        contentList.setHasFixedSize(true);
        adapter = new PersonCourseOrderAdapter(null);
        adapter.setShowPrice();
        adapter.bindToRecyclerView(contentList);
        // The empty view stays hidden until the first successful response, so the empty
        // placeholder does not show while the first load is running.
        adapter.setEmptyView(R.layout.bs_empty_data);
        adapter.getEmptyView().setVisibility(View.GONE);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PersonCourseOrderModel.ProductListBean orderBean
                        = (PersonCourseOrderModel.ProductListBean) adapter.getItem(position);
                if (orderBean == null) {
                    return;
                }
                // The price is converted to beans at 100 per unit and rounded. For example, "19.9"
                // costs 1990 beans.
                int cost = (int) Math.round(AppUtils.parseDoubleSafe(orderBean.price) * 100);
                // An equal balance is enough: with 1990 beans, an item costing 1990 beans can be
                // exchanged.
                if (beanBalance >= cost) {
                    showConfirmDialog(orderBean.id, cost, orderBean.name);
                }else {
                    AppUtils.showToast("您的金豆不足以抵扣，请努力赚金豆吧!");
                }
            }
        });
    }

    /**
     * The third parameter receives the product name, which is shown as the item being exchanged.
     * Each call overwrites confirmId and confirmPrice, so the one reused dialog acts on the latest
     * tap.
     */
    private void showConfirmDialog(String id, int price, String priceText) {
        confirmId = id;
        confirmPrice = price;
        if (confirmDialog == null) {
            confirmDialog = new MessageWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String message) {
                    // Only the confirm label starts the exchange; any other message, such as the
                    // cancel label, just closes the window, which is dismissed in both cases.
                    if ("确认".equals(message)) {
                        exchangeBeans(confirmId, confirmPrice);
                    }
                    confirmDialog.dismissWindow();
                }
            });
        }
        confirmDialog.show("确认兑换?可以金豆:" + beanBalance,
                "你将要花费"+price+"金豆\n兑换:"+priceText,
                "确认","取消");
    }

    /**
     * Posts a pay_point order for the chosen item and keeps the loading dialog up until onFinish
     * runs.
     */
    private void exchangeBeans(String id, final int price){
        loadingDialog.show();
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "pay_point", new boolean[0]);
        params.put("item_type", "4", new boolean[0]);
        params.put("item_id", id, new boolean[0]);
        params.put("item_time", "30", new boolean[0]);
        ApiRequest.postRequest(this, "orderServlet", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                // price is the cost that was captured when the dialog was confirmed, so the local
                // balance drops by exactly what was shown to the user.
                beanBalance -= price;
                PreferenceHelper.getInstance().put("is_refresh_person", Boolean.valueOf(true));
                AppUtils.showToast("兑换成功");
                Intent data = new Intent();
                data.putExtra("beans", beanBalance);
                // The result is set, but the activity stays open, so a further exchange replaces
                // it with the newer balance.
                setResult(200, data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Requests the product list with product_id 1 from orderServlet; used for the first load and
     * for every pull-to-refresh.
     */
    private void loadProducts(){
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "get_product", new boolean[0]);
        params.put("product_id", "1", new boolean[0]);
        ApiRequest.postRequest(this, "orderServlet", params, new JsonCallback<PersonCourseOrderModel>() {
            @Override
            public void onSuccess(Response<PersonCourseOrderModel> response) {
                if (adapter.getEmptyView().getVisibility() == View.GONE) {
                    adapter.getEmptyView().setVisibility(View.VISIBLE);
                }
                PersonCourseOrderModel model = response.body();
                // A null body leaves the current list unchanged, though the empty view has already
                // been made visible.
                if (model == null) return;
                adapter.setNewData(model.product_list);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
            }
        });
    }
}

/*
 * Shows a course subscription screen where the user picks one price option and pays for it with
 * Alipay, WeChat or beans. onCreate reads optional single-course prices from the Intent, then
 * loadProducts asks orderServlet for product packages and fills two lists: normal options and the
 * options whose time is "360". An item click copies the chosen option into the shared fields
 * itemId, itemType, itemTime and price, and a pay-method click sets payType. pay() reads both and
 * sends an order request. Each successful payment path ends with setResult(201) and finish().
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.callback.SafeClickListener;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.WxApiManager;
import com.zhy.bylife.model.AliPayOrderModel;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.model.PriceBagModel;
import com.zhy.bylife.model.UserInfoModel;
import com.zhy.bylife.model.WeChatOrderModel;
import com.zhy.bylife.ui.adapter.OrderAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课程订阅
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Title-bar right button that opens the login screen; it is hidden (INVISIBLE) while logged
     * in, so the bar layout keeps its space.
     */
    private TextView loginButton;
    /**
     * The three method labels act as one radio group: the onClick cases paint only the chosen
     * label with the green fill through setLabelState.
     */
    private TextView alipayLabel;
    private TextView wechatLabel;
    private TextView beanLabel;
    /**
     * Shows the bean balance, or a login prompt when logged out.
     */
    private TextView beansText;
    /**
     * Shows how many beans the selected option costs; it stays GONE until the first option is
     * clicked.
     */
    private TextView beanDeductText;
    /**
     * Selection across both adapters is kept to one item by clearing the other list before an item
     * is marked; normalSelected and overflowSelected record which list holds it.
     */
    private OrderAdapter normalAdapter;
    private OrderAdapter overflowAdapter;
    private ProgressDialogHelper loadingDialog;

    /**
     * Saved by loadProducts so the response callback can tell whether to build single-course rows
     * and can use it as their item_id.
     */
    private String programId;
    private String courseName;
    /**
     * Parallel arrays split from the "price_real" and "time" extras; index i of each describes one
     * single-course option, so they are used only when their lengths match.
     */
    private String[] priceArray;
    private String[] timeArray;

    private int payType = 0;
    /**
     * Price, item id, type and time of the currently selected option, written by the item click
     * handlers and sent by every payment request.
     */
    private double price;
    private String itemId;
    private String itemType;
    private int itemTime;
    /**
     * Bean balance parsed from the cached user info; compared against the converted price before a
     * bean payment.
     */
    private long availableBeans;
    private boolean normalSelected;
    private boolean overflowSelected;

    /**
     * Created on the main thread, so handleMessage runs there even though the Alipay result is
     * posted from a worker thread in payWithAlipay.
     */
    private Handler payHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 200 is the what-code the Alipay worker thread uses; other messages are ignored.
            if (msg.what == 200) {
                Map<String, String> result = (Map<String, String>) msg.obj;
                String resultStatus = result.get("resultStatus");
                AppUtils.showToast(result.get("memo"));
                // Only this status leaves the screen with result 201; for any other status the
                // memo toast is shown, the dialog closes and the user stays to retry.
                if ("9000".equals(resultStatus)) {
                    setResult(201);
                    finish();
                }
                loadingDialog.dismiss();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_order);
        initViews();
        loadingDialog = new ProgressDialogHelper(this);
        // Registers in the application's shared list of order screens; onDestroy removes it again,
        // so the list holds only live instances.
        AppApplication.getInstance().getOrderActivities().add(this);
        Intent intent = getIntent();
        String realPrice = intent.getStringExtra("price_real");
        // Without "price_real" priceArray and timeArray stay null and no single-course rows are
        // built. For example, price_real "9.9,19.9" with time "30,90" later gives two
        // single-course rows.
        if (!TextUtils.isEmpty(realPrice)) {
            priceArray = realPrice.split(",");
            String time = intent.getStringExtra("time");
            if (!TextUtils.isEmpty(time)) {
                timeArray = time.split(",");
            }
            courseName = intent.getStringExtra("name");
        }
        // Identifiers are passed as-is; loadProducts decides which one the server gets.
        loadProducts(intent.getStringExtra("product_id"), intent.getStringExtra("program_id"),
                intent.getStringExtra("column_id"), intent.getStringExtra("include_all"),
                intent.getBooleanExtra("is_renew", false));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppApplication.getInstance().getOrderActivities().remove(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.iv_title_back_include_right:
                // Request code 100 lets onActivityResult recognise the return from the login
                // screen.
                startActivityForResult(new Intent(this, PersonLoginActivity.class), 100);
                break;
            case R.id.ll_order_alipay:
                // Each method case changes labels only when the choice changes, so tapping the
                // current method again does nothing.
                if (payType != 1) {
                    payType = 1;
                    setLabelState(alipayLabel, true);
                    setLabelState(wechatLabel, false);
                    setLabelState(beanLabel, false);
                }
                break;
            case R.id.ll_order_wechat:
                if (payType != 2) {
                    payType = 2;
                    setLabelState(alipayLabel, false);
                    setLabelState(wechatLabel, true);
                    setLabelState(beanLabel, false);
                }
                break;
            case R.id.ll_order_bean:
                // The bean label is hidden whenever the user is logged out, so its visibility
                // doubles as the login check here.
                if (beanLabel.getVisibility() == View.GONE) {
                    AppUtils.showToast("登录后才可以使用金豆");
                } else {
                    if (payType != 3) {
                        payType = 3;
                        setLabelState(alipayLabel, false);
                        setLabelState(wechatLabel, false);
                        setLabelState(beanLabel, true);
                    }
                }
                break;
            case R.id.tv_order_equity:
                WebViewActivity.open(this, "https://www.vendor.example/pageServlet?url=huiYuanQuanYi");
                break;
            default:break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login that returns 200 closes this screen with 200 as well, so the caller reopens it
        // with the new login state instead of this screen reusing data loaded anonymously.
        if (requestCode == 100 && resultCode == 200) {
            setResult(200);
            finish();
        }
    }

    private void initViews() {
        TextView tvTitleText = (TextView) findViewById(R.id.tv_title_back_include_middle);
        tvTitleText.setText("订阅课程");
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        // Login state is read once here; refreshLoginState reads it again later and updates the
        // same views.
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        loginButton = (TextView) findViewById(R.id.iv_title_back_include_right);
        loginButton.setOnClickListener(this);
        loginButton.setText("登录");
        if (isLogin) {
            loginButton.setVisibility(View.INVISIBLE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.tv_order_equity).setOnClickListener(this);
        TextView payButton = (TextView) findViewById(R.id.tv_order_pay);
        payButton.setText("支付");
        // The pay button's background drawable is recoloured in place: gray stroke and green fill.
        GradientDrawable grad = (GradientDrawable) payButton.getBackground();
        grad.setStroke(1, getResources().getColor(R.color.gray_background));
        grad.setColor(getResources().getColor(R.color.green));
        // The pay button goes through SafeClickListener and onSafeClick rather than the shared
        // onClick switch.
        payButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                pay();
            }
        });
        alipayLabel = (TextView) findViewById(R.id.label_order_as);
        alipayLabel.setVisibility(View.VISIBLE);
        // All three labels start unselected, matching payType 0.
        setLabelState(alipayLabel, false);
        findViewById(R.id.ll_order_alipay).setOnClickListener(this);
        wechatLabel = (TextView) findViewById(R.id.label_order_ws);
        wechatLabel.setVisibility(View.VISIBLE);
        setLabelState(wechatLabel, false);
        findViewById(R.id.ll_order_wechat).setOnClickListener(this);
        beanLabel = (TextView) findViewById(R.id.label_order_bs);
        beanLabel.setVisibility(View.VISIBLE);
        setLabelState(beanLabel, false);
        findViewById(R.id.ll_order_bean).setOnClickListener(this);

        beansText = (TextView) findViewById(R.id.tv_order_beans);
        // Logged-out users cannot see the bean option. Their balance stays 0 until refreshLoginState
        // reloads it.
        if (isLogin) {
            UserInfoModel model = AppUtils.getCurrentUserInfo();
            availableBeans = AppUtils.parseLongSafe(model.user_info.available_points);
            beansText.setText("（可用金豆" + AppUtils.formatCountWithUnit(model.user_info.available_points) + "）");
        } else {
            beanLabel.setVisibility(View.GONE);
            beansText.setText("（可用金豆,登录后查看）");
        }
        beanDeductText = (TextView) findViewById(R.id.tv_order_nb);
        // Starts at zero beans and hidden until an option is chosen.
        beanDeductText.setText("-0金豆");
        beanDeductText.setVisibility(View.GONE);

        RecyclerView rvNormal = (RecyclerView) findViewById(R.id.rv_order_normal);
        rvNormal.setLayoutManager(new LinearLayoutManager(this));
        normalAdapter = new OrderAdapter(null);
        rvNormal.setAdapter(normalAdapter);
        normalAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The deduction text appears on the first option click and stays visible
                // afterwards.
                if (beanDeductText.getVisibility() == View.GONE) {
                    beanDeductText.setVisibility(View.VISIBLE);
                }
                // Both lists are cleared before the clicked item is marked. Because of that,
                // clicking the already selected item leaves it selected instead of toggling it
                // off.
                clearOverflowSelection();
                clearNormalSelection();
                PriceBagModel.ProductListBean.PriceArrayBean priceArrayBean = (PriceBagModel.ProductListBean.PriceArrayBean) adapter.getItem(position);
                // getItem returns null for a position outside the data; the clear above has
                // already run, so the screen is left with no selection.
                if (priceArrayBean == null) return;
                if (!priceArrayBean.isSelect) {
                    priceArrayBean.isSelect = true;
                    normalSelected = true;
                    itemId = priceArrayBean.item_id;
                    itemType = priceArrayBean.item_type;
                    normalAdapter.notifyDataSetChanged();
                    // Example: new_price "19.9" gives price 19.9 and a label of 1990 beans before
                    // formatCountWithUnit formats it.
                    price = AppUtils.parseDoubleSafe(priceArrayBean.new_price);
                    itemTime = AppUtils.parseIntSafe(priceArrayBean.time);
                    beanDeductText.setText("-" + AppUtils.formatCountWithUnit((int) Math.round(price * 100) + "") + "金豆");
                }
            }
        });

        RecyclerView rvOverflow = (RecyclerView) findViewById(R.id.rv_order_overflow);
        rvOverflow.setLayoutManager(new LinearLayoutManager(this));
        overflowAdapter = new OrderAdapter(null);
        rvOverflow.setAdapter(overflowAdapter);
        // Mirror of the normal-list handler for the overflow list; only the adapter and the flag
        // it sets differ.
        overflowAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (beanDeductText.getVisibility() == View.GONE) {
                    beanDeductText.setVisibility(View.VISIBLE);
                }
                // Cleared in the opposite order to the normal handler; the result is the same
                // because each clear runs only when its own flag is set.
                clearNormalSelection();
                clearOverflowSelection();
                PriceBagModel.ProductListBean.PriceArrayBean priceArrayBean = (PriceBagModel.ProductListBean.PriceArrayBean) adapter.getItem(position);
                if (priceArrayBean == null) return;
                if (!priceArrayBean.isSelect) {
                    priceArrayBean.isSelect = true;
                    overflowSelected = true;
                    itemId = priceArrayBean.item_id;
                    itemType = priceArrayBean.item_type;
                    overflowAdapter.notifyDataSetChanged();
                    price = AppUtils.parseDoubleSafe(priceArrayBean.new_price);
                    itemTime = AppUtils.parseIntSafe(priceArrayBean.time);
                    beanDeductText.setText("-" + AppUtils.formatCountWithUnit((int) Math.round(price * 100) + "") + "金豆");
                }
            }
        });
    }

    // 根据登录状态刷新金豆余额和登录按钮
    public void refreshLoginState() {
        // Logged in: reloads the bean balance from the current user info and shows the bean
        // option. Logged out: zeroes the balance, hides the bean option and resets payType to 0.
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        if (isLogin) {
            UserInfoModel model = AppUtils.getCurrentUserInfo();
            availableBeans = AppUtils.parseLongSafe(model.user_info.available_points);
            beansText.setText("（可用金豆" + AppUtils.formatCountWithUnit(model.user_info.available_points) + "）");
            beanLabel.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
        } else {
            availableBeans = 0;
            beanLabel.setVisibility(View.GONE);
            // Resetting payType means pay() asks for a method again instead of trying beans. The
            // bean label's drawable is left as it was, but the label is GONE at this point.
            payType = 0;
            loginButton.setVisibility(View.VISIBLE);
            beansText.setText("（可用金豆,登录后查看）");
        }
    }

    private void pay() {
        // An option must be chosen first; otherwise itemId, itemType and itemTime would still be
        // unset.
        if (!normalSelected && !overflowSelected) {
            AppUtils.showToast("请先选择订单类型");
            return;
        }
        // payType is 0 when nothing is chosen, 1 for Alipay, 2 for WeChat and 3 for beans. It is
        // set only by the click handlers and reset by refreshLoginState.
        if (payType == 1) {
            payWithAlipay();
        } else if (payType == 2) {
            payWithWechat();
        } else if (payType == 3) {
            // Beans are priced at 100 per unit of price, rounded to an int: a price of 19.9 needs
            // 1990 beans. The same conversion builds the "-N金豆" text in both item click handlers,
            // so change all three together.
            if (availableBeans >= (int) Math.round(price * 100)) {
                payWithBeans();
            } else {
                AppUtils.showToast("你的金豆余额不足");
            }
        } else {
            AppUtils.showToast("请先选择支付方式");
        }
    }

    private void setLabelState(TextView label, boolean isCurrent) {
        // Recolours the label's background drawable in place; the selected state uses green for
        // both stroke and fill, the unselected state a gray stroke on white.
        GradientDrawable grad = (GradientDrawable) label.getBackground();
        if (isCurrent) {
            grad.setStroke(1, getResources().getColor(R.color.green));
            grad.setColor(getResources().getColor(R.color.green));
        } else {
            grad.setStroke(1, getResources().getColor(R.color.gray));
            grad.setColor(getResources().getColor(R.color.white));
        }
    }

    private void clearNormalSelection() {
        // The flag check skips the loop and the adapter refresh when this list holds no selection.
        if (normalSelected) {
            List<PriceBagModel.ProductListBean.PriceArrayBean> bagModelList = normalAdapter.getData();
            for (PriceBagModel.ProductListBean.PriceArrayBean priceArrayBean : bagModelList) {
                // isSelect lives on the shared model objects, so clearing it here changes what the
                // adapter draws after notifyDataSetChanged.
                priceArrayBean.isSelect = false;
            }
            normalSelected = false;
            normalAdapter.notifyDataSetChanged();
        }
    }

    private void clearOverflowSelection() {
        if (overflowSelected) {
            List<PriceBagModel.ProductListBean.PriceArrayBean> bagModelList = overflowAdapter.getData();
            for (PriceBagModel.ProductListBean.PriceArrayBean priceArrayBean : bagModelList) {
                priceArrayBean.isSelect = false;
            }
            overflowSelected = false;
            overflowAdapter.notifyDataSetChanged();
        }
    }

    private void payWithBeans() {
        // The dialog is closed in onFinish, so it closes on both success and failure.
        loadingDialog.show();
        HttpParams params = ApiRequest.buildCommonParams();
        // "pay_point" asks the server to charge beans for the selected item; unlike the Alipay and
        // WeChat requests, no order_type is sent.
        params.put("method", "pay_point", new boolean[0]);
        params.put("item_type", itemType, new boolean[0]);
        params.put("item_id", itemId, new boolean[0]);
        params.put("item_time", itemTime, new boolean[0]);
        ApiRequest.postRequest(this, "orderServlet", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                // Sets a stored flag before leaving; the preference key suggests the personal page
                // reads it to reload its data, such as the changed bean balance.
                PreferenceHelper.getInstance().put("is_refresh_person", true);
                AppUtils.showToast("金豆支付成功");
                setResult(201);
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });

    }

    private void payWithAlipay() {
        // Unlike the bean path, the dialog is not closed when the request finishes. It stays open
        // until payHandler receives the Alipay result, or is closed on error or on an empty body.
        loadingDialog.show();
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "create", new boolean[0]);
        params.put("item_type", itemType, new boolean[0]);
        params.put("item_id", itemId, new boolean[0]);
        params.put("item_time", itemTime, new boolean[0]);
        // order_type "9" marks this order request as the Alipay path; the WeChat request sends
        // "10".
        params.put("order_type", "9", new boolean[0]);
        ApiRequest.postRequest(this, "orderServlet", params, new JsonCallback<AliPayOrderModel>() {
            @Override
            public void onSuccess(Response<AliPayOrderModel> response) {
                final AliPayOrderModel orderModel = response.body();
                if (orderModel == null) {
                    loadingDialog.dismiss();
                    return;
                }
                AppUtils.showToast("正在唤起支付宝，请稍后");
                // PayTask.payV2 blocks until the Alipay flow returns, so it runs on its own
                // thread. The result map goes back through payHandler with what = 200.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(OrderActivity.this);
                        // The second argument false asks the SDK not to show its own loading view.
                        Map<String, String> result = alipay.payV2(orderModel.sign_content, false);
                        Message msg = Message.obtain();
                        msg.what = 200;
                        msg.obj = result;
                        payHandler.sendMessage(msg);
                    }
                }).start();
            }

            @Override
            public void onError(Response<AliPayOrderModel> response) {
                super.onError(response);
                loadingDialog.dismiss();
            }
        });
    }

    private void payWithWechat() {
        // The dialog is shown before the support check and closed again if WeChat cannot pay.
        loadingDialog.show();
        if (!WxApiManager.getInstance().isWxPaySupported()) {
            loadingDialog.dismiss();
            AppUtils.showToast("微信不支持，请先安装或更新");
            return;
        }
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "create", new boolean[0]);
        params.put("item_type", itemType, new boolean[0]);
        params.put("item_id", itemId, new boolean[0]);
        params.put("item_time", itemTime, new boolean[0]);
        params.put("order_type", "10", new boolean[0]);
        ApiRequest.postRequest(this, "orderServlet", params, new JsonCallback<WeChatOrderModel>() {
            @Override
            public void onSuccess(Response<WeChatOrderModel> response) {
                WeChatOrderModel weChatOrderModel = response.body();
                if (weChatOrderModel == null) {
                    loadingDialog.dismiss();
                    return;
                }
                // All payment fields come from sign_content; without it no request can be built,
                // so the dialog is closed and nothing else happens.
                WeChatOrderModel.SignContentBean signContentBean = weChatOrderModel.sign_content;
                if (signContentBean == null) {
                    loadingDialog.dismiss();
                    return;
                }
                PayReq payReq = new PayReq();
                payReq.appId = signContentBean.appid;
                payReq.partnerId = signContentBean.partnerid;
                payReq.prepayId = signContentBean.prepayid;
                payReq.nonceStr = signContentBean.noncestr;
                payReq.timeStamp = signContentBean.timestamp;
                // The Java field packageX carries the WeChat "package" value.
                payReq.packageValue = signContentBean.packageX;
                payReq.sign = signContentBean.sign;
                // sendPayRequest returns false when the WeChat app could not be launched; the user
                // then sees a retry toast.
                if (WxApiManager.getInstance().sendPayRequest(payReq)) {
                    AppUtils.showToast("正在唤起微信，请稍后");
                    // The listener is registered only after the request is sent. The dialog stays
                    // open until WeChat reports back through it, and only the exact message
                    // "微信支付成功" closes the screen with 201.
                    WxApiManager.getInstance().setListener(new MessageSink() {
                        @Override
                        public void send(String message) {
                            AppUtils.showToast(message);
                            loadingDialog.dismiss();
                            if ("微信支付成功".equals(message)) {
                                setResult(201);
                                finish();
                            }
                        }
                    });
                } else {
                    AppUtils.showToast("微信唤起失败，请重试");
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Response<WeChatOrderModel> response) {
                super.onError(response);
                loadingDialog.dismiss();
            }
        });

    }

    private void loadProducts(String productId, String programId, String columnId, String includeAll, boolean isRenew) {
        loadingDialog.show();
        // Stored before the request so the response callback reads the same value through
        // OrderActivity.this.programId.
        this.programId = programId;
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "get_product", new boolean[0]);
        // Only one identifier is sent, in priority order: product_id, then program_id, then
        // column_id (which may be null if all three are empty).
        if (!TextUtils.isEmpty(productId)) {
            params.put("product_id", productId, new boolean[0]);
        } else if (!TextUtils.isEmpty(programId)) {
            params.put("program_id", programId, new boolean[0]);
        } else {
            params.put("column_id", columnId, new boolean[0]);
        }
        // include_all defaults to "1" when the caller gave none.
        if (TextUtils.isEmpty(includeAll)) {
            params.put("include_all", "1", new boolean[0]);
        } else {
            params.put("include_all", includeAll, new boolean[0]);
        }
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        // Logged-out requests add is_anon, so the server can answer without a user session.
        if (!isLogin) {
            params.put("is_anon", true, new boolean[0]);
        }
        params.put("is_renew", isRenew, new boolean[0]);
        ApiRequest.postRequest(this, "orderServlet", params, new JsonCallback<PriceBagModel>() {
            @Override
            public void onSuccess(Response<PriceBagModel> response) {
                PriceBagModel priceBagModel = response.body();
                // A missing body or product_list leaves both lists as they were; the dialog still
                // closes in onFinish.
                if (priceBagModel == null) return;
                List<PriceBagModel.ProductListBean> productList = priceBagModel.product_list;
                if (productList == null) return;
                List<PriceBagModel.ProductListBean.PriceArrayBean> overflowModelList = new ArrayList<>();
                List<PriceBagModel.ProductListBean.PriceArrayBean> normalModelList = new ArrayList<>();
                // Single-course rows are built only for a program and only when the price and time
                // arrays pair up one to one; they are added first, so they head the normal list.
                if (!TextUtils.isEmpty(OrderActivity.this.programId) && priceArray != null && timeArray != null && priceArray.length == timeArray.length) {
                    int len = priceArray.length;
                    for (int i=0; i<len; i++) {
                        PriceBagModel.ProductListBean.PriceArrayBean priceArrayBean = new PriceBagModel.ProductListBean.PriceArrayBean();
                        priceArrayBean.new_price = priceArray[i];
                        // Old and new price are the same, so these rows show no discount.
                        priceArrayBean.old_price = priceArray[i];
                        priceArrayBean.label = "android.resource://" + getPackageName() + "/drawable/bs_order_label";
                        priceArrayBean.time = timeArray[i];
                        // item_type "1" marks a single-course purchase and uses programId as its
                        // item id; package rows below use "4" with the product id.
                        priceArrayBean.item_type = "1";
                        priceArrayBean.name = "【" + courseName + "】";
                        priceArrayBean.description = "单课程";
                        priceArrayBean.item_id = OrderActivity.this.programId;
                        normalModelList.add(priceArrayBean);
                    }
                }
                for (PriceBagModel.ProductListBean productListBean : productList) {
                    for (PriceBagModel.ProductListBean.PriceArrayBean priceArrayBean : productListBean.price_array) {
                        priceArrayBean.name = productListBean.name;
                        priceArrayBean.item_type = "4";
                        priceArrayBean.item_id = productListBean.id;
                        // Options whose time is "360" go to the overflow list and keep the
                        // description the server gave; all others take their product's description
                        // and go to the normal list.
                        if ("360".equals(priceArrayBean.time)) {
                            overflowModelList.add(priceArrayBean);
                        } else {
                            priceArrayBean.description = productListBean.description;
                            normalModelList.add(priceArrayBean);
                        }
                    }
                }
                // setNewData replaces both lists. Old selection flags are not cleared here, so
                // normalSelected and overflowSelected may still be true after a reload.
                normalAdapter.setNewData(normalModelList);
                overflowAdapter.setNewData(overflowModelList);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

}

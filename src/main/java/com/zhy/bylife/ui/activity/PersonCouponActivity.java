/*
 * Shows the user's coupons and redeems one either from a typed code or from a tapped unused row.
 * Both paths end in exchangeCoupon, which posts the code, sets the is_refresh_person preference
 * and opens a result window. Closing that window reloads the list through loadCoupons. The first
 * load, the pull gesture and the window's reload share one SwipeRefreshLayout spinner, which each
 * load turns off in onFinish.
 */
package com.zhy.bylife.ui.activity;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.CouponConvertModel;
import com.zhy.bylife.model.CouponModel;
import com.zhy.bylife.ui.adapter.CouponAdapter;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.PushUtils;

public class PersonCouponActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private CouponAdapter adapter;
    private MessageWindow exchangeDialog;
    private LinearLayout rootLayout;
    private SwipeRefreshLayout refreshLayout;
    private EditText codeInput;
    private ProgressDialogHelper loadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_coupon);
        loadingHelper = new ProgressDialogHelper(this);
        // Must run before setRefreshing, because initViews is where refreshLayout is assigned.
        initViews();
        refreshLayout.setRefreshing(true);
        loadCoupons();
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and the redeem button use this listener; any other id falls through
        // with no action.
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.tv_person_coupon:
                // The code is sent exactly as typed; only a fully empty field is refused, so a
                // code of spaces still reaches the server.
                String code = codeInput.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    AppUtils.showToast("请先输入兑换码");
                } else {
                    exchangeCoupon(code);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadCoupons();
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.activity_person_coupon);
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("我的卡券");

        View inputBox = findViewById(R.id.ll_person_coupon);
        // The casts require both layout backgrounds to be GradientDrawable shapes; the input box
        // is repainted with a 3 px green border on white and the button filled green.
        GradientDrawable inputDrawable = (GradientDrawable) inputBox.getBackground();
        inputDrawable.setStroke(3, getResources().getColor(R.color.green));
        inputDrawable.setColor(getResources().getColor(R.color.white));
        codeInput = (EditText) findViewById(R.id.et_person_coupon);

        View exchangeBtn = findViewById(R.id.tv_person_coupon);
        GradientDrawable exchangeDrawable = (GradientDrawable) exchangeBtn.getBackground();
        exchangeDrawable.setStroke(1, getResources().getColor(R.color.green));
        exchangeDrawable.setColor(getResources().getColor(R.color.green));
        exchangeBtn.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_person_coupon);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_person_coupon);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        View empty = LayoutInflater.from(this).inflate(R.layout.bs_empty_data, recyclerView, false);
        ((ImageView) empty.findViewById(R.id.iv_data_empty_cover)).setImageResource(R.drawable.bs_empty_coupon);
        ((TextView) empty.findViewById(R.id.tv_data_empty_title)).setText("当前没有卡券信息");
        adapter = new CouponAdapter(null);
        adapter.setEmptyView(empty);
        // Hidden until the first successful load, so the empty message does not flash before data
        // arrives.
        adapter.getEmptyView().setVisibility(View.GONE);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CouponModel.UserCardListBean item = (CouponModel.UserCardListBean) adapter.getItem(position);
                if (item == null) return;
                // An is_used of "0" marks an unused coupon; any other value, null included, is
                // treated as used.
                if ("0".equals(item.is_used)) {
                    // The finish time is compared in milliseconds with the current time; an
                    // earlier value counts as expired, and the coupon is refused without any
                    // request.
                    long finishTime = AppUtils.parseDate(item.time_finish);
                    if (finishTime < System.currentTimeMillis()) {
                        AppUtils.showToast("该卡券已过期");
                    } else {
                        // An unused, unexpired coupon is redeemed with its own verify_code, the
                        // same path a typed code takes.
                        exchangeCoupon(item.verify_code);
                    }
                } else {
                    AppUtils.showToast("该卡券已使用");
                }
            }
        });
    }

    private void showExchangeResult(String message) {
        // The window is built once and reused for later redemptions; its callback always closes
        // it, and only the "onDismiss" message starts a reload.
        if (exchangeDialog == null) {
            exchangeDialog = new MessageWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String message) {
                    exchangeDialog.dismissWindow();
                    if ("onDismiss".equals(message)) {
                        refreshLayout.setRefreshing(true);
                        // Reloading after the window closes brings the list up to the server's
                        // state after the redemption.
                        loadCoupons();
                    }
                }
            });
        }
        // Title and button text are fixed; only the body text changes between redemptions.
        exchangeDialog.show("兑换成功", message, "确定", null);
    }

    private void loadCoupons() {
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "get_cards");
        ApiRequest.postRequest(this, "userInfoServlet", params, new JsonCallback<CouponModel>() {
            @Override
            public void onSuccess(Response<CouponModel> response) {
                if (adapter.getEmptyView().getVisibility() == View.GONE) adapter.getEmptyView().setVisibility(View.VISIBLE);
                // Reset before the null check, so the red dot under this screen's key is cleared
                // even when the body is null.
                PushUtils.updateRedDot("k_q", 0L);
                CouponModel data = response.body();
                if (data == null) return;
                // The is_refresh_person flag is set only when a body arrived; exchangeCoupon sets
                // the same flag after a redemption.
                PreferenceHelper.getInstance().put("is_refresh_person", true);
                adapter.setNewData(data.user_card_list);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void exchangeCoupon(String code) {
        loadingHelper.show();
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "lottery");
        params.put("method", "cash");
        params.put("code", code);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<CouponConvertModel>() {
            @Override
            public void onSuccess(Response<CouponConvertModel> response) {
                AppUtils.showToast("卡券兑换成功");
                PreferenceHelper.getInstance().put("is_refresh_person", true);
                CouponConvertModel data = response.body();
                // A null body still opens the result window, with empty body text.
                String message = AppUtils.cleanHtmlBreaks(data != null ? data.message : "");
                showExchangeResult(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The spinner is closed in onFinish() rather than onSuccess(), so closing it does not
                // depend on onSuccess() being reached.
                loadingHelper.dismiss();
            }
        });
    }

}

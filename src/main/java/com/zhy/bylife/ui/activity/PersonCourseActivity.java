/*
 * Lists the user's course orders and lets each row be renewed or deleted. Row actions reach the
 * activity from the adapter as a delimited string. Renewal opens OrderActivity for a result, and a
 * reply of request code 100 with result code 201 brings a toast and a reload. Deletion posts the
 * order id and, on success, removes the row at the position the adapter sent. Both actions first
 * need the is_login preference; without it this screen is replaced by the login screen.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.CourseOrderModel;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.ui.adapter.PersonCourseAdapter;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.PushUtils;

public class PersonCourseActivity extends BaseActivity {

    private ProgressDialogHelper loadingHelper;
    private SwipeRefreshLayout refreshLayout;
    private PersonCourseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_course);
        loadingHelper = new ProgressDialogHelper(this);
        // initViews also starts the first load at its end.
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code the renewal launch below uses; only the pair 100 and 201 counts
        // as a renewal, and any other result leaves the list as it is.
        if (100 == requestCode && 201 == resultCode) {
            AppUtils.showToast("节目续订成功");
            refreshLayout.setRefreshing(true);
            loadOrders();
        }
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_person_course);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_person_course);
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("我的课程");

        adapter = new PersonCourseAdapter(null);
        adapter.setListener(new MessageSink() {
            @Override
            public void send(String message) {
                // Checked before the message is parsed, so a logged-out user triggers no renewal
                // or delete; finish closes this list behind the login screen.
                if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                    startActivity(new Intent(PersonCourseActivity.this, PersonLoginActivity.class));
                    finish();
                    return;
                }
                // The parts are action, id and a third value whose meaning depends on the action:
                // a type code for 续订, the row position as text for 删除.
                String[] res = message.split("@!BSL@if!e!@");
                String code = res[0];
                String id = res[1];
                if ("续订".equals(code)) {
                    Intent intent = new Intent(PersonCourseActivity.this, OrderActivity.class);
                    // A type of "4" sends the id as product_id; any other type sends it as
                    // program_id.
                    if ("4".equals(res[2])) {
                        intent.putExtra("product_id", id);
                    } else {
                        intent.putExtra("program_id", id);
                    }
                    intent.putExtra("is_renew", true);
                    startActivityForResult(intent, 100);
                } else if ("删除".equals(code)) {
                    // For example "删除", "A12", "3" deletes order A12 and, on success, removes
                    // adapter row 3.
                    deleteOrder(id, res[2]);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        View emptyView = LayoutInflater.from(this).inflate(R.layout.bs_empty_data, recyclerView, false);
        ((ImageView) emptyView.findViewById(R.id.iv_data_empty_cover)).setImageResource(R.drawable.bs_empty_collect);
        ((TextView) emptyView.findViewById(R.id.tv_data_empty_title)).setText("空空如也,快去发现精彩");
        adapter.setEmptyView(emptyView);
        adapter.getEmptyView().setVisibility(View.GONE);

        refreshLayout.setRefreshing(true);
        loadOrders();
    }

    private void deleteOrder(String orderId, String positionStr) {
        // The row removed is whatever sits at this index when the response arrives; it is not
        // looked up by order id.
        final int position = AppUtils.parseIntSafe(positionStr);
        loadingHelper.show();
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "delete");
        params.put("order_id", orderId);

        ApiRequest.postRequest(this, "getOrderList", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                AppUtils.showToast("订单删除成功");
                adapter.remove(position);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingHelper.dismiss();
            }
        });
    }

    private void loadOrders() {
        // Posts only the common parameters, with no method field, unlike deleteOrder's "delete" on
        // the same endpoint.
        ApiRequest.postRequest(this, "getOrderList", ApiRequest.buildCommonParams(), new JsonCallback<CourseOrderModel>() {
            @Override
            public void onSuccess(Response<CourseOrderModel> response) {
                // The empty view appears only after the first successful response.
                if (adapter.getEmptyView().getVisibility() == View.GONE) adapter.getEmptyView().setVisibility(View.VISIBLE);
                PushUtils.updateRedDot("w_d_k_c", 0L);
                CourseOrderModel data = response.body();
                if (data == null) return;
                adapter.setNewData(data.order_list);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
                loadingHelper.dismiss();
            }
        });
    }

}

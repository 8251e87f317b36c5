/*
 * Lists products that can be ordered and opens OrderActivity with the tapped product's id.
 * loadProducts fetches the list from orderServlet and passes it through sortProducts before the
 * adapter shows it. sortProducts reads each product's stored hit count from preferences into
 * clickNum and orders all but the first product by that count, highest first.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.model.PersonCourseOrderModel;
import com.zhy.bylife.ui.adapter.PersonCourseOrderAdapter;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PersonCourseOrderActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private PersonCourseOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_course_order);
        initViews();
        refreshLayout.setRefreshing(true);
        loadProducts();
    }

    private void initViews() {
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("我要订购");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_person_course_order);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProducts();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_person_course_order);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new PersonCourseOrderAdapter(null);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the order screen for the tapped product; a null item does nothing.
                PersonCourseOrderModel.ProductListBean data = (PersonCourseOrderModel.ProductListBean) adapter.getItem(position);
                if (data != null) {
                    Intent intent = new Intent(PersonCourseOrderActivity.this, OrderActivity.class);
                    intent.putExtra("product_id", data.id);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    // Keeps the first product on top and orders the rest by stored hit count, highest first.
    private ArrayList<PersonCourseOrderModel.ProductListBean> sortProducts(List<PersonCourseOrderModel.ProductListBean> products) {
        // A null list stays null and is handed to setNewData as is.
        if (products == null) return null;
        ArrayList<PersonCourseOrderModel.ProductListBean> results = new ArrayList<>();
        int size = products.size();
        PersonCourseOrderModel.ProductListBean modified;
        // Starts at index 1, so the first product stays out of the sort and is put back on top
        // afterwards.
        for (int i = 1; i < size; i++) {
            modified = products.get(i);
            // The count is read from preferences under "theme_hits" plus the mapped id, defaulting
            // to 0, and written into the product object itself.
            modified.clickNum = (long) PreferenceHelper.getInstance().get("theme_hits" + AppUtils.mapCategoryId(modified.id), 0L);
            results.add(modified);
        }
        // Collections.sort is stable, so products with equal counts keep the server's order.
        Collections.sort(results, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByClicks((PersonCourseOrderModel.ProductListBean) o1, (PersonCourseOrderModel.ProductListBean) o2);
            }

            public int compareByClicks(PersonCourseOrderModel.ProductListBean p1, PersonCourseOrderModel.ProductListBean p2) {
                // A positive difference means p1 has more hits, so p1 sorts first. For example
                // counts first, 5, 12, 0 end as first, 12, 5, 0.
                long num = p1.clickNum - p2.clickNum;
                if (num > 0) {
                    return -1;
                } else if (num < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // An empty list gets no first element back and stays empty; a one-element list comes back
        // unchanged.
        if (!products.isEmpty()) {
            results.add(0, products.get(0));
        }
        return results;
    }

    private void loadProducts() {
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "get_product");
        // The request always asks for product_id "1".
        params.put("product_id", "1");

        ApiRequest.postRequest(this, "orderServlet", params, new JsonCallback<PersonCourseOrderModel>() {
            @Override
            public void onSuccess(Response<PersonCourseOrderModel> response) {
                PersonCourseOrderModel data = response.body();
                if (data == null) return;
                adapter.setNewData(sortProducts(data.product_list));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
            }
        });
    }

}

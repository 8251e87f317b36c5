/*
 * Shows a city picker: a header holds the located city plus rows of history and recommended city
 * chips, above an alphabetical city list with a side index. onCreate builds the views and starts
 * location, then loadData posts a city_list request. A successful response is cached as JSON in
 * preferences, a failed one reads that cache back, and either result goes to showCityLists to fill
 * the index, the list and the chip rows. Picking the located city or any chip records it with
 * SearchActivity.saveHistory under type 2 and finishes. Location updates are stopped in onDestroy.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.LocationManager;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.model.CityListMode;
import com.zhy.bylife.ui.adapter.CitySelectAllAdapter;
import com.zhy.bylife.ui.adapter.CitySelectIndexAdapter;
import com.zhy.bylife.ui.widget.FlowLayout;
import com.zhy.bylife.ui.widget.TopLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * city select activity
 */
public class CitySelectActivity extends BaseActivity implements View.OnClickListener {
    private CitySelectIndexAdapter indexAdapter;
    private CitySelectAllAdapter   allAdapter;
    private RecyclerView           cityRecycler;
    /**
     * Only the location callback sets this, so it stays empty until that callback fires; the
     * located-city click checks for that before accepting it.
     */
    private String                 currentCity;
    private TextView               locationText;
    private ProgressDialogHelper   progressHelper;
    /**
     * Both rows live in the list header view, so they are found through headView rather than the
     * activity layout.
     */
    private FlowLayout             historyFlow, hotFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_city_select);
        progressHelper = new ProgressDialogHelper(this);
        initViews();
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in initViews send clicks here.
        switch (v.getId()) {
            case R.id.iv_search_include_back:
                this.finish();
                break;

            case R.id.ll_search_include:
                Intent intent = new Intent(this, SearchActivity.class);
                // Type 2 is the same key this class passes to saveHistory and getHistory. The
                // picker finishes right after, so leaving search does not return to it.
                intent.putExtra("type", 2);
                startActivity(intent);
                this.finish();
                break;

            case R.id.tv_city_select_my:
                if (TextUtils.isEmpty(currentCity)) {
                    AppUtils.showToast("等待定位完成后选择");
                } else {
                    // No result intent is set; the choice is only recorded in the type-2 history
                    // before finishing.
                    SearchActivity.saveHistory(currentCity, 2);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loadLocation starts a request on the shared LocationManager singleton; this stops it
        // when the screen goes away.
        LocationManager.getInstance().stopLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        // Code 3 is treated as the location permission answer (the denial toast names location): a
        // grant retries loadLocation, and any other code goes to the base class.
        if (requestCode == 3) {
            if (AppUtils.isPermissionGranted(grantResults)) {
                loadLocation();
            } else {
                AppUtils.showToast("您拒绝了位置权限");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initViews() {
        findViewById(R.id.iv_search_include_back).setOnClickListener(this);
        View searchLayout = findViewById(R.id.ll_search_include);
        // The cast assumes the search bar background is a GradientDrawable; fill and 1px stroke
        // get the same gray, so no border shows.
        GradientDrawable panel = (GradientDrawable) searchLayout.getBackground();
        panel.setColor(getResources().getColor(R.color.gray_background));
        panel.setStroke(1, getResources().getColor(R.color.gray_background));
        searchLayout.setOnClickListener(this);
        TextView searchText = (TextView) findViewById(R.id.tv_search_include);
        searchText.setText(getString(R.string.city_hint));

        locationText = (TextView) findViewById(R.id.tv_city_select_my);
        locationText.setText("正在定位当前城市");
        locationText.setOnClickListener(this);
        //location
        loadLocation();

        RecyclerView indexRecycler = (RecyclerView) findViewById(R.id.city_select_index);
        indexRecycler.setLayoutManager(new LinearLayoutManager(this));
        indexRecycler.setHasFixedSize(true);
        // Both adapters start with no data; showCityLists fills them once the list arrives.
        indexAdapter = new CitySelectIndexAdapter(null);
        indexRecycler.setAdapter(indexAdapter);
        indexAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // List position 0 is the header view with the chips, so index entry i maps to list
                // row i + 1; tapping the first letter (0) scrolls to row 1, the first group.
                cityRecycler.smoothScrollToPosition(position + 1);
            }
        });

        cityRecycler = (RecyclerView) findViewById(R.id.rv_city_select_city);
        cityRecycler.setLayoutManager(new TopLinearLayoutManager(this));
        allAdapter = new CitySelectAllAdapter(null);
        allAdapter.setListener(new MessageSink() {
            @Override
            public void send(String message) {
                // Any other message from the list adapter is ignored.
                if ("finish".equals(message)) {
                    finish();
                }
            }
        });
        cityRecycler.setAdapter(allAdapter);

        // The parent is passed only for layout params; attachToRoot is false because addHeaderView
        // adds the view itself.
        View headView = LayoutInflater.from(this).inflate(R.layout.bs_head_city_select, cityRecycler, false);
        allAdapter.addHeaderView(headView);
        historyFlow = (FlowLayout) headView.findViewById(R.id.fl_city_select_history);
        hotFlow = (FlowLayout) headView.findViewById(R.id.fl_city_select_hot);
    }

    private void loadLocation() {
        LocationManager.getInstance().requestLocation(this, new MessageSink() {
            @Override
            public void send(String message) {
                // The message is split on a fixed delimiter: field 0 is a status, and on success
                // field 1 holds the city name.
                String[] locations = message.split("@!BSL@if!e!@");
                if ("成功".equals(locations[0])) {
                    // Every 市 character is removed, so a name ending in 市 is shown without that
                    // suffix.
                    currentCity = locations[1].replace("市", "");
                    locationText.setText("当前定位城市:" + currentCity);
                } else {
                    // On any other status the province from the manager is shown instead.
                    currentCity = LocationManager.getInstance().getProvince();
                    locationText.setText("当前定位城市:" + currentCity);
                }
            }
        }, false);
    }

    /**
     * cityList may be null, e.g. after a failed request with nothing cached; then the city
     * sections are skipped but the history chips are still added.
     */
    private void showCityLists(CityListMode cityList) {
        if (cityList != null) {
            List<CityListMode.CityAllBean> cityAll = cityList.city_all;
            if (cityAll != null) {
                ArrayList<String> indexes = new ArrayList<>();
                for (CityListMode.CityAllBean bean : cityAll) {
                    // One index entry per group, taken from its charX, so index positions line up
                    // with group positions in the list.
                    indexes.add(bean.charX);
                }
                indexAdapter.setNewData(indexes);
                allAdapter.setNewData(cityAll);
            }

            List<String> cityHots = cityList.city_rec;
            if (cityHots != null && cityHots.size() > 0) {
                String[] hot = (String[]) cityHots.toArray(new String[cityHots.size()]);
                // Tapping a chip saves that city to the type-2 history and closes the picker, the
                // same as the located-city click.
                hotFlow.addWordChips(2, hot, new MessageSink() {
                    @Override
                    public void send(String message) {
                        SearchActivity.saveHistory(message, 2);
                        finish();
                    }
                });
            }
        }

        // History is read from SearchActivity's type-2 list whatever the network result was.
        List<String> hot = SearchActivity.getHistory(2);
        if (hot != null && hot.size() > 0) {
            String[] historyHot = hot.toArray(new String[hot.size()]);
            historyFlow.addWordChips(2, historyHot, new MessageSink() {
                @Override
                public void send(String message) {
                    SearchActivity.saveHistory(message, 2);
                    finish();
                }
            });
        }
    }

    private void loadData() {
        progressHelper.show();
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "shop");
        params.put("method", "city_list");
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<CityListMode>() {
            @Override
            public void onSuccess(Response<CityListMode> response) {
                CityListMode cityListMode = response.body();
                // The latest successful list is cached under city_list so a later failed request
                // can still show it.
                PreferenceHelper.getInstance().put("city_list", AppUtils.toJsonOrEmpty(cityListMode));
                showCityLists(cityListMode);
            }

            @Override
            public void onError(Response<CityListMode> response) {
                super.onError(response);
                // With nothing cached, the empty default string is parsed; showCityLists accepts a
                // null model.
                CityListMode cityListMode = AppUtils.fromJsonOrNull((String) PreferenceHelper.getInstance().get
                        ("city_list",
                                ""), CityListMode.class);
                showCityLists(cityListMode);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and error, so the dialog from loadData is
                // closed either way.
                progressHelper.dismiss();
            }
        });
    }


}

/*
 * Lets the user pick an area from map suggestion search results, add a further address, and return
 * the choice to the caller. Each edit of the area field runs searchSuggestions, which queries
 * within the province held by LocationManager. The listener stores the raw suggestions in
 * suggestionList and shows one text row for each. Tapping a row records that suggestion and writes
 * its text into the area field, and the done button accepts only while the field still matches
 * that text. The result carries the suggestion's key, district, coordinates and the joined
 * address, with code 200.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.bylife.R;
import com.zhy.bylife.ui.adapter.SearchResultAdapter;
import com.zhy.bylife.ui.widget.MyEditText;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class ChangeAddressActivity extends BaseActivity
{
    private TextView cityTextView;
    private MyEditText areaEdit;
    private MyEditText addressEdit;
    /**
     * Area text written into the field when a row was tapped; the done button compares the current
     * field text against it.
     */
    private String selectedArea;
    private SuggestionResult.SuggestionInfo selectedSuggestion;
    /**
     * Suggestions from the latest search, in the same order as the displayed rows, so a row
     * position indexes straight into it.
     */
    private List<SuggestionResult.SuggestionInfo> suggestionList;
    private SearchResultAdapter resultAdapter;
    private SuggestionSearch suggestionSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_change_address);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the province each time the screen returns to the foreground, for example after
        // coming back from CitySelectActivity, which the city label opens.
        if (cityTextView != null) {
            cityTextView.setText("当前搜索城市:" + LocationManager.getInstance().getProvince());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the suggestion search, which was created in initViews.
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
        }
    }

    private void initViews(){
        findViewById(R.id.iv_title_back_include_left)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("修改行家地址");
        TextView submitButton = (TextView) findViewById(R.id.iv_title_back_include_right);
        submitButton.setText("完成");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects when no row was tapped or the area text was edited after tapping; for
                // example, adding one character after picking makes the two texts differ.
                if (selectedSuggestion == null
                        || !selectedArea.equals(areaEdit.getStringNoNewline())) {
                    AppUtils.showToast("请输入有效的区域");
                    return;
                }else {
                    String address = addressEdit.getStringNoNewline();
                    if (TextUtils.isEmpty(address)) {
                        AppUtils.showToast("请输入行家名");
                    }else {
                        String poiID = selectedSuggestion.key;
                        String dist = selectedSuggestion.district;
                        // Because lat and lng are boxed Double values, Java picks the putExtra
                        // overload that takes a Serializable, so they are stored as Serializable
                        // extras.
                        Double lat = selectedSuggestion.pt.latitude;
                        Double lng = selectedSuggestion.pt.longitude;
                        Intent data = new Intent();
                        data.putExtra("key", poiID);
                        data.putExtra("district", dist);
                        data.putExtra("lat", lat);
                        data.putExtra("lng", lng);
                        // The returned address joins the chosen area text and the typed detail
                        // with no separator.
                        data.putExtra("address", selectedArea + address);
                        setResult(200, data);
                        ChangeAddressActivity.this.finish();
                    }
                }
            }
        });
        cityTextView = (TextView) findViewById(R.id.tv_change_city);
        cityTextView.setText("当前搜索城市:" + LocationManager.getInstance().getProvince());
        cityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChangeAddressActivity.this, CitySelectActivity.class);
                startActivity(intent);
            }
        });
        areaEdit = (MyEditText) findViewById(R.id.et_change_area);
        areaEdit.setMultiLineMode(false);
        areaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchSuggestions(s.toString());
            }
        });
        addressEdit = (MyEditText) findViewById(R.id.et_change_address);
        addressEdit.setMultiLineMode(false);
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the detail field clears the suggestion rows; suggestionList still keeps
                // the last results.
                if (hasFocus) {
                    if (resultAdapter != null) {
                        resultAdapter.setNewData(null);
                    }
                }
            }
        });
        RecyclerView resultList = (RecyclerView) findViewById(R.id.rv_change_address);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        resultList.setLayoutManager(linearLayoutManager);
        resultList.setHasFixedSize(true);
        resultAdapter = new SearchResultAdapter(null);
        resultList.setAdapter(resultAdapter);
        resultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    if (null != suggestionList) {
                        // The row position is used directly as an index into suggestionList,
                        // relying on the two lists having the same order.
                        selectedSuggestion = suggestionList.get(position);
                        // Builds the same text as the rows made in the search listener, so
                        // selectedArea equals what the user saw in the tapped row.
                        areaEdit.setText(LocationManager.getInstance().getCity()
                                + selectedSuggestion.city
                                + selectedSuggestion.district
                                + selectedSuggestion.key);
                        selectedArea = areaEdit.getStringNoNewline();
                    }
                }catch (Exception e) {

                }
            }
        });
        suggestionSearch = SuggestionSearch.newInstance();
        OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult result) {
                // When nothing comes back, the previous rows and suggestionList are left as they
                // were.
                if (result == null || result.getAllSuggestions() == null) {
                    //未找到相关结果
                    return;
                }
                List<String> result_texts = new ArrayList<>();
                suggestionList = result.getAllSuggestions();
                for (SuggestionResult.SuggestionInfo info : suggestionList) {
                    // Each row joins the current city from LocationManager with the suggestion's
                    // city, district and key, with no separators.
                    result_texts.add(LocationManager.getInstance().getCity()
                            + info.city
                            + info.district
                            + info.key);
                }
                resultAdapter.setNewData(result_texts);
            }
        };
        suggestionSearch.setOnGetSuggestionResultListener(listener);
    }

    /**
     * Clears the rows instead of searching when the key is empty or the search object does not
     * exist yet. Otherwise the results arrive later in the listener registered in initViews.
     */
    private void searchSuggestions(String key) {
        if (TextUtils.isEmpty(key) || suggestionSearch == null) {
            resultAdapter.setNewData(null);
            return;
        }
        // citylimit(true) keeps results inside the named region, which here is the province from
        // LocationManager, not the city.
        suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                .citylimit(true)
                .keyword(key)
                .city(LocationManager.getInstance().getProvince()));
    }
}

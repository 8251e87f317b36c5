/*
 * Runs a search screen whose behaviour is chosen by the intent's "type" extra: 0 searches with an
 * optional "column_id", 1 uses the shop hint and history key, and 2 picks a city from a cached
 * city list. A SearchBarController reports typed text, clears and submits as messages made of a
 * command and the text, joined by a separator. Typing fills the shared list with server
 * suggestions or local city matches and hides the hot-word and history sections; clearing restores
 * them. Submitting, tapping an entry or tapping a chip goes through openSearchResult, which first
 * records the term with saveHistory and then opens the next screen or, for cities, closes. History
 * for each type is one separator-joined string in PreferenceHelper under its own key, read by
 * getHistory and written by saveHistory.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.LocationManager;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.model.CityListMode;
import com.zhy.bylife.model.HotWordModel;
import com.zhy.bylife.ui.adapter.SearchResultAdapter;
import com.zhy.bylife.ui.widget.FlowLayout;
import com.zhy.bylife.ui.widget.SearchBarController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends BaseActivity {

    /**
     * One list adapter shared by stored history, server suggestions and city matches; whichever
     * list was last passed to setNewData is what a tap acts on.
     */
    private SearchResultAdapter resultAdapter;
    private View includeLine, hotWordTitle, historyTitle;
    private FlowLayout hotWordLayout;
    private ProgressDialogHelper dataLoader;
    /**
     * Read once from the "type" extra, defaulting to 0; it selects the history key, the hint, the
     * hot-word source, what typing does and where a chosen term leads. Values other than 0, 1 and
     * 2 have no history key, so nothing is saved or loaded for them.
     */
    private int searchType;
    /**
     * columnId is read only when searchType is 0; when it is non-empty, hot words stay hidden and
     * the id is forwarded to SearchResultActivity. lastQuery holds the whole last match message,
     * command prefix included, or "" after a clear; only its emptiness is checked, in onResume.
     */
    private String columnId, lastQuery;
    private boolean needRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_search);
        Intent intent = getIntent();
        searchType = intent.getIntExtra("type", 0);
        if (searchType == 0) {
            //课程专栏搜索
            columnId = intent.getStringExtra("column_id");
        }
        // Created before initData because requestHotWords shows this dialog straight away for type
        // 0.
        dataLoader = new ProgressDialogHelper(this);
        // initView must run first: initData adds chips to hotWordLayout and loads history into
        // resultAdapter, and both are set up there.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needRefresh is set when SearchResultActivity or the shop list is opened, after history was
        // saved; SearchResultActivity may also rewrite the shared "search_history" key. History is
        // reloaded on return, but only while no typed
        // text is pending, so suggestions on screen are not replaced.
        if (needRefresh) {
            needRefresh = false;
            if (TextUtils.isEmpty(lastQuery)) {
                loadHistory();
            }
        }
    }

    private void initView() {
        includeLine = findViewById(R.id.v_line1_include);
        hotWordTitle = findViewById(R.id.tv_search_hot);
        hotWordLayout = (FlowLayout) findViewById(R.id.fl_search_hot);
        // A column search never shows hot words; showSearchViews checks columnId again so a clear
        // does not bring them back.
        if (!TextUtils.isEmpty(columnId)) {
            hotWordTitle.setVisibility(View.GONE);
            hotWordLayout.setVisibility(View.GONE);
        }
        historyTitle = findViewById(R.id.tl_search_history);
        RecyclerView historyList = (RecyclerView) findViewById(R.id.rv_search_history);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyList.setHasFixedSize(true);
        resultAdapter = new SearchResultAdapter(null);
        resultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Entries can carry highlight markup from suggestions, so it is stripped before
                // the text is searched and saved as history.
                @SuppressWarnings("unchecked")
                String text = ((List<String>) adapter.getData()).get(position);
                openSearchResult(AppUtils.stripHighlightTags(text));
            }
        });
        historyList.setAdapter(resultAdapter);
        findViewById(R.id.tv_search_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });
        SearchBarController search = new SearchBarController(this, new MessageSink() {
            @Override
            public void send(String msg) {
                // args[0] is the command and args[1] the text; the separator is the same one used
                // inside the stored history strings.
                String[] args = msg.split("@!BSL@if!e!@");
                // A text change: type 0 asks the server for suggestions, type 2 filters cities
                // locally, and type 1 only records lastQuery.
                if ("匹配".equals(args[0])) {
                    lastQuery = msg;
                    //显示自动完成的搜索结果
                    switch (searchType) {
                        case 0:
                            loadAutoCompare(args[1]);
                            break;
                        case 2:
                            //在本地数据库中匹配
                            filterCities(args[1]);
                            break;
                        default:
                            break;
                    }
                } else if ("清除".equals(args[0])) {
                    lastQuery = "";
                    showSearchViews();
                } else if ("搜索".equals(args[0])) {
                    //执行搜索
                    if (searchType == 2) {
                        filterCities(args[1]);
                    } else {
                        openSearchResult(args[1]);
                    }
                }
            }
        });
        // Only types 1 and 2 override the hint; type 0 keeps the layout's default.
        switch (searchType) {
            case 1:
                search.setHint(getString(R.string.shop_hint));
                break;
            case 2:
                search.setHint(getString(R.string.city_hint));
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the list is empty. If the list currently shows suggestions rather than
     * history, the stored history for the type is still wiped and the list is emptied.
     */
    private void clearHistory() {
        if (resultAdapter.getData().size() > 0) {
            switch (searchType) {
                case 0:
                    PreferenceHelper.getInstance().put("search_history", "");
                    break;
                case 1:
                    PreferenceHelper.getInstance().put("search_shop_history", "");
                    break;
                case 2:
                    PreferenceHelper.getInstance().put("search_location_history", "");
                    break;
                default:
                    break;
            }
            resultAdapter.setNewData(null);
        }
    }

    /**
     * A null result (no key for this type, or nothing stored) leaves the list unchanged rather
     * than emptying it.
     */
    private void loadHistory() {
        List<String> history = getHistory(searchType);
        if (history != null) {
            resultAdapter.setNewData(history);
        }
    }

    private void showSearchViews() {
        loadHistory();
        if (TextUtils.isEmpty(columnId)) {
            hotWordLayout.setVisibility(View.VISIBLE);
            hotWordTitle.setVisibility(View.VISIBLE);
        }
        historyTitle.setVisibility(View.VISIBLE);
        includeLine.setVisibility(View.VISIBLE);
    }

    private void hideSearchViews() {
        hotWordLayout.setVisibility(View.GONE);
        hotWordTitle.setVisibility(View.GONE);
        historyTitle.setVisibility(View.GONE);
        includeLine.setVisibility(View.GONE);
    }

    /**
     * Posts the typed text as query_term to gatewayAction, asking for at most 10 matches. Only a
     * non-empty row list replaces the list and hides the other sections; a null body, null row or
     * empty result keeps what is on screen.
     */
    private void loadAutoCompare(String query) {
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "auto_compare");
        params.put("event", "search");
        params.put("page_size", "10");
        params.put("query_term", query);
        ApiRequest.postRequest(this, "gatewayAction", params
                , new JsonCallback<HotWordModel>() {
                    @Override
                    public void onSuccess(Response<HotWordModel> response) {
                        HotWordModel result = response.body();
                        if (result == null) {
                            return;
                        }
                        List<HotWordModel.RowBean> autoList = result.row;
                        if (autoList == null) {
                            return;
                        }
                        int size = autoList.size();
                        if (size > 0) {
                            List<String> data = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                data.add(autoList.get(i).name);
                            }
                            resultAdapter.setNewData(data);
                            hideSearchViews();
                        }
                    }
                });
    }

    private void initData() {
        switch (searchType) {
            case 0:
                //拉取热词信息
                requestHotWords();
                break;
            case 1:
                //商铺店名搜索
                hotWordLayout.setVisibility(View.GONE);
                hotWordTitle.setVisibility(View.GONE);
                break;
            case 2:
                //城市位置搜索
                String cityList = (String) PreferenceHelper.getInstance()
                        .get("city_list", "");
                CityListMode model = AppUtils.fromJsonOrNull(cityList, CityListMode.class);
                if (model != null) {
                    List<String> hotList = model.city_rec;
                    if (hotList != null && hotList.size() > 0) {
                        int size = hotList.size();
                        String[] hotCities = hotList.toArray(new String[size]);
                        // Tapping a chip goes through openSearchResult, so the city is saved to
                        // history, submitted as the location and the screen closes.
                        hotWordLayout.addWordChips(2, hotCities
                                , new MessageSink() {
                                    @Override
                                    public void send(String msg) {
                                        openSearchResult(msg);
                                    }
                                });
                    }
                }
                break;
            default:
                break;
        }
        //刷新历史搜索记录
        loadHistory();
    }

    /**
     * Fetches up to 20 hot words for type 0 while the progress dialog is shown. The dialog is
     * dismissed in onFinish, outside onSuccess, so the early returns on a null body or row do not
     * leave it open.
     */
    private void requestHotWords() {
        dataLoader.show();
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "get_hot_words");
        params.put("event", "search");
        params.put("page_size", "20");
        ApiRequest.postRequest(this, "gatewayAction", params
                , new JsonCallback<HotWordModel>() {
                    @Override
                    public void onSuccess(Response<HotWordModel> response) {
                        HotWordModel result = response.body();
                        if (result == null) {
                            return;
                        }
                        List<HotWordModel.RowBean> hotList = result.row;
                        if (hotList == null) {
                            return;
                        }
                        int size = hotList.size();
                        if (size > 0) {
                            String[] hotWords = new String[size];
                            for (int i = 0; i < size; i++) {
                                hotWords[i] = hotList.get(i).name;
                            }
                            //将热词内容显示到FLowLayout中
                            hotWordLayout.addWordChips(1, hotWords, new MessageSink() {
                                @Override
                                public void send(String msg) {
                                    openSearchResult(msg);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dataLoader.dismiss();
                    }
                });
    }

    /**
     * Matches against the cached city_list in two passes: if the query equals a group's charX,
     * that group's whole list is shown at once. Otherwise it keeps every city of every group whose
     * name, or whose toPinyinAbbr abbreviation, contains the query. A missing cache or no match
     * shows a toast and leaves the list as it is.
     */
    private void filterCities(String query) {
        String cityList = (String) PreferenceHelper.getInstance()
                .get("city_list", "");
        CityListMode model = AppUtils.fromJsonOrNull(cityList, CityListMode.class);
        if (model == null) {
            AppUtils.showToast("没有搜索到该位置");
            return;
        }
        List<CityListMode.CityAllBean> cityAll = model.city_all;
        for (CityListMode.CityAllBean bean : cityAll) {
            if (bean.charX.equals(query)) {
                resultAdapter.setNewData(bean.list);
                hideSearchViews();
                return;
            }
        }
        List<String> filtered = new ArrayList<>();
        List<String> cities = new ArrayList<>();
        for (CityListMode.CityAllBean bean : cityAll) {
            cities.addAll(bean.list);
        }
        for (String city : cities) {
            // The name is tested first; the abbreviation is only built when the name does not
            // contain the query.
            if (city.contains(query)) {
                filtered.add(city);
            } else if (toPinyinAbbr(city).contains(query)) {
                filtered.add(city);
            }
        }
        if (filtered.size() > 0) {
            resultAdapter.setNewData(filtered);
            hideSearchViews();
        } else {
            AppUtils.showToast("没有搜索到该位置");
        }
    }

    /**
     * Builds a string of the same length: characters below 128 are copied and each other character
     * becomes one lowercase letter from the table lookup, or '-' when it falls in no range. A
     * query of lowercase ASCII letters can therefore match a city's initials.
     */
    private String toPinyinAbbr(String text) {
        StringBuffer buffer = new StringBuffer();
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            // Shifting right by 7 leaves zero exactly when c is below 128.
            if ((c >> 7) == 0) {
                buffer.append(c);
            } else {
                buffer.append(String.valueOf(charToPinyinInitial(c).charValue()));
            }
        }
        return buffer.toString();
    }

    /**
     * 将中文转换为GBK编码格式来比较拼音
     *
     * @param c 需要首字母的字符
     * @return 对应char的首字母，若不属于中文则原样输出，编码失败时返回null
     */
    private Character charToPinyinInitial(char c) {
        byte[] gbk = null;
        try {
            gbk = String.valueOf(c).getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        // A positive first byte means GBK produced a single ASCII byte, so the character is
        // returned unchanged; otherwise the multi-byte form goes to the table lookup.
        if (gbk[0] < 128 && gbk[0] > 0) {
            return c;
        }
        return gbkToPinyinInitial(gbk);
    }

    /**
     * Reads only the first two bytes and changes the caller's array in place.
     */
    private char gbkToPinyinInitial(byte[] char2) {
        int ascii;

        int[] table = {1601, 1637, 1833, 2078, 2274, 2302
                , 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558
                , 4684, 4925, 5249, 5600};
        char[] initial = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n'
                , 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};
        for (int i = 0; i < char2.length; i++) {
            // Compound assignment narrows the result back to byte with wrap-around: a byte 0xB0
            // (signed -80) gives -240, which wraps to 16.
            char2[i] -= 0xa0;
        }
        // The two adjusted bytes are combined as first*100 + second; for example, 16 and 40 give
        // 1640.
        ascii = char2[0] * 100 + char2[1];
        // table has one entry more than initial, so i up to 22 reads table[i+1] up to the last
        // entry. A value in [table[i], table[i+1]) gets initial[i]; 1640 lies between 1637 and
        // 1833, giving 'b'. A value below the first entry, or at or above the last, gives '-'.
        for (int i = 0; i < 23; i++) {
            if (ascii >= table[i] && ascii < table[i + 1]) {
                return initial[i];
            }
        }
        return '-';
    }

    /**
     * History is saved before any navigation, for every type; for type 2 saveHistory also submits
     * the location, then the screen closes. needRefresh is set only for the screens that are
     * started, so onResume reloads history on return.
     */
    private void openSearchResult(String hotWord) {
        saveHistory(hotWord, searchType);
        if (searchType == 1) {
            Intent intent = new Intent(this, ThemeChildListActivity.class);
            intent.putExtra("name", hotWord);
            needRefresh = true;
            startActivity(intent);
        } else if (searchType == 2) {
            finish();
        } else {
            Intent intent = new Intent(this, SearchResultActivity.class);
            intent.putExtra("hotWord", hotWord);
            if (!TextUtils.isEmpty(columnId)) {
                intent.putExtra("column_id", columnId);
            }
            needRefresh = true;
            startActivity(intent);
        }
    }

    /**
     * Returns null for an unknown type or when nothing is stored. A stored "" splits into one
     * empty string, which is why the first element is checked; split also drops trailing empty
     * pieces. The list is a fixed-size view made by Arrays.asList.
     */
    @Nullable
    public static List<String> getHistory(int searchType) {
        String key = null;
        switch (searchType) {
            case 0:
                key = "search_history";
                break;
            case 1:
                key = "search_shop_history";
                break;
            case 2:
                key = "search_location_history";
                break;
            default:
                key = null;
                break;
        }
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String history = (String) PreferenceHelper.getInstance().get(key, "");
        List<String> historyList = Arrays.asList(history.split("@!BSL@if!e!@"));
        if (historyList.size() > 0 && !TextUtils.isEmpty(historyList.get(0))) {
            return historyList;
        }
        return null;
    }

    /**
     * Puts hotWord first, then walks the first five previous entries in order, skipping any equal
     * to hotWord, so at most six are stored and a reused term moves to the front. For example,
     * stored a, b, c with hotWord b gives b, a, c. When nothing is stored, one empty piece is
     * appended, which leaves a trailing separator that getHistory's split drops.
     */
    public static void saveHistory(String hotWord, int searchType) {
        String key = null;
        switch (searchType) {
            case 0:
                key = "search_history";
                break;
            case 1:
                key = "search_shop_history";
                break;
            case 2:
                key = "search_location_history";
                //类型为2时，同时保存所选位置
                submitLocation(hotWord);
                break;
            default:
                key = null;
                break;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String history = (String) PreferenceHelper.getInstance().get(key, "");
        String[] temp = history.split("@!BSL@if!e!@");
        int len = temp.length;
        history = hotWord;
        for (int i = 0; i < len && i < 5; i++) {
            String word = temp[i];
            if (!hotWord.equals(word)) {
                history += "@!BSL@if!e!@" + word;
            }
        }
        PreferenceHelper.getInstance().put(key, history);
    }

    /**
     * Passes the chosen name to LocationManager with a null first argument and zero coordinates.
     * When the reply equals "成功", every MainActivity in the application's list gets updateCity.
     */
    private static void submitLocation(String address) {
        LocationManager.getInstance().saveLocation(null
                , address, 0.0, 0.0, new MessageSink() {
            @Override
            public void send(String msg) {
                if ("成功".equals(msg)) {
                    List<MainActivity> activities = AppApplication
                            .getInstance().getMainActivities();
                    for (MainActivity activity : activities) {
                        activity.updateCity();
                    }
                }
            }
        });
    }
}

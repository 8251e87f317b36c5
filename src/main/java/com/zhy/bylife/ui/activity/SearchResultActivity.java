/*
 * Shows results for the term passed as the "hotWord" extra in a ViewPager of lazy fragments: a
 * course tab always, and user and circle tabs only when no "column_id" extra is given. The search
 * bar starts filled with that term. Editing it fetches server suggestions into a list that is
 * shown only while it has entries, and submitting or tapping a suggestion runs performSearch.
 * performSearch records the term under the "search_history" preference key that SearchActivity
 * also reads, then passes the new keyword to each fragment that exists.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.model.HotWordModel;
import com.zhy.bylife.ui.fragment.BaseLazyFragment;
import com.zhy.bylife.ui.fragment.SearchCircleFragment2;
import com.zhy.bylife.ui.fragment.SearchCourseFragment2;
import com.zhy.bylife.ui.fragment.SearchUserFragment;
import com.zhy.bylife.ui.adapter.SearchResultAdapter;
import com.zhy.bylife.ui.adapter.FragmentTabAdapter;
import com.zhy.bylife.ui.widget.SearchBarController;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SearchResultAdapter historyAdapter;
    private RecyclerView historyList;
    /**
     * currentQuery starts as the incoming term. The first match message whose text equals it only
     * hides the list and resets it to "", so every later match requests suggestions.
     */
    private String currentQuery, hotWord;
    private SearchCourseFragment2 courseFragment;
    /**
     * userFragment and circleFragment stay null for a column search, which is why performSearch
     * checks them.
     */
    private SearchUserFragment userFragment;
    private SearchCircleFragment2 circleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_search_result);
        Intent intent = getIntent();
        hotWord = intent.getStringExtra("hotWord");
        currentQuery = hotWord;
        // initView must run first because setupTabs uses the tabLayout and viewPager that it looks
        // up.
        initView();
        setupTabs(intent.getStringExtra("column_id"));
    }

    private void initView() {
        historyList = (RecyclerView) findViewById(R.id.rv_search_result_history);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyList.setHasFixedSize(true);
        historyAdapter = new SearchResultAdapter(null);
        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                @SuppressWarnings("unchecked")
                String text = ((List<String>) adapter.getData()).get(position);
                // Suggestions can carry highlight markup, so it is stripped before the text is
                // searched and stored.
                performSearch(AppUtils.stripHighlightTags(text));
            }
        });
        historyList.setAdapter(historyAdapter);
        viewPager = (ViewPager) findViewById(R.id.vp_search_result);
        tabLayout = (TabLayout) findViewById(R.id.tl_search_result);
        new SearchBarController(this, new MessageSink() {
            @Override
            public void send(String msg) {
                String[] args = msg.split("@!BSL@if!e!@");
                if ("匹配".equals(args[0])) {
                    if (currentQuery.equals(args[1])) {
                        historyList.setVisibility(View.GONE);
                        currentQuery = "";
                    } else {
                        requestAutoCompare(args[1]);
                    }
                } else if ("搜索".equals(args[0])) {
                    //执行搜索
                    performSearch(args[1]);
                }
            }
        }).setContentText(hotWord);
    }

    /**
     * Hides the suggestion list, saves the term and sends it to every existing tab; courseFragment
     * always exists once setupTabs has run.
     */
    private void performSearch(String hotWord) {
        historyList.setVisibility(View.GONE);
        String history = (String) PreferenceHelper.getInstance()
                .get("search_history", "");
        String[] temp = history.split("@!BSL@if!e!@");
        int len = temp.length;
        history = hotWord;
        // This follows the same rule as SearchActivity.saveHistory for type 0: the new term comes
        // first, then the first five old entries, skipping any copy of the term.
        for (int i = 0; i < len && i < 5; i++) {
            String word = temp[i];
            if (!hotWord.equals(word)) {
                history += "@!BSL@if!e!@" + word;
            }
        }
        PreferenceHelper.getInstance().put("search_history", history);
        courseFragment.setKeyword(hotWord);
        if (userFragment != null) {
            userFragment.setKeyword(hotWord);
        }
        if (circleFragment != null) {
            circleFragment.setKeyword(hotWord);
        }
    }

    /**
     * The course tab always gets the column id, which may be null, and the starting keyword.
     * Without a column id, user and circle tabs are added too; with one, the tab bar is hidden and
     * only the course page remains.
     */
    private void setupTabs(String columnId) {
        String[] tabLabels = {"课程", "用户", "圈子"};
        ArrayList<BaseLazyFragment> fragments = new ArrayList<>();
        courseFragment = new SearchCourseFragment2();
        courseFragment.setPageName(tabLabels[0]);
        courseFragment.setColumnId(columnId);
        courseFragment.setKeyword(hotWord);
        fragments.add(courseFragment);
        if (TextUtils.isEmpty(columnId)) {
            //不是课程专栏内部的搜索
            userFragment = new SearchUserFragment();
            userFragment.setPageName(tabLabels[1]);
            userFragment.setKeyword(hotWord);
            fragments.add(userFragment);
            circleFragment = new SearchCircleFragment2();
            circleFragment.setPageName(tabLabels[2]);
            circleFragment.setKeyword(hotWord);
            fragments.add(circleFragment);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        FragmentTabAdapter adapter = new FragmentTabAdapter
                (getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the page count (1 or 3), so the ViewPager keeps every page
        // attached instead of dropping those beyond the default range.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Asks gatewayAction for at most 10 suggestions for the typed text. A non-empty row list is
     * shown; a null row, an empty list or an error hides the list, and a null body leaves its
     * visibility unchanged.
     */
    private void requestAutoCompare(String query) {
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
                            historyList.setVisibility(View.GONE);
                            return;
                        }
                        int size = autoList.size();
                        if (size > 0) {
                            historyList.setVisibility(View.VISIBLE);
                            List<String> data = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                data.add(autoList.get(i).name);
                            }
                            historyAdapter.setNewData(data);
                        } else {
                            historyList.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Response<HotWordModel> response) {
                        super.onError(response);
                        historyList.setVisibility(View.GONE);
                    }
                });
    }
}

/*
 * Builds a column's theme page as a tab strip over a ViewPager. Program, column and inner-name
 * extras come from the intent, and loadProgramList posts column_id to getProgramListByColumnId.
 * showTheme then makes one "全部" fragment that carries every list in the response, plus one
 * fragment for each child column holding the programs whose child_ids equals that child's id. Tabs
 * use custom views that updateTabStyle restyles as the selection moves. When column_inner_name
 * matches a child name, that tab opens first and the name is then cleared, so later reloads
 * through perform start on the first tab.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.model.ThemeModel;
import com.zhy.bylife.ui.fragment.BaseLazyFragment;
import com.zhy.bylife.ui.fragment.ThemeAllFragment;
import com.zhy.bylife.ui.fragment.ThemeChildFragment;
import com.zhy.bylife.ui.adapter.FragmentTabAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目主题页
 */
public class ThemeActivity extends BaseActivity implements View.OnClickListener {

    private String columnInnerName;
    private String programId;
    private String columnId;
    private ViewPager viewPager;
    private TextView titleView;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_theme);
        // Registers fl_theme as the container that BaseActivity's showStatus, hideLoading and
        // showLoading act on.
        bindStatusContainer(R.id.fl_theme);
        Intent intent = getIntent();
        programId = intent.getStringExtra("program_id");
        columnId = intent.getStringExtra("column_id");
        columnInnerName = intent.getStringExtra("column_inner_name");
        initViews();
        loadProgramList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back2_include_left:
                finish();
                break;
            case R.id.iv_title_back2_include_right:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("column_id", columnId);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void perform() {
        super.perform();
        loadProgramList();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_theme);
        tabLayout = (TabLayout) findViewById(R.id.tl_theme);
        findViewById(R.id.iv_title_back2_include_left).setOnClickListener(this);
        ImageView rightView = (ImageView) findViewById(R.id.iv_title_back2_include_right);
        rightView.setImageResource(R.drawable.bs_search);
        rightView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title_back2_include_middle);
    }

    private void showTheme(ThemeModel data) {
        // If the data or column_childs is missing, no tabs are built at all, not even the "全部"
        // tab.
        if (data == null) {
            return;
        }
        List<ThemeModel.ColumnChildsBean> childs = data.column_childs;
        if (childs == null) {
            return;
        }
        List<ThemeModel.ProgramListBean> programList = data.program_list;
        ArrayList<BaseLazyFragment> fragments = new ArrayList<>();
        ThemeAllFragment all = new ThemeAllFragment();
        all.setPageName("全部");
        all.setColumnId(columnId);
        // Hands the opening program id to the "全部" fragment as its scroll target.
        all.setScrollId(programId);
        all.setProgramList(programList);
        all.setRecommendList(data.recommend_list);
        all.setAdList(data.ad_list);
        all.setMicroProgramList(data.micro_program_list);
        fragments.add(all);
        // Position in the pager rather than in childs: the "全部" tab takes position 0, so child
        // index i maps to i + 1, and children named [A, B] with inner name B give 2.
        int selectedIndex = 0;
        int size = childs.size();
        for (int index = 0; index < size; index++) {
            ThemeModel.ColumnChildsBean childBean = childs.get(index);
            if (childBean != null) {
                ArrayList<ThemeModel.ProgramListBean> child = new ArrayList<>();
                // A missing program_list counts as empty, so every child tab is still created,
                // just with no programs.
                for (ThemeModel.ProgramListBean program : programList != null ? programList : new ArrayList<ThemeModel.ProgramListBean>()) {
                    // Exact string match between a program's child_ids and the child's id; a
                    // program that matches no child appears only under "全部".
                    if (program.child_ids != null && program.child_ids.equals(childBean.id)) {
                        child.add(program);
                    }
                }
                if (!TextUtils.isEmpty(columnInnerName) && columnInnerName.equals(childBean.name)) {
                    selectedIndex = index + 1;
                }
                ThemeChildFragment fragment = new ThemeChildFragment();
                fragment.setPageName(childBean.name);
                fragment.setColumnId(columnId);
                fragment.setProgramList(child);
                fragments.add(fragment);
            }
        }
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Keeps every page alive, so switching tabs never recreates a fragment.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        int count = fragments.size();
        for (int index = 0; index < count; index++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(index);
            if (tabAt != null) {
                // Passes each tab's position; only position 0 gets the selected style, matching
                // the pager's starting page.
                tabAt.setCustomView(createTabView(fragments.get(index).getPageName(), index));
            }
        }
        // Added before setCurrentItem below, so the jump to selectedIndex also restyles both the
        // old tab and the new one.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        if (!TextUtils.isEmpty(columnInnerName)) {
            viewPager.setCurrentItem(selectedIndex);
            // Cleared so that a reload through perform does not jump back to this tab.
            columnInnerName = "";
        }
    }

    /**
     * Despite its name, selectedIndex is the tab's position, and only position 0 is drawn in the
     * selected style (highlight background, white text).
     */
    private View createTabView(String name, int selectedIndex) {
        View childView = LayoutInflater.from(this).inflate(R.layout.bs_tab_theme, tabLayout, false);
        View tabView = childView.findViewById(R.id.ll_tab_theme);
        TextView title = (TextView) childView.findViewById(R.id.tv_tab_theme_title);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        title.setText(name);
        if (selectedIndex == 0) {
            tabView.setBackgroundResource(R.drawable.bs_tab_theme);
            title.setTextColor(getResources().getColor(R.color.white));
        }
        return childView;
    }

    private void updateTabStyle(TabLayout.Tab tab, boolean selected) {
        View customView = tab.getCustomView();
        if (customView != null) {
            TextView title = (TextView) customView.findViewById(R.id.tv_tab_theme_title);
            View tabView = customView.findViewById(R.id.ll_tab_theme);
            if (selected) {
                tabView.setBackgroundResource(R.drawable.bs_tab_theme);
                title.setTextColor(getResources().getColor(R.color.white));
            } else {
                // The unselected style drops the background and greys the text, undoing the
                // selected style that createTabView or an earlier selection applied.
                tabView.setBackground(null);
                title.setTextColor(getResources().getColor(R.color.gray));
            }
        }
    }

    private void loadProgramList() {
        // Called before each request, including retries started by perform.
        showStatus(false);
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("column_id", columnId, new boolean[0]);
        params.put("page_type", "1", new boolean[0]);
        ApiRequest.postRequest(this, "getProgramListByColumnId", params, new JsonCallback<ThemeModel>() {

            @Override
            public void onSuccess(Response<ThemeModel> response) {
                // Hidden as soon as any response arrives, even when the body is null and the title
                // and tabs stay unchanged.
                hideLoading();
                ThemeModel data = response.body();
                if (data == null) {
                    return;
                }
                titleView.setText(data.column_name);
                showTheme(data);
            }

            @Override
            public void onError(Response<ThemeModel> response) {
                super.onError(response);
                // Calls BaseActivity's showLoading on failure; perform runs the same load again.
                showLoading();
            }
        });
    }
}

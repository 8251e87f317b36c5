/*
 * Shows the user's collections as two swipeable tabs, courses ("课程") then circles ("圈子"), backed
 * by a ViewPager linked to a TabLayout. The back arrow simply finishes the activity.
 */
package com.zhy.bylife.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.ui.fragment.BaseLazyFragment;
import com.zhy.bylife.ui.fragment.SearchCircleFragment;
import com.zhy.bylife.ui.fragment.SearchCourseFragment;
import com.zhy.bylife.ui.adapter.FragmentTabAdapter;

import java.util.ArrayList;

/**
 * 收藏记录
 */
public class PersonCollectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_collection);

        initViews();
    }

    private void initViews() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_person_collection);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_person_collection);

        //返回
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //标题
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("收藏记录");

        ArrayList<BaseLazyFragment> fragments = new ArrayList<>();

        // Fragments are added in tab order, so the course list is the first page and the circle
        // list the second.
        SearchCourseFragment courseFragment = new SearchCourseFragment();
        courseFragment.setPageName("课程");
        fragments.add(courseFragment);

        SearchCircleFragment circleFragment = new SearchCircleFragment();
        circleFragment.setPageName("圈子");
        fragments.add(circleFragment);

        FragmentTabAdapter fragmentTabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentTabAdapter);
        // The offscreen limit equals the fragment count (2), so both pages are kept alive instead
        // of being rebuilt when the user swipes between them.
        viewPager.setOffscreenPageLimit(fragments.size());

        // Called after the adapter is set so the TabLayout builds its tabs from the adapter's
        // pages.
        tabLayout.setupWithViewPager(viewPager);
    }
}

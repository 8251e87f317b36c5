/*
 * Shows the user's follows in two swipeable tabs: "用户" backed by FriendStarFragment and "行家"
 * backed by ShopFavoriteFragment. Both fragments go to FragmentTabAdapter in that order, and the
 * TabLayout is bound to the ViewPager so tabs and pages switch together.
 */
package com.zhy.bylife.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.ui.adapter.FragmentTabAdapter;
import com.zhy.bylife.ui.fragment.FriendStarFragment;
import com.zhy.bylife.ui.fragment.ShopFavoriteFragment;
import com.zhy.bylife.ui.fragment.BaseLazyFragment;

import java.util.ArrayList;

//我的关注：用户与行家两个分页
public class PersonAttentionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_attention);
        initViews();
    }

    private void initViews() {
        ViewPager viewPager = findViewById(R.id.vp_person_attention);
        TabLayout tabLayout = findViewById(R.id.tl_person_attention);

        View backView = findViewById(R.id.iv_title_back_include_left);
        // The title bar's back icon simply closes the screen.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleView = findViewById(R.id.tv_title_back_include_middle);
        titleView.setText("我的关注");

        ArrayList<BaseLazyFragment> fragments = new ArrayList<>();
        FriendStarFragment friendFragment = new FriendStarFragment();
        friendFragment.setPageName("用户");
        fragments.add(friendFragment);

        ShopFavoriteFragment shopFragment = new ShopFavoriteFragment();
        shopFragment.setPageName("行家");
        fragments.add(shopFragment);

        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        //设置左右缓存页面的个数
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
    }
}

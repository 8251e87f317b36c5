/*
 * Builds the "all" tab of a theme column, filling it only when the lazy base class calls
 * fetchData. The host passes in the column id, programs, recommendations, ads, micro programs and
 * an optional program id to scroll to, all through setters. fetchData records the visit time, sets
 * up the list with a header holding a banner pager and two ad images, and then calls fillData to
 * fill them. A placeholder program is inserted into the list and flagged with itemType 1, so the
 * micro programs are shown there, and clicks on that row are ignored. Banner scrolling is paused
 * on pause or when the tab becomes hidden, and resumed only when there are banners.
 */
package com.zhy.bylife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tmall.ultraviewpager.UltraViewPager;
import com.zhy.bylife.R;
import com.zhy.bylife.model.ThemeModel;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.ui.activity.WebViewActivity;
import com.zhy.bylife.ui.adapter.BannerPagerAdapter;
import com.zhy.bylife.ui.adapter.ThemeAllFragmentAdapter;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题——Tab——全部
 */

public class ThemeAllFragment extends BaseLazyFragment implements View.OnClickListener {
    private RecyclerView recyclerView;

    private ThemeAllFragmentAdapter adapter;
    private String columnId;
    private String scrollToId;
    /**
     * fillData inserts a placeholder into this list, so the list the caller passed in grows by one
     * entry.
     */
    private List<ThemeModel.ProgramListBean> programList;
    private List<ThemeModel.RecommendListBean> recommendList;
    private List<ThemeModel.AdListBean> adList;
    private List<ThemeModel.MicroProgramListBean> microProgramList;

    // 头部Banner
    private UltraViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    private ImageView leftImage;
    private ImageView rightImage;
    /**
     * These links are opened by the left and right ad images. They are set only when fillData
     * finds at least one ad.
     */
    private String leftLink;
    private String rightLink;

    /**
     * The setters only store references. They must be called before fetchData, because fillData
     * reads the fields once and does not read them again later.
     */
    public void setColumnId(String mColumnId) {
        this.columnId = mColumnId;
    }

    public void setScrollId(String mScrollToId) {
        this.scrollToId = mScrollToId;
    }

    public void setAdList(List<ThemeModel.AdListBean> ads) {
        this.adList = ads;
    }

    public void setProgramList(List<ThemeModel.ProgramListBean> mList) {
        this.programList = mList;
    }

    public void setRecommendList(List<ThemeModel.RecommendListBean> mRecommends) {
        this.recommendList = mRecommends;
    }

    public void setMicroProgramList(List<ThemeModel.MicroProgramListBean> mMicroProgramList) {
        this.microProgramList = mMicroProgramList;
    }

    @Override
    protected View createContentView(ViewGroup container, Bundle savedInstanceState) {
        View mContentView = inflater.inflate(R.layout.bs_fragment_theme, container, false);
        recyclerView = (RecyclerView) mContentView.findViewById(R.id.rv_theme_fragment);
        return mContentView;
    }

    @Override
    protected void fetchData() {
        // 记录访问时间
        PreferenceHelper.getInstance().put("theme_hits" + columnId, System.currentTimeMillis());

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);

        // The adapter starts with no data, and fillData supplies the list afterwards.
        adapter = new ThemeAllFragmentAdapter(null);
        recyclerView.setAdapter(adapter);

        // 添加 Header
        View headerView = inflater.inflate(R.layout.bs_head_theme_all, recyclerView, false);
        adapter.addHeaderView(headerView);

        bannerPager = (UltraViewPager) headerView.findViewById(R.id.uvp_theme_all_head_banner);
        leftImage = (ImageView) headerView.findViewById(R.id.iv_theme_all_head_left);
        leftImage.setOnClickListener(this);

        rightImage = (ImageView) headerView.findViewById(R.id.iv_theme_all_head_right);
        rightImage.setOnClickListener(this);

        bannerAdapter = new BannerPagerAdapter(context, bannerPager, 1);

        // 设置成员点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ThemeModel.ProgramListBean show = (ThemeModel.ProgramListBean) adapter.getData().get(position);

                // 排除 itemType==1 的特殊条目
                if (show.itemType == 1) {
                    return;
                } else {
                    Intent intent = new Intent(context, ShowDetailActivity.class);
                    intent.putExtra("program_id", show.id);
                    intent.putExtra("column_id", columnId);
                    context.startActivity(intent);
                }
            }
        });

        fillData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_theme_all_head_left:
                WebViewActivity.openInBrowser(context, leftLink);
                break;
            case R.id.iv_theme_all_head_right:
                WebViewActivity.openInBrowser(context, rightLink);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerPager != null) {
            bannerPager.onStartTemporaryDetach();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolling resumes only when banners exist. bannerAdapter is non-null here because
        // fetchData creates it together with bannerPager.
        if (bannerPager != null && bannerAdapter.getBannerCount() > 0) {
            bannerPager.onFinishTemporaryDetach();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (bannerPager != null) {
            bannerPager.onStartTemporaryDetach();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (bannerPager != null && bannerAdapter.getBannerCount() > 0) {
            bannerPager.onFinishTemporaryDetach();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bannerPager != null) {
            // Auto-scroll is stopped and the pager reference is cleared, so any pause or
            // visibility callback after the view is destroyed does nothing.
            bannerPager.disableAutoScroll();
            bannerPager = null;
        }
    }

    private void fillData() {
        // The adapter is given programList itself. The placeholder inserted below therefore goes
        // into that same list, which is why adapter.getData().get(index) can find it.
        adapter.setNewData(programList);

        // 填充头布局轮播图
        if (recommendList != null && recommendList.size() > 0) {
            ArrayList<String[]> banners = new ArrayList<>();
            for (ThemeModel.RecommendListBean recommend : recommendList) {
                // Each banner is a four-element array: image, item type, item id, and the column
                // name. The column name is filled in only when the item type is "1" and is null
                // otherwise.
                String[] banner = new String[]{recommend.image, recommend.item_type, recommend.item_id, null};
                if ("1".equals(banner[1])) {
                    banner[3] = recommend.column_name;
                }
                banners.add(banner);
            }
            bannerAdapter.setBannerItems(banners);
        }

        // 填充【广告】
        if (adList != null && adList.size() > 0) {
            // Only the first ad is used; its left and right images and links fill the two header
            // images.
            ThemeModel.AdListBean ad = adList.get(0);

            leftLink = ad.link_left;
            rightLink = ad.link_right;

            ImageLoader.loadImage(context, ad.ad_left, leftImage, -1);
            ImageLoader.loadImage(context, ad.ad_right, rightImage, -1);
        }

        // 短片条目
        if (programList != null && microProgramList != null) {
            // The placeholder goes at index 5 when there are at least five programs, and at the
            // end otherwise. For example, 8 programs put it at index 5, making 9 entries; 3
            // programs put it at index 3; an empty list puts it at index 0.
            int index = 0;
            // 插入到第 5 个位置，不足 5 个时插入到末尾
            if (programList.size() >= 5) {
                index = 5;
                programList.add(5, new ThemeModel.ProgramListBean());
            } else {
                index = programList.size();
                programList.add(new ThemeModel.ProgramListBean());
            }
            adapter.setMicroPrograms(microProgramList, columnId);

            // 将插入的条目标记为特殊布局
            try {
                ((ThemeModel.ProgramListBean) adapter.getData().get(index)).itemType = 1;
            } catch (Exception e) {
            }
        }

        // 自动定位 RecyclerView 到相应的专题, 注意位置偏移
        if (programList != null && !TextUtils.isEmpty(scrollToId)) {
            // This search runs after the placeholder is inserted, so the indices already include
            // it, and the +1 below accounts for the header. A match at i = 6 scrolls to position
            // 7, and only the first match is used.
            for (int i = 0, size = programList.size(); i < size; i++) {
                ThemeModel.ProgramListBean tmpModel = programList.get(i);
                if (scrollToId.equals(tmpModel.id)) {
                    // 滑到选中的位置，注意有 headerView 的加入！
                    recyclerView.scrollToPosition(i + 1);
                    return;
                }
            }
        }
    }
}

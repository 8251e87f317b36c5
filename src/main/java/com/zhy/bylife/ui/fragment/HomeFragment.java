/*
 * Home screen fragment that fetches one recommendation payload and spreads it over a
 * pull-to-refresh list. Sorted columns become the list rows, while a header (banner pager,
 * rotating hot-news text, three entry images) and a footer (two ad images) are attached only when
 * the payload carries data for them. createContentView wires the refresh gesture and top buttons,
 * fetchData then builds the adapter and finds the header and footer widgets, and loadData is only
 * started from refreshData. The network callback fills the link fields and subnav list that
 * onClick later reads, and it drops any response that arrives after onDestroyView has nulled
 * bannerView.
 */
package com.zhy.bylife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tmall.ultraviewpager.UltraViewPager;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.NoticeRotator;
import com.zhy.bylife.model.RecommendHomeModel;
import com.zhy.bylife.ui.activity.SearchActivity;
import com.zhy.bylife.ui.activity.WebViewActivity;
import com.zhy.bylife.ui.adapter.BannerPagerAdapter;
import com.zhy.bylife.ui.adapter.HomeFragmentAdapter;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeFragment extends BaseLazyFragment implements View.OnClickListener {

    /**
     * 首页下拉刷新
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * 首页列表
     */
    private RecyclerView recyclerView;

    /**
     * 首页列表Adapter
     */
    private HomeFragmentAdapter adapter;

    /**
     * 主题列表排序
     */
    private int recommendRound;

    /**
     * HeadView
     */
    private View headView;

    /**
     * FootView
     */
    private View footView;

    /**
     * FootView上面的左边的图
     */
    private ImageView footLeftImage;

    /**
     * FootView上面的右边的图
     */
    private ImageView footRightImage;

    /**
     * FootView上面的左边的图的链接
     */
    private String footLeftLink;

    /**
     * FootView上面的右边图的链接
     */
    private String footRightLink;

    /**
     * HeadView的轮播图
     */
    private UltraViewPager bannerView;

    /**
     * 图片轮播器数据源
     */
    private BannerPagerAdapter bannerAdapter;

    /**
     * 热点新闻
     */
    private TextSwitcher hotNewsSwitcher;

    /**
     * 热点新闻帮助类
     */
    private NoticeRotator hotNewsHelper;

    /**
     * head上方如何好品/专题/直播入口栏
     */
    private View barView;

    /**
     * 好品
     */
    private ImageView headHpImage;

    /**
     * 专题
     */
    private ImageView headSpecialImage;

    /**
     * 直播
     */
    private ImageView headLiveImage;

    /**
     * 直播入口上的红点提示
     */
    private View pointView;

    /**
     * 子导航，包含好品/专题/直播
     */
    private List<RecommendHomeModel.SubnavListBean> subnavList;


    @Override
    protected View createContentView(ViewGroup viewGroup, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.bs_fragment_home, viewGroup, false);
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.srl_home_fragment);
        // The pull gesture goes through refreshData, which shows the spinner before loading; the
        // loadData callback's onFinish hides it again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_home_fragment);
        // Scan and search icons share this fragment's onClick with the header and footer images,
        // which dispatches on the view id.
        View scan = contentView.findViewById(R.id.iv_home_fragment_scan);
        scan.setOnClickListener(this);
        View search = contentView.findViewById(R.id.iv_home_fragment_search);
        search.setOnClickListener(this);
        return contentView;
    }

    @Override
    protected void fetchData() {
        // Runs after createContentView, so recyclerView is already set; the adapter starts with no
        // data and gets rows only from setNewData in loadData.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        adapter = new HomeFragmentAdapter(null);
        recyclerView.setAdapter(adapter);
        // Header and footer are inflated here but not attached; loadData adds each one only when
        // the response has banner items or ads, so an empty payload shows a bare list.
        headView = inflater.inflate(R.layout.bs_head_home, recyclerView, false);
        footView = inflater.inflate(R.layout.bs_foot_home, recyclerView, false);
        footLeftImage = (ImageView) footView.findViewById(R.id.iv_home_foot_left);
        footLeftImage.setOnClickListener(this);
        footRightImage = (ImageView) footView.findViewById(R.id.iv_home_foot_right);
        footRightImage.setOnClickListener(this);
        bannerView = (UltraViewPager) headView.findViewById(R.id.uvp_home_head_banner);
        hotNewsSwitcher = (TextSwitcher) headView.findViewById(R.id.ts_home_head_text);
        barView = headView.findViewById(R.id.ll_home_head_bar);
        headHpImage = (ImageView) headView.findViewById(R.id.iv_home_head_hp);
        headHpImage.setOnClickListener(this);
        headSpecialImage = (ImageView) headView.findViewById(R.id.iv_home_head_special);
        headSpecialImage.setOnClickListener(this);
        headLiveImage = (ImageView) headView.findViewById(R.id.iv_home_head_live);
        headLiveImage.setOnClickListener(this);
        pointView = headView.findViewById(R.id.include_home_head_point);

        // The pager adapter is bound to bannerView before any data arrives; its banner count stays
        // zero until setBannerItems, which is what onResume and onVisible check.
        bannerAdapter = new BannerPagerAdapter(context, bannerView, 1);
        // Needs hotNewsSwitcher from the lookup above, since it installs the switcher's factory
        // and animations before any text is shown.
        setupHotNews();
    }

    public void refreshData() {
        // The null check means nothing is requested before createContentView has run; each
        // accepted call issues a fresh request.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
            loadData();
        }
    }

    public void updateHeadPoint() {
        // The flag defaults to true, so the red dot shows until the live entry is tapped once and
        // false is stored; pointView comes from fetchData, which must have run first.
        if ((Boolean) PreferenceHelper.getInstance().get("home_label_3", true)) {
            pointView.setVisibility(View.VISIBLE);
        } else {
            pointView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling bannerView is what the loadData callback tests to drop late responses; nulling
        // hotNewsHelper makes the next response build a new rotator.
        if (bannerView != null) {
            bannerView.disableAutoScroll();
            bannerView = null;
        }
        if (hotNewsHelper != null) {
            hotNewsHelper.stopRotation();
            hotNewsHelper = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home_fragment_search:
                startActivity(new Intent(context, SearchActivity.class));
                break;
            case R.id.iv_home_fragment_scan:
                startActivity(new Intent(context, CaptureActivity.class));
                break;
            case R.id.iv_home_foot_left:
                WebViewActivity.openInBrowser(context, footLeftLink);
                break;
            case R.id.iv_home_foot_right:
                WebViewActivity.openInBrowser(context, footRightLink);
                break;
            case R.id.iv_home_head_hp:
                // This size check matches the one in loadData that shows the bar, so taps are
                // ignored whenever the bar would be hidden; entries 0, 1 and 2 map to the hp,
                // special and live images.
                if (subnavList != null && subnavList.size() >= 3) {
                    RecommendHomeModel.SubnavListBean hpListBean = subnavList.get(0);
                    AppUtils.openTargetPage(context, hpListBean.item_type, hpListBean.item_id, null);
                }
                break;
            case R.id.iv_home_head_special:
                if (subnavList != null && subnavList.size() >= 3) {
                    RecommendHomeModel.SubnavListBean specialListBean = subnavList.get(1);
                    AppUtils.openTargetPage(context, specialListBean.item_type, specialListBean.item_id, null);
                }
                break;
            case R.id.iv_home_head_live:
                if (subnavList != null && subnavList.size() >= 3) {
                    RecommendHomeModel.SubnavListBean liveListBean = subnavList.get(2);
                    AppUtils.openTargetPage(context, liveListBean.item_type, liveListBean.item_id, null);
                    // Stores false under the same key updateHeadPoint reads, so the dot stays
                    // hidden on later checks too.
                    PreferenceHelper.getInstance().put("home_label_3", false);
                    pointView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrored in onInvisible, so the banner pager is stopped both when the activity pauses
        // and when the onInvisible hook fires.
        if (bannerView != null) {
            bannerView.onStartTemporaryDetach();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming is skipped while no banners are loaded; bannerAdapter is non-null here because
        // bannerView is only set together with it in fetchData.
        if (bannerView != null && bannerAdapter.getBannerCount() > 0) {
            bannerView.onFinishTemporaryDetach();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (bannerView != null) {
            bannerView.onStartTemporaryDetach();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Same rule as onResume: only a pager that has banners is resumed.
        if (bannerView != null && bannerAdapter.getBannerCount() > 0) {
            bannerView.onFinishTemporaryDetach();
        }
    }

    private void setupHotNews() {
        //添加的View动画
        hotNewsSwitcher.setInAnimation(context, R.anim.bs_push_up_in);
        //减少的View动画
        hotNewsSwitcher.setOutAnimation(context, R.anim.bs_push_up_out);
        hotNewsSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // Each view the switcher needs comes from this layout, left unattached so the
                // switcher can add it itself.
                View textView = inflater.inflate(R.layout.bs_text_home_hot_news, hotNewsSwitcher, false);
                return textView;
            }
        });
        hotNewsSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rotator exists only after a response with hot news, so earlier taps do
                // nothing; items are built in loadData as text, type and target, and entries 1 and
                // 2 go to openTargetPage.
                if (hotNewsHelper != null) {
                    String[] currentItem = hotNewsHelper.getCurrentItem();
                    if (currentItem != null && currentItem.length > 0 && bannerAdapter != null) {
                        AppUtils.openTargetPage(context, currentItem[1], currentItem[2], null);
                    }
                }
            }
        });
    }

    private ArrayList<RecommendHomeModel.ColumnListBean> sortColumns(List<RecommendHomeModel.ColumnListBean> column_list) {
        // A null list is passed straight through to setNewData.
        if (column_list == null) {
            return null;
        }
        ArrayList<RecommendHomeModel.ColumnListBean> columnList = new ArrayList<>();
        for (RecommendHomeModel.ColumnListBean columnListBean : column_list) {
            // Click counts are stored per column under "theme_hits" plus the column id, defaulting
            // to 0, and copied onto each bean so the comparator can read them.
            columnListBean.clickNum = (Long) PreferenceHelper.getInstance().get("theme_hits" + columnListBean.id, 0L);
            columnList.add(columnListBean);
        }
        Collections.sort(columnList, new Comparator<RecommendHomeModel.ColumnListBean>() {
            @Override
            public int compare(RecommendHomeModel.ColumnListBean o1, RecommendHomeModel.ColumnListBean o2) {
                // Sorts by click count, highest first; using the sign of the difference returns
                // -1, 1 or 0 without narrowing the long. For example, counts 5, 12 and 0 give the
                // order 12, 5, 0. Collections.sort is stable, so equal counts keep the server's
                // order.
                long subResult = o1.clickNum - o2.clickNum;
                return subResult > 0 ? -1 : (subResult < 0 ? 1 : 0);
            }
        });
        // recommendRound cycles 0, 1, 2 over successive calls, and the recommend lists are rotated
        // that many times. A list a,b,c,d,e stays as is on the first call, becomes c,d,e,a,b on
        // the second and e,a,b,c,d on the third; the fourth call starts over at 0.
        for (int i = 0; i < recommendRound; i++) {
            columnList = rotateRecommendLists(columnList);
        }
        recommendRound++;
        if (recommendRound > 2) {
            recommendRound = 0;
        }
        return columnList;
    }

    /**
     * 排序，将前两个移动到末尾
     */
    private ArrayList<RecommendHomeModel.ColumnListBean> rotateRecommendLists(ArrayList<RecommendHomeModel.ColumnListBean> columns) {
        // Only a guard: the loop in sortColumns calls this only while recommendRound is at least
        // 1.
        if (recommendRound == 0) {
            return columns;
        }
        for (RecommendHomeModel.ColumnListBean columnListBean : columns) {
            List<RecommendHomeModel.ColumnListBean.RecommendListBean> recommendList = columnListBean.recommend_list;
            // Lists of two or fewer items are left alone; with exactly three, a,b,c becomes c,a,b.
            // Items are removed by object and re-appended in their original order, changing the
            // bean's own list in place.
            if (recommendList != null && recommendList.size() > 2) {
                RecommendHomeModel.ColumnListBean.RecommendListBean firstModel = recommendList.get(0);
                RecommendHomeModel.ColumnListBean.RecommendListBean secondModel = recommendList.get(1);
                recommendList.remove(firstModel);
                recommendList.remove(secondModel);
                recommendList.add(firstModel);
                recommendList.add(secondModel);
            }
        }
        return columns;
    }

    private void loadData() {
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        // Both values are sent along with the common parameters from ApiRequest to the
        // getRecommendProgramList call.
        params.put("page_type", "0", new boolean[0]);
        params.put("style", "2", new boolean[0]);
        ApiRequest.postRequestDirect(context, "getRecommendProgramList", params, new JsonCallback<RecommendHomeModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<RecommendHomeModel> response) {
                RecommendHomeModel recommendHomeModel = response.body();
                if (recommendHomeModel == null) {
                    return;
                }
                // bannerView is null once the view has been destroyed.
                if (bannerView == null) {
                    return;
                }
                // Sorting happens only here, so recommendRound advances once per response that
                // passes the two checks above.
                adapter.setNewData(sortColumns(recommendHomeModel.column_list));
                //解析轮播数据
                List<RecommendHomeModel.RecProgramListBean> recProgramList = recommendHomeModel.rec_program_list;
                if (recProgramList != null) {
                    ArrayList<String[]> items = new ArrayList<>();
                    for (RecommendHomeModel.RecProgramListBean recProgramListBean : recProgramList) {
                        // Each banner entry is [image, type, target, extra]. Type "1" adds ext2 as
                        // extra, type "8" swaps the id for recommend_link and repeats the image as
                        // extra, type "3" swaps the id for recommend_link, and any other type
                        // keeps the item id with a null extra.
                        String[] array = new String[]{recProgramListBean.image, recProgramListBean.item_type, recProgramListBean.item_id, null};
                        if ("1".equals(array[1])) {
                            array[3] = recProgramListBean.ext2;
                        } else if ("8".equals(array[1])) {
                            array[2] = recProgramListBean.recommend_link;
                            array[3] = recProgramListBean.image;
                        } else if ("3".equals(array[1])) {
                            array[2] = recProgramListBean.recommend_link;
                        }
                        items.add(array);
                    }
                    if (items.size() > 0) {
                        // Removing before adding keeps a single header across repeated refreshes;
                        // once added, the header stays even if a later response has no banners.
                        adapter.removeHeaderView(headView);
                        adapter.addHeaderView(headView);
                        //设置轮播图
                        bannerAdapter.setBannerItems(items);
                    }
                }
                //设置底部广告
                List<RecommendHomeModel.AdListBean> adList = recommendHomeModel.ad_list;
                if (adList != null && adList.size() > 0) {
                    // The same remove-then-add keeps one footer; only the first ad entry is used,
                    // and its links are what the footer image taps open.
                    adapter.removeFooterView(footView);
                    adapter.addFooterView(footView);
                    RecommendHomeModel.AdListBean adListBean = adList.get(0);
                    footLeftLink = adListBean.link_left;
                    footRightLink = adListBean.link_right;
                    ImageLoader.loadImage(context, adListBean.ad_left, footLeftImage, -1);
                    ImageLoader.loadImage(context, adListBean.ad_right, footRightImage, -1);
                }
                //好品/专题/直播入口
                subnavList = recommendHomeModel.subnav_list;
                // Fewer than three entries hide the whole bar rather than a partial one, matching
                // the size check in onClick.
                if (subnavList == null || subnavList.size() < 3) {
                    barView.setVisibility(View.GONE);
                } else {
                    barView.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(context, subnavList.get(0).image, headHpImage, -1);
                    // Each target sets the loaded drawable on its matching header ImageView once
                    // the resource is ready.
                    ImageLoader.loadImageTarget(context, subnavList.get(0).image,
                            new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                GlideAnimation<? super GlideDrawable> transition) {
                            headHpImage.setImageDrawable(resource);
                        }
                    });
                    ImageLoader.loadImageTarget(context, subnavList.get(1).image,
                            new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                GlideAnimation<? super GlideDrawable> transition) {
                            headSpecialImage.setImageDrawable(resource);
                        }
                    });
                    ImageLoader.loadImageTarget(context, subnavList.get(2).image,
                            new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                GlideAnimation<? super GlideDrawable> transition) {
                            headLiveImage.setImageDrawable(resource);
                        }
                    });
                }
                //设置轮播新闻
                List<RecommendHomeModel.TrumpetListBean> trumpetList = recommendHomeModel.trumpet_list;
                if (trumpetList != null && trumpetList.size() > 0) {
                    ArrayList<String[]> trumpetItems = new ArrayList<>(trumpetList.size());
                    for (RecommendHomeModel.TrumpetListBean trumpetListBean : trumpetList) {
                        // Hot-news entries are [text, type, target], with type and target turned
                        // into strings; type "3" targets recommend_link, while every other type
                        // targets the item id.
                        String[] array = new String[]{trumpetListBean.text, "" + trumpetListBean.item_type, null};
                        if ("3".equals(array[1])) {
                            array[2] = trumpetListBean.recommend_link;
                        } else {
                            array[2] = "" + trumpetListBean.item_id;
                        }
                        trumpetItems.add(array);
                    }
                    // One rotator is reused across refreshes and restarted with the new items; it
                    // is rebuilt only after onDestroyView has cleared it.
                    if (hotNewsHelper == null) {
                        hotNewsHelper = new NoticeRotator(hotNewsSwitcher);
                    }
                    hotNewsHelper.startRotation(trumpetItems);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs once the request ends, so the spinner is hidden after a success or a
                // failure; refreshLayout is only set in createContentView, hence the check.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }
}

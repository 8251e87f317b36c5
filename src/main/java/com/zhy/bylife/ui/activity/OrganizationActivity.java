/*
 * Shows the detail page of a shop, loaded from the server by the shop_id or author_id passed in
 * the launching intent. onCreate reads the ids and builds the views with every optional section
 * hidden. It then posts a shop_detail request, and bindData fills the page from the response,
 * revealing each section only when its data is present. An AppBarLayout offset listener restyles
 * the top bar and the back, share and attention icons each time the header crosses between
 * expanded and collapsed; isFavorite keeps the attention state so the icon can be redrawn at the
 * new size. Click handling (except back) and the favorite request both depend on
 * organizationModel, which exists only after a successful load.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.socialize.UMShareAPI;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.ShareUtils;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.model.ImageModel;
import com.zhy.bylife.model.OrganizationModel;
import com.zhy.bylife.model.UserInfoModel;
import com.zhy.bylife.ui.adapter.OrganizationServeAdapter;
import com.zhy.bylife.ui.adapter.ShopRelatedAdapter;
import com.zhy.bylife.ui.widget.FlowLayout;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.ui.widget.PhotoGridHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A single onClick dispatches every registered click by view id, so each view that calls
 * setOnClickListener(this) needs a matching case there to react.
 */
public class OrganizationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shown when a request starts and dismissed in that request's onFinish, so one spinner covers
     * both the detail load and the favorite toggle.
     */
    private ProgressDialogHelper loader;
    /**
     * Stays null until the shop_detail request succeeds; onClick and bindData both check it and
     * its shop_detail before reading any field.
     */
    private OrganizationModel organizationModel;
    /**
     * The attention state last drawn by updateAttentionIcon, so the collapse and expand handlers
     * can redraw the icon without going back to the model.
     */
    private boolean isFavorite;
    /**
     * Starts as the intent extra but bindData replaces it with the server's shop id, so favorite
     * requests work even when the page was opened by author_id alone.
     */
    private String shopId;
    /**
     * When non-empty, loadDetail sends this instead of shopId.
     */
    private String authorId;
    private View consultButton;
    private View shopLayout, infoLayout, serveLayout, introLayout, photoLayout, videoLayout;
    private ImageView attentionButton, star1, star2, star3, star4, star5, shareButton;
    private TextView addressView, phoneView, openTimeView, shopName, introView;
    private OrganizationServeAdapter serveAdapter;
    private PhotoGridHelper photoGallery;

    private AppBarLayout appBarLayout;
    /**
     * Records which styling is currently on screen (true means the collapsed style), so restyling
     * runs once per crossing rather than on every scroll offset event.
     */
    private boolean collapseApplied;
    /**
     * Updated on every offset event and read by the scroll touch listener and updateAttentionIcon.
     */
    private boolean isCollapsed;
    /**
     * In every icon pair, index 0 is the collapsed-bar image and index 1 the expanded-bar image;
     * the offset listener and updateAttentionIcon rely on this order.
     */
    private int[] backIcons = {R.drawable.bs_back_black, R.drawable.bs_back};
    private ImageView backButton;
    private int[] attentionIcons = {R.drawable.bs_attention0, R.drawable.bs_attention1};
    /**
     * Same index order as attentionIcons, used when the shop is favorited.
     */
    private int[] attentionCheckedIcons = {R.drawable.bs_attention_yes, R.drawable.bs_attention1_yes};
    private int[] shareIcons = {R.drawable.bs_share1, R.drawable.bs_share};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_organization);

        Intent intent = getIntent();
        // An empty or missing extra counts as absent; at least one of the two ids must be present
        // for the page to load.
        shopId = intent.getStringExtra("shop_id");
        authorId = intent.getStringExtra("author_id");
        // Finishing and returning here skips view setup and the network call, since there would be
        // no id to request.
        if (TextUtils.isEmpty(shopId) && TextUtils.isEmpty(authorId)) {
            AppUtils.showToast("目标id不存在");
            finish();
            return;
        }
        // The header starts expanded, so the bar starts transparent; the offset listener switches
        // it to a solid colour after a full collapse.
        setTransparentTopBar();
        loader = new ProgressDialogHelper(this);
        initViews();
        // Must follow initViews, because the success callback runs bindData, which writes into the
        // views found there.
        loadDetail();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back is handled before the data check so the page can still be left after a failed or
        // unfinished load.
        if (id == R.id.iv_organization_back) {
            finish();
            return;
        }
        // Every other action reads shop_detail; without it the user only sees a toast.
        if (organizationModel == null || organizationModel.shop_detail == null) {
            AppUtils.showToast("请重新进入加载数据");
            return;
        }
        switch (v.getId()) {
            case R.id.iv_organization_share:
                // Shares the shop's id, name, description and cover image, plus a page URL formed
                // by appending the shop id to a fixed share address.
                ShareUtils.openShare(this, null, "share_dianpu", organizationModel.shop_detail.id, organizationModel.shop_detail.shop_name, organizationModel.shop_detail.description,
                        organizationModel.shop_detail.image, "https://www.share.example/pageServlet?url=share_dianpu&id=" + organizationModel.shop_detail.id);
                break;
            case R.id.tv_organization_phone:
                // Reads the number as displayed, which bindData cut to the first comma-separated
                // entry; an empty value or the "无" placeholder stops the dialog from opening.
                String phone = phoneView.getText().toString();
                if (TextUtils.isEmpty(phone) || "无".equals(phone)) {
                    AppUtils.showToast("电话不存在");
                    return;
                }
                showCallDialog();
                break;
            case R.id.ll_organization_consult:
                // Opens a chat addressed to the shop owner's user id and tagged with the shop id.
                ChatActivity.startChat(this, organizationModel.shop_detail.user_id, organizationModel.shop_detail.id);
                break;
            case R.id.iv_organization_attention:
                // Chooses the direction from the model's has_favorite rather than from isFavorite;
                // setFavorite writes the new value back to the model on success, so repeated taps
                // alternate.
                if ("1".equals(organizationModel.shop_detail.has_favorite)) {
                    setFavorite(false);
                } else {
                    setFavorite(true);
                }
                break;
            // Each of the three video cards maps to program_list index 0, 1 or 2, and bindData
            // only reveals a card when the list is long enough for its index.
            case R.id.ll_organization_video1:
                Intent intent = new Intent(this, ShowDetailActivity.class);
                intent.putExtra("program_id", organizationModel.shop_detail.program_list.get(0).id);
                startActivity(intent);
                break;
            case R.id.ll_organization_video2:
                intent = new Intent(this, ShowDetailActivity.class);
                intent.putExtra("program_id", organizationModel.shop_detail.program_list.get(1).id);
                startActivity(intent);
                break;
            case R.id.ll_organization_video3:
                intent = new Intent(this, ShowDetailActivity.class);
                intent.putExtra("program_id", organizationModel.shop_detail.program_list.get(2).id);
                startActivity(intent);
                break;
            case R.id.tv_organization_video_more:
                // The "more" link appears only when there are more than three programs and opens
                // the full list for this shop.
                intent = new Intent(this, VideoListActivity.class);
                intent.putExtra("shop_id", organizationModel.shop_detail.id);
                startActivity(intent);
                break;
            case R.id.tv_organization_address:
                // Nothing happens unless both geo and address are set; geo is split on a comma,
                // first part as latitude and second as longitude, e.g. "31.2,121.4" gives lat
                // "31.2" and lnt "121.4", passed on as strings.
                if (!TextUtils.isEmpty(organizationModel.shop_detail.geo) && !TextUtils.isEmpty(organizationModel.shop_detail.address)) {
                    String[] latLnt = organizationModel.shop_detail.geo.split(",");
                    intent = new Intent(this, MapActivity.class);
                    intent.putExtra("address", organizationModel.shop_detail.address);
                    intent.putExtra("lat", latLnt[0]);
                    intent.putExtra("lnt", latLnt[1]);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the share SDK so that share flows started from this
        // page can deliver their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the share SDK drop what it holds for this activity.
        UMShareAPI.get(this).release();
    }

    private void initViews() {
        appBarLayout = (AppBarLayout) findViewById(R.id.abl_organization);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and falls to minus the total scroll
                // range when fully collapsed; for example, with a range of 300, only an offset of
                // -300 counts as collapsed.
                isCollapsed = -verticalOffset == appBarLayout.getTotalScrollRange();
                if (isCollapsed) {
                    // collapsed
                    if (!collapseApplied) {
                        // Set before restyling so later offset events at the same collapsed
                        // position skip this block.
                        collapseApplied = true;
                        setTopBarColor(R.color.status);
                        backButton.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.width_55);
                        backButton.setImageResource(backIcons[0]);
                        shareButton.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.width_55);
                        shareButton.setImageResource(shareIcons[0]);
                        // Redraws the attention icon at the collapsed size using the stored state,
                        // since the model may not have loaded yet.
                        updateAttentionIcon(isFavorite);
                    }
                } else {
                    // expand
                    if (collapseApplied) {
                        // Cleared so the next full collapse applies the collapsed style again.
                        collapseApplied = false;
                        setTransparentTopBar();
                        // Expanded-bar icons use the larger width_88 height, collapsed ones
                        // width_55; updateAttentionIcon follows the same rule.
                        backButton.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.width_88);
                        backButton.setImageResource(backIcons[1]);
                        shareButton.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.width_88);
                        shareButton.setImageResource(shareIcons[1]);
                        updateAttentionIcon(isFavorite);
                    }
                }
            }
        });
        // 未折叠时拦截抬起事件
        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nsv_organization);
        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the scroll view's own handling never sees
                // the finger lift while the header is not fully collapsed; all other events, and
                // every event once collapsed, pass through.
                return !isCollapsed && event.getAction() == MotionEvent.ACTION_UP;
            }
        });

        backButton = (ImageView) findViewById(R.id.iv_organization_back);
        backButton.setOnClickListener(this);
        attentionButton = ((ImageView) findViewById(R.id.iv_organization_attention));
        attentionButton.setOnClickListener(this);
        shareButton = ((ImageView) findViewById(R.id.iv_organization_share));
        shareButton.setOnClickListener(this);

        // Header views; the authentication logo and the three label chips stay hidden until
        // bindData finds data for them.
        shopCover = (ImageView) findViewById(R.id.iv_organization_cover);
        shopName = (TextView) findViewById(R.id.tv_organization_name);
        authenticationLogo = findViewById(R.id.iv_organization_logo);
        label1Include = findViewById(R.id.ll_live_label_include_label1);
        label1Text = (TextView) findViewById(R.id.tv_live_label_include_label1);
        label2Include = findViewById(R.id.ll_live_label_include_label2);
        label2Text = (TextView) findViewById(R.id.tv_live_label_include_label2);
        label3Include = findViewById(R.id.ll_live_label_include_label3);
        label3Text = (TextView) findViewById(R.id.tv_live_label_include_label3);
        star1 = (ImageView) findViewById(R.id.iv_organization_start1);
        star2 = (ImageView) findViewById(R.id.iv_organization_start2);
        star3 = (ImageView) findViewById(R.id.iv_organization_start3);
        star4 = (ImageView) findViewById(R.id.iv_organization_start4);
        star5 = (ImageView) findViewById(R.id.iv_organization_start5);

        videoLayout = findViewById(R.id.ll_organization_video);
        // The first video card is not kept in a field; only its child views are, for bindData to
        // fill.
        findViewById(R.id.ll_organization_video1).setOnClickListener(this);
        videoCover1 = (ImageView) findViewById(R.id.iv_organization_video_cover1);
        videoTitle1 = (TextView) findViewById(R.id.tv_organization_video_title1);
        videoContent1 = (TextView) findViewById(R.id.tv_organization_video_content1);
        videoStar1 = (FlowLayout) findViewById(R.id.iv_organization_video_star1);
        video2Layout = findViewById(R.id.ll_organization_video2);
        video2Layout.setOnClickListener(this);
        video2Cover = (ImageView) findViewById(R.id.iv_organization_video_cover2);
        video2Title = (TextView) findViewById(R.id.tv_organization_video_title2);
        video2Content = (TextView) findViewById(R.id.tv_organization_video_content2);
        videoStar2 = (FlowLayout) findViewById(R.id.iv_organization_video_star2);
        video3Layout = findViewById(R.id.ll_organization_video3);
        video3Layout.setOnClickListener(this);
        video3Cover = (ImageView) findViewById(R.id.iv_organization_video_cover3);
        video3Title = (TextView) findViewById(R.id.tv_organization_video_title3);
        video3Content = (TextView) findViewById(R.id.tv_organization_video_content3);
        videoStar3 = (FlowLayout) findViewById(R.id.iv_organization_video_star3);
        videoMore = findViewById(R.id.tv_organization_video_more);
        videoMore.setOnClickListener(this);

        // Live cards are found and listened to here, but onClick has no case for their ids.
        liveLayout1 = findViewById(R.id.ll_organization_live1);
        liveLayout1.setOnClickListener(this);
        liveCover1 = (ImageView) findViewById(R.id.iv_organization_live_cover1);
        liveTitle1 = (TextView) findViewById(R.id.tv_organization_live_title1);
        liveHosterName1 = (TextView) findViewById(R.id.tv_organization_live_name1);
        liveType1 = (TextView) findViewById(R.id.tv_organization_live_type1);
        liveTime1 = (TextView) findViewById(R.id.tv_organization_live_time1);
        liveLayout2 = findViewById(R.id.ll_organization_live2);
        liveLayout2.setOnClickListener(this);
        liveCover2 = (ImageView) findViewById(R.id.iv_organization_live_cover2);
        liveTitle2 = (TextView) findViewById(R.id.tv_organization_live_title2);
        liveHosterName2 = (TextView) findViewById(R.id.tv_organization_live_name2);
        liveType2 = (TextView) findViewById(R.id.tv_organization_live_type2);
        liveTime2 = (TextView) findViewById(R.id.tv_organization_live_time2);
        liveLayout3 = findViewById(R.id.ll_organization_live3);
        liveLayout3.setOnClickListener(this);
        liveCover3 = (ImageView) findViewById(R.id.iv_organization_live_cover3);
        liveTitle3 = (TextView) findViewById(R.id.tv_organization_live_title3);
        liveHosterName3 = (TextView) findViewById(R.id.tv_organization_live_name3);
        liveType3 = (TextView) findViewById(R.id.tv_organization_live_type3);
        liveTime3 = (TextView) findViewById(R.id.tv_organization_live_time3);
        liveMore = findViewById(R.id.tv_organization_live_more);
        liveMore.setOnClickListener(this);

        // Related-shops section: hidden until bindData receives a non-empty shop_related list.
        shopLayout = findViewById(R.id.ll_organization_shop);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_organization_shop);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is disabled so the list scrolls as part of the outer NestedScrollView
        // instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
        // The last layout manager set is the one used, so related shops appear in two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        shopAdapter = new ShopRelatedAdapter(null);
        shopAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem may return null, hence the check before opening the related shop's page
                // by its id.
                OrganizationModel.ShopDetailBean.ShopListBean model = (OrganizationModel.ShopDetailBean.ShopListBean) adapter.getItem(position);
                if (model != null) {
                    AppUtils.openUserPage(OrganizationActivity.this, "1", "", model.id);
                }
            }
        });
        recyclerView.setAdapter(shopAdapter);

        infoLayout = findViewById(R.id.ll_organization_info);
        addressView = (TextView) findViewById(R.id.tv_organization_address);
        addressView.setOnClickListener(this);
        phoneView = (TextView) findViewById(R.id.tv_organization_phone);
        phoneView.setOnClickListener(this);
        openTimeView = (TextView) findViewById(R.id.tv_organization_time);

        serveLayout = findViewById(R.id.ll_organization_serve);
        // The same local variable is reused for each list, since each adapter or helper keeps its
        // own reference.
        recyclerView = (RecyclerView) findViewById(R.id.rv_organization_serve);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Created with no data; bindData hands it the split services list.
        serveAdapter = new OrganizationServeAdapter(null);
        recyclerView.setAdapter(serveAdapter);


        introLayout = findViewById(R.id.ll_organization_intro);
        introView = (TextView) findViewById(R.id.tv_organization_intro);

        photoLayout = findViewById(R.id.ll_organization_photo);
        recyclerView = (RecyclerView) findViewById(R.id.rv_organization_photo);
        // The helper takes over the photo RecyclerView; bindData passes it an ImageModel list.
        photoGallery = new PhotoGridHelper(recyclerView);

        // Hidden by default; bindData reveals it only for shops owned by another user.
        consultButton = findViewById(R.id.ll_organization_consult);
        consultButton.setOnClickListener(this);
    }

    /**
     * Called only from the detail request's success path; it sets views to visible and never hides
     * them again, so it relies on the layout's hidden defaults.
     */
    private void bindData() {
        if (organizationModel == null) {
            return;
        }
        if (organizationModel.shop_detail == null) {
            return;
        }
        // Replaces the intent id with the server's id; after an author_id load this is the first
        // point where shopId is known.
        shopId = organizationModel.shop_detail.id;
        // The cover is loaded into a target rather than straight into the view so it can be fitted
        // to the view's width once the drawable arrives.
        ImageLoader.loadImageTarget(this, organizationModel.shop_detail.image, new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                ImageLoader.fitImageToWidth(shopCover, resource);
            }
        });
        shopName.setText(organizationModel.shop_detail.shop_name);
        // Without an owner user_id the attention icon is left as laid out.
        if (!TextUtils.isEmpty(organizationModel.shop_detail.user_id)) {
            updateAttentionIcon("1".equals(organizationModel.shop_detail.has_favorite));
        }
        // The logo is shown only when the parsed authent_id is above zero.
        if (AppUtils.parseIntSafe(organizationModel.shop_detail.authent_id) > 0) {
            authenticationLogo.setVisibility(View.VISIBLE);
        }

		//标签
        if(!TextUtils.isEmpty(organizationModel.shop_detail.label_1) && TextUtils.isEmpty(organizationModel.shop_detail.label_2)){
        	// Only label_1 set: one chip is shown; each chip draws a white text area on a strip of
        	// the label's colour, with text in that colour.
        	label1Include.setVisibility(View.VISIBLE);
        	// Colours are sent without the leading "#", so one is added before parsing, e.g.
        	// "ff6600" becomes "#ff6600".
        	label1Include.setBackgroundColor(AppUtils.parseColorSafe("#" + organizationModel.shop_detail.label_1_color));
        	label1Text.setText(organizationModel.shop_detail.label_1);
        	label1Text.setBackgroundColor(getResources().getColor(R.color.white));
        	label1Text.setTextColor(AppUtils.parseColorSafe("#" +organizationModel.shop_detail.label_1_color));
        }
        // Labels 1 and 2 set, label 3 empty: two chips, styled the same way.
        if(!TextUtils.isEmpty(organizationModel.shop_detail.label_1) && !TextUtils.isEmpty(organizationModel.shop_detail.label_2) && TextUtils.isEmpty(organizationModel.shop_detail.label_3)){
        	label1Include.setVisibility(View.VISIBLE);
        	label1Include.setBackgroundColor(AppUtils.parseColorSafe("#" + organizationModel.shop_detail.label_1_color));
        	label1Text.setText(organizationModel.shop_detail.label_1);
        	label1Text.setBackgroundColor(getResources().getColor(R.color.white));
        	label1Text.setTextColor(AppUtils.parseColorSafe("#" +organizationModel.shop_detail.label_1_color));
        	label2Include.setVisibility(View.VISIBLE);
        	label2Include.setBackgroundColor(AppUtils.parseColorSafe("#" + organizationModel.shop_detail.label_2_color));
        	label2Text.setText(organizationModel.shop_detail.label_2);
        	label2Text.setBackgroundColor(getResources().getColor(R.color.white));
        	label2Text.setTextColor(AppUtils.parseColorSafe("#" + organizationModel.shop_detail.label_2_color));
        }
        // All three labels set: three chips.
        if(!TextUtils.isEmpty(organizationModel.shop_detail.label_1) && !TextUtils.isEmpty(organizationModel.shop_detail.label_2) && !TextUtils.isEmpty(organizationModel.shop_detail.label_3)){
        	label1Include.setVisibility(View.VISIBLE);
        	label1Include.setBackgroundColor(AppUtils.parseColorSafe("#" + organizationModel.shop_detail.label_1_color));
        	label1Text.setText(organizationModel.shop_detail.label_1);
        	label1Text.setBackgroundColor(getResources().getColor(R.color.white));
        	label1Text.setTextColor(AppUtils.parseColorSafe("#" +organizationModel.shop_detail.label_1_color));
        	label2Include.setVisibility(View.VISIBLE);
        	label2Include.setBackgroundColor(AppUtils.parseColorSafe("#" + organizationModel.shop_detail.label_2_color));
        	label2Text.setText(organizationModel.shop_detail.label_2);
        	label2Text.setBackgroundColor(getResources().getColor(R.color.white));
        	label2Text.setTextColor(AppUtils.parseColorSafe("#" + organizationModel.shop_detail.label_2_color));
        	label3Include.setVisibility(View.VISIBLE);
        	label3Include.setBackgroundColor(AppUtils.parseColorSafe("#" +organizationModel.shop_detail.label_3_color));
        	label3Text.setText(organizationModel.shop_detail.label_3);
        	label3Text.setBackgroundColor(getResources().getColor(R.color.white));
        	label3Text.setTextColor(AppUtils.parseColorSafe("#" + organizationModel.shop_detail.label_3_color));
        }

        // Star is a string in steps of 50 up to 500, where 100 is one full star; for example "350"
        // gives three full stars and a half star in the fourth slot.
        if (!TextUtils.isEmpty(organizationModel.shop_detail.star)) {
            // Each case only sets the filled slots; the rest keep their layout image, and any
            // value not listed leaves all five unchanged.
            switch (organizationModel.shop_detail.star) {
                case "50":
                    star1.setImageResource(R.drawable.bs_star_0_5);
                    break;
                case "100":
                    star1.setImageResource(R.drawable.bs_star_1);
                    break;
                case "150":
                    star1.setImageResource(R.drawable.bs_star_1);
                    star2.setImageResource(R.drawable.bs_star_0_5);
                    break;
                case "200":
                    star1.setImageResource(R.drawable.bs_star_1);
                    star2.setImageResource(R.drawable.bs_star_1);
                    break;
                case "250":
                    star1.setImageResource(R.drawable.bs_star_1);
                    star2.setImageResource(R.drawable.bs_star_1);
                    star3.setImageResource(R.drawable.bs_star_0_5);
                    break;
                case "300":
                    star1.setImageResource(R.drawable.bs_star_1);
                    star2.setImageResource(R.drawable.bs_star_1);
                    star3.setImageResource(R.drawable.bs_star_1);
                    break;
                case "350":
                    star1.setImageResource(R.drawable.bs_star_1);
                    star2.setImageResource(R.drawable.bs_star_1);
                    star3.setImageResource(R.drawable.bs_star_1);
                    star4.setImageResource(R.drawable.bs_star_0_5);
                    break;
                case "400":
                    star1.setImageResource(R.drawable.bs_star_1);
                    star2.setImageResource(R.drawable.bs_star_1);
                    star3.setImageResource(R.drawable.bs_star_1);
                    star4.setImageResource(R.drawable.bs_star_1);
                    break;
                case "450":
                    star1.setImageResource(R.drawable.bs_star_1);
                    star2.setImageResource(R.drawable.bs_star_1);
                    star3.setImageResource(R.drawable.bs_star_1);
                    star4.setImageResource(R.drawable.bs_star_1);
                    star5.setImageResource(R.drawable.bs_star_0_5);
                    break;
                case "500":
                    star1.setImageResource(R.drawable.bs_star_1);
                    star2.setImageResource(R.drawable.bs_star_1);
                    star3.setImageResource(R.drawable.bs_star_1);
                    star4.setImageResource(R.drawable.bs_star_1);
                    star5.setImageResource(R.drawable.bs_star_1);
                    break;
            }
        }
        List<OrganizationModel.ShopDetailBean.ProgramListBean> programList = organizationModel.shop_detail.program_list;
        // The section is revealed when there is at least one program; at most three cards are
        // filled whatever the list size.
        if (programList != null && programList.size() > 0) {
            videoLayout.setVisibility(View.VISIBLE);
            int size = programList.size();
            // One program fills the first card only; cards two and three stay hidden.
            if (size == 1) {
                OrganizationModel.ShopDetailBean.ProgramListBean programListBean = programList.get(0);
                ImageLoader.loadImage(this, programListBean.image_web, videoCover1, -1);
                videoTitle1.setText(programListBean.name);
                videoContent1.setText(programListBean.description);
                videoStar1.setScore(programListBean.star);
            } else if (size == 2) {
                OrganizationModel.ShopDetailBean.ProgramListBean programListBean = programList.get(0);
                ImageLoader.loadImage(this, programListBean.image_web, videoCover1, -1);
                videoTitle1.setText(programListBean.name);
                videoContent1.setText(programListBean.description);
                videoStar1.setScore(programListBean.star);
                programListBean = programList.get(1);
                video2Layout.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(this, programListBean.image_web, video2Cover, -1);
                video2Title.setText(programListBean.name);
                video2Content.setText(programListBean.description);
                videoStar2.setScore(programListBean.star);
            } else if (size == 3) {
                OrganizationModel.ShopDetailBean.ProgramListBean programListBean = programList.get(0);
                ImageLoader.loadImage(this, programListBean.image_web, videoCover1, -1);
                videoTitle1.setText(programListBean.name);
                videoContent1.setText(programListBean.description);
                videoStar1.setScore(programListBean.star);
                programListBean = programList.get(1);
                video2Layout.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(this, programListBean.image_web, video2Cover, -1);
                video2Title.setText(programListBean.name);
                video2Content.setText(programListBean.description);
                videoStar2.setScore(programListBean.star);
                programListBean = programList.get(2);
                video3Layout.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(this, programListBean.image_web, video3Cover, -1);
                video3Title.setText(programListBean.name);
                video3Content.setText(programListBean.description);
                videoStar3.setScore(programListBean.star);
            } else if (size > 3) {
                OrganizationModel.ShopDetailBean.ProgramListBean programListBean = programList.get(0);
                ImageLoader.loadImage(this, programListBean.image_web, videoCover1, -1);
                videoTitle1.setText(programListBean.name);
                videoContent1.setText(programListBean.description);
                videoStar1.setScore(programListBean.star);
                programListBean = programList.get(1);
                video2Layout.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(this, programListBean.image_web, video2Cover, -1);
                video2Title.setText(programListBean.name);
                video2Content.setText(programListBean.description);
                videoStar2.setScore(programListBean.star);
                programListBean = programList.get(2);
                video3Layout.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(this, programListBean.image_web, video3Cover, -1);
                video3Title.setText(programListBean.name);
                video3Content.setText(programListBean.description);
                videoStar3.setScore(programListBean.star);
                videoMore.setVisibility(View.VISIBLE);
            }
        }
        List<OrganizationModel.ShopDetailBean.ShopListBean> shopRelated = organizationModel.shop_detail.shop_related;
        // Related shops replace the adapter's data only when the list is non-empty.
        if (shopRelated != null && shopRelated.size() > 0) {
            shopLayout.setVisibility(View.VISIBLE);
            shopAdapter.setNewData(shopRelated);
        }

        String address = organizationModel.shop_detail.address;
        String phone = organizationModel.shop_detail.phone;
        String openTime = organizationModel.shop_detail.open_daily;
        // The info block is revealed when any one of address, phone or opening hours is present,
        // but all three texts are set regardless.
        if (!TextUtils.isEmpty(address) || !TextUtils.isEmpty(phone) || !TextUtils.isEmpty(openTime)) {
            infoLayout.setVisibility(View.VISIBLE);
        }
        addressView.setText(address);
        // Underlines the phone number so it reads as tappable; the tap is handled in onClick.
        phoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        if (!TextUtils.isEmpty(phone)) {
            // Multiple numbers come comma-separated and only the first is shown, e.g. "123,456"
            // displays "123"; onClick and the call dialog read this shown value.
            String[] split = phone.split(",");
            if (split.length > 0) {
                phone = split[0];
            }
        }
        phoneView.setText(phone);
        openTimeView.setText(openTime);

        if (!TextUtils.isEmpty(organizationModel.shop_detail.services)) {
            // Services are semicolon-separated, and each piece becomes one row in serveAdapter,
            // e.g. "a;b" gives two rows.
            String[] services = organizationModel.shop_detail.services.split(";");
            if (services.length > 0) {
                serveLayout.setVisibility(View.VISIBLE);
                List<String> newData = new ArrayList<>();
                Collections.addAll(newData, services);
                serveAdapter.setNewData(newData);
            }
        }

        // The intro section is revealed only when the cleaned description is non-empty.
        String description = AppUtils.cleanHtmlBreaks(organizationModel.shop_detail.description);
        if (!TextUtils.isEmpty(description)) {
            introLayout.setVisibility(View.VISIBLE);
            introView.setText(description);
        }

        if (!TextUtils.isEmpty(organizationModel.shop_detail.photos)) {
            // Photos are a semicolon-separated list of image addresses.
            String[] photos = organizationModel.shop_detail.photos.split(";");
            if (photos.length > 0) {
                photoLayout.setVisibility(View.VISIBLE);
                ArrayList<ImageModel> data = new ArrayList<>();
                for (String photo : photos) {
                    // The same address is passed for all three ImageModel arguments, so every form
                    // of a photo uses one image.
                    data.add(new ImageModel(photo, photo, photo));
                }
                photoGallery.setData(data);
            }
        }
        if (!TextUtils.isEmpty(organizationModel.shop_detail.user_id)) {
            // Compared against the signed-in user's id.
            UserInfoModel userInfoModel = AppUtils.getCurrentUserInfo();
            // 不是自己的店铺
            if (!organizationModel.shop_detail.user_id.equals(userInfoModel.user_info.id)) {
                consultButton.setVisibility(View.VISIBLE);
                attentionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Built on first use in showCallDialog and reused afterwards.
     */
    private MessageWindow callDialog;
    private ImageView shopCover;
    private ShopRelatedAdapter shopAdapter;
    private ImageView authenticationLogo;
    private TextView label1Text;
    private TextView label2Text;
    private TextView label3Text;
    private View label1Include, label2Include, label3Include;
    private ImageView videoCover1, video2Cover, video3Cover;
    private TextView videoTitle1, video2Title, video3Title;
    private TextView videoContent1, video2Content, video3Content;
    private FlowLayout videoStar1, videoStar2, videoStar3;
    private View video2Layout, video3Layout, videoMore;
    private View liveLayout1, liveLayout2, liveLayout3;
    private ImageView liveCover1, liveCover2, liveCover3;
    private TextView liveTitle1, liveHosterName1, liveType1, liveTime1;
    private TextView liveTitle2, liveHosterName2, liveType2, liveTime2;
    private TextView liveTitle3, liveHosterName3, liveType3, liveTime3;
    private View liveMore;

    /**
     * Creates the confirm window once, anchored to the app bar, and reuses it each time; the
     * number shown is read from phoneView when the dialog opens.
     */
    private void showCallDialog() {
        if (callDialog == null) {
            callDialog = new MessageWindow(this, appBarLayout, new MessageSink() {
                @Override
                public void send(String context) {
                    // The window is dismissed for either button; only the reply matching the
                    // confirm label passed to show, "拨打", dials.
                    callDialog.dismissWindow();
                    if ("拨打".equals(context)) {
                        // Dials the number read again from phoneView at the moment of
                        // confirmation.
                        AppUtils.dialPhone(OrganizationActivity.this, phoneView.getText().toString());
                    }
                }
            });
        }
        callDialog.show("是否拨打该电话?", phoneView.getText().toString(), "拨打", "取消");
    }

    /**
     * Stores the state for later collapse or expand redraws, then sets the icon size and image
     * from isCollapsed: index 0 and width_55 when collapsed, index 1 and width_88 when expanded.
     */
    private void updateAttentionIcon(boolean isChecked) {
        isFavorite = isChecked;
        if (isCollapsed) {
            attentionButton.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.width_55);
            if (isChecked) {
                attentionButton.setImageResource(attentionCheckedIcons[0]);
            } else {
                attentionButton.setImageResource(attentionIcons[0]);
            }
        } else {
            attentionButton.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.width_88);
            if (isChecked) {
                attentionButton.setImageResource(attentionCheckedIcons[1]);
            } else {
                attentionButton.setImageResource(attentionIcons[1]);
            }
        }
    }

    /**
     * Sets the shop's favorite state on the server and updates the model and icon only after
     * success, so on failure the icon keeps its old state.
     */
    private void setFavorite(final boolean favorite) {
        // A missing login flag counts as logged out; the user is sent to the login screen and no
        // request is made.
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        if (!isLogin) {
            startActivity(new Intent(this, PersonLoginActivity.class));
            return;
        }
        loader.show();
        com.lzy.okgo.model.HttpParams requestParams = ApiRequest.buildCommonParams();
        // The gateway routes on the event and method pair; status "1" adds the favorite and "0"
        // removes it.
        requestParams.put("event", "shop", new boolean[0]);
        requestParams.put("method", "favorite_set", new boolean[0]);
        if (favorite) {
            requestParams.put("status", "1", new boolean[0]);
        } else {
            requestParams.put("status", "0", new boolean[0]);
        }
        // Uses the server id stored by bindData, so it is correct even when the page was opened by
        // author_id.
        requestParams.put("shop_id", shopId, new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", requestParams, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<GeneralModel> response) {
                // Writing has_favorite back keeps the next attention tap going the opposite way.
                if (favorite) {
                    AppUtils.showToast("已收藏");
                    organizationModel.shop_detail.has_favorite = "1";
                } else {
                    AppUtils.showToast("已取消收藏");
                    organizationModel.shop_detail.has_favorite = "0";
                }
                updateAttentionIcon(favorite);
            }

            @Override
            public void onFinish() {
                // Dismissed here so the spinner closes when the request ends, not only after
                // success.
                super.onFinish();
                loader.dismiss();
            }
        });
    }

    /**
     * Requests the shop detail through the gateway and hands the parsed model to bindData.
     */
    private void loadDetail() {
        loader.show();

        com.lzy.okgo.model.HttpParams requestParams = ApiRequest.buildCommonParams();
        requestParams.put("event", "shop", new boolean[0]);
        requestParams.put("method", "shop_detail", new boolean[0]);
        // author_id takes precedence when both ids were supplied; otherwise the shop id is sent.
        if (!TextUtils.isEmpty(authorId)) {
            requestParams.put("author_id", authorId, new boolean[0]);
        } else {
            requestParams.put("shop_id", shopId, new boolean[0]);
        }
        ApiRequest.postRequest(this, "gatewayAction", requestParams, new JsonCallback<OrganizationModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<OrganizationModel> response) {
                // A null body leaves the page with its hidden defaults, and later clicks show the
                // reload toast.
                organizationModel = response.body();
                if (organizationModel == null) {
                    return;
                }
                bindData();
            }

            @Override
            public void onFinish() {
                // Closes the spinner when the request ends, including the empty-body case that
                // returns early from onSuccess.
                super.onFinish();
                loader.dismiss();
            }
        });
    }
}

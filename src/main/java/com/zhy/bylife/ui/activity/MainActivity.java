/*
 * Hosts the app's four main pages (home, find, circle, person) in a ViewPager tied to a TabLayout
 * whose custom tab views swap icon and colour on selection. On create, and again whenever perform
 * runs, it posts an "enter" event to the gateway, and the reply drives everything after that:
 * first-of-day red dots, token expiry, the update dialog, the ad image preload, the home refresh,
 * deep links and the login popup. A network receiver resyncs the push alias, and request codes
 * 100, 2, 3, 301 and 302 link the login popup, APK download, location and video flows to their
 * result callbacks. onDestroy tears down the shared services this screen started.
 */
package com.zhy.bylife.ui.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.AppConstants;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.callback.SettingsStore;
import com.zhy.bylife.model.SystemModel;
import com.zhy.bylife.receiver.NetConnectChangedReceiver;
import com.zhy.bylife.ui.adapter.FragmentTabAdapter;
import com.zhy.bylife.ui.fragment.BaseLazyFragment;
import com.zhy.bylife.ui.fragment.CircleFragment;
import com.zhy.bylife.ui.fragment.FindFragment;
import com.zhy.bylife.ui.fragment.HomeFragment;
import com.zhy.bylife.ui.fragment.PersonFragment;
import com.zhy.bylife.ui.widget.BasePopupWindow;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.LocationManager;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.PushUtils;
import com.zhy.bylife.util.ScreenCastManager;
import com.zhy.bylife.video.VideoRecordHelper;

import java.util.ArrayList;

/**主窗体*/
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime;
    /**
     * Both arrays are indexed by tab position 0 to 3, so their order must match the fragment order
     * in initFragments.
     */
    private int[] normalIcons,selectedIcons;
    private int selectedColor,normalColor;
    /**
     * Set from the version reply just before showUpdateDialog; downloadUpdate reads it, including
     * when it is reached through permission request 2.
     */
    private String downloadUrl;
    /**
     * Built once on the first update and then reused, so its callback keeps the force flag from
     * that first call.
     */
    private MessageWindow updateDialog;
    private FindFragment findFragment;
    private NetConnectChangedReceiver netReceiver;//网络变化广播
    /**
     * Stays null until showLoginWindow runs for a logged-out user; every use is null-guarded for
     * that reason.
     */
    private BasePopupWindow loginWindow;
    private LinearLayout rootLayout;
    private HomeFragment homeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //将当前任务添加到全局
        AppApplication.getInstance().getMainActivities().add(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_main);
        rootLayout = (LinearLayout) findViewById(R.id.activity_main);
        // initViews must run first: initFragments uses viewPager, tabLayout, the icon arrays and
        // the colours that it sets.
        initViews();
        initFragments();
        bindStatusContainer(R.id.vp_main);

        //监听网络变化的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        netReceiver = new NetConnectChangedReceiver();
        netReceiver.setNetChangeListener(new MessageSink() {
            @Override
            public void send(String msg) {
                // On a disconnect only the alias flag is set; any other message from the receiver
                // syncs the alias right away.
                if ("网络断开".equals(msg)) {
                    PreferenceHelper.getInstance().put("is_push_alias", true);
                } else {
                    PushUtils.syncPushAlias();
                }
            }
        });
        //注册广播接收器，动态注册广播
        registerReceiver(netReceiver, filter);
        // The ad jump below does not wait for this request; the page opens straight away from the
        // launch intent extras.
        fetchSystemConfig();
        Intent intent = getIntent();
        //代表是通过广告进入的
        if (intent != null && "ad".equals(intent.getStringExtra("go"))){
            AppUtils.openTargetPage(this, intent.getStringExtra("type"),
                    intent.getStringExtra("item_id"), intent.getStringExtra("ext"));
        }
    }

    @Override
    public void perform() {
        super.perform();
        // Sends the same enter request again, with the same handling of its reply.
        fetchSystemConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenCastManager.release();
        PushUtils.doNothing();
        //取消通知栏警报
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        // Deletes the resource directory on every exit, so anything kept there lasts only for one
        // run of this screen.
        AppUtils.deleteRecursively(AppConstants.RESOURCE_DIR);
        //注销动态注册的receiver
        unregisterReceiver(netReceiver);
        //取消下载
        ApiRequest.cancelDownload();
        //销毁地图管理对象
        LocationManager.getInstance().release();
        AppApplication.getInstance().getMainActivities().remove(this);
        // Resets the settings mode to TYPE_NORMAL on the way out.
        SettingsStore.getInstance().setMode(SettingsStore.Mode.TYPE_NORMAL);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only BACK is handled here, and only when more than 2000 ms have passed; e.g. last=0,
        // press at 10000 shows the toast and stores 10000, and a press at 11500 (1500 ms later)
        // goes to the default handling; any other key goes there too.
        if (keyCode == KeyEvent.KEYCODE_BACK && System.currentTimeMillis() - lastBackPressTime > 2000) {
            AppUtils.showToast("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super hands a fragment's own requests (PersonFragment's login and settings) back to it.
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is used by onClick for the login and register screens; result 200 from them
        // closes the popup that launched them.
        if (requestCode == 100 && resultCode == 200) {
            //点击登录/注册后关闭自身
            if (loginWindow != null){
                loginWindow.dismiss();
            }
        }
        // Recording (301) and cropping (302) handle results the same way: result_type 4001 sends
        // crop_path and 4002 sends output_path to SendVideoActivity, and any other type, including
        // the default 0, does nothing.
        if (requestCode == 301) {
            //录制视频
            if (resultCode == RESULT_OK && data != null) {
                int type = data.getIntExtra("result_type", 0);
                if (type == 4001) {
                    SendVideoActivity.start(MainActivity.this, data.getStringExtra("crop_path"));
                } else if (type == 4002) {
                    SendVideoActivity.start(MainActivity.this, data.getStringExtra("output_path"));
                }
            } else if (resultCode == RESULT_CANCELED) {
                AppUtils.showToast("用户取消录制");
            }
        }else if (requestCode == 302) {
            //裁剪视频
            if (resultCode == RESULT_OK && data != null) {
                int type = data.getIntExtra("result_type", 0);
                if (type == 4001) {
                    SendVideoActivity.start(MainActivity.this, data.getStringExtra("crop_path"));
                } else if (type == 4002) {
                    SendVideoActivity.start(MainActivity.this, data.getStringExtra("output_path"));
                }
            } else if (resultCode == RESULT_CANCELED) {
                AppUtils.showToast("用户取消裁剪");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 2 (APK download), 3 (location), 301 (record) and 302 (crop) are handled here; any
        // other code goes to super so fragments get their own results.
        if (requestCode == 2) {
            if (AppUtils.isPermissionGranted(grantResults)) {
                downloadUpdate();
            } else {
                AppUtils.showToast("权限被禁止,安装包无法下载");
            }
        } else if (requestCode == 3) {
            if (AppUtils.isPermissionGranted(grantResults)){
                //权限通过后开始定位
                LocationManager.getInstance().requestLocation(this, new MessageSink() {
                    @Override
                    public void send(String msg) {
                        if ("成功".equals(msg)){
                            updateCity();
                        }
                    }
                },true);
            }else {
                AppUtils.showToast("权限被禁止,定位无法使用");
            }
        } else if (requestCode == 301) {//权限通过开启录制
            if (AppUtils.isPermissionGranted(grantResults)){
                VideoRecordHelper.startRecord(this);
            }else {
                AppUtils.showToast("权限被拒绝,短视频无法使用");
            }
        } else if (requestCode == 302) {//权限通过开启裁剪
            if (AppUtils.isPermissionGranted(grantResults)){
                VideoRecordHelper.startCrop(this);
            }else {
                AppUtils.showToast("权限被拒绝,短视频无法使用");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        // All three ids are views of the login popup, which registers this activity as their
        // listener.
        int id = v.getId();
        switch (id) {
            case R.id.tv_login_window_cancel:
                if (loginWindow != null) {
                    loginWindow.dismiss();
                }
                break;
            case R.id.v_login_window_register:
                // A user who is already logged in gets a hint and the popup closes, and no login
                // or register screen is started.
                if ((Boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                    AppUtils.showToast(getString(R.string.bs_login_status_hint));
                    if (loginWindow != null) {
                        loginWindow.dismiss();
                    }
                    return;
                }
                // Code 100 ties this launch to the popup dismissal in onActivityResult.
                startActivityForResult(new Intent(this, PersonRegisterActivity.class),100);
                break;
            case R.id.v_login_window_login:
                if ((Boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                    AppUtils.showToast(getString(R.string.bs_login_status_hint));
                    if (loginWindow != null) {
                        loginWindow.dismiss();
                    }
                    return;
                }
                startActivityForResult(new Intent(this, PersonLoginActivity.class),100);
                break;
        }
    }

    private void initViews() {
        // 1.正常图片的数组
        normalIcons = new int[]{R.drawable.bs_recommend1, R.drawable.bs_find1
                , R.drawable.bs_circle1, R.drawable.bs_person1};
        selectedIcons = new int[]{R.drawable.bs_recommend2,R.drawable.bs_find2
                ,R.drawable.bs_circle2,R.drawable.bs_person0};

        // 2.获取控件
        viewPager = (ViewPager) findViewById(R.id.vp_main);
        tabLayout = (TabLayout) findViewById(R.id.tl_main);

        // 3.设置变量
        selectedColor = getResources().getColor(R.color.green);
        normalColor = getResources().getColor(R.color.gray);

        // 4.设置导航栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.WHITE);
        }
    }

    public void updateCity() {
        // Relies on initFragments having already created findFragment.
        findFragment.updateCity();
    }

    /**
     * A deep-link URI in the "H5_URI" extra wins over a push launch tagged "BSLife_Push"; this
     * runs only after a successful config reply.
     */
    private void handleH5Intent() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getParcelableExtra("H5_URI");
            if (uri != null) {
                AppUtils.openTargetPage(this,AppUtils.getQueryParam(uri,"type"),
                        AppUtils.getQueryParam(uri,"id"),AppUtils.getQueryParam(uri,"source"));
            } else if ("BSLife_Push".equals(getIntent().getStringExtra("tag"))){
                AppUtils.openPushPage(this,false,getIntent().getStringExtra("push_type"));
            }
        }
    }

    private void showUpdateDialog(final boolean isForce, String content,final int versionCode) {
        // The dialog and its version code are set up only on the first call; later calls reuse
        // them and only refresh the text below.
        if (updateDialog == null) {
            ApiRequest.setApkVersion(versionCode);
            updateDialog = new MessageWindow(this,rootLayout, new MessageSink() {
                @Override
                public void send(String msg) {
                    // "下载" and "重试" both start the download, "安装" installs the cached APK, "放弃"
                    // closes the dialog, and any close cancels the download and finishes the
                    // activity when the update is forced.
                    if ("下载".equals(msg)){
                        updateDialog.setLiftText("下载中");
                        downloadUpdate();
                    }else if ("安装".equals(msg)){
                        AppUtils.installApk(ApiRequest.getApkPath());
                    }else if ("重试".equals(msg)){
                        updateDialog.setLiftText("下载中");
                        downloadUpdate();
                    }else if ("放弃".equals(msg)){
                        updateDialog.dismissWindow();
                    }else if ("onDismiss".equals(msg)){
                        //结束下载
                        ApiRequest.cancelDownload();
                        if (isForce){
                            finish();
                        }
                    }
                }
            });
        }
        //检查缓存目录中是否存在安装包
        String msg;
        String lifeMsg;
        // If the package is already cached the left button reads "安装", so the user can install
        // without downloading again.
        if (ApiRequest.isApkDownloaded()){
            msg = "有新的版本更新\n已存在安装包";
            lifeMsg = "安装";
        }else {
            msg = "有新的版本更新";
            lifeMsg = "下载";
        }

        updateDialog.show(msg,content,lifeMsg,"放弃");
    }

    private void downloadUpdate() {
        // Progress comes back as comma-separated "type,value" text; e.g. "进度,45" splits into
        // ["进度","45"] and shows 45, while success or failure switches the left button to "安装" or
        // "重试". It assumes updateDialog already exists.
        ApiRequest.downloadApk(this, downloadUrl, new MessageSink() {
            @Override
            public void send(String msg) {
                String[] messages = msg.split(",");
                String type = messages[0];
                if ("成功".equals(type)) {
                    updateDialog.setContent("下载完成,请点击安装");
                    updateDialog.setLiftText("安装");
                } else if ("失败".equals(type)) {
                    updateDialog.setContent("下载失败\n请重试");
                    updateDialog.setLiftText("重试");
                } else if ("进度".equals(type)) {
                    updateDialog.setContent("下载进度值：\n" + messages[1]);
                }
            }
        });
    }

    private void fetchSystemConfig() {
        // On a null body or an error the reply path calls showLoading instead of hideLoading.
        showStatus(true);
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        //通知服务器进入了应用
        params.put("event","enter",new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<SystemModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<SystemModel> response) {
                // Cleared on any successful reply, even one whose body turns out to be null.
                PreferenceHelper.getInstance().put("is_restart", false);
                SystemModel systemModel = response.body();
                if (systemModel == null) {
                    showLoading();
                    return;
                }
                // Uses server time, not device time, to decide the first open of the day; the
                // first open sets three flags and two red dots.
                boolean isFirst = AppUtils.checkFirstOpenToday(systemModel.system_time);
                if (isFirst){
                    PreferenceHelper.getInstance().put("home_label_3", true);
                    PreferenceHelper.getInstance().put("get_bean", true);
                    PreferenceHelper.getInstance().put("member_center", true);

                    //未读信息点
                    PushUtils.updateRedDot("l_j_d",1L);
                    PushUtils.updateRedDot("h_y_z_x",1L);
                }

                // 判断token是否失效
                SystemModel.InfoLoginBean login = systemModel.info_login;
                // A missing login section is handled the same way as an invalid token.
                if (login == null || !login.is_token_valid) {
                    PersonSettingActivity.onLoginExpired();
                }
                // 变换别名
                PreferenceHelper.getInstance().put("is_push_alias", true);
                PushUtils.syncPushAlias();
                //获取服务器的版本信息
                boolean isForceUpdate = false;
                boolean showLogin = true;
                SystemModel.InfoVersionBean version = systemModel.info_version;
                if (version != null) {
                    int versionNumber = AppUtils.parseIntSafe(version.version_number);
                    /*********** 判断是否强制更新,或者更新******************/
                    if (AppUtils.getVersionCode() < versionNumber) {
                        showLogin = false;
                        PushUtils.updateRedDot("b_b_g_x", 1L);
                        downloadUrl = version.url;
                        isForceUpdate = version.is_force;
                        String content = AppUtils.cleanHtmlBreaks(version.comment);
                        showUpdateDialog(isForceUpdate, content, versionNumber);
                        if (isForceUpdate) {
                            hideLoading();
                            AppUtils.showToast("需要更新应用才能继续使用哦");
                            return;
                        }
                    }
                }
                SystemModel.InfoInterceptEnterBean info_intercept_enter = systemModel.info_intercept_enter;
                //保存到配置文件
                PreferenceHelper.getInstance().put("advertising", AppUtils.toJson(info_intercept_enter));
                if (info_intercept_enter != null && !TextUtils.isEmpty(info_intercept_enter.image)) {
                    // The loaded drawable is ignored; the request only fetches the image ahead of
                    // time.
                    ImageLoader.loadImageTarget(MainActivity.this, info_intercept_enter.image, new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {

                        }
                    });
                }
                // These run in order only on a reply that did not stop for a forced update; the
                // pending deep link is handled after the home page has begun refreshing.
                homeFragment.refreshData();
                homeFragment.updateHeadPoint();
                updateTabBadge();
                hideLoading();
                handleH5Intent();
                AppUtils.setBadgeCount(0);
                GatewayActions.checkUnreadMessages();
                // The login popup appears only when no update dialog was shown.
                if (showLogin){
                    // 显示登录,或注册窗口
                    showLoginWindow();
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<SystemModel> response) {
                super.onError(response);
                showLoading();
            }
        });
    }

    /**
     * May be called off the main thread, so all work is posted to the UI thread; only type 1
     * (chat) is handled.
     */
    public void onPushReceived(final int type, final String body) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
                    if (isLogin) {
                        PushUtils.updateRedDot("l_t_j_l",1L);
                        //只要在了对话界面,无论是谁和谁的对话都不进行推送信息
                        if (AppApplication.getInstance().getChatActivities().size() == 0) {
                            AppUtils.showToast("你有一条新的聊天消息");
                        }
                        AppApplication.getInstance().refreshPersonConversations();
                        AppApplication.getInstance().dispatchChatMessage(body);
                    }else {
                        // A logged-out user has the chat dot reset to 0 instead.
                        PushUtils.updateRedDot("l_t_j_l",0L);
                    }
                }
            }
        });
    }

    private void initFragments() {
        // The order added here sets tab positions 0 to 3, which the icon arrays and
        // updateTabBadge's index 3 (person) depend on.
        ArrayList<BaseLazyFragment> fragments = new ArrayList<>();
        homeFragment = new HomeFragment();
        homeFragment.setPageName("首页");
        fragments.add(homeFragment);
        findFragment=new FindFragment();
        findFragment.setPageName("发现");
        fragments.add(findFragment);
        CircleFragment circleFragment = new CircleFragment();
        circleFragment.setPageName("圈子");
        fragments.add(circleFragment);
        PersonFragment personFragment = new PersonFragment();
        personFragment.setPageName("个人");
        fragments.add(personFragment);
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The limit equals the page count, so all four fragments stay alive as the user moves
        // between tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        // setupWithViewPager creates one tab per page, which is why getTabAt can be null-checked
        // and then given a custom view below.
        tabLayout.setupWithViewPager(viewPager);

        // 3.给每一个条目设置view
        int length = fragments.size();
        for (int i = 0; i < length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                String name = fragments.get(i).getPageName();
                View item = createTabView(name, i);
                tab.setCustomView(item);
            }
        }

        // 4.监听tab变化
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
    }

    /**
     * Shows or hides the dot on the person tab (index 3) from the "g_r" red-dot count; the null
     * guards let it be called before the tabs exist.
     */
    public void updateTabBadge() {
        if (tabLayout == null) {
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(3);
        if (tab == null) {
            return;
        }
        View item = tab.getCustomView();
        if (item == null) {
            return;
        }
        if (PushUtils.getRedDotCount("g_r") > 0) {
            item.findViewById(R.id.include_home_custom_tab_point).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the tab layout the same size whether or not the dot
            // shows.
            item.findViewById(R.id.include_home_custom_tab_point).setVisibility(View.INVISIBLE);
        }
    }

    private View createTabView(String text, int index) {
        // Inflating with tabLayout as parent but not attaching gives correct layout params, and
        // setCustomView then adds the view.
        View item = LayoutInflater.from(this).inflate(R.layout.bs_tab_home_custom, tabLayout, false);
        TextView tvTitle = (TextView) item.findViewById(R.id.tv_home_custom_tab_bottom);
        tvTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        ImageView ivIcon = (ImageView) item.findViewById(R.id.iv_home_custom_tab_top);
        tvTitle.setText(text);
        // Tab 0 is drawn selected from the start because the pager opens on page 0 and the
        // listener does not fire for that first selection.
        if (index == 0) {
            tvTitle.setTextColor(selectedColor);
            ivIcon.setImageResource(selectedIcons[index]);
        } else {
            ivIcon.setImageResource(normalIcons[index]);
            tvTitle.setTextColor(normalColor);
        }
        // The dot starts hidden; updateTabBadge reveals it after the config reply.
        item.findViewById(R.id.include_home_custom_tab_point).setVisibility(View.INVISIBLE);
        return item;
    }

    private void updateTabStyle(TabLayout.Tab tab, boolean isSelect) {
        // The icon is picked by the tab's position, so custom views must stay in the same order as
        // the icon arrays.
        View view = tab.getCustomView();
        if (view != null) {
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_home_custom_tab_bottom);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_home_custom_tab_top);
            if (isSelect) {
                ivIcon.setImageResource(selectedIcons[tab.getPosition()]);
                tvTitle.setTextColor(selectedColor);
            } else {
                ivIcon.setImageResource(normalIcons[tab.getPosition()]);
                tvTitle.setTextColor(normalColor);
            }
        }
    }

    private void showLoginWindow() {
        // A new popup is built on each call for a logged-out user, and it replaces the one held in
        // loginWindow.
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        if (!isLogin) {
            View loginWindowContent = LayoutInflater.from(this).inflate(R.layout.bs_window_login,rootLayout,false);
            loginWindow = new BasePopupWindow(loginWindowContent);
            loginWindowContent.findViewById(R.id.v_login_window_register).setOnClickListener(this);
            loginWindowContent.findViewById(R.id.v_login_window_login).setOnClickListener(this);
            TextView tvLoginCancel = (TextView) loginWindowContent.findViewById(R.id.tv_login_window_cancel);
            // The cast requires the cancel button's background to be a shape drawable; it is
            // restyled to a 3 px white outline with a transparent fill.
            GradientDrawable background = (GradientDrawable) tvLoginCancel.getBackground();
            background.setStroke(3, getResources().getColor(R.color.white));
            background.setColor(getResources().getColor(R.color.transparent));
            tvLoginCancel.setOnClickListener(this);
            // showAfterLayout receives the root layout as its anchor view.
            loginWindow.showAfterLayout(rootLayout);
        }
    }
}

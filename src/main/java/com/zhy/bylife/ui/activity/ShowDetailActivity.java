/*
 * Shows one programme's detail page: a video player above three tabbed fragments for the video
 * list, comments and related items. The programme is fetched by id when the caller passes
 * program_id. Otherwise it is fetched by the scanned source and code. bindProgram then hands the
 * response to the fragments and builds the player's playlist, with per-episode play limits chosen
 * by resolveProgramType. Every live instance registers in an application-wide list, so a
 * successful purchase can reload them all. Pressing back saves the playback position and may
 * request points before the page finishes; needReload holds back resumption until a load has
 * completed.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.umeng.socialize.UMShareAPI;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.callback.PlayListener;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.model.ProgrammeModel;
import com.zhy.bylife.model.VideoModel;
import com.zhy.bylife.ui.adapter.FragmentTabAdapter;
import com.zhy.bylife.ui.fragment.BaseLazyFragment;
import com.zhy.bylife.ui.fragment.CommentFragment;
import com.zhy.bylife.ui.fragment.CorrelationFragment;
import com.zhy.bylife.ui.fragment.DetailFragment;
import com.zhy.bylife.ui.widget.VideoPlayerWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 节目详情
 */

public class ShowDetailActivity  extends BaseActivity {

    private final static int LOGIN_RESULT_CODE = 200;    //登录成功回调code
    private final static int ORDER_RESULT_CODE = 201;    //支付成功回调code
    private final static int ORDER_REQUEST_CODE = 101;   //跳转支付界面请求码 (投屏页用 100)

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private View videoContainer;
    private TextView loginTextView;
    private VideoPlayerWidget player;
    private ProgrammeModel.ProgramBean program;
    private DetailFragment videoListFragment;
    private CommentFragment programInfoFragment;
    private CorrelationFragment relatedFragment;
    private ProgressDialogHelper loadingDialog;

    /**
     * Starts at 1, so the first back press in portrait raises it to 2 and makes handleBack save
     * the record. A back press in landscape resets it to 0 and only leaves fullscreen, so the
     * count must climb past 1 again before the page saves and closes.
     */
    private int backPressCount = 1;
    /**
     * Stays true from creation or reloadProgram until bindProgram reaches its end. While it is
     * true, onResume does not resume playback, and cancelling the loading dialog shows the
     * player's reload control.
     */
    private boolean needReload = true;  //是否需要重新加载视频
    /**
     * An empty programId means the page was opened from a scan and is loaded through source,
     * programCode and scanBook. videoIndex and playTime restore an earlier position only when both
     * are present.
     */
    private String programId, columnId, videoIndex, playTime;
    private String source, programCode, scanBook;  //scan_book参数表示扫描二维码的节目单

    /**
     * Holds the result of resolveProgramType, from 0 to 4. bindProgram uses it to set the playlist
     * limits, and onPreviewEnd uses it to choose between login and ordering.
     */
    private int programType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_show_detail);
        setTransparentTopBar();
        initViews();
        loadingDialog = new ProgressDialogHelper(this);
        // Cancelling before a program has loaded would leave an empty player, so the reload
        // control is offered instead.
        loadingDialog.setListener(new MessageSink() {
            @Override
            public void send(String msg) {
                if ("cancel".equals(msg) && needReload && player != null) {
                    player.showReload();
                }
            }
        });
        initFragments();
        // The player takes the dialog, so it is built after loadingDialog. The fragments are
        // created earlier, but their item callback checks player for null.
        player = new VideoPlayerWidget(this, loadingDialog, true);
        // onDestroy undoes this registration. While registered, the page is reloaded by
        // onActivityResult after any purchase.
        AppApplication.getInstance().getShowDetailActivities().add(this);

        //接收首页或扫码按钮传递的参数
        Intent intent = getIntent();
        programId = intent.getStringExtra("program_id");
        // The player reports reload requests and orientation changes as text messages. On rotation
        // the video container is resized either to fill the screen or back to its fixed portrait
        // height.
        player.setStatusListener(new MessageSink() {
            @Override
            public void send(String msg) {
                if ("重新加载".equals(msg)) {
                    if (TextUtils.isEmpty(programId))
                        loadProgramByScan();
                    else
                        loadProgramById();
                } else if ("横屏".equals(msg)) {
                    videoContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if ("竖屏".equals(msg)) {
                    videoContainer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.height_608);
                }
            }
        });

        //首页传递的节目信息为空则获取扫码传递的信息
        if (TextUtils.isEmpty(programId)) {
            source = intent.getStringExtra("source");
            programCode = intent.getStringExtra("program_code");
            scanBook = intent.getStringExtra("scan_book");
            loadProgramByScan();
        } else {
            columnId = intent.getStringExtra("column_id");
            videoIndex = intent.getStringExtra("video_index");
            playTime = intent.getStringExtra("play_time");
            loadProgramById();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes only after a program has been bound, so returning to a page whose load
        // has not finished does not start an empty player.
        if (!needReload && player != null)
            player.resumePlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null)
            player.pausePlayback();
    }

    @Override
    protected void onDestroy() {
        // Once removed, this page is no longer reached by the purchase reload loop in
        // onActivityResult.
        AppApplication.getInstance().getShowDetailActivities().remove(this);
        super.onDestroy();
        if (player != null)
            player.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here; the page closes through savePlayRecord or
        // awardPointsAndFinish, not through the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (player.isLandscape()) {
                player.toggleFullscreen();
                backPressCount = 0;
            } else {
                backPressCount += 1;
            }
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the share SDK first, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        //支付成功后刷新全部打开的节目详情页
        if (requestCode == ORDER_REQUEST_CODE && resultCode == ORDER_RESULT_CODE) {
            // A purchase can unlock the programme on every open detail page, so each registered
            // instance reloads, including this one.
            for (ShowDetailActivity activity : AppApplication.getInstance().getShowDetailActivities()) {
                activity.reloadProgram();
            }
            AppUtils.showToast("节目购买成功！");
        } else if (requestCode == 100 && resultCode == LOGIN_RESULT_CODE) {
            loadingDialog.show();
            SystemClock.sleep(1000);
            loadingDialog.dismiss();
            player.startProjection();
        }
    }

    private void initViews() {
        videoContainer = findViewById(R.id.ll_show_detail_video);
        viewPager = (ViewPager) findViewById(R.id.vp_show_detail);
        tabLayout = (TabLayout) findViewById(R.id.tl_show_detail);
        loginTextView = (TextView) findViewById(R.id.tv_show_detail_login);
        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShowDetailActivity.this, PersonLoginActivity.class));
            }
        });
        // The login flag defaults to false, so a missing value shows the login bar.
        if (!(boolean) PreferenceHelper.getInstance().get("is_login", false))
            loginTextView.setVisibility(View.VISIBLE);
    }

    private void initFragments() {
        ArrayList<BaseLazyFragment> fragments = new ArrayList<>();
        videoListFragment = new DetailFragment();
        videoListFragment.setLoadingCallback(loadingDialog);
        // The fragment sends the tapped episode index as text. Playback restarts at that index
        // using the player's current definition.
        videoListFragment.setItemClickListener(new MessageSink() {  //重新播放视频
            @Override
            public void send(String msg) {
                if (player != null) {
                    player.start(AppUtils.parseIntSafe(msg), player.getDefinition(), false);
                }
            }
        });
        videoListFragment.setPageName("");
        fragments.add(videoListFragment);
        programInfoFragment = new CommentFragment();
        programInfoFragment.setPageName("");
        programInfoFragment.setLoadingIndicator(loadingDialog);
        fragments.add(programInfoFragment);
        relatedFragment = new CorrelationFragment();
        relatedFragment.setPageName("");
        fragments.add(relatedFragment);
        FragmentTabAdapter mAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mAdapter);
        // An offscreen limit equal to the fragment count (3) keeps every tab's page retained while
        // switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Runs on every registered instance after a purchase. It clears the player, sets the login bar
     * from the stored flag and fetches the programme again by whichever path opened the page.
     */
    public void reloadProgram() {
        if (player == null)
            return;
        needReload = true;
        player.stopAndShowMessage("");
        player.markError();
        player.setVideo(null, null);
        if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            loginTextView.setVisibility(View.GONE);
        } else {
            loginTextView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(programId))
            loadProgramByScan();
        else
            loadProgramById();
    }

    private void handleBack() {
        if (backPressCount > 1) {
            savePlayRecord();
        }
    }

    private void awardPointsAndFinish() {
        // Points are requested only for a logged-in user whose player reports more than 30
        // progress changes. The dismiss and finish sit in onFinish, so they run whether the points
        // request succeeds or fails.
        if (player.getProgressChangeCount() > 30 && (boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            HttpParams params = ApiRequest.buildCommonParams();
            params.put("method", "point");
            params.put("program_id", programId);
            ApiRequest.postRequest(this, "userPlayServlet", params, new JsonCallback<GeneralModel>() {
                @Override
                public void onSuccess(Response<GeneralModel> response) {
                    AppUtils.showToast("积分赠送成功");
                    //通知个人中心刷新
                    PreferenceHelper.getInstance().put("is_refresh_person", true);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingDialog.dismiss();
                    finish();
                }
            });
        } else {
            loadingDialog.dismiss();
            finish();
        }
    }

    private void savePlayRecord() {
        // A position under 1000 closes the page at once, without saving a record or awarding
        // points.
        long progress = player.getCurrentPosition();
        if (progress < 1000) {
            finish();
            return;
        }
        loadingDialog.show();
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "create");
        params.put("from_column_id", columnId);
        params.put("program_id", programId);
        params.put("video_id", player.getCurrentVideoId());
        // The index is sent 1-based and bindProgram subtracts 1 on reopening, so episode index 0
        // is stored as 1 and replayed from 0.
        params.put("video_index", player.getCurrentIndex() + 1);
        params.put("play_time", progress);
        ApiRequest.postRequest(this, "userPlayServlet", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response response) {
                //个人中心刷新播放记录信息
                PreferenceHelper.getInstance().put("is_refresh_person", true);
                // The dialog stays up on success; awardPointsAndFinish dismisses it and finishes
                // the page.
                awardPointsAndFinish();
            }

            @Override
            public void onError(Response<GeneralModel> response) {
                super.onError(response);
                loadingDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * In the scan path the programme is identified by source and program_code, and scanBook
     * travels in the ScanQRBook header instead of as a parameter.
     */
    private void loadProgramByScan() {
        loadingDialog.show();
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("source", source);
        params.put("program_code", programCode);
        ApiRequest.postRequestWithHeaders(this, "getProgramById", params,
                new HttpHeaders("ScanQRBook", scanBook),
                new JsonCallback<ProgrammeModel>() {
                    @Override
                    public void onSuccess(Response<ProgrammeModel> response) {
                        //初始化界面
                        bindProgram(response);
                    }

                    @Override
                    public void onError(Response<ProgrammeModel> response) {
                        super.onError(response);
                        // The reload control calls this method again through the player's status
                        // listener.
                        player.showReload();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadingDialog.dismiss();
                    }
                });
    }

    private void loadProgramById() {
        loadingDialog.show();
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("program_id", programId);
        // Handles the response the same way as loadProgramByScan, but the request is keyed only by
        // program_id.
        ApiRequest.postRequest(this, "getProgramById", params, new JsonCallback<ProgrammeModel>() {
            @Override
            public void onSuccess(Response<ProgrammeModel> response) {
                //初始化界面
                bindProgram(response);
            }

            @Override
            public void onError(Response<ProgrammeModel> response) {
                super.onError(response);
                player.showReload();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * A null body, programme or video list ends binding early, so needReload stays true. The first
     * two cases return before the fragments get data; a null video list returns after they get it.
     */
    private void bindProgram(Response<ProgrammeModel> response) {
        ProgrammeModel model = response.body();
        if (model == null)
            return;

        program = model.program;
        if (program == null)
            return;

        // A column id passed by the caller wins. The programme's own column is used only when none
        // was passed, so scanned programmes still get a subscription id and a related list.
        if (TextUtils.isEmpty(columnId))
            columnId = program.column_id + "";
        videoListFragment.setSubId(columnId);   //设置订阅Id
        if (TextUtils.isEmpty(programId))
            programId = program.id;             //扫码进入时取节目Id
        videoListFragment.bind(program, program.detail_image_web);
        programType = resolveProgramType(program);                  //根据节目类型和是否购买确定播放类型
        videoListFragment.refreshItem(programType);
        programInfoFragment.setItemId(programId);
        relatedFragment.setColumnId(columnId);
        relatedFragment.setProgramId(programId);

        List<ProgrammeModel.ProgramBean.VideoListBean> videoList = program.video_list;
        if (videoList == null)
            return;
        //初始化Player
        ArrayList<VideoModel.VideoInfoModel> videoInfoList = new ArrayList<>();
        for (int i = 0, size = videoList.size(); i < size; i++) {
            // Each episode gets its three url fields in a fixed order, added as they are,
            // including null values.
            ArrayList<String> urls = new ArrayList<>();
            ProgrammeModel.ProgramBean.VideoListBean v = videoList.get(i);
            urls.add(v.url1);
            urls.add(v.url2);
            urls.add(v.url3);
            //类型1、2、4不限制播放时长
            if (programType == 1
                    || programType == 2
                    || programType == 4) {
                videoInfoList.add(new VideoModel.VideoInfoModel(urls, -1, v.name, v.actor, v.id));
            } else {  //其余类型仅第一集可按allow_time试看
                if (i == 0) {
                    // allow_time is multiplied by 1000, so an allow_time of "60" gives a
                    // first-episode limit of 60000.
                    long limit = AppUtils.parseIntSafe(program.allow_time) * 1000;
                    videoInfoList.add(new VideoModel.VideoInfoModel(urls, limit, v.name, v.actor, v.id));
                } else {
                    // Later episodes of these types get a limit of 0, compared with the -1 used
                    // for the unrestricted types.
                    videoInfoList.add(new VideoModel.VideoInfoModel(urls, 0, v.name, v.actor, v.id));
                }
            }
        }
        player.setVideo(new VideoModel(program.detail_image_web, videoInfoList), new PlayListener() {
            @Override
            public void onIndexSelected(int index) {
                videoListFragment.selectVideo(index);
            }

            @Override
            public void onPreviewEnd() {
                //退出全屏
                if (player.isLandscape()) {
                    player.toggleFullscreen();
                }
                //未登录的会员节目跳转至登录界面，否则跳转至订购界面
                if (programType == 3) {
                    startActivity(new Intent(ShowDetailActivity.this, PersonLoginActivity.class));
                } else {
                    // Ordering is started for a result, so a successful purchase
                    // (ORDER_RESULT_CODE) comes back to onActivityResult and reloads the open
                    // detail pages.
                    Intent intent = new Intent(ShowDetailActivity.this, OrderActivity.class);
                    intent.putExtra("column_id", columnId);
                    startActivityForResult(intent, ORDER_REQUEST_CODE);
                }
            }

            @Override
            public void onBack() {
                // The player's own back button counts the same as a back key press in portrait.
                backPressCount += 1;
                handleBack();
            }
        });

        //记录点击时间
        PreferenceHelper.getInstance().put("theme_hits" + columnId, System.currentTimeMillis());
        //判断是否有播放记录
        if (!TextUtils.isEmpty(videoIndex) && !TextUtils.isEmpty(playTime)) {
            // Both extras must be present. For example, video_index "2" with play_time "30000"
            // sets the last progress to 30000 and starts the episode at index 1.
            int index = AppUtils.parseIntSafe(videoIndex);
            long time = AppUtils.parseLongSafe(playTime);
            player.setLastProgress(time);
            player.start(index - 1, player.getDefinition(), true);
        }
        //加载完成设置为false
        needReload = false;
    }

    /**
     * 0:其他 1:已购买 2:已登录的会员节目 3:未登录的会员节目 4:特供节目
     */
    private int resolveProgramType(ProgrammeModel.ProgramBean program) {
        // Besides returning the type, this sets the login bar text: it is cleared first and set to
        // the registration hint only for type 3.
        if (program == null)
            return 0;
        //设置成登录标签
        loginTextView.setText("");
        //先检查是否购买
        if (program.is_buy)
            return 1;
        //检查是否为会员节目
        if ("1".equals(program.type)) {
            //未登录时显示注册提示
            if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                return 2;
            } else {
                loginTextView.setText("会员专属节目,免费注册看全集");
                return 3;
            }
        }
        //检查是否为特供节目
        if ("2".equals(program.type) || "3".equals(program.type)) {
            // Type codes "2" and "3" both map to 4; any other code, including null, falls through
            // to 0.
            return 4;
        }
        return 0;
    }
}

/*
 * Runs a video player screen: it binds a TXVodPlayer to views already inflated in the given
 * Activity, plays URLs picked by episode index and definition, and turns player events, taps,
 * swipes, seek-bar drags and button clicks into play, pause, seek, definition switch, orientation
 * change and screen casting. State is shared through flags such as prepared, playbackReady,
 * isPlaying, projecting and pendingSeek, which most actions check before touching the player. The
 * caller must hand a video to setVideo before start can play anything, and must call release when
 * the screen goes away so the Wi-Fi receiver, call-state listener and player are let go. Progress
 * events drive the seek bar, the time labels, the preview cutoff and the auto-hide of the
 * controls.
 */
package com.zhy.bylife.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.callback.PlayListener;
import com.zhy.bylife.model.VideoModel;
import com.zhy.bylife.receiver.WifiConnectChangedReceiver;
import com.zhy.bylife.ui.activity.ProjectionSearchActivity;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.ScreenCastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * videoView播放控制器
 */
public class VideoPlayerWidget implements View.OnClickListener
{
    /**
     * Compared with idleSeconds in updateProgress, so the controls hide on the eleventh progress
     * event counted after the last one seen while they were hidden.
     */
    private static final int AUTO_HIDE_TIME = 10; //自动隐藏操作界面前的进度回调次数

    private Activity activity;
    private ProgressDialogHelper loadingHelper;
    /**
     * Chooses the portrait render mode (full fill or adjust to resolution); landscape always
     * switches to full fill in the stretch click handler.
     */
    private boolean              fillRender;//竖屏时是否铺满显示

    private View     backButton;
    private View     startButton;
    private View     loadingView;
    private TextView tipText;
    private View     wifiHintLayout;//wifi提示浮层
    private View     projectionButton;

    private View      bottomLayout;
    private View      definitionLayout;
    private ImageView playButton;
    private TextView  reloadText;
    private SeekBar progressSeekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;

    private TextView definitionText;
    private TextView definitionLowText;
    private TextView definitionNormalText;
    private TextView definitionHighText;
    private View     stretchButton;

    private View     hintLayout;//投屏浮层

    private TXCloudVideoView videoView;
    private ImageView        coverImage;

    /**
     * Created once in initPlayer and set to null in release; the methods that call into it check
     * for null first, so they return without effect after release.
     */
    private TXVodPlayer     player;
    private TXVodPlayConfig playConfig;

    private VideoModel                 videoModel;     //视频详情
    private String[]                   videoIds;       //所有视频ID列表
    /**
     * Indexed first by currentIndex and then by definition; setVideo always gives each inner list
     * exactly three entries, so any definition from 0 to 2 is a valid index. Null after
     * setVideo(null).
     */
    private ArrayList<ArrayList<String>> urlLists;       //所有视频地址列表(标清,高清,超清)
    private PlayListener               listener;       //回调监听listener

    /**
     * Only ever incremented in the code shown, so it keeps counting across episodes and definition
     * switches and is exposed through getProgressChangeCount.
     */
    private long  progressChangeCount;//视频播放产生进度变化的次数
    /**
     * Also written by setLastProgress; it is the position that a pending seek jumps back to once
     * the next PLAY_EVT_PLAY_BEGIN arrives.
     */
    private long  lastProgressMs;     //当前视频播放到的毫秒数
    /**
     * Milliseconds, clamped to 0..duration by seekPreview and applied on ACTION_UP.
     */
    private long  seekTarget;         //手势快进或快退要seek到的进度
    private int   videoCount;         //视频个数
    private int   currentIndex;       //当前正在播放的视频
    private int   definition;         //当前视频的清晰度0:标清 1:高清 2:超清
    /**
     * Counted in progress events rather than clock seconds; it is reset to zero only by progress
     * events that arrive while the controls are hidden.
     */
    private int   idleSeconds;        //控制ui不操作，多少秒后自动隐藏
    private       boolean pendingSeek;     //切换清晰度或继续播放时要seek到记录的位置
    private       boolean projecting;      //是否正在投屏
    /**
     * Cleared after the first non-Wi-Fi warning or when the user taps continue; nothing shown sets
     * it back to true, so the warning appears at most once per widget.
     */
    private       boolean checkNetwork = true;//监听网络状态,WiFi则播放,非WiFi则提示用户
    private       boolean wifiConnected;   //wifi是否连接
    /**
     * Gates the touch listener on the control layer: while false, every touch is left unconsumed.
     */
    private       boolean playbackReady;   //播放已开始,可响应手势操作
    private       boolean controlsVisible; //控制界面的显示和隐藏
    private       boolean landscape;       //是否在横屏播放
    private       boolean landscapeLocked;       //已固定为横屏,返回时不再切回竖屏
    private       boolean projectionAvailable = true;//当前浮层是否允许打开投屏
    private       boolean definitionVisible = true; //是否显示清晰度/分享按钮
    private       boolean isPlaying;
    /**
     * Set on PLAY_EVT_PLAY_BEGIN and cleared by start and stopAndShowMessage; resume, pause and
     * seek do nothing to the player while it is false.
     */
    private       boolean prepared;        //播放器[准备好了],首次播放时标识是否准备好
    private       boolean seeking;         //进度控制条拖动中
    private       boolean seekGestureEnabled; //是否满足视频手势快进,快退的触摸范围
    private       boolean hasError;        //播放器播放异常

    private MessageSink     statusListener;
    private WifiConnectChangedReceiver wifiReceiver;
    private PhoneStateListener         phoneStateListener;

    /**
     * Reads the saved default definition, registers a Wi-Fi state broadcast receiver and a
     * call-state listener, then wires the player and views through initPlayer. Each registration
     * made here is undone in release, which must be called before the Activity is destroyed.
     */
    public VideoPlayerWidget(Activity activity, ProgressDialogHelper loadingHelper, boolean fillRender)
    {
        this.activity = activity;
        this.loadingHelper = loadingHelper;
        this.fillRender = fillRender;
        // Keeps the display awake for as long as this window is showing.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Falls back to definition 1 when no preference is stored; the definition click handlers
        // write the new choice back under the same key.
        definition = (int) PreferenceHelper.getInstance().get("default_definition", 1);

        //监听wifi变化
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        wifiReceiver = new WifiConnectChangedReceiver();
        wifiReceiver.setListener(new MessageSink()
        {
            @Override
            public void send(String msg)
            {
                // Acts only while the Wi-Fi hint overlay is showing; Wi-Fi broadcasts at other
                // times are ignored.
                if (wifiHintLayout.getVisibility() == View.VISIBLE)
                {
                    wifiHintLayout.setVisibility(View.GONE);
                    AppUtils.showToast("WiFi网络已连接");
                    wifiConnected = true;
                    // A prepared player just gets its cover and start button hidden; otherwise the
                    // cover is laid out again and the start button shown, so the user starts
                    // playback by hand.
                    if (prepared)
                    {
                        playbackReady = true;
                    }
                    hideControls();
                    if (prepared)
                    {
                        coverImage.setVisibility(View.GONE);
                        startButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        updateCoverLayout();
                        startButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Listens to the telephony service so that playback stops when a call is taken.
        TelephonyManager telephonyManager = (TelephonyManager) AppApplication.getInstance().getSystemService(activity.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener()
        {
            @Override
            public void onCallStateChanged(int state, String incomingNumber)
            {
                super.onCallStateChanged(state, incomingNumber);
                switch (state)
                {
                    // Only the off-hook state is handled; ringing and idle fall through, so
                    // playback is not resumed when the call ends.
                    case TelephonyManager.CALL_STATE_OFFHOOK: //通话中暂停视频播放
                        pausePlayback();
                        break;
                }
            }
        };
        // Registered here and unregistered with LISTEN_NONE in release.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        activity.registerReceiver(wifiReceiver, filter);
        initPlayer(); //视频相关ui初始化
    }

    /**
     * 初始化与video操作有关的所有view,设置相关监听listener
     */
    private void initPlayer()
    {
        // A fresh config is built each time, with the connect retry count set to zero before it is
        // attached to the player.
        playConfig = new TXVodPlayConfig();
        playConfig.setConnectRetryCount(0);
        // Reuses an existing player instance, so calling this again keeps the same player and
        // replaces its view, render settings and listener.
        if (player == null) //播放器
        {
            player = new TXVodPlayer(activity);
        }
        player.setConfig(playConfig);
        videoView = (TXCloudVideoView) activity.findViewById(R.id.pv_player_include_ui);
        player.setPlayerView(videoView);
        player.enableHardwareDecode(false);                   //不开硬解
        player.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        // The same choice is made again in the stretch click handler when it returns to portrait.
        if (fillRender)
        {
            player.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        }
        else
        {
            player.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        }
        player.setVodListener(new ITXVodPlayListener()
        {
            @Override
            public void onPlayEvent(TXVodPlayer player, int i, Bundle bundle)
            {
                switch (i)
                {
                    // The first begin event after start hides the back arrow and unlocks gestures;
                    // later begin events, after buffering, only hide the loading view.
                    case TXLiveConstants.PLAY_EVT_PLAY_BEGIN: //开始播放
                        if (!prepared)
                        {
                            backButton.setVisibility(View.GONE);
                            playbackReady = true;
                            prepared = true;
                        }
                        loadingView.setVisibility(View.GONE);
                        // A seek issued before the stream is ready has no effect, so start sets
                        // pendingSeek and the jump to lastProgressMs happens here, once.
                        if (pendingSeek)
                        {
                            pendingSeek = false;//只在播放开始后seek一次
                            seekTo(lastProgressMs);
                        }
                        break;
                    case TXLiveConstants.PLAY_EVT_PLAY_END: //播放结束
                        // Moves on to the next episode while one is left; after the last episode
                        // the player stops and the cover and start button return.
                        if (currentIndex < videoCount - 1)
                        {
                            playNext();
                        }
                        else
                        {
                            stopAndShowMessage("播放完毕");
                        }
                        break;
                    // The toast wording depends on whether any network is still connected; either
                    // way playback stops and hasError is set.
                    case TXLiveConstants.PLAY_ERR_NET_DISCONNECT: //网络错误
                        if (AppUtils.isNetworkConnected())
                        {
                            AppUtils.showToast("连接中断,请检查网络环境");
                        }
                        else
                        {
                            AppUtils.showToast("网络断开,播放失败");
                        }
                        // With hasError set, the next tap on the start button passes true as
                        // switchDefinition, so start resumes from the last recorded position.
                        hasError = true;
                        stopAndShowMessage("播放失败");
                        break;
                    case TXLiveConstants.PLAY_ERR_HLS_KEY: //解密key获取失败
                        AppUtils.showToast("HLS解密key获取失败");
                        hasError = true;
                        stopAndShowMessage("播放异常");
                        break;
                    case TXLiveConstants.PLAY_ERR_FILE_NOT_FOUND: //视频不存在
                        AppUtils.showToast("视频不存在,播放失败");
                        hasError = true;
                        stopAndShowMessage("视频不存在");
                        break;
                    case TXLiveConstants.PLAY_EVT_PLAY_PROGRESS: //播放进度
                        // refreshWifiState returns false after its checks, so control goes on to
                        // updateProgress.
                        if (refreshWifiState())return;
                        updateProgress(bundle);
                        break;
                    case TXLiveConstants.PLAY_EVT_PLAY_LOADING: //loading开始
                    // Shown for buffering and reconnect warnings; it is hidden again on the next
                    // begin event, on pause or resume, or when playback stops.
                    case TXLiveConstants.PLAY_WARNING_RECONNECT: //网络重连
                        loadingView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle)
            {
            }
        });
        coverImage = (ImageView) activity.findViewById(R.id.iv_player_include_cover);//视频首页封面图
        wifiHintLayout = activity.findViewById(R.id.ll_player_include_wifi);//wifi提示布局
        backButton = activity.findViewById(R.id.iv_player_include_back);//返回按钮
        activity.findViewById(R.id.iv_player_include_start);
        projectionButton = activity.findViewById(R.id.ll_player_include_projection);//投屏按钮
        startButton = activity.findViewById(R.id.iv_player_include_start);//开始播放按钮
        loadingView = activity.findViewById(R.id.iv_player_include_loading);
        tipText = (TextView) activity.findViewById(R.id.iv_player_include_text);
        bottomLayout = activity.findViewById(R.id.ll_player_include_bottom);      //底部布局(进度条,清晰度选择和全屏按钮)
        definitionLayout = activity.findViewById(R.id.ll_player_include_definition);//清晰度选择布局(标清,高清,超清)
        GradientDrawable drawable;
        playButton = (ImageView) activity.findViewById(R.id.iv_player_include_play);//播放/暂停按钮
        reloadText = (TextView) activity.findViewById(R.id.tv_player_include_reload);
        // The cast needs the layout to give this view a GradientDrawable background; its fill is
        // set to white with a 1 px green stroke.
        drawable = (GradientDrawable) reloadText.getBackground();
        drawable.setColor(activity.getResources().getColor(R.color.white));
        drawable.setStroke(1, activity.getResources().getColor(R.color.green));

        progressSeekBar = (SeekBar) activity.findViewById(R.id.sb_player_include_progress);
        currentTimeText = (TextView) activity.findViewById(R.id.tv_player_include_ct);//播放进度
        totalTimeText = (TextView) activity.findViewById(R.id.tv_player_include_tt);  //视频总时间

        definitionText = (TextView) activity.findViewById(R.id.tv_player_include_definition); //清晰度设置
        definitionLowText = (TextView) activity.findViewById(R.id.tv_player_include_low);
        definitionNormalText = (TextView) activity.findViewById(R.id.tv_player_include_normal);
        definitionHighText = (TextView) activity.findViewById(R.id.tv_player_include_high);
        stretchButton = activity.findViewById(R.id.iv_player_include_stretch);      //全屏按钮

        hintLayout = activity.findViewById(R.id.ll_player_include_hint);//投屏浮层
        TextView exitButton = (TextView) activity.findViewById(R.id.tv_player_include_exit);
        drawable = (GradientDrawable) exitButton.getBackground();
        drawable.setColor(activity.getResources().getColor(R.color.gray));
        drawable.setStroke(1, activity.getResources().getColor(R.color.black));
        exitButton.setOnClickListener(this);

        activity.findViewById(R.id.tv_player_include_wifi).setOnClickListener(this);
        reloadText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        definitionText.setOnClickListener(this);
        definitionLowText.setOnClickListener(this);
        definitionNormalText.setOnClickListener(this);
        definitionHighText.setOnClickListener(this);
        projectionButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        stretchButton.setOnClickListener(this);

        // Double tap toggles play and pause, a single tap toggles the controls, and a mostly
        // horizontal drag previews a seek.
        GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                if (isPlaying)
                {
                    pausePlayback();
                }
                else
                {
                    resumePlayback();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                // Showing the controls clears the immersive system UI flags, and hiding them sets
                // those flags again.
                if (controlsVisible)
                {
                    hideControls();
                }
                else
                {
                    showControls();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                // deltaX is positive when the finger moves left; dividing the negated value by the
                // view width turns a full-width swipe into a scale of plus or minus 1.
                float deltaX = e1.getX() - e2.getX();
                // Only drags that are at least as horizontal as vertical and that began away from
                // the edges (see ACTION_DOWN below) preview a seek.
                if (Math.abs(distanceX) >= Math.abs(distanceY) && seekGestureEnabled)
                {
                    seekPreview(-deltaX / videoView.getWidth());
                    seeking = true;
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        activity.findViewById(R.id.fl_player_include_control).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning false leaves the event to other views and keeps it from the gesture
                // detector while playback has not begun or the video is being cast.
                if (!playbackReady || projecting) return false;
                // The detector sees each event before the switch below, so a drag's ACTION_UP is
                // handled after onScroll has already set seekTarget.
                gestureDetector.onTouchEvent(event); //gestureDetector增加对点击事件的反应
                int action = event.getAction();
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        int width = videoView.getWidth();
                        int height = videoView.getHeight();
                        // Gesture seeking needs the touch to start at least 100 px from every edge
                        // of the video view; on a 1080 x 608 view a touch at (50, 300) fails
                        // because x is under 100.
                        seekGestureEnabled = 100 <= x && 100 <= y && width - x >= 100 && height - y >= 100;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The target from seekPreview is committed only on finger lift, and then
                        // playback resumes even if it was paused.
                        if (seeking)
                        {
                            seekTo(seekTarget);
                            seeking = false;
                            resumePlayback();
                        }
                        break;
                }
                // Consumes every touch that reaches this point so the layers below receive none of
                // it.
                return true;
            }
        });

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // While true, updateProgress returns early, so progress events do not move the
                // thumb out from under the user's finger.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The bar's max is the duration in milliseconds, so its progress is already the
                // millisecond value that seekTo expects.
                int progress = seekBar.getProgress();
                seekTo(progress);
                seeking = false;
                resumePlayback();
            }
        });
        // hideControls also hides the back arrow, so it is shown again here so the user can leave
        // before playback starts.
        hideControls(); // 隐藏界面
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * 不显示投屏按钮
     */
    public void disableProjection()
    {
        // Only stops showControls from showing the cast button; a button that is already visible
        // stays as it is until the next hideControls.
        projectionAvailable = false;
    }

    public void updateShareState(boolean isVisible)
    {
        // true puts the share label on the definition button, which then sends a share message in
        // onClick instead of opening the definition list; false only hides that button in
        // landscape and nothing here sets it back.
        if (isVisible)definitionText.setText("分享");
        else definitionVisible =false;
    }

    public void lockLandscape()
    {
        // Turns to landscape if needed and hides the stretch button; from then on the back arrow
        // calls the listener or finishes the Activity instead of rotating back.
        landscapeLocked = true;
        if (!landscape)
        {
            toggleFullscreen();
        }
        stretchButton.setVisibility(View.GONE);
    }

    public void setStatusListener(MessageSink listener)
    {
        // Receives orientation labels from the stretch click handler and the share and reload
        // messages from onClick.
        statusListener = listener;
    }

    public void showReload()
    {
        // Swaps the start button for a reload label; tapping that label only forwards a reload
        // message to statusListener.
        reloadText.setText("重新加载");
        startButton.setVisibility(View.GONE);
        reloadText.setVisibility(View.VISIBLE);
    }

    /**
     * 设置当前详情视频信息videoModel
     */
    public void setVideo(@Nullable VideoModel video, PlayListener listener)
    {
        // A null video clears the URL table, so start and the cast button report that there is no
        // data; the previous videoModel and listener are kept.
        if (video == null)
        {
            urlLists = null;
            return;
        }
        videoModel = video;
        this.listener = listener;
        // The same outer list is cleared and refilled rather than replaced.
        if (urlLists == null)
        {
            urlLists = new ArrayList<>();
        }
        else
        {
            urlLists.clear();
        }

        List<VideoModel.VideoInfoModel> infoList = videoModel.infoList;
        videoCount = infoList.size();
        videoIds = new String[videoCount];
        VideoModel.VideoInfoModel videoInfo;
        ArrayList<String> itemList;
        ArrayList<String> urlList;
        String value;

        for (int i = 0; i < videoCount; i++)
        {
            videoInfo = infoList.get(i);
            videoIds[i] = videoInfo.id;
            itemList = videoInfo.urlList;
            // Each entry needs at least one URL; missing second or third URLs repeat the one
            // before, so ["a"] becomes [a, a, a] and ["a", "b"] becomes [a, b, b].
            value = itemList.get(0);
            urlList = new ArrayList<>();
            urlList.add(value);
            try
            {
                value = itemList.get(1);
            }
            catch (Exception e)
            {
            }
            urlList.add(value);
            try
            {
                value = itemList.get(2);
            }
            catch (Exception e)
            {
            }
            urlList.add(value);
            urlLists.add(urlList);
        }
        if (reloadText.getVisibility() == View.VISIBLE)
        {
            reloadText.setVisibility(View.GONE);
        }
        // Loads the cover into the cover view; the fourth argument is passed as -1.
        ImageLoader.loadImage(activity, video.cover, coverImage, -1); //封面图
        // refreshWifiState returns false after its checks, so the else branch decides: the start
        // button is shown only when nothing is prepared yet.
        if (refreshWifiState())
        {
            startButton.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
        }
        else if (!prepared)startButton.setVisibility(View.VISIBLE);
    }

    private void updateCoverLayout()
    {
        // Landscape fills the parent's height; portrait uses the fixed height_608 dimension. The
        // cover is always made visible.
        if (isLandscape())coverImage.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        else
        {
            coverImage.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.height_608);
        }
        coverImage.setVisibility(View.VISIBLE);
    }

    /**
     * 根据网络状态来决定点击播放的状态
     */
    private boolean refreshWifiState()
    {
        // Checks Wi-Fi while checkNetwork is set; on a non-Wi-Fi but connected network it shows a
        // data-usage toast once and stops checking.
        if (checkNetwork)//检测wifi状态
        {
            wifiConnected = AppUtils.isWifiConnected();
            if (!wifiConnected && AppUtils.isNetworkConnected())
            {
                AppUtils.showToast("非WiFi网络状态,播放将消耗流量");
                checkNetwork = false;
            }
        }
        // Hides the Wi-Fi hint overlay and reports false on every call.
        wifiHintLayout.setVisibility(View.GONE);
        return false;
    }

    /**
     * 隐藏界面
     */
    private void hideControls()
    {
        // Resets controlsVisible first so that the single-tap toggle and the auto-hide counter
        // agree with what is on screen.
        controlsVisible = false;
        bottomLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        projectionButton.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        definitionLayout.setVisibility(View.GONE);
        // Each hide also puts the system bars back into immersive mode for the current
        // orientation.
        updateSystemUi();
    }

    private void updateSystemUi()
    {
        View rootView = activity.getWindow().getDecorView();
        if (isLandscape())
        {
            // The immersive flags are only applied from KITKAT on; earlier versions get
            // layout-stable fullscreen alone. Landscape also hides the navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            else
            {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            else
            {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * 显示界面
     */
    private void showControls()
    {
        // Does not reset idleSeconds; the auto-hide counter is restarted only by progress events
        // that arrive while the controls are hidden.
        controlsVisible = true;
        bottomLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        if (projectionAvailable)projectionButton.setVisibility(View.VISIBLE);
        // Passing View.VISIBLE, which is 0, clears every system UI flag so the status and
        // navigation bars come back with the controls.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
        if (landscape)
        {
            String text = definitionText.getText().toString();
            // The definition label is refreshed from the current definition only when the button
            // is not acting as a share button.
            if (!"分享".equals(text))
            {
            if (definition == 0)definitionText.setText("标清");
            else if (definition == 1)definitionText.setText("高清");
            else if (definition == 2)definitionText.setText("超清");
            }
            // The definition or share button appears only in landscape, and only while
            // definitionVisible is set; portrait always hides it.
            if (definitionVisible)definitionText.setVisibility(View.VISIBLE);
        }
        else definitionText.setVisibility(View.GONE);
        // The definition list is always closed when the controls open; it is opened only by the
        // definition button.
        definitionLayout.setVisibility(View.GONE);
    }

    /**
     * Pauses local playback and hands the current episode's URL at the current definition to
     * ScreenCastManager together with the player position in whole seconds. start calls this in
     * place of local playback while projecting is set, so changing episodes during a cast sends
     * the new URL.
     */
    public void startProjection()
    {
        if (player == null)
        {
            return;
        }
        projecting = true;
        if (isPlaying) pausePlayback();
        ScreenCastManager.playVideo(urlLists.get(currentIndex).get(definition),
                (int) player.getCurrentPlaybackTime());
        hintLayout.setVisibility(View.VISIBLE);//切换投屏浮层
        AppUtils.showToast("已开始投屏");
    }

    /**
     * Ends casting and removes the overlay but does not resume local playback; the user restarts
     * it with the play button or a double tap.
     */
    private void stopProjection()
    {
        ScreenCastManager.stopPlayback();
        projecting = false;
        hintLayout.setVisibility(View.GONE);
    }

    /**
     * Handles each progress event: it records position changes, enforces the preview limit,
     * updates the time labels and seek bar, and counts toward auto-hide.
     */
    private void updateProgress(Bundle bundle)
    {
        // Skipped while the user drags the bar or a swipe seek is in progress, and before the
        // first begin event.
        if (seeking || !prepared)return;
        int play = bundle.getInt("EVT_PLAY_PROGRESS_MS");
        int playable = bundle.getInt("EVT_PLAYABLE_DURATION_MS");
        int duration = bundle.getInt("EVT_PLAY_DURATION_MS");

        // Repeated events at the same millisecond position do not add to the change counter.
        if (lastProgressMs != play)
        {
            progressChangeCount++;
            lastProgressMs = play;
        }
        long allowTime = videoModel.infoList.get(currentIndex).allow_time;
        // A positive allow_time is a cutoff in milliseconds; with allow_time 30000 the event at
        // 30000 ms stops playback and calls onPreviewEnd. Zero is stopped earlier in start, and
        // negative values never cut off here.
        if (allowTime > 0 && play >= allowTime)
        {
            stopAndShowMessage("试播结束");
            listener.onPreviewEnd();
            return;
        }
        // Labels are formatted from whole seconds, while the seek bar works in milliseconds.
        currentTimeText.setText(AppUtils.formatSeconds(play / 1000));
        String value = AppUtils.formatSeconds(duration / 1000);
        // The bar's max is reset only when the formatted total changes, which avoids calling
        // setMax on every event.
        if (!value.equals(totalTimeText.getText().toString()))
        {
            totalTimeText.setText(value);
            progressSeekBar.setMax(duration);
        }
        progressSeekBar.setProgress(play);
        progressSeekBar.setSecondaryProgress(playable);
        if (controlsVisible)
        {
            // Once the controls have been visible for more than AUTO_HIDE_TIME progress events
            // they are hidden.
            idleSeconds++;
            if (idleSeconds > AUTO_HIDE_TIME)hideControls();
        }
        else idleSeconds = 0;
    }

    /**
     * Turns a swipe fraction into a target position without seeking yet; the tip shows the signed
     * offset and target over total, and seekTarget keeps the result for ACTION_UP.
     */
    private void seekPreview(float scale)
    {
        if (player == null)return;
        long currentTime = (long) (player.getCurrentPlaybackTime() * 1000f);
        long totalTime = (long) (player.getDuration() * 1000f);
        // The range is the remaining time capped at 100 s, even for backward swipes: at 30000 of
        // 200000 ms a scale of 0.5 gives min(100000, 170000) x 0.5 = 50000, so the target is 80000
        // ms and the tip reads +50.
        long offset = (long) (Math.min(100000, totalTime - currentTime) * scale);//单次手势最多100s
        long target = currentTime + offset;
        if (target > totalTime)
        {
            target = totalTime;
        }
        else if (target <= 0)
        {
            target = 0;
            offset = target - currentTime;
        }
        // The cast to int comes before the division, so offsets under one second give 0 and the
        // tip text is left unchanged.
        int offsetSeconds = (int) offset / 1000;
        if (offsetSeconds != 0)
        {
            String text = offsetSeconds > 0 ? "+" + offsetSeconds : "" + offsetSeconds;
            tipText.setText(text + " s     " + AppUtils.formatDurationMillis(target) + "/" + AppUtils.formatDurationMillis(totalTime));
            tipText.setVisibility(View.VISIBLE);
        }
        seekTarget = target;
    }

    public int getDefinition()
    {
        return definition;
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public String getCurrentVideoId()
    {
        return videoIds == null ? "" : videoIds[currentIndex];
    }

    /**
     * Milliseconds, computed from the player's position in seconds; 0 once the player has been
     * released.
     */
    public long getCurrentPosition()
    {
        return player == null ? 0 : (long) (player.getCurrentPlaybackTime() * 1000F);
    }

    public long getProgressChangeCount()
    {
        return progressChangeCount;
    }

    public boolean isLandscape()
    {
        return landscape;
    }

    /**
     * Goes through the stretch button's click handler, so the orientation, render mode and
     * statusListener updates in onClick all apply.
     */
    public void toggleFullscreen()
    {
        stretchButton.performClick();
    }

    /**
     * Makes the next start-button tap pass true as switchDefinition, so playback resumes from
     * lastProgressMs.
     */
    public void markError()
    {
        hasError = true;
    }

    /**
     * 停止播放并显示提示信息
     */
    public void stopAndShowMessage(String message)
    {
        // Stops the player, shows the cover, the start button, the back arrow and the message, and
        // clears prepared and playbackReady so gestures stop and start will play again.
        if (player == null) return;
        player.stopPlay(true);
        hideControls();
        backButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
        updateCoverLayout();
        tipText.setText(message);
        tipText.setVisibility(View.VISIBLE);
        // Clearing prepared also lets start pass its already-playing check for the same episode
        // and definition.
        prepared = false;
        playbackReady = false;
    }

    /**
     * 视频播放下一集
     */
    private void playNext()
    {
        // Wraps from the last episode to 0; the end-of-play handler calls this only while a later
        // episode exists.
        if (currentIndex == videoCount - 1)
        {
            currentIndex = 0;
        }
        else
        {
            currentIndex++;
        }
        prepared = false;
        start(currentIndex, definition, false);
    }

    /**
     * 视频开始播放
     */
    public void start(int index, int defi, boolean switchDefinition)
    {
        // Refuses to restart the same episode at the same definition while it is already prepared.
        if (currentIndex == index && definition == defi && prepared)
        {
            AppUtils.showToast("已经开始播放该集视频！");
            return;
        }
        // Gestures and prepared-only actions stay blocked until the next PLAY_EVT_PLAY_BEGIN sets
        // these again.
        playbackReady = false;
        prepared = false;

        // Requires setVideo to have run with a non-null video; listener must be set too, because
        // onIndexSelected is called below without a null check.
        if (urlLists == null || urlLists.size() == 0)
        {
            AppUtils.showToast("视频数据不存在,播放失败");
            return;
        }
        if (refreshWifiState())return;

        loadingView.setVisibility(View.VISIBLE);

        // An out-of-range index keeps the current episode; that also stops the pending seek below,
        // which needs currentIndex to equal index.
        if (index >= 0 && index < videoCount)
        {
            currentIndex = index;
        }
        listener.onIndexSelected(currentIndex);
        VideoModel.VideoInfoModel infoModel = videoModel.infoList.get(currentIndex);
        // allow_time 0 means no viewing is allowed, so the player stops with a message before any
        // URL is loaded.
        if (infoModel.allow_time == 0)
        {
            stopAndShowMessage("试播结束");
            listener.onPreviewEnd();
            return;
        }
        coverImage.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        // While casting, the new episode goes to the cast target and the local player is not
        // started.
        if (projecting)startProjection();
        else
        {
            if (player == null)return;
            player.startPlay(urlLists.get(currentIndex).get(defi));
            // A definition change, a continue-after-warning or a restart after an error resumes
            // from lastProgressMs; the seek waits for the begin event because a seek made now has
            // no effect.
            if (switchDefinition || definition != defi)//继续上次的进度
            {
                if (currentIndex == index)
                {
                    hasError = false;
                    pendingSeek = true;//视频还没准备好时seek无效，要等视频开始播放后再seek一次
                }
            }
            // The state is marked playing and the pause icon shown before the player reports it
            // has begun, with the loading view up until then.
            isPlaying = true;
            playButton.setImageResource(R.drawable.bs_pause);
            hideControls();
            loadingView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Milliseconds; used as the resume point when start sets pendingSeek.
     */
    public void setLastProgress(long lastProgress)
    {
        this.lastProgressMs = lastProgress;
    }

    private void seekTo(long progress)
    {
        if (player == null)return;
        // Turns milliseconds into whole seconds for the player, so 83500 ms seeks to 83 s; ignored
        // until playback has begun.
        if (prepared)player.seek(progress / 1000);
    }

    /**
     * 播放
     */
    public void resumePlayback()
    {
        // Does nothing before the first begin event or while casting, so taps cannot restart local
        // playback during a cast.
        if (player == null)return;
        if (!prepared)return;
        if (projecting)return;

        player.resume();
        isPlaying = true;
        hideControls();
        loadingView.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.bs_pause);
    }

    /**
     * 暂停
     */
    public void pausePlayback()
    {
        // isPlaying is cleared before the guards, so a pause requested before playback begins
        // still flips the double-tap toggle.
        isPlaying = false;
        if (player == null)return;
        if (!prepared)return;
        player.pause();
        loadingView.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.bs_play);
    }

    /**
     * 释放播放器并注销广播
     */
    public void release()
    {
        // Undoes the constructor's registrations and drops the player and view. A second call
        // finds everything already null and does nothing.
        if (activity != null)
        {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            activity.unregisterReceiver(wifiReceiver);
        }
        if (phoneStateListener != null)
        {
            TelephonyManager telephonyManager = (TelephonyManager) AppApplication.getInstance().getSystemService(Activity.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        if (player != null)
        {
            player.stopPlay(true);
            player = null;
        }
        if (videoView != null)
        {
            videoView.onDestroy();
            videoView = null;
        }
        playConfig = null;
        activity = null;
    }

    /**
     * 监听底部布局以及自身的UI点击事件的反应
     */
    @Override
    public void onClick(View v)
    {
        // Every listened view is routed here by id; toggleFullscreen also arrives here through
        // performClick.
        switch (v.getId())
        {
            case R.id.tv_player_include_wifi: //继续播放
                // Continuing on mobile data turns off further Wi-Fi checks; an unprepared player
                // is started with switchDefinition true so it picks up from lastProgressMs.
                checkNetwork = false;
                wifiHintLayout.setVisibility(View.GONE);
                playbackReady = true;
                if (!prepared)
                {
                    start(currentIndex, definition, true);
                }
                else resumePlayback();
                break;
            case R.id.iv_player_include_back: //点击手机键或播放器上的返回小箭头时
                // In landscape, back rotates to portrait first. Once lockLandscape has locked
                // landscape, back leaves instead.
                if (isLandscape()&&!landscapeLocked)toggleFullscreen();
                else if (listener != null)listener.onBack();
                else activity.finish();
                break;
            case R.id.ll_player_include_projection://投屏
                if (urlLists == null || urlLists.size() == 0)
                {
                    AppUtils.showToast("视频数据不存在");
                    return;
                }
                VideoModel.VideoInfoModel infoModel = videoModel.infoList.get(currentIndex);
                // Casting is allowed only when allow_time is exactly -1; any other value,
                // including a positive preview limit, shows a permission toast.
                if (infoModel.allow_time != -1)
                {
                    AppUtils.showToast("请先获取观看权限");
                    return;
                }

                if (landscape)
                {
                    toggleFullscreen();
                    AppUtils.showToast("请在竖屏状态下使用");
                }
                else
                {
                    // The search screen is opened with request code 100, and its result returns to
                    // the host Activity's onActivityResult.
                    activity.startActivityForResult(new Intent(activity, ProjectionSearchActivity.class), 100);
                }
                break;
            case R.id.iv_player_include_stretch://横竖屏切换按钮
                if (player == null) return;
                // Tests the requested orientation, not the landscape flag, so an Activity that
                // never asked for portrait takes the second branch and is switched to portrait.
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//竖屏切横屏
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    // Landscape always fills the screen; going back to portrait restores the mode
                    // chosen by fillRender.
                    player.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);//放大填满全屏
                    landscape = true;
                    if (statusListener != null)statusListener.send("横屏");
                }
                else
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    landscape = false;
                    if (fillRender)player.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
                    else player.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
                    if (statusListener != null)statusListener.send("竖屏");
                }
                hideControls();
                // hideControls hides the back arrow, so it is shown again while playback has not
                // begun, otherwise the user would have no way back.
                if (!playbackReady)
                {
                    backButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_player_include_play: //播放暂停
                if (isPlaying)pausePlayback();
                else resumePlayback();
                break;
            case R.id.tv_player_include_definition: //选择清晰度
                String text = definitionText.getText().toString();
                // With the share label, the tap only sends a share message and the definition list
                // stays closed.
                if ("分享".equals(text))
                {
                    if (statusListener != null)statusListener.send("分享");
                    return;
                }
                hideControls();
                // Highlights the current definition in blue and clears the other two before
                // opening the list.
                if (definition == 0)
                {
                    definitionLowText.setBackgroundResource(R.color.blue);
                    definitionHighText.setBackground(null);
                    definitionNormalText.setBackground(null);
                }
                else if (definition == 1)
                {
                    definitionLowText.setBackground(null);
                    definitionNormalText.setBackgroundResource(R.color.blue);
                    definitionHighText.setBackground(null);
                }
                else if (definition == 2)
                {
                    definitionLowText.setBackground(null);
                    definitionNormalText.setBackground(null);
                    definitionHighText.setBackgroundResource(R.color.blue);
                }
                definitionLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_player_include_low:
                if (definition == 0)
                {
                    AppUtils.showToast("当前已是[标清]分辨率");
                }
                else
                {
                    AppUtils.showToast("正在切换为[标清]分辨率");
                    // start runs before definition is updated, so inside start the old and new
                    // values differ and the switch resumes from the recorded position.
                    start(currentIndex, 0, false);
                    definition = 0;
                    PreferenceHelper.getInstance().put("default_definition", 0);
                }
                break;
            case R.id.tv_player_include_normal:
                if (definition == 1)
                {
                    AppUtils.showToast("当前已是[高清]分辨率");
                }
                else
                {
                    AppUtils.showToast("正在切换为[高清]分辨率");
                    start(currentIndex, 1, false);
                    definition = 1;
                    PreferenceHelper.getInstance().put("default_definition", 1);
                }
                break;
            case R.id.tv_player_include_high:
                if (definition == 2)
                {
                    AppUtils.showToast("当前已是[超清]分辨率");
                }
                else
                {
                    AppUtils.showToast("正在切换为[超清]分辨率");
                    start(currentIndex, 2, false);
                    definition = 2;
                    PreferenceHelper.getInstance().put("default_definition", 2);
                }
                break;
            case R.id.tv_player_include_reload: //重新加载按钮
                reloadText.setText("加载中");
                // Only the label changes here; the actual reload is left to statusListener.
                if (statusListener != null)statusListener.send("重新加载");
                break;
            case R.id.tv_player_include_exit: //结束投屏
                stopProjection();
                break;
            case R.id.iv_player_include_start: //播放按钮
                // hasError doubles as switchDefinition, so a restart after a playback error seeks
                // back to the last recorded position.
                start(currentIndex, definition, hasError);
                break;
        }
    }
}

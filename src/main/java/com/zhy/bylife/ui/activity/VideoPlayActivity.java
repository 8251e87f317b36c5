/*
 * Plays one or more video addresses passed in the "urls" intent extra, or first asks the server to
 * turn a single video id into an address. onCreate builds the loading dialog and the player
 * widget, then sends the split extra either straight to playUrls or through resolveVideoUrl, whose
 * success callback also ends in playUrls. The hardware back key and the player's own back button
 * share clickCount, and finishOnSecondBack closes the screen once it exceeds one. The lifecycle
 * callbacks pause, resume and release the same player.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.umeng.socialize.UMShareAPI;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.callback.PlayListener;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.model.VideoIdModel;
import com.zhy.bylife.model.VideoModel;
import com.zhy.bylife.ui.widget.VideoPlayerWidget;

import java.util.ArrayList;

/**
 * 本地播放器播放界面
 */
public class VideoPlayActivity extends BaseActivity {

    private VideoPlayerWidget player;
    /**
     * Starts at 1, so a single back press outside fullscreen already reaches 2 and finishes. It is
     * set to 0 when back only leaves fullscreen, so two more presses are then needed.
     */
    private int clickCount = 1;
    /**
     * Read once from the intent; live playback locks landscape, and for it back never just leaves
     * fullscreen.
     */
    private boolean isLive;
    private ProgressDialogHelper loading;
    /**
     * Cover image handed to every VideoModel built by playUrls.
     */
    private String cover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bs_activity_video_play);

        Intent intent = getIntent();
        String videoUrl = intent.getStringExtra("urls");
        if (TextUtils.isEmpty(videoUrl)) {
            AppUtils.showToast("视频地址不存在");
            // Returning here leaves player null, which is why the lifecycle methods below check
            // it.
            finish();
            return;
        }

        String split = ";";
        // Several addresses are joined with semicolons, e.g. "a.mp4;b.mp4" gives two entries
        // played as one list.
        String[] videoUrls = videoUrl.split(split);
        cover = intent.getStringExtra("cover");
        isLive = intent.getBooleanExtra("isLive", false);


        loading = new ProgressDialogHelper(this);
        player = new VideoPlayerWidget(this, loading, isLive);
        player.disableProjection();
        player.updateShareState(isLive);
        if (isLive) {
            player.setStatusListener(new MessageSink() {
                @Override
                public void send(String message) {

                }
            });
            player.lockLandscape();
        }
        // A value made only of separators, such as ";", splits to an empty array and nothing
        // plays.
        if (videoUrls.length == 0) {
            return;
        } else if (videoUrls.length == 1) {
            // 可能为阿里的云视频id或普通视频网址
            String url = videoUrls[0];
            int urlLength = url.length();
            // Four characters or fewer can't be judged by prefix or suffix, so nothing is played.
            if (urlLength < 5) {
                return;
            }
            String head = url.substring(0, 4);
            String substring = url.substring(urlLength - 4, urlLength);
            if ("http".equals(head) || ".mp4".equals(substring)) {
                playUrls(videoUrls);
            } else {
                resolveVideoUrl(url);
            }
        } else {
            playUrls(videoUrls);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Every result goes to the share SDK first; only request 100 with result 200 shows the
        // dialog for one second and then starts projection.
        if (requestCode == 100 && resultCode == 200) {
            loading.show();
            SystemClock.sleep(1000);
            loading.dismiss();
            player.startProjection();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Trace from landscape on-demand playback: the first press leaves fullscreen and sets
            // the count to 0, the next makes it 1, and the third reaches 2 and finishes.
            boolean isLandscape = player.isLandscape();
            if (isLandscape && !isLive) {
                player.toggleFullscreen();
                clickCount = 0;
            } else {
                clickCount++;
            }
            finishOnSecondBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when onCreate returned before the player was created.
        if (player != null) {
            player.resumePlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    /**
     * 对于需要点击返回后退出APP的，需要用双击返回退出。
     */
    private void finishOnSecondBack() {
        if (clickCount > 1) {
            finish();
        }
    }

    private void playUrls(String[] urls) {
        // Each address becomes its own list entry with a one-item definition list, so there is no
        // choice of quality.
        ArrayList<VideoModel.VideoInfoModel> mVideos = new ArrayList<>();
        for (String url : urls) {
            ArrayList<String> definitionList = new ArrayList<>();
            definitionList.add(url);
            mVideos.add(new VideoModel.VideoInfoModel(definitionList, -1, "", "", ""));
        }
        VideoModel videoModel = new VideoModel(cover, mVideos);

        player.setVideo(videoModel, new PlayListener() {
            @Override
            public void onPreviewEnd() {

            }

            @Override
            public void onIndexSelected(int what) {

            }

            @Override
            public void onBack() {
                // Shares the counter with onKeyDown, so the player's back button and the hardware
                // key count together.
                ++clickCount;
                finishOnSecondBack();
            }
        });
        // Starts from whatever index and definition the player reports after setVideo.
        player.start(player.getCurrentIndex(), player.getDefinition(), false);
    }

    private void resolveVideoUrl(String videoId) {
        loading.show();
        loading.setMessage("地址解析中");

        // Common request parameters plus the event, method and video id; the reply's url field is
        // what gets played.
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "ali", new boolean[0]);
        params.put("method", "get_play_info", new boolean[0]);
        params.put("video_id", videoId, new boolean[0]);

        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<VideoIdModel>() {
            @Override
            public void onSuccess(Response<VideoIdModel> response) {
                VideoIdModel data = response.body();
                // An empty body or url just stops. onFinish still dismisses the dialog, and the
                // screen stays open with no video.
                if (data == null) {
                    return;
                }
                String url = data.url;
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                String[] urls = {url};
                playUrls(urls);
            }

            @Override
            public void onError(Response<VideoIdModel> response) {
                super.onError(response);
                // A failed request closes the screen.
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and error, so the dialog opened at the start is closed
                // either way.
                loading.dismiss();
            }
        });
    }

}

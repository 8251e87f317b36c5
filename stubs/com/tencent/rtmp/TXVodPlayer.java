/*
 * Simulates playback as a timer on the main Handler. startPlay first resets through stopPlay, then
 * each tick advances positionMs by one second up to durationMs. pause, resume and seek only change
 * that counter and the pending tick.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain stand-in for the Tencent VOD player: it decodes nothing. startPlay reports
 * PLAY_EVT_PLAY_BEGIN, then PLAY_EVT_PLAY_PROGRESS once a second of play (EVT_PLAY_PROGRESS_MS,
 * EVT_PLAYABLE_DURATION_MS, EVT_PLAY_DURATION_MS) and PLAY_EVT_PLAY_END at the end, all through
 * the main Handler. A video lasts NOMINAL_DURATION_MS unless its URL has a duration=SECONDS
 * query parameter; an empty URL reports PLAY_ERR_FILE_NOT_FOUND.
 */
public class TXVodPlayer {
    public static final int NOMINAL_DURATION_MS = 60 * 1000;
    private static final int TICK_MS = 1000;
    private static final Pattern DURATION = Pattern.compile("[?&]duration=(\\d+)");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener listener;
    private int durationMs;
    private int positionMs;
    private boolean playing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            positionMs = Math.min(positionMs + TICK_MS, durationMs);
            Bundle bundle = new Bundle();
            bundle.putInt("EVT_PLAY_PROGRESS_MS", positionMs);
            bundle.putInt("EVT_PLAYABLE_DURATION_MS", durationMs);
            bundle.putInt("EVT_PLAY_DURATION_MS", durationMs);
            report(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, bundle);
            // The listener may have paused or stopped the player meanwhile.
            if (!playing) return;
            if (positionMs < durationMs) {
                handler.postDelayed(this, TICK_MS);
            } else {
                playing = false;
                report(TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle());
            }
        }
    };

    /**
     * The context, config, view, hardware decoding, rotation and render mode are all ignored here,
     * whereas the Tencent player uses them to decode and draw the video.
     */
    public TXVodPlayer(Context context) {
    }

    public void setConfig(TXVodPlayConfig config) {
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public void enableHardwareDecode(boolean enable) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void setRenderMode(int mode) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public int startPlay(String url) {
        stopPlay(true);
        if (TextUtils.isEmpty(url)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    report(TXLiveConstants.PLAY_ERR_FILE_NOT_FOUND, new Bundle());
                }
            });
            return -1;
        }
        Matcher matcher = DURATION.matcher(url);
        durationMs = matcher.find() ? Integer.parseInt(matcher.group(1)) * 1000 : NOMINAL_DURATION_MS;
        playing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                report(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
                if (playing) handler.postDelayed(tick, TICK_MS);
            }
        });
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        durationMs = 0;
        positionMs = 0;
        return 0;
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        if (playing || positionMs >= durationMs) return;
        playing = true;
        handler.postDelayed(tick, TICK_MS);
    }

    public void seek(float seconds) {
        positionMs = Math.max(0, Math.min((int) (seconds * 1000), durationMs));
    }

    /**
     * Seconds played.
     */
    public float getCurrentPlaybackTime() {
        return positionMs / 1000f;
    }

    /**
     * Length of the video in seconds (0 when nothing plays).
     */
    public float getDuration() {
        return durationMs / 1000f;
    }

    private void report(int event, Bundle bundle) {
        if (listener != null) listener.onPlayEvent(this, event, bundle);
    }
}

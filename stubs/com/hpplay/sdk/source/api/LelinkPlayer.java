package com.hpplay.sdk.source.api;

import android.content.Context;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceManager;

/**
 * Plain stand-in for the LeLink casting SDK: connect() reports onConnect for a device a test added
 * (LelinkServiceManager.addDevice), onDisconnect for any other. There is no TV to play on, so the
 * playback calls do nothing.
 */
public class LelinkPlayer {
    /**
     * onDisconnect code when the device is not reachable.
     */
    public static final int CONNECT_FAILED = -1;

    private IConnectListener connectListener;

    public LelinkPlayer(Context context) {
    }

    public void setConnectListener(IConnectListener listener) {
        this.connectListener = listener;
    }

    public void connect(LelinkServiceInfo info) {
        if (connectListener == null) return;
        if (LelinkServiceManager.isReachable(info)) connectListener.onConnect(info, 1);
        else connectListener.onDisconnect(info, CONNECT_FAILED, 0);
    }

    public void disConnect(LelinkServiceInfo info) {
    }

    public void setDataSource(LelinkPlayerInfo info) {
    }

    public void start() {
    }

    public void seekTo(int position) {
    }

    public void stop() {
    }
}

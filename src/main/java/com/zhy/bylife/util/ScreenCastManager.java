/*
 * Keeps one Lelink service manager, one player and the selected device in static fields, so the
 * app can find screen-cast devices and play a video URL on them. initManager must run before
 * startBrowse, and connect must run before playVideo or stopPlayback. Each of these methods
 * returns silently when a field it needs is null. release clears the manager and the player but
 * leaves selectedService as it was.
 */
package com.zhy.bylife.util;

import android.content.Context;

import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.LelinkPlayer;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.ILelinkServiceManager;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceManager;
import com.hpplay.sdk.source.browse.api.LelinkSetting;
import com.zhy.bylife.AppApplication;

/**
 * 投屏辅助类
 */

public final class ScreenCastManager {

    /**
     * 服务管理者
     */
    private static ILelinkServiceManager serviceManager;
    /**
     * 播放器
     */
    private static LelinkPlayer player;
    /**
     * 已选设备
     */
    private static LelinkServiceInfo selectedService;

    /**
     * 初始化管理者
     */
    public static void initManager() {
        // A second call keeps the manager that already exists.
        if (serviceManager != null) {
            return;
        }
        // 注册服务
        LelinkSetting setting = new LelinkSetting.LelinkSettingBuilder(
                "YOUR_LELINK_APP_ID", "YOUR_LELINK_APP_SECRET").build();
        // The application instance is used, so the manager is not tied to the caller's context.
        serviceManager = LelinkServiceManager.getInstance(AppApplication.getInstance());
        serviceManager.setLelinkSetting(setting);
    }

    /**
     * 开始服务
     *
     * @param listener 监听
     */
    public static void startBrowse(IBrowseListener listener) {
        if (serviceManager == null) {
            return;
        }
        AppUtils.showToast("设备搜索中...");
        // The listener is replaced on each call, so only the latest one gets results; stopBrowse
        // clears it.
        serviceManager.setOnBrowseListener(listener);
        // 开始搜索远端设备
        serviceManager.browse(0);
    }

    /**
     * 停止服务
     */
    public static void stopBrowse() {
        if (serviceManager == null) {
            return;
        }
        serviceManager.setOnBrowseListener(null);
        serviceManager.stopBrowse();
    }

    /**
     * 开始播放
     *
     * @param url   url地址
     * @param start 起始位置
     */
    public static void playVideo(String url, int start) {
        if (player == null) {
            return;
        }
        LelinkPlayerInfo playerInfo = new LelinkPlayerInfo();
        playerInfo.setType(102);
        playerInfo.setUrl(url);
        // The data source is set before start, and the seek to the start position comes after
        // start.
        player.setDataSource(playerInfo);
        player.start();
        player.seekTo(start);
    }

    /**
     * 停止播放
     */
    public static void stopPlayback() {
        // Both fields are needed because disconnecting takes the selected device.
        if (player == null || selectedService == null) {
            return;
        }
        player.stop();
        player.disConnect(selectedService);
    }

    /**
     * 连接设备
     *
     * @param context  context
     * @param info     设备
     * @param listener 监听
     */
    public static void connect(Context context, LelinkServiceInfo info, IConnectListener listener) {
        AppUtils.showToast("设备连接中...");
        if (player == null) {
            // The player is created once, with the first caller's context, and reused; later calls
            // only swap the listener and the device.
            player = new LelinkPlayer(context);
        }
        player.setConnectListener(listener);
        selectedService = info;
        player.connect(selectedService);
    }

    /**
     * 释放
     */
    public static void release() {
        // After release, initManager and connect must run again before browsing or playing;
        // selectedService is not cleared.
        player = null;
        serviceManager = null;
    }
}

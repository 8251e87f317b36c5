package com.hpplay.sdk.source.browse.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the LeLink casting SDK: there is no network search here. browse() reports at
 * once, with status 1, the devices a test added through addDevice (none by default).
 */
public class LelinkServiceManager implements ILelinkServiceManager {
    private static final List<LelinkServiceInfo> devices = new ArrayList<>();
    private static LelinkServiceManager instance;
    private IBrowseListener listener;

    public static synchronized ILelinkServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new LelinkServiceManager();
        }
        return instance;
    }

    /**
     * Test hook: a TV that browsing finds and connecting reaches.
     */
    public static synchronized void addDevice(LelinkServiceInfo info) {
        devices.add(info);
    }

    /**
     * Test hook: no TV around any more.
     */
    public static synchronized void clearDevices() {
        devices.clear();
    }

    public static synchronized boolean isReachable(LelinkServiceInfo info) {
        return devices.contains(info);
    }

    @Override
    public void setLelinkSetting(LelinkSetting setting) {
    }

    @Override
    public void setOnBrowseListener(IBrowseListener listener) {
        this.listener = listener;
    }

    @Override
    public void browse(int type) {
        List<LelinkServiceInfo> found;
        synchronized (LelinkServiceManager.class) {
            found = new ArrayList<>(devices);
        }
        if (listener != null) {
            listener.onBrowse(1, found);
        }
    }

    @Override
    public void stopBrowse() {
    }
}

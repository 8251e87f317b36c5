/*
 * Turns every connectivity broadcast into a text message for one listener, reading the current
 * network state rather than the intent's extras.
 */
package com.zhy.bylife.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.AppUtils;

/**
 * 网络变化广播: 向监听者发送 "网络断开" 或 "网络连接"
 */
public class NetConnectChangedReceiver extends BroadcastReceiver {

    private MessageSink listener;

    public void setNetChangeListener(MessageSink listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before a listener is set are dropped.
        if (listener != null) {
            listener.send(AppUtils.isNetworkConnected() ? "网络连接" : "网络断开");
        }
    }
}

/*
 * Reports WiFi connections as a text message to one listener; disconnects and other state changes
 * send nothing.
 */
package com.zhy.bylife.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zhy.bylife.callback.MessageSink;

/**
 * WiFi 状态广播: WiFi 连上时向监听者发送 "WiFi已连接"
 */
public class WifiConnectChangedReceiver extends BroadcastReceiver {

    private MessageSink listener;

    public void setListener(MessageSink listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The network info extra may be absent from a broadcast; a null value is treated like not
        // connected and sends nothing.
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (listener != null && info != null && info.isConnected()) {
            listener.send("WiFi已连接");
        }
    }
}

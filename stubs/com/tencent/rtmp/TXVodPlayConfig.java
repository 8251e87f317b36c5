package com.tencent.rtmp;

/**
 * Plain stand-in for the Tencent VOD player: its settings (nothing to retry here).
 */
public class TXVodPlayConfig {
    public void setConnectRetryCount(int count) {
    }
}

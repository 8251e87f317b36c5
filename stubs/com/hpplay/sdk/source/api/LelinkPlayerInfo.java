package com.hpplay.sdk.source.api;

/**
 * Plain stand-in for the LeLink casting SDK: what to play on the TV (type 102 = video).
 */
public class LelinkPlayerInfo {
    public void setType(int type) {
    }

    public void setUrl(String url) {
    }
}

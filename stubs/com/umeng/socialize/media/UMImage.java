package com.umeng.socialize.media;

import android.content.Context;

/**
 * Plain stand-in for the Umeng share SDK's image (a URL).
 */
public class UMImage {
    final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}

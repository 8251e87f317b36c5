package com.umeng.analytics;

import android.content.Context;

/**
 * Plain stand-in for Umeng analytics: records nothing and sends nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}

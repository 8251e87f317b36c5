package cn.jpush.android.api;

import android.content.Context;

/**
 * Plain stand-in for the JPush client: keeps its state on the device and connects to nothing, so
 * no push ever arrives from outside (a test sends the broadcasts JPushReceiver listens for).
 */
public class JPushInterface {

    private static boolean stopped = true;
    private static String alias;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Keeps the alias locally and reports success (code 0).
     */
    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }
}

/*
 * Restarts the app from its main screen in a fresh task.
 */
package com.zhy.bylife.callback;

import android.content.Intent;

import com.zhy.bylife.AppApplication;
import com.zhy.bylife.ui.activity.MainActivity;

/**
 * 应用被回收后重新从主页面启动
 */
public final class AppExitHelper {

    private AppExitHelper() {
    }

    public static void restart() {
        AppApplication app = AppApplication.getInstance();
        Intent intent = new Intent(app, MainActivity.class);
        // The application context has no task, so NEW_TASK is required; CLEAR_TASK drops every
        // page left in the old task first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
    }
}

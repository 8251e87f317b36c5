/*
 * Base class for the app's activities. In onCreate it restarts the app if the application reports
 * no active session. On resume and pause it forwards the lifecycle to the share and push
 * utilities, and on destroy it cancels this activity's network requests and drops the status
 * overlay. It also sets a shared top placeholder view to the system status bar height, and offers
 * an optional status overlay. Subclasses bind the overlay with bindStatusContainer, drive it
 * through showStatus, showLoading and hideLoading, and override perform to handle the overlay's
 * reload action.
 */
package com.zhy.bylife.ui.activity;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.ActionCallback;
import com.zhy.bylife.callback.AppExitHelper;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.LoadingDialog;
import com.zhy.bylife.util.PushUtils;
import com.zhy.bylife.util.ShareUtils;

/**
 * 基类 Activity, 用于所有 AppCompatActivity 子类的继承
 */

public class BaseActivity extends AppCompatActivity implements ActionCallback {
    /**
     * This is the content view hidden or shown around the overlay. It stays null until
     * bindStatusContainer is called, and every overlay method is a no-op while it is null.
     */
    private ViewGroup statusContainer;
    private LoadingDialog statusLayout;
    /**
     * Set once the placeholder has been handled, so later resumes skip the lookup. While the
     * layout has no placeholder it stays false, and every resume tries again.
     */
    private boolean statusBarAdjusted;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkAppState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Activity 销毁以取消一切网络请求
        ApiRequest.cancelRequests(this);

        // The overlay is dismissed before the references are cleared, so it is not left showing
        // after the activity is gone.
        if (statusLayout != null) {
            statusLayout.dismiss();
        }

        statusContainer = null;
        statusLayout = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        ShareUtils.onResume(this);
        PushUtils.onPushResume(this);

        // 动态修改顶部状态栏占位 View 的高度
        try {
            // This runs in onResume rather than onCreate because subclasses call setContentView
            // after super.onCreate, so the placeholder does not exist yet during onCreate.
            if (!statusBarAdjusted) {
                View topView = findViewById(R.id.v_top_view_include);
                if (topView != null) {
                    // 获取状态栏高度
                    int statusHeight = 0;
                    // The size comes from the platform's status_bar_height dimension. If the
                    // identifier or the size is 0, the placeholder keeps its layout height, but
                    // the flag is still set.
                    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        statusHeight = getResources().getDimensionPixelSize(resourceId);
                    }
                    if (statusHeight != 0) {
                        topView.getLayoutParams().height = statusHeight;
                    }
                    statusBarAdjusted = true;
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        ShareUtils.onPause(this);
        PushUtils.onPushPause(this);
    }

    public void setTransparentTopBar() {
        setTopBarColor(R.color.transparent);
    }

    /**
     * Any exception, such as a missing colour resource, is swallowed. If the layout has no
     * placeholder, nothing happens.
     */
    public void setTopBarColor(@ColorRes int colorResId) {
        try {
            View topView = findViewById(R.id.v_top_view_include);
            if (topView != null) {
                topView.setBackgroundColor(getResources().getColor(colorResId));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Binding takes effect only on the first call. Later calls, even with a different id, are
     * ignored because statusContainer is already set. The overlay is built with the container's
     * context.
     */
    public void bindStatusContainer(@IdRes int resId) {
        if (statusContainer == null) {
            statusContainer = (ViewGroup) findViewById(resId);

            if (statusLayout == null) {
                statusLayout = new LoadingDialog(statusContainer.getContext(), new MessageSink() {
                    @Override
                    public void send(String message) {
                        // 回调点击事件
                        hideLoading();
                        // "cancel" and "back" both close the activity, and "reload" calls perform
                        // for the subclass to fetch again. Any other message only hides the
                        // overlay.
                        if ("cancel".equals(message)) {
                            finish();
                        } else if ("back".equals(message)) {
                            finish();
                        } else if ("reload".equals(message)) {
                            perform();
                        }
                    }
                });
            }
        }
    }

    /**
     * Passing hideMainView true makes the container INVISIBLE, so it keeps its layout space;
     * passing false keeps it visible behind the overlay.
     */
    public void showStatus(boolean hideMainView) {
        if (statusContainer != null && statusLayout != null) {
            if (hideMainView) {
                statusContainer.setVisibility(View.INVISIBLE);
            } else {
                statusContainer.setVisibility(View.VISIBLE);
            }
            statusLayout.showLoading();
        }
    }

    /**
     * Hides the container and puts the overlay into its error state through showError.
     */
    public void showLoading() {
        if (statusContainer != null && statusLayout != null) {
            statusContainer.setVisibility(View.INVISIBLE);
            statusLayout.showError();
        }
    }

    public void hideLoading() {
        if (statusContainer != null && statusLayout != null) {
            statusLayout.dismiss();
            statusContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs from every subclass's onCreate through super.onCreate, before the subclass sets its
     * content view.
     */
    private void checkAppState() {
        // 检查应用是否被回收
        if (!AppApplication.getInstance().hasActiveSession()) {
            AppUtils.logDebug("BaseActivity:应用被回收");
            AppExitHelper.restart();
        }
    }

    /**
     * 子 Activity 应当重写
     */
    @Override
    public void perform() {
    }

}

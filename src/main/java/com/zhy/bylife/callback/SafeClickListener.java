/*
 * Drops rapid repeat clicks: onClick calls onSafeClick only if at least 1000 ms have passed since
 * the last accepted click.
 */
package com.zhy.bylife.callback;

import android.view.View;

public abstract class SafeClickListener implements View.OnClickListener {

    // 两次点击按钮之间的点击间隔不能少于1000毫秒
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Static, so every SafeClickListener shares one time window: a click on one button blocks
     * clicks on any other for a second.
     */
    private static long lastClickTime;

    public SafeClickListener() {
    }

    public abstract void onSafeClick(View view);

    private boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        // A zero or negative gap counts as not fast and resets the stored time.
        if ((curClickTime - lastClickTime) > 0 && (curClickTime - lastClickTime) < MIN_CLICK_DELAY_TIME) {
            flag = true;
        } else {
            lastClickTime = curClickTime;
        }

        return flag;
    }

    @Override
    public void onClick(View view) {
        if (isFastClick()) {
            return;
        }
        this.onSafeClick(view);
    }

}

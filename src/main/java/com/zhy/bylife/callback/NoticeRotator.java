/*
 * Cycles a TextSwitcher through a list of notices. It shows element 0 of each entry for three
 * seconds, then moves to the next and wraps back to the first. startRotation replaces the list and
 * restarts the timer, and stopRotation cancels it.
 */
package com.zhy.bylife.callback;

import android.os.Handler;
import android.os.Message;
import android.widget.TextSwitcher;

import java.util.ArrayList;

public class NoticeRotator extends Handler {

    private int currentIndex;
    private TextSwitcher switcher;
    /**
     * Element 0 of each entry is the text shown; getCurrentItem returns the whole array.
     */
    private ArrayList<String[]> items;

    private static final int MSG_TICK = 312008;

    public NoticeRotator(TextSwitcher switcher) {
        super();
        this.switcher = switcher;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_TICK) {
            currentIndex += 1;
            if (currentIndex >= items.size()) {
                // 重置, 从头显示
                currentIndex = 0;
            }

            switcher.setText(items.get(currentIndex)[0]);

            sendEmptyMessageDelayed(MSG_TICK, 3000);
        }
    }

    // 开始轮播
    public void startRotation(ArrayList<String[]> data) {
        // Pending ticks are cleared first, so restarting never leaves two timers running.
        removeMessages(MSG_TICK);

        this.items = data;
        currentIndex = 0;

        if (items == null || items.size() == 0) {
            return;
        }

        switcher.setText(items.get(currentIndex)[0]);
        sendEmptyMessageDelayed(MSG_TICK, 3000);
    }

    public void stopRotation() {
        removeMessages(MSG_TICK);
    }

    public String[] getCurrentItem() {
        // Requires that startRotation was given a non-empty list; otherwise items is null or index
        // 0 is out of range.
        return items.get(currentIndex);
    }

}

/*
 * Runs a 180-second countdown on a code button by posting a tick message to itself once a second.
 * startCountdown sets the seconds, greys the button and makes it unclickable, then sends the first
 * tick. handleMessage shows the remaining seconds and reschedules itself until zero, then shows
 * the retry text, makes the button clickable again and turns it green. stopCountdown removes the
 * pending tick and leaves the button as it is.
 */
package com.zhy.bylife.callback;

import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.util.PreferenceHelper;

public class CountdownHandler extends Handler {

    private TextView codeButton;
    /**
     * Seconds still to show; set by startCountdown and reduced by one on each tick.
     */
    private int secondsLeft;

    private static final int MSG_TICK = 312007;

    public CountdownHandler(TextView tvCode) {
        super();
        this.codeButton = tvCode;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_TICK) {
            // Example: starting at 180, the ticks show 180s down to 1s, and the 181st tick shows
            // the retry state.
            if (secondsLeft > 0) {
                // 显示倒计时
                codeButton.setText(secondsLeft + "s");
                secondsLeft--;

                // Rescheduling from inside the handler keeps exactly one tick pending until the
                // count reaches zero.
                sendEmptyMessageDelayed(MSG_TICK, 1000);
            } else {
                // 显示重试
                codeButton.setText("重试");
                codeButton.setClickable(true);

                // The cast requires the button's background to be a GradientDrawable.
                GradientDrawable myGrad = (GradientDrawable) codeButton.getBackground();
                myGrad.setStroke(1, AppApplication.getInstance().getResources().getColor(R.color.green));
                myGrad.setColor(AppApplication.getInstance().getResources().getColor(R.color.green));
            }
        }
    }

    // fresh 为 true 时重新计时，否则按保存的时间继续计时
    public void startCountdown(boolean fresh) {
        secondsLeft = 180;
        if (fresh) {
            codeButton.setClickable(false);
            GradientDrawable myGrad = (GradientDrawable) codeButton.getBackground();
            myGrad.setStroke(1, AppApplication.getInstance().getResources().getColor(R.color.gray));
            myGrad.setColor(AppApplication.getInstance().getResources().getColor(R.color.gray));
            sendEmptyMessage(MSG_TICK);
        } else {
            // Resumes from a start time in milliseconds saved under "note_code". For example, a
            // time saved 50 s ago leaves 180 - 50 = 130 seconds. A missing value reads as 0, so
            // the elapsed time is huge, nothing is scheduled and the button is left unchanged.
            long savedTime = (long) PreferenceHelper.getInstance().get("note_code", 0L);
            long offset = System.currentTimeMillis() - savedTime;
            if ((offset / 1000) < secondsLeft) {
                // 时间未耗尽, 继续计时
                secondsLeft -= (offset / 1000);
                codeButton.setClickable(false);
                GradientDrawable myGrad = (GradientDrawable) codeButton.getBackground();
                myGrad.setStroke(1, AppApplication.getInstance().getResources().getColor(R.color.gray));
                myGrad.setColor(AppApplication.getInstance().getResources().getColor(R.color.gray));
                sendEmptyMessage(MSG_TICK);
            }
        }
    }

    public void stopCountdown() {
        removeMessages(MSG_TICK);
    }

}

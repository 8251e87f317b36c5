/*
 * Reusable dialog with a title, body text and up to two buttons. show fills in the texts, hides
 * any button whose label is empty and displays the popup. Button taps and dismissal reach the
 * MessageSink as strings, so the owner tells the buttons apart by the labels it passed in. A tap
 * does not close the window; the owner calls dismissWindow.
 */
package com.zhy.bylife.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.callback.SafeClickListener;

public class MessageWindow extends SafeClickListener {
    private ViewGroup parent;
    private MessageSink callback;

    private BasePopupWindow menuWindow;
    private TextView titleText;
    private TextView contentText;
    private TextView liftButton;
    private TextView rightButton;
    private final View divider;

    public MessageWindow(Context context, ViewGroup parent, MessageSink callback) {
        this.parent = parent;
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.bs_window_message, this.parent, false);
        menuWindow = new BasePopupWindow(view);
        // This fires on every dismiss path, including dismissWindow, so the sink can receive
        // "onDismiss" right after a button label.
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MessageWindow.this.callback.send("onDismiss");
            }
        });

        titleText = (TextView) view.findViewById(R.id.tv_message_window_title);
        // Stroke and fill get the same color, so the title background shows no distinct border.
        GradientDrawable c_bg = (GradientDrawable) titleText.getBackground();
        c_bg.setStroke(1, context.getResources().getColor(R.color.white));
        c_bg.setColor(context.getResources().getColor(R.color.white));

        contentText = (TextView) view.findViewById(R.id.tv_message_window_content);

        liftButton = (TextView) view.findViewById(R.id.btn_message_window_lift);
        liftButton.setOnClickListener(this);
        rightButton = (TextView) view.findViewById(R.id.btn_message_window_right);
        rightButton.setOnClickListener(this);

        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.ll_message_window_cover);
        c_bg = (GradientDrawable) contentLayout.getBackground();
        c_bg.setStroke(1, context.getResources().getColor(R.color.gray10));
        c_bg.setColor(context.getResources().getColor(R.color.gray10));

        // The horizontal margins come from a dimension, and applyTopMargin sets the top margin to
        // the navigation bar height.
        int marginLR = context.getResources().getDimensionPixelSize(R.dimen.width_90);
        menuWindow.applyTopMargin(contentLayout, marginLR);

        divider = view.findViewById(R.id.v_message_window);
    }

    @Override
    public void onSafeClick(View v) {
        // Sends the button's current text, which is the label given to show or setLiftText.
        switch (v.getId()) {
            case R.id.btn_message_window_lift:
                callback.send(liftButton.getText().toString());
                break;
            case R.id.btn_message_window_right:
                callback.send(rightButton.getText().toString());
                break;
        }
    }

    public void show(String title, String content, @Nullable String lift, @Nullable String right) {
        if (parent == null) {
            return;
        }
        // Empty title or content falls back to default text, so show never leaves either one
        // blank.
        if (TextUtils.isEmpty(title)) {
            title = "提示";
        }
        if (TextUtils.isEmpty(content)) {
            content = "无";
        }
        // w is the screen width minus a dimension. Wider text is start-aligned and shorter text is
        // centered. For example, a 1080px screen and a 400px dimension give w = 680, so content
        // measuring 850px is start-aligned.
        int w = AppApplication.getInstance().getResources().getDisplayMetrics().widthPixels - AppApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.width_380);
        if ((int) contentText.getPaint().measureText(content) > w) {
            contentText.setGravity(Gravity.START);
        } else {
            contentText.setGravity(Gravity.CENTER);
        }
        titleText.setText(title);
        contentText.setText(content);

        // The divider between the buttons appears only when both labels are non-empty.
        if (!TextUtils.isEmpty(lift) && !TextUtils.isEmpty(right)) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(lift)) {
            liftButton.setVisibility(View.GONE);
        } else {
            liftButton.setText(lift);
            liftButton.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(right)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setText(right);
            rightButton.setVisibility(View.VISIBLE);
        }

        menuWindow.showAfterLayout(parent);
    }

    /**
     * Returns true while the popup is showing.
     */
    public boolean isFastClick() {
        return menuWindow.isShowing();
    }

    /**
     * Updates the body text directly, skipping the defaulting and alignment that show applies.
     */
    public void setContent(String text) {
        contentText.setText(text);
    }

    public void setLiftText(String text){
        liftButton.setText(text);
    }

    public void dismissWindow() {
        menuWindow.dismiss();
    }

}

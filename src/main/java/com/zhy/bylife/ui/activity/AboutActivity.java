/*
 * Shows the about screen: a title bar with a back button, the app version name, and an underlined
 * phone number that can be tapped. Tapping the number opens a confirmation window that is built
 * once and then reused. Choosing the confirm action dismisses the window and dials whatever number
 * the phone text view shows at that moment.
 */
package com.zhy.bylife.ui.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.util.AppUtils;

/**
 * 关于页面
 */

public class AboutActivity extends BaseActivity {
    /**
     * Root layout, passed to MessageWindow when the confirmation window is created.
     */
    private LinearLayout rootLayout;
    private TextView phoneView;
    private MessageWindow callDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_about);

        initViews();
    }

    private void initViews() {
        // 页面控件初始化绑定
        rootLayout = ((LinearLayout) findViewById(R.id.activity_about));

        TextView mTitleBar = (TextView) findViewById(R.id.tv_title_back_include_middle);
        mTitleBar.setText("关于悦看");

        findViewById(R.id.iv_title_back_include_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });

        TextView version = (TextView) findViewById(R.id.tv_about);
        version.setText(AppUtils.getVersionName());

        // 电话
        phoneView = (TextView) findViewById(R.id.tv_about_phone);
        phoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallDialog();
            }
        });
    }

    /**
     * The window is created on the first tap and kept in callDialog, so later taps reuse it. The
     * sink reads phoneView's current text each time it fires, not the text from when it was
     * created.
     */
    private void showCallDialog() {
        if (callDialog == null) {
            callDialog = new MessageWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String action) {
                    // The window is dismissed for every action, so confirm and cancel both close
                    // it. Only an action equal to the confirm label passed as the third argument
                    // of show below dials the number.
                    callDialog.dismissWindow();
                    if ("拨打".equals(action)) {
                        AppUtils.dialPhone(AboutActivity.this, phoneView.getText().toString());
                    }
                }
            });
        }
        // The arguments are the prompt, the number as the message, the confirm label and the
        // cancel label. The confirm label must match the string checked in the sink above, or
        // confirming will not dial.
        callDialog.show("是否拨打该电话?", phoneView.getText().toString(), "拨打", "取消");
    }

}

/*
 * Wires the hosting activity's top search bar to a MessageSink. It looks up the bar's views by id,
 * tints their rounded backgrounds and turns input into text messages. Each edit sends "匹配" with a
 * fixed prefix plus the current text, or "清除" once the field is empty. The keyboard's search, send
 * or done action, a hardware Enter, and the right-hand button each send "搜索" with the same prefix.
 * The back arrow finishes the activity, and the owner can prefill the field or its hint through
 * the two setters.
 */
package com.zhy.bylife.ui.widget;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.AppUtils;

/**
 * 顶部搜索栏
 */

public class SearchBarController {
    private TextView cancelText;
    private TextView doText;
    private EditText contentEdit;
    private MessageSink listener;
    private Activity activity;

    /**
     * The activity must already show the search bar layout, because every view is looked up by id
     * here and each background is cast to GradientDrawable. Stroke and fill use the same colour,
     * so the border blends into the fill.
     */
    public SearchBarController(Activity activity, MessageSink listener) {
        this.activity = activity;
        this.listener = listener;
        View bg = activity.findViewById(R.id.ll_search_bar_top_include_bg);
        GradientDrawable gray = (GradientDrawable) bg.getBackground();
        gray.setColor(activity.getResources().getColor(R.color.gray_background));
        gray.setStroke(1, activity.getResources().getColor(R.color.gray_background));
        contentEdit = (EditText) activity.findViewById(R.id.tv_search_bar_top_include_content);
        doText = (TextView) activity.findViewById(R.id.tv_search_bar_top_include_do);
        cancelText = (TextView) activity.findViewById(R.id.tv_search_bar_top_include_cancel);
        GradientDrawable gray2gray = (GradientDrawable) cancelText.getBackground();
        gray2gray.setColor(activity.getResources().getColor(R.color.gray));
        gray2gray.setStroke(1, activity.getResources().getColor(R.color.gray));
        activity.findViewById(R.id.iv_search_bar_top_include_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchBarController.this.activity.finish();
                    }
                });
        cancelText.setText(R.string.error);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty Editable. That hides this
                // button and sends "清除", so no message is sent from here.
                SearchBarController.this.contentEdit.getText().clear();
            }
        });
        //点击键盘回车键的处理
        contentEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // IME actions usually arrive with a null event, which the null check allows for.
                // For a hardware Enter only the key-down counts, so one press searches once rather
                // than on both down and up.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {

                    String content = SearchBarController.this.contentEdit.getText().toString();
                    String head = "搜索@!BSL@if!e!@";
                    if (!TextUtils.isEmpty(content)) {
                        SearchBarController.this.listener.send(head + content);
                    } else {
                        AppUtils.showToast("请先输入搜索内容");
                    }
                    // Runs whether or not a search was sent, and gives focus back to the field 500
                    // ms later.
                    SearchBarController.this.contentEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SearchBarController.this.contentEdit.requestFocus();
                        }
                    }, 500);
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both branches reset the button to "搜索". The clear button is visible only while
                // the field holds text.
                if (s.length() > 0) {
                    doText.setText("搜索");
                    cancelText.setVisibility(View.VISIBLE);
                    String head = "匹配@!BSL@if!e!@";
                    SearchBarController.this.listener.send(head + s.toString());
                } else {
                    doText.setText("搜索");
                    cancelText.setVisibility(View.GONE);
                    SearchBarController.this.listener.send("清除");
                }
            }
        });

        doText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text picks the action: "取消" finishes the activity, and any other text
                // runs a search, which needs a non-empty field.
                if ("取消".equals(doText.getText().toString())) {
                    SearchBarController.this.activity.finish();
                } else {
                    if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                        AppUtils.showToast("请先输入搜索内容");
                        return;
                    }
                    String head = "搜索@!BSL@if!e!@";
                    SearchBarController.this.listener.send(head + contentEdit.getText().toString());
                }
            }
        });
    }

    /**
     * Goes through the text watcher like typed input, so a non-empty value sends "匹配" with the
     * prefix and an empty one sends "清除".
     */
    public void setContentText(String contentText) {
        this.contentEdit.setText(contentText);
    }

    public void setHint(String hint) {
        this.contentEdit.setHint(hint);
    }
}

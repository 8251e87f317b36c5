/*
 * Single-line text editor whose title, hint and starting text come from the "title", "hit" and
 * "text" extras. Confirming returns the entered text as the "string" extra with result code 200.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.ui.widget.MyEditText;
import com.zhy.bylife.util.AppUtils;

public class ChangeStringActivity extends BaseActivity implements View.OnClickListener
{
    private MyEditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_change_string);
        String title = getIntent().getStringExtra("title");
        String hit = getIntent().getStringExtra("hit");
        String text = getIntent().getStringExtra("text");
        initViews(title, hit, text);
    }

    /**
     * Handles the back and confirm views, both of which are registered in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.iv_title_back_include_right:
                submitContent();
                break;
        }
    }

    /**
     * Title, hint and text are each applied only when they are non-empty; otherwise the layout's
     * own values stay in place.
     */
    private void initViews(String title, String hit, String text){
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        TextView titleTextView = (TextView) findViewById(R.id.tv_title_back_include_middle);
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        TextView submit = (TextView) findViewById(R.id.iv_title_back_include_right);
        submit.setText("确定");
        submit.setOnClickListener(this);
        contentEdit = (MyEditText) findViewById(R.id.et_change_string_content);
        contentEdit.setMultiLineMode(false);
        if (!TextUtils.isEmpty(hit)){
            contentEdit.setHint(hit);
        }
        if (!TextUtils.isEmpty(text)) {
            contentEdit.setText(text);
        }
    }

    private void submitContent() {
        // The same getStringNoNewline value is used both for the empty check and as the returned
        // result. An empty value shows a toast, keeps the screen open and sets no result.
        String content = contentEdit.getStringNoNewline();
        if (TextUtils.isEmpty(content)) {
            AppUtils.showToast("请先输入内容");
            return;
        }
        Intent data = new Intent();
        data.putExtra("string", content);
        setResult(200, data);
        finish();
    }
}

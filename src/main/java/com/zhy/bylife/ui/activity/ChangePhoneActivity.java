/*
 * Edits a phone number prefilled from the "text" extra. Confirming returns it as the "phone" extra
 * with result code 200, unless the field is empty.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.util.AppUtils;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener
{
    private EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_change_phone);
        initViews();
        // Must run after initViews, because phoneEdit is assigned there. A missing extra
        // leaves the field empty.
        String text = getIntent().getStringExtra("text");
        phoneEdit.setText(text);
    }

    /**
     * Shared handler for the title bar's back and confirm views; clicks from any other id do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.iv_title_back_include_right:
                submitPhone();
                break;
        }
    }

    private void initViews(){
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("填写电话");
        TextView submit = (TextView) findViewById(R.id.iv_title_back_include_right);
        submit.setText("确定");
        submit.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.et_change_phone_content);
    }

    private void submitPhone() {
        // The text is returned as typed, with no format check beyond being non-empty; an empty
        // field keeps the screen open and sets no result.
        String content = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            AppUtils.showToast("请先填写电话号码");
            return;
        }
        Intent data = new Intent();
        data.putExtra("phone", content);
        setResult(200, data);
        finish();
    }
}

/*
 * Lets the user edit a nickname and returns it to the calling screen. onCreate prefills the editor
 * from the "name" extra. A TextWatcher shows the clear button only while there is text and shows
 * how many of six characters remain. save rejects empty text; otherwise it returns the text under
 * "name" with result code 200 and finishes.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.ui.widget.MyEditText;
import com.zhy.bylife.util.AppUtils;

/**
 * 昵称修改
 */
public class PersonNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Held as fields because the anonymous TextWatcher updates both on every edit.
     */
    private TextView clearButton, countText;
    private MyEditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_name);
        initViews();

        String name = getIntent().getStringExtra("name");
        // Prefilling after initViews means the watcher is already attached, so this setText also
        // updates the clear button and the remaining count.
        if (!TextUtils.isEmpty(name)) contentEdit.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.iv_title_back_include_right://save
                save();
                break;
            case R.id.tv_person_name_cancel:
                // Clearing the text fires the watcher, which hides the clear button and resets the
                // count to 6.
                contentEdit.getText().clear();
                break;
            default:
                break;
        }
    }

    private void initViews() {
        clearButton = (TextView) findViewById(R.id.tv_person_name_cancel);
        GradientDrawable gdc = (GradientDrawable) clearButton.getBackground();
        gdc.setColor(getResources().getColor(R.color.gray));
        gdc.setStroke(1, getResources().getColor(R.color.gray));
        clearButton.setText(R.string.error);
        clearButton.setOnClickListener(this);

        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("昵称");
        TextView saveButton = (TextView) findViewById(R.id.iv_title_back_include_right);
        saveButton.setText("保存");
        saveButton.setOnClickListener(this);
        countText = (TextView) findViewById(R.id.tv_person_name_number);
        contentEdit = (MyEditText) findViewById(R.id.et_person_name_content);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (length > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // Shows the characters left out of six: typing 4 characters shows "2".
                countText.setText((6 - length) + "");
            }
        });
    }

    /**
     * 保存 args:name
     */
    private void save() {
        String name = contentEdit.getText().toString();
        // Only emptiness is checked before the name is returned.
        if (TextUtils.isEmpty(name)) {
            AppUtils.showToast("昵称为1-6个字");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("name", name);
        // The caller reads result code 200 and the "name" extra to pick up the new nickname.
        setResult(200, intent);
        finish();
    }
}

/*
 * Collects a problem report and posts it to the gateway as a feedback bug_add event. The report
 * holds a name, a contact phone and a description, plus an optional device model and app version.
 * initView prefills fields from the stored login state and device information. onClick requires
 * name, phone and content to be non-empty, and submitBug sends the request while a progress dialog
 * is shown. On success the screen closes, and the dialog is dismissed in onFinish after the
 * request completes.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.ui.widget.MyEditText;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;

/**
 * 提请人工客服处理界面
 */

public class ArtificialActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This is a plain EditText, unlike the other fields, so its text is read with getText rather
     * than getStringNoNewline.
     */
    private EditText phoneEdit;
    private MyEditText nameEdit;
    private MyEditText idEdit;
    private MyEditText versionEdit;
    private MyEditText contentEdit;

    /**
     * These come from the launching intent and are null when the extras are absent. They are
     * passed into the request as they are.
     */
    private String questionCode;
    private String questionType;

    // 网络请求进度框
    private ProgressDialogHelper loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_artificial);

        loadingDialog = new ProgressDialogHelper(this);
        
        Intent intent = getIntent();
        String channel = intent.getStringExtra("channel");
        questionCode = intent.getStringExtra("question_code");
        questionType = intent.getStringExtra("question_type");

        initView(channel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.tv_artificial_do:
                // Name, phone and content are required here. The device model and version fields
                // are optional: they are passed through, and submitBug leaves them out when they
                // are empty.
                String name = nameEdit.getStringNoNewline();
                String phone = phoneEdit.getText().toString();
                String content = contentEdit.getStringNoNewline();

                // TextUtils.isEmpty treats both null and "" as empty. If any one required field is
                // empty, a toast is shown and nothing is sent.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(content)) {
                    AppUtils.showToast("请先完善必要信息");
                } else {
                    submitBug(name, content, phone, questionCode, questionType, idEdit.getStringNoNewline(), versionEdit.getStringNoNewline());
                }
                break;
        }
    }

    private void initView(String channel) {
        // 页面控件初始化绑定
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);

        TextView titleBar = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleBar.setText("问题报错");

        TextView artificial = (TextView) findViewById(R.id.tv_artificial_do);
        artificial.setText("提交");
        GradientDrawable gd = (GradientDrawable) artificial.getBackground();
        gd.setStroke(1, getResources().getColor(R.color.green));
        gd.setColor(getResources().getColor(R.color.green));
        artificial.setOnClickListener(this);

        nameEdit = (MyEditText) findViewById(R.id.et_artificial_name);
        nameEdit.setMultiLineMode(false);
        
        String btName;
        
            // 如果已经登录过则取手机号码，否则取设备 ID
        if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
        	btName = (String) PreferenceHelper.getInstance().get("to_phone", "");
        } else {
        	btName = AppUtils.getDeviceId();
        	  }
        nameEdit.setText(btName);
        
        phoneEdit = (EditText) findViewById(R.id.et_artificial_phone);
        // The phone field is prefilled only for logged-in users. Otherwise it starts empty, and
        // the check in onClick blocks submission until the user fills it.
        if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            phoneEdit.setText((String) PreferenceHelper.getInstance().get("to_phone", ""));
        }

        idEdit = (MyEditText) findViewById(R.id.et_artificial_id);
        idEdit.setMultiLineMode(false);
        // The device model is prefilled only when no channel was passed. When AnswerActivity
        // forwards its channel, this field stays empty and is left out of the request unless the
        // user types a value.
        if (TextUtils.isEmpty(channel)) {
            idEdit.setText(AppUtils.getDeviceModel());
        }

        versionEdit = (MyEditText) findViewById(R.id.et_artificial_version);
        versionEdit.setMultiLineMode(false);
        // Same rule as the device model: with a channel present, the version is left for the user
        // to enter.
        if (TextUtils.isEmpty(channel)) {
            versionEdit.setText(AppUtils.getVersionName());
        }

        contentEdit = (MyEditText) findViewById(R.id.et_artificial_content);
        contentEdit.setMultiLineMode(false);
    }

    /**
     * 人工服务反馈
     * @param phoneModel 设备型号
     **/
    private void submitBug(String name, String content, String contact, String questionCode, final String questionType, @Nullable String phoneModel, @Nullable String version) {
        // The dialog is shown before the request is built and is dismissed only in onFinish below.
        loadingDialog.show();

        // Common parameters are added first, then event and method select the feedback bug_add
        // action. Each put passes an empty boolean array, so the library's default replace
        // behaviour applies.
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "feedback", new boolean[0]);
        params.put("method", "bug_add", new boolean[0]);
        params.put("name", name, new boolean[0]);
        params.put("content", content, new boolean[0]);
        params.put("contact", contact, new boolean[0]);
        params.put("question_code", questionCode, new boolean[0]);
        params.put("question_type", questionType, new boolean[0]);
        // Optional fields are added only when they are non-empty, so blank model or version keys
        // are never sent.
        if (!TextUtils.isEmpty(phoneModel)) {
            params.put("question_device_model", phoneModel, new boolean[0]);
        }
       
        if (!TextUtils.isEmpty(version)) {
            params.put("question_app_version", version, new boolean[0]);
        }

        // This activity is passed as the first argument. It is the same object that
        // BaseActivity.onDestroy later passes to ApiRequest.cancelRequests.
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                // 反馈成功
                AppUtils.showToast("问题提交成功");
                ArtificialActivity.this.finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

}

/*
 * Resets the account password with an SMS code. The code button requests a code for the entered
 * phone and starts a countdown on success. The save button first verifies the code through
 * GatewayActions, and only on success does resetPassword post the MD5 of the new password to
 * "userResetPassword". Both buttons require "is_login" and otherwise open the login screen and
 * finish this one. A "tag" extra of "ott_scan_change_pwd" adds a page_name parameter and, after a
 * successful reset, calls CaptureActivity.ottLogin. The underlined phone text opens a dialog that
 * can dial that number.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.CountdownHandler;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.zxing.activity.CaptureActivity;

/**
 * 个人中心重置密码
 */
public class PersonPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit, codeEdit, pwdEdit;
    private TextView codeButton, phoneText;
    /**
     * Created lazily in toggleCountdown and bound to codeButton, so it drives that button's
     * countdown state.
     */
    private CountdownHandler codeCountdown;
    /**
     * Built once on first use and reused for later taps.
     */
    private MessageWindow callDialog;
    private ProgressDialogHelper loadingDialog;
    private LinearLayout rootLayout;
    //ott扫码登陆使用(tag->重置密码页面标志)
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_password);
        loadingDialog = new ProgressDialogHelper(this);
        initViews();
        Intent intent = getIntent();
        tag = intent.getStringExtra("tag");
        String id = intent.getStringExtra("id");
        // A prefilled phone number moves focus straight to the code field.
        if (!TextUtils.isEmpty(id)) {
            phoneEdit.setText(id);
            codeEdit.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.tv_person_password_phone:
                showCallDialog();
                break;
            case R.id.tv_person_password_code://获取验证码
                if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                    startActivity(new Intent(PersonPasswordActivity.this, PersonLoginActivity.class));
                    finish();
                    return;
                }

                final String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    AppUtils.showToast("请先输入手机号");
                    return;
                }
                loadingDialog.show();
                // The sink receives string events. "onSuccess" stores the send time under
                // "note_code" and starts the countdown, "onFinish" closes the loading dialog, and
                // any other message is ignored.
                GatewayActions.requestSmsCode(PersonPasswordActivity.this, phone, new MessageSink() {
                    @Override
                    public void send(String message) {
                        if ("onSuccess".equals(message)) {
                            PreferenceHelper.getInstance().put("note_code", System.currentTimeMillis());
                            toggleCountdown(true);
                        } else if ("onFinish".equals(message))
                            loadingDialog.dismiss();
                    }
                });
                break;
            //保存密码
            case R.id.tv_person_password_save:
                if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                    startActivity(new Intent(PersonPasswordActivity.this, PersonLoginActivity.class));
                    finish();
                    return;
                }

                // Inside this case, phoneText is this local string and not the TextView field used
                // by showCallDialog.
                final String phoneText = phoneEdit.getText().toString();
                final String smsCode = codeEdit.getText().toString();
                final String pwdText = pwdEdit.getText().toString();
                if (TextUtils.isEmpty(phoneText) || TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(pwdText)) {
                    AppUtils.showToast("请先完善页面信息...");
                    return;
                }
                loadingDialog.show();
                // On "onSuccess" the loading dialog stays open and resetPassword's onFinish closes
                // it; on "onError" it is closed here. Any other message is ignored.
                GatewayActions.verifySmsCode(PersonPasswordActivity.this, phoneText, smsCode, new MessageSink() {
                    @Override
                    public void send(String message) {
                        if ("onSuccess".equals(message)) resetPassword(phoneText, smsCode, pwdText);
                        else if ("onError".equals(message)) loadingDialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Dials the number shown in the phoneText TextView field, not the number typed into phoneEdit.
     */
    private void showCallDialog() {
        if (callDialog == null) {
            callDialog = new MessageWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String message) {
                    callDialog.dismissWindow();
                    // Any button dismisses the window first, and only the "拨打" button then dials.
                    if ("拨打".equals(message))
                        AppUtils.dialPhone(PersonPasswordActivity.this, phoneText.getText().toString());
                }
            });
        }
        callDialog.show("是否拨打该电话?", phoneText.getText().toString(), "拨打", "取消");
    }

    /**
     * Ends with toggleCountdown(false), which creates the countdown on codeButton, so it must run
     * after codeButton is looked up.
     */
    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_person_password);
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("修改密码");
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.et_person_password_phone);
        codeEdit = (EditText) findViewById(R.id.et_person_password_code);
        pwdEdit = (EditText) findViewById(R.id.et_person_password_pwd);
        TextView saveButton = (TextView) findViewById(R.id.tv_person_password_save);
        saveButton.setOnClickListener(this);
        GradientDrawable gds = (GradientDrawable) saveButton.getBackground();
        gds.setStroke(1, getResources().getColor(R.color.green));
        gds.setColor(getResources().getColor(R.color.green));

        codeButton = (TextView) findViewById(R.id.tv_person_password_code);
        codeButton.setOnClickListener(this);
        GradientDrawable gdc = (GradientDrawable) codeButton.getBackground();
        gdc.setStroke(1, getResources().getColor(R.color.green));
        gdc.setColor(getResources().getColor(R.color.green));

        phoneText = (TextView) findViewById(R.id.tv_person_password_phone);
        phoneText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        phoneText.setOnClickListener(this);

        //初始化验证码按钮状态
        toggleCountdown(false);
    }

    /**
     * 重置密码
     *
     * @param phone   手机号
     * @param code    验证码
     * @param pwdText 密码
     */
    private void resetPassword(final String phone, final String code, final String pwdText) {
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("user_name", phone);
        params.put("validation_code", code);
        // The same MD5 value is sent to the server and passed to ottLogin, so the plain password
        // is used only here.
        final String md5 = AppUtils.md5String(pwdText);
        params.put("new_password", md5);
        // The page_name parameter is added only for the OTT scan flow.
        if (!TextUtils.isEmpty(tag) && "ott_scan_change_pwd".equals(tag))
            params.put("page_name", "qrFind_android");
        ApiRequest.postRequest(this, "userResetPassword", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                /**
                 * 1.当tag为扫码修改密码标志时,此重置密码是从OTT扫码页面来的,则直接调用OTT接口登录
                 * 2.否则无须登录
                 */
                if (!TextUtils.isEmpty(tag) && "ott_scan_change_pwd".equals(tag)) {
                    // Logs the OTT scan flow in with the phone and the hashed password just set.
                    CaptureActivity.ottLogin(phone, md5, PersonPasswordActivity.this);
                }
                // Called after every successful reset, whether or not the OTT flow ran.
                PersonSettingActivity.onLoginExpired();
                AppUtils.showToast("密码修改成功");
                // Returns result code 200 so the caller can tell the reset succeeded.
                setResult(200);
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closing in onFinish lets the dialog close after a failure as well as after a
                // success.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 验证码倒计时
     *
     * @param flag 是否开始倒计时
     */
    private void toggleCountdown(boolean flag) {
        // Lazily creates the handler for codeButton. A flag of true starts the countdown, and the
        // false passed from initViews sets the button's starting state.
        if (codeCountdown == null) codeCountdown = new CountdownHandler(codeButton);
        codeCountdown.startCountdown(flag);
    }
}

/*
 * Logs in or signs up with a phone number and an SMS code. The code button asks the gateway to
 * send a code and starts a countdown. The login button only acts once both fields have text; the
 * code is then verified before login posts login_by_code to gatewayAction. A known account returns
 * 200 and closes. A new one saves the login state, shows the register-success dialog and moves on
 * to PersonPerfectInformationActivity, whose 200 result this screen passes on.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.CountdownHandler;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.UserModel;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;

/**
 * Returns 200 when the user is logged in. PersonLoginActivity starts it with request 100 and loads
 * the user info on that result.
 */
public class PersonLogin2Activity extends BaseActivity implements View.OnClickListener {

    private ViewGroup rootLayout;

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView loginButton;
    private TextView codeButton;

    /**
     * Created on first use and tied to codeButton; stopped and released in onDestroy.
     */
    private CountdownHandler codeCountdown;
    private MessageWindow successDialog;
    /**
     * Track whether each field is non-empty. The TextWatchers keep them current, and the login
     * button reads them.
     */
    private boolean phoneFilled;
    private boolean codeFilled;

    private ProgressDialogHelper loadingDialog;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.bs_activity_person_login2);

        loadingDialog = new ProgressDialogHelper(this);

        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            // Closing returns to the screen that opened this one, the password login in
            // PersonLoginActivity.
            case R.id.tv_person_login2_pwd:
                finish();
                break;
            // The braces give this case its own scope, so its phone local does not clash with the
            // one in the login case.
            case R.id.tv_person_login2_code: {
                final String phone = phoneEdit.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    loadingDialog.show();
                    // The sink receives callback stage names. On success it stores the send time
                    // under note_code and runs the countdown; onFinish closes the loading dialog
                    // on either outcome.
                    GatewayActions.requestSmsCode(PersonLogin2Activity.this, phone, new MessageSink() {
                        @Override
                        public void send(String result) {
                            if ("onSuccess".equals(result)) {
                                PreferenceHelper.getInstance().put("note_code", System.currentTimeMillis());
                                startCountdown(true);
                            } else if ("onFinish".equals(result)) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                } else {
                    AppUtils.showToast("请先输入手机号");
                }
                break;
            }
            case R.id.btn_person_login2_sure:
                // Taps are ignored while either field is empty, which matches the gray button
                // state.
                if (!phoneFilled || !codeFilled) return;

                final String phone = phoneEdit.getText().toString();
                final String code = codeEdit.getText().toString();
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
                    loadingDialog.show();
                    // For a verified code the loading dialog stays open for login, which closes it
                    // in onFinish; on an error it is closed here.
                    GatewayActions.verifySmsCode(this, phone, code, new MessageSink() {
                        @Override
                        public void send(String result) {
                            if ("onSuccess".equals(result)) {
                                login(phone, code);
                            } else if ("onError".equals(result)) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                } else {
                    AppUtils.showToast("请先完善页面信息...");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops the countdown so it no longer runs against this activity's button after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (codeCountdown != null) {
            codeCountdown.stopCountdown();
            codeCountdown = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 is the profile completion screen opened from the register-success dialog.
        if (requestCode == 100 && resultCode == 200) {
            setResult(200);
            finish();
        }
    }

    private void initViews() {
        rootLayout = (ViewGroup) findViewById(R.id.activity_person_login2);
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleView.setText("短信验证码登录");

        phoneEdit = (EditText) findViewById(R.id.et_person_login2_id);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each watcher updates only its own flag, then repaints the button from both
                // flags.
                phoneFilled = editable.length() > 0;
                updateLoginButton();
            }
        });

        codeEdit = (EditText) findViewById(R.id.et_person_login2_code);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                codeFilled = editable.length() > 0;
                updateLoginButton();
            }
        });

        findViewById(R.id.tv_person_login2_pwd).setOnClickListener(this);

        loginButton = (TextView) findViewById(R.id.btn_person_login2_sure);
        loginButton.setText("登录");
        loginButton.setOnClickListener(this);

        // The button starts gray because both fields are empty. The layout background must be a
        // GradientDrawable or the cast fails.
        GradientDrawable sureDrawable = (GradientDrawable) loginButton.getBackground();
        sureDrawable.setStroke(1, getResources().getColor(R.color.gray));
        sureDrawable.setColor(getResources().getColor(R.color.gray));

        codeButton = (TextView) findViewById(R.id.tv_person_login2_code);
        codeButton.setText("获取验证码");
        codeButton.setOnClickListener(this);

        GradientDrawable codeDrawable = (GradientDrawable) codeButton.getBackground();
        codeDrawable.setStroke(1, getResources().getColor(R.color.green));
        codeDrawable.setColor(getResources().getColor(R.color.green));

        // Runs the countdown with isGetCode false at startup, before any code has been requested
        // from this screen.
        startCountdown(false);
    }

    /**
     * Green when both fields have text and gray otherwise; stroke and fill always get the same
     * color.
     */
    private void updateLoginButton() {
        if (phoneFilled && codeFilled) {
            GradientDrawable sureDrawable = (GradientDrawable) loginButton.getBackground();
            sureDrawable.setStroke(1, getResources().getColor(R.color.green));
            sureDrawable.setColor(getResources().getColor(R.color.green));
        } else {
            GradientDrawable sureDrawable = (GradientDrawable) loginButton.getBackground();
            sureDrawable.setStroke(1, getResources().getColor(R.color.gray));
            sureDrawable.setColor(getResources().getColor(R.color.gray));
        }
    }

    private void login(final String phone, final String code) {
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "user", new boolean[0]);
        params.put("method", "login_by_code", new boolean[0]);
        params.put("user_name", phone, new boolean[0]);
        params.put("validation_code", code, new boolean[0]);
        // Sent to the gatewayAction endpoint with the user event and login_by_code method, using
        // the phone as user_name and the SMS code as validation_code.
        ApiRequest.postRequestDirect(PersonLogin2Activity.this, "gatewayAction", params, new JsonCallback<UserModel>() {
            @Override
            public void onSuccess(Response<UserModel> httpResponse) {
                UserModel bean = httpResponse.body();
                if (null == bean) return;
                // Saves the login state before branching, so existing and new accounts are both
                // logged in. The stored password is the MD5 of the fixed initial password shown in
                // the register dialog.
                PersonLoginActivity.saveLoginState(bean.token, phone, AppUtils.md5String("1111"), bean.token_tencent_im);

                // is_exists false means the server has just created the account.
                if(bean.is_exists){
                    setResult(200);
                    finish();
                } else {
                    showRegisterSuccessDialog();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    private void showRegisterSuccessDialog() {
        // Built once. Only the confirm button acts, opening profile completion under request 100.
        if (successDialog == null) {
            successDialog = new MessageWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String result) {
                    if ("确定".equals(result)) {
                        Intent intent = new Intent(PersonLogin2Activity.this, PersonPerfectInformationActivity.class);
                        startActivityForResult(intent, 100);
                    }
                }
            });
        }
        successDialog.show("已注册成功!", "你的初始密码:1111", null, "确定");
    }

    /**
     * Creates the countdown on the first call and reuses it afterwards.
     */
    private void startCountdown(boolean isGetCode) {
        if (codeCountdown == null) {
            codeCountdown = new CountdownHandler(codeButton);
        }
        codeCountdown.startCountdown(isGetCode);
    }
}

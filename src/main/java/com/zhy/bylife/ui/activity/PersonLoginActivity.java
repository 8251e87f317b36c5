/*
 * Password login screen and entry point to the SMS-code, register and forgot-password screens.
 * login posts the account and MD5 password to userLogin. An over-limit code shows a lockout
 * dialog; otherwise saveLoginState writes the session to preferences. onLoginSuccess then loads
 * the user info, refreshes app-wide person data and returns 200. SMS login and registration return
 * 200 through onActivityResult and reach the same onLoginSuccess step. With tag ott_scan_login,
 * the request is marked as a QR login and the scanner opens after success.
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
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.callback.UserInfoView;
import com.zhy.bylife.model.UserInfoModel;
import com.zhy.bylife.model.UserModel;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.zxing.activity.CaptureActivity;

public class PersonLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Launch extra; only the value ott_scan_login changes behavior.
     */
    private String tag;

    private LinearLayout rootLayout;

    private EditText accountEdit;
    private EditText passwordEdit;

    private MessageWindow errorDialog;

    private ProgressDialogHelper loadingDialog;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.bs_activity_person_login);

        loadingDialog = new ProgressDialogHelper(this);

        tag = getIntent().getStringExtra("tag");

        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.btn_person_login_login:
                login(accountEdit.getText().toString(), passwordEdit.getText().toString());
                break;
            case R.id.tv_person_login_note:
                Intent note = new Intent(PersonLoginActivity.this, PersonLogin2Activity.class);
                startActivityForResult(note, 100);
                break;
            case R.id.tv_person_login_forget:
                startActivity(new Intent(PersonLoginActivity.this, PersonForgetActivity.class));
                break;
            case R.id.tv_person_login_register:
                Intent intent = new Intent(PersonLoginActivity.this, PersonRegisterActivity.class);
                startActivityForResult(intent, 100);
                break;
            // This entry only shows the type 0 notice.
            case R.id.tv_person_login_enter:
                showErrorDialog(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Screens started with request 100 have already saved the login state, so only the
        // user-info load is left. The loading dialog is shown here because onLoginSuccess expects
        // it to be open.
        if (requestCode == 100 && resultCode == 200) {
            loadingDialog.show();
            onLoginSuccess();
        }
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_person_login);
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleView.setText("登录");

        accountEdit = (EditText) findViewById(R.id.et_person_login_id);
        passwordEdit = (EditText) findViewById(R.id.et_person_login_pwd);
        TextView loginView = (TextView) findViewById(R.id.btn_person_login_login);
        loginView.setText("登录");
        loginView.setOnClickListener(this);
        GradientDrawable loginDrawable = (GradientDrawable) loginView.getBackground();
        loginDrawable.setStroke(1, getResources().getColor(R.color.green));
        loginDrawable.setColor(getResources().getColor(R.color.green));

        findViewById(R.id.tv_person_login_note).setOnClickListener(this);
        findViewById(R.id.tv_person_login_forget).setOnClickListener(this);

        TextView registerView = findViewById(R.id.tv_person_login_register);
        registerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerView.setOnClickListener(this);
        TextView enterView = findViewById(R.id.tv_person_login_enter);
        enterView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        enterView.setOnClickListener(this);
    }

    /**
     * Type 0 is a single-button notice; any other type is the lockout message with a find-password
     * button. The window is built once. Every button closes it, and the find-password button also
     * opens PersonForgetActivity.
     */
    private void showErrorDialog(int type) {
        if (errorDialog == null) {
            errorDialog = new MessageWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String result) {
                    if ("找回密码".equals(result)) {
                        startActivity(new Intent(PersonLoginActivity.this, PersonForgetActivity.class));
                    }
                    errorDialog.dismissWindow();
                }
            });
        }
        if (type == 0) {
            errorDialog.show("", "功能开发中,敬请期待!", "确定", null);
        } else {
            errorDialog.show("", "错误5次，请5分钟后再试！\n忘记密码请选择找回密码。", "稍后重试", "找回密码");
        }
    }

    /**
     * Shared with PersonLogin2Activity. It writes the session keys read elsewhere: is_login gates
     * PersonInfoActivity, to_phone feeds its masked phone, and is_refresh_person marks profile
     * data as changed. It then checks for unread messages.
     */
    public static void saveLoginState(String token, String phone, String passWord, String tencentToken) {
        PreferenceHelper.getInstance().put("token", token);
        PreferenceHelper.getInstance().put("to_phone", phone);
        PreferenceHelper.getInstance().put("to_wd", passWord);
        PreferenceHelper.getInstance().put("token_tencent", tencentToken);
        PreferenceHelper.getInstance().put("is_login", true);
        PreferenceHelper.getInstance().put("is_refresh_person", true);

        GatewayActions.checkUnreadMessages();
    }

    private void onLoginSuccess() {
        // Both success callbacks do the same work, so the result is the same whichever one
        // loadUserInfo calls. showLoading closes the progress dialog.
        GatewayActions.loadUserInfo(PersonLoginActivity.this, new UserInfoView() {
            @Override
            public void showUserInfo(UserInfoModel bean) {
                AppUtils.showToast("登录成功");
                AppApplication.getInstance().refreshPersonData();
                // The scanner is started before finish so the QR flow continues once login is
                // done.
                if (!TextUtils.isEmpty(tag) && "ott_scan_login".equals(tag)) {
                    CaptureActivity.start(PersonLoginActivity.this);
                }
                setResult(200);
                finish();
            }

            @Override
            public void updateUserInfo(UserInfoModel bean) {
                AppUtils.showToast("登录成功");
                AppApplication.getInstance().refreshPersonData();
                if (!TextUtils.isEmpty(tag) && "ott_scan_login".equals(tag)) {
                    CaptureActivity.start(PersonLoginActivity.this);
                }
                setResult(200);
                finish();
            }

            @Override
            public void showLoading() {
                loadingDialog.dismiss();
            }
        });
    }

    private void login(final String phone, final String passWord) {
        // Both fields must be non-empty; otherwise only a toast is shown.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(passWord)) {
            loadingDialog.show();
            HttpParams params = ApiRequest.buildCommonParams();
            params.put("user_name", phone, new boolean[0]);
            // The hash, not the typed text, is sent and later stored by saveLoginState.
            final String password = AppUtils.md5String(passWord);
            params.put("password", password, new boolean[0]);
            if (!TextUtils.isEmpty(tag) && "ott_scan_login".equals(tag)) {
                params.put("page_name", "qrLogin_android", new boolean[0]);
            }
            ApiRequest.postRequestDirect(PersonLoginActivity.this, "userLogin", params, new JsonCallback<UserModel>() {
                @Override
                public void onSuccess(Response<UserModel> httpResponse) {
                    UserModel bean = httpResponse.body();
                    if (null == bean) return;
                    // 41003：密码错误次数过多
                    if (AppUtils.parseIntSafe(bean.return_code) == 41003) {
                        loadingDialog.dismiss();
                        showErrorDialog(1);
                    } else {
                        // Any other code is treated as success. The loading dialog stays open
                        // until loadUserInfo's showLoading callback closes it.
                        saveLoginState(bean.token, phone, password, bean.token_tencent_im);
                        onLoginSuccess();
                    }
                }

                @Override
                public void onError(Response<UserModel> httpResponse) {
                    super.onError(httpResponse);
                    loadingDialog.dismiss();
                }
            });
        } else {
            AppUtils.showToast("请先完善页面信息...");
        }
    }
}

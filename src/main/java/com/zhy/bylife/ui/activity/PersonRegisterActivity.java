/*
 * Registers a new account from a phone number, SMS code and password, which can be prefilled from
 * a scanned phone and code passed in the intent. Requesting a code sends an SMS through
 * GatewayActions, records the send time and starts a countdown on the code button. Registering
 * first verifies the code, then doRegister posts the hashed password and any invite id. On success
 * it stores the login state and user id and opens the profile completion screen for result 100;
 * when that returns 200, onActivityResult passes 200 back to its own caller and finishes. One
 * progress dialog spans each chain and is dismissed at its end or on failure.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.CountdownHandler;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.model.RegisterModel;
import com.zhy.bylife.model.UserInfoModel;
import com.zhy.bylife.zxing.activity.CaptureActivity;

public class PersonRegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * inviteEdit is optional and is read only in doRegister.
     */
    private EditText phoneEdit,codeEdit,pwdEdit,inviteEdit;
    private TextView codeButton;

    /**
     * Intent extra marking a scan-driven registration; when it equals "ott_scan_register", a
     * page_name is added to the request and the scanner is reopened after profile completion.
     */
    private String tag;
    private ProgressDialogHelper loadingHelper;
    /**
     * Created lazily by toggleCountdown and stopped in onDestroy.
     */
    private CountdownHandler countdownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_register);
        loadingHelper = new ProgressDialogHelper(this);
        initViews();

        Intent intent = getIntent();
        tag = intent.getStringExtra("tag");
        String scanPhone = intent.getStringExtra("phone");
        String scanCode = intent.getStringExtra("code");
        // Prefill happens only when both extras are non-empty; focus then moves to the password,
        // since the other two fields are filled.
        if (!TextUtils.isEmpty(scanPhone) && !TextUtils.isEmpty(scanCode)) {
            phoneEdit.setText(scanPhone);
            codeEdit.setText(scanCode);
            pwdEdit.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.tv_person_register_agreement:
                WebViewActivity.open(this,"https://www.app-service.example/pageServlet?url=yongHuXieYi");
                break;
            case R.id.btn_person_register_register:
                final String phone = phoneEdit.getText().toString();
                final String code = codeEdit.getText().toString();
                final String pwd = pwdEdit.getText().toString();
                // All three fields must be non-empty before any network call; the invite field is
                // not checked.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd)) {
                    AppUtils.showToast("请先完善页面信息...");
                    return;
                }
                // The dialog stays up through verification and doRegister; only a verification
                // error or doRegister's onFinish dismisses it, so any other message from
                // verifySmsCode leaves it showing.
                loadingHelper.show();
                GatewayActions.verifySmsCode(this, phone, code, new MessageSink() {
                    @Override
                    public void send(String content) {
                        if ("onSuccess".equals(content)) {
                            // Registration runs only after the server accepts the code, using the
                            // values captured when the button was pressed rather than the fields'
                            // later contents.
                            doRegister(phone,code,pwd);
                        } else if ("onError".equals(content)){
                            loadingHelper.dismiss();
                        }
                    }
                });
                break;
            case R.id.tv_person_register_code:
                final String truePhone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(truePhone)) {
                    AppUtils.showToast("请先输入手机号");
                    return;
                }
                loadingHelper.show();
                //发送验证码
                GatewayActions.sendSmsCode(this, truePhone, "", new MessageSink() {
                    @Override
                    public void send(String content) {
                        // The countdown starts only on the success message, while the dialog is
                        // dismissed only on the finish message, so sendSmsCode must deliver both
                        // for the screen to settle.
                        if ("onSuccess".equals(content)) {
                            //获取验证码开始计时，存储当前时间
                            PreferenceHelper.getInstance().put("note_code", Long.valueOf(System.currentTimeMillis()));
                            toggleCountdown(true);
                        } else if ("onFinish".equals(content)) {
                            loadingHelper.dismiss();
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here keeps it from updating codeButton after the activity is gone.
        if (countdownTimer != null) {
            countdownTimer.stopCountdown();
            countdownTimer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code doRegister uses for the profile screen and 200 is the success
        // code that screen returns; other results leave this screen open.
        if (requestCode == 100 && resultCode == 200) {
            // For a scan-driven registration the scanner is restarted before this screen closes.
            if (!TextUtils.isEmpty(tag) && "ott_scan_register".equals(tag)) {
                CaptureActivity.start(this);
            }
            // Passes success on to whichever screen opened registration.
            setResult(200);
            finish();
        }
    }

    private void initViews() {
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        TextView viewById = (TextView) findViewById(R.id.tv_title_back_include_middle);
        viewById.setText("");

        phoneEdit = (EditText) findViewById(R.id.et_person_register_id);
        codeEdit = (EditText) findViewById(R.id.et_person_register_code);
        pwdEdit = (EditText) findViewById(R.id.et_person_register_pwd);
        inviteEdit = (EditText) findViewById(R.id.et_person_register_code2);

        TextView agreement = (TextView) findViewById(R.id.tv_person_register_agreement);
        // setFlags replaces all of the paint's existing flags, leaving underline as the only one
        // set.
        agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreement.setOnClickListener(this);

        TextView register = (TextView) findViewById(R.id.btn_person_register_register);
        register.setText("");
        register.setOnClickListener(this);
        // The cast requires the button background in the layout to be a GradientDrawable; any
        // other drawable type throws ClassCastException here.
        GradientDrawable registerDrawable = (GradientDrawable) register.getBackground();
        registerDrawable.setStroke(1, getResources().getColor(R.color.green));
        registerDrawable.setColor(getResources().getColor(R.color.green));

        codeButton = (TextView) findViewById(R.id.tv_person_register_code);
        codeButton.setText("");
        codeButton.setOnClickListener(this);
        GradientDrawable codeDrawable = (GradientDrawable) codeButton.getBackground();
        codeDrawable.setStroke(1, getResources().getColor(R.color.green));
        codeDrawable.setColor(getResources().getColor(R.color.green));

        //重置验证码状态
        toggleCountdown(false);
    }

    /**
     * Called only after SMS verification succeeds, with the dialog still showing.
     */
    private void doRegister(final String phone, final String code, final String pwd) {
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("user_name", phone, new boolean[0]);
        params.put("ignore_validation", "0", new boolean[0]);
        // Only the MD5 digest is sent, and the same digest is kept in the saved login state; the
        // plain password is not stored here.
        final String md5 = AppUtils.md5String(pwd);
        params.put("password", md5, new boolean[0]);
        params.put("validation_code", code, new boolean[0]);
        String invite = inviteEdit.getText().toString();
        // The inviter id is sent only when the user typed one.
        if (!TextUtils.isEmpty(invite)) {
            params.put("inviter_id", invite, new boolean[0]);
        }
        if (!TextUtils.isEmpty(tag) && "ott_scan_register".equals(tag)) {
            params.put("page_name", "qrRegister_android", new boolean[0]);
        }
        ApiRequest.postRequestDirect(this, "userRegister", params, new JsonCallback<RegisterModel>() {
            @Override
            public void onSuccess(Response<RegisterModel> response) {
                RegisterModel registerInfo = response.body();
                // A null body skips all saving and navigation; onFinish still dismisses the
                // dialog.
                if (registerInfo == null) return;
                //存储登录信息
                PersonLoginActivity.saveLoginState(registerInfo.token, phone, md5, registerInfo.token_tencent_im);
                //补充用户信息
                UserInfoModel currentUserInfo = AppUtils.getCurrentUserInfo();
                // The current user info is read back, given the registered id as text, and written
                // again as JSON under user_info.
                currentUserInfo.user_info.id = registerInfo.user_id + "";
                PreferenceHelper.getInstance().put("user_info", AppUtils.toJsonOrEmpty(currentUserInfo));

                AppUtils.showToast("");
                // The result of this screen is handled in onActivityResult under request code 100.
                startActivityForResult(new Intent(PersonRegisterActivity.this, PersonPerfectInformationActivity.class), 100);
            }
            @Override
            public void onFinish() {
                super.onFinish();
                loadingHelper.dismiss();
            }
        });
    }

    /**
     * Reuses one handler bound to codeButton and creates it on first use; initViews calls this
     * with false and a successful SMS send calls it with true.
     */
    private void toggleCountdown(boolean addCountdown) {
        if (countdownTimer == null) {
            countdownTimer = new CountdownHandler(codeButton);
        }
        countdownTimer.startCountdown(addCountdown);
    }

}

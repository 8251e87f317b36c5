/*
 * Lets a user reset a forgotten password: the account field doubles as the phone number for
 * requesting an SMS code, and the confirm button verifies that code before posting the MD5 hash of
 * the new password. onCreate builds the views and prefills the account from the "id" extra.
 * initViews and a successful code request both go through startCountdown, which shares one
 * CountdownHandler bound to the code button. The "tag" extra only matters in resetPassword's
 * success callback, where it decides whether to log straight in. The call-us window is built on
 * first use and reused afterwards.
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

/**<p> 找回密码
 */
public class PersonForgetActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout rootLayout;
    private TextView phoneText;
    private TextView codeButton;
    private EditText idInput;
    private EditText codeInput;
    private EditText pwdInput;
    private ProgressDialogHelper loadingDialog;
    private MessageWindow phoneDialog;

    /**
     * Created lazily by startCountdown and shared by the startup check and later code requests;
     * onDestroy stops and clears it so it no longer drives the button once the activity is gone.
     */
    private CountdownHandler countdown;
    private String fromTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_forget);
        loadingDialog = new ProgressDialogHelper(this);
        initViews();

        // 获取传递过来的标志
        Intent passIntent = getIntent();
        // Read after initViews, which is harmless because fromTag is only consulted in
        // resetPassword's success callback.
        fromTag = passIntent.getStringExtra("tag");
        String userId = passIntent.getStringExtra("id");
        // With the account already supplied, focus goes straight to the code field.
        if (!TextUtils.isEmpty(userId)) {
            idInput.setText(userId);
            codeInput.requestFocus();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back_include_left://返回
                finish();
                break;

            case R.id.tv_person_forget_code://获取验证码
                // The account text is sent as the phone number; only emptiness is checked here,
                // not its format.
                final String phone = idInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    AppUtils.showToast("请先输入手机号");
                } else {
                    // This dialog is dismissed only when the sink reports "onFinish"; any other
                    // message leaves it alone.
                    loadingDialog.show();
                    GatewayActions.requestSmsCode(this, phone, new MessageSink() {
                        @Override
                        public void send(String message) {
                            if ("onSuccess".equals(message)) {
                                // 记录验证码请求的时间
                                PreferenceHelper.getInstance().put("note_code", Long.valueOf(System.currentTimeMillis()));
                                startCountdown(true);
                            } else if ("onFinish".equals(message)) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
                break;

            case R.id.tv_person_forget_phone://拨打电话
                showPhoneDialog();
                break;

            case R.id.btn_person_forget_sure://重置密码
                final String id = idInput.getText().toString();
                final String code = codeInput.getText().toString();
                final String pwd = pwdInput.getText().toString();
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd)) {
                    AppUtils.showToast("请先完善页面信息...");
                } else {
                    // 请求网络前先验证验证码
                    loadingDialog.show();
                    // On "onSuccess" the dialog stays open and resetPassword's onFinish dismisses
                    // it, so one dialog spans both requests; on "onError" it is dismissed here,
                    // and other messages are ignored.
                    GatewayActions.verifySmsCode(this, id, code, new MessageSink() {
                        @Override
                        public void send(String message) {
                            if ("onSuccess".equals(message)) {
                                resetPassword(id, code, pwd);
                            } else if ("onError".equals(message)) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdown != null) {
            countdown.stopCountdown();
            countdown = null;
        }
    }

    /**
     * 屏幕布局修改
     */
    private void initViews() {
        // 1 背景根布局
        rootLayout = (LinearLayout) findViewById(R.id.ll_person_forget);
        // 2 标题部分
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleView.setText("找回密码");

        // 3 电话号码
        phoneText = (TextView) findViewById(R.id.tv_person_forget_phone);
        // setFlags replaces the paint's flags with the underline flag alone, so the number looks
        // like a link.
        phoneText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        phoneText.setOnClickListener(this);

        // 4 账号，验证码和密码输入框
        idInput = (EditText) findViewById(R.id.et_person_forget_id);
        codeInput = (EditText) findViewById(R.id.et_person_forget_code);
        pwdInput = (EditText) findViewById(R.id.et_person_forget_pwd);

        // 5 确认按钮
        TextView sure = (TextView) findViewById(R.id.btn_person_forget_sure);
        sure.setText("确认");
        sure.setOnClickListener(this);
        // The cast requires the button background to be a GradientDrawable; stroke and fill are
        // both set to green so it renders as a solid green button.
        GradientDrawable sureDrawable = (GradientDrawable) sure.getBackground();
        sureDrawable.setStroke(1, getResources().getColor(R.color.green));
        sureDrawable.setColor(getResources().getColor(R.color.green));

        // 6 获取验证码按钮
        codeButton = (TextView) findViewById(R.id.tv_person_forget_code);
        codeButton.setText("获取验证码");
        codeButton.setOnClickListener(this);
        GradientDrawable codeDrawable = (GradientDrawable) codeButton.getBackground();
        codeDrawable.setStroke(1, getResources().getColor(R.color.green));
        codeDrawable.setColor(getResources().getColor(R.color.green));

        // 7 判断是否需要验证码倒计时
        startCountdown(false);
    }

    /**
     * 显示电话窗口
     */
    private void showPhoneDialog() {
        // The window and its sink are created once; the sink closes the window for either choice
        // and dials only when "拨打" is picked.
        if (phoneDialog == null) {
            phoneDialog = new MessageWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String message) {
                    phoneDialog.dismissWindow();
                    if ("拨打".equals(message)) {
                        AppUtils.dialPhone(PersonForgetActivity.this, phoneText.getText().toString());
                    }
                }
            });
        }
        // The number offered and later dialled is whatever phoneText shows at the moment of the
        // tap.
        phoneDialog.show("是否拨打该电话?", phoneText.getText().toString(), "拨打", "取消");
    }

    /**
     * 重置密码
     */
    private void resetPassword(final String id, final String code, final String pwd) {
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("user_name", id, new boolean[0]);
        params.put("validation_code", code, new boolean[0]);

        // Only the hash is sent, and the same hash is reused for the automatic login below.
        final String md5 = AppUtils.md5String(pwd);
        params.put("new_password", md5, new boolean[0]);
        ApiRequest.postRequest(this, "userResetPassword", params, new
                JsonCallback<GeneralModel>() {
                    @Override
                    public void onSuccess(Response<GeneralModel> response) {
                        // 若是扫码引起的，就直接登陆
                        if (!TextUtils.isEmpty(fromTag) && "ott_scan_forget_pwd".equals(fromTag)) {
                            CaptureActivity.loginWithPassword(id, md5, PersonForgetActivity.this);
                        }
                        finish();
                        AppUtils.showToast("密码重置成功");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the dialog opened before verifySmsCode, for both success and
                        // failure of the reset.
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * 验证码倒计时
     */
    private void startCountdown(boolean request) {
        // Built on first call; later calls reuse the same handler so only one countdown drives the
        // button.
        if (countdown == null) {
            countdown = new CountdownHandler(codeButton);
        }
        countdown.startCountdown(request);
    }
}

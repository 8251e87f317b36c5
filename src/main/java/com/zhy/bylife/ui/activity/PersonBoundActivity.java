/*
 * Rebinds the account to a new phone number in two steps, both posted to the same userValidation
 * endpoint. First the user enters the new number and password and requests an SMS code, which
 * starts a countdown on the code button. Then, with the code filled in, the user saves, which
 * sends the same fields plus validation_code. Three TextWatchers keep the non-empty flags current
 * and recolor the save button. The save button only acts when all three flags are set. On a
 * successful rebind the login is marked expired and result 200 is returned to the caller.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.callback.CountdownHandler;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

/**
 * 手机换绑
 */

public class PersonBoundActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout rootLayout;
	private TextView phoneButton, saveButton, codeButton;
	private EditText phoneEdit, codeEdit, pwdEdit;
	
	private MessageWindow callDialog;
	private ProgressDialogHelper loadingDialog;
	/**
	 * Created lazily by startCountDown and bound to codeButton.
	 */
	private CountdownHandler countDownHelper;
	
	/**
	 * Non-empty flags for the phone, code and password inputs, kept current by the TextWatchers
	 * and read by updateSaveButton and the save click.
	 */
	private boolean hasPhone, hasCode, hasPwd;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bs_activity_person_bound);
		
		loadingDialog = new ProgressDialogHelper(this);
		
		initViews();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_back_include_left:
				finish();
				break;
			case R.id.tv_person_bound_phone:
				showCallDialog();
				break;
			case R.id.tv_person_bound_save:
				// Save does nothing unless all three fields are non-empty, the same condition that
				// turns the button green.
				if (hasPhone && hasCode && hasPwd) {
					String phoneString = phoneEdit.getText().toString();
					String codeString = codeEdit.getText().toString();
					String pwdString = pwdEdit.getText().toString();
					// Rechecks the actual text before submitting.
					if (!TextUtils.isEmpty(phoneString) && !TextUtils.isEmpty(codeString) && !TextUtils.isEmpty(pwdString)) {
						submit(true, phoneString, codeString, pwdString);
					} else {
						AppUtils.showToast("请先完善页面信息...");
					}
				}
				break;
			case R.id.tv_person_bound_code:
				String phoneString = phoneEdit.getText().toString();
				String pwdString = pwdEdit.getText().toString();
				// Requesting a code needs the new phone and the password, because that request
				// sends both; no code is sent with it.
				if (TextUtils.isEmpty(phoneString) || TextUtils.isEmpty(pwdString)) {
					AppUtils.showToast("请先输入新手机号和密码");
					// Returns from onClick itself, not just from the switch.
					return;
				}
				submit(false, phoneString, null, pwdString);
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.ll_person_bound);
		
		TextView titleView = (TextView) findViewById(R.id.tv_title_back_include_middle);
		titleView.setText("手机换绑");
		
		findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
		
		phoneButton = (TextView) findViewById(R.id.tv_person_bound_phone);
		// Underlined so the number reads as a link; clicking it opens the call confirmation
		// window.
		phoneButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		phoneButton.setOnClickListener(this);
		
		phoneEdit = (EditText) findViewById(R.id.et_person_bound_phone);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each watcher updates only its own flag, then recomputes the save button color
				// from all three.
				hasPhone = s.length() > 0;
				updateSaveButton();
			}
		});
		
		codeEdit = (EditText) findViewById(R.id.et_person_bound_code);
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				hasCode = s.length() > 0;
				updateSaveButton();
			}
		});
		
		pwdEdit = (EditText) findViewById(R.id.et_person_bound_pwd);
		pwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				hasPwd = s.length() > 0;
				updateSaveButton();
			}
		});
		
		saveButton = (TextView) findViewById(R.id.tv_person_bound_save);
		saveButton.setOnClickListener(this);
		GradientDrawable saveDrawable = (GradientDrawable) saveButton.getBackground();
		// Starts gray because all three flags are false when the screen is created.
		saveDrawable.setStroke(1, getResources().getColor(R.color.gray));
		saveDrawable.setColor(getResources().getColor(R.color.gray));
		
		codeButton = (TextView) findViewById(R.id.tv_person_bound_code);
		codeButton.setOnClickListener(this);
		GradientDrawable codeDrawable = (GradientDrawable) codeButton.getBackground();
		int greenColor = getResources().getColor(R.color.green);
		codeDrawable.setStroke(1, greenColor);
		codeDrawable.setColor(greenColor);
		
		// Sets up the countdown on codeButton with false before any SMS is sent; a successful code
		// request calls it again with true.
		startCountDown(false);
	}
	
	/**
	 * 拨打电话
	 */
	private void showCallDialog() {
		// The window is built once and reused on later clicks.
		if (callDialog == null) {
			callDialog = new MessageWindow(this, rootLayout, new MessageSink() {
				@Override
				public void send(String msg) {
					// The window closes for either choice; dialing happens only when the reply
					// equals the 拨打 label passed to show below.
					callDialog.dismissWindow();
					if ("拨打".equals(msg)) {
						//执行拨打电话
						AppUtils.dialPhone(PersonBoundActivity.this, phoneButton.getText().toString());
					}
				}
			});
		}
		callDialog.show("是否拨打该电话?", phoneButton.getText().toString(), "拨打", "取消");
	}
	
	/**
	 * 更新保存按钮状态
	 */
	private void updateSaveButton() {
		if (hasPhone && hasCode && hasPwd) {
			GradientDrawable drawable = (GradientDrawable) saveButton.getBackground();
			drawable.setStroke(1, getResources().getColor(R.color.green));
			drawable.setColor(getResources().getColor(R.color.green));
		} else {
			GradientDrawable drawable = (GradientDrawable) saveButton.getBackground();
			drawable.setStroke(1, getResources().getColor(R.color.gray));
			drawable.setColor(getResources().getColor(R.color.gray));
		}
	}
	
	/**
	 * 获取验证码或提交换绑
	 */
	private void submit(final boolean isVerify, String phone, @Nullable String note, String pwd) {
		// Both the code request and the rebind need a logged-in user; otherwise this redirects to
		// login and closes the screen.
		if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
			
			startActivity(new Intent(this, PersonLoginActivity.class));
			finish();
			
			return;
		}
		
		loadingDialog.show();
		
		HttpParams params = ApiRequest.buildCommonParams();
		// The current account comes from the stored to_phone value, while the new number is sent
		// as new_user_name.
		params.put("user_name", (String) PreferenceHelper.getInstance().get("to_phone", ""));
		params.put("new_user_name", phone);
		// The password goes through AppUtils.md5String rather than being sent as typed.
		params.put("password", AppUtils.md5String(pwd));
		// validation_code is the only field that differs between the two requests, and the same
		// isVerify flag picks the success branch below.
		if (isVerify) {
			params.put("validation_code", note);
		}
		ApiRequest.postRequest(this, "userValidation", params, new JsonCallback<GeneralModel>() {
			@Override
			public void onSuccess(Response<GeneralModel> response) {
				
				if (isVerify) {
					// After rebinding, the login is marked expired through
					// PersonSettingActivity.onLoginExpired, and result 200 tells the caller that
					// the change succeeded.
					PersonSettingActivity.onLoginExpired();
					AppUtils.showToast("换绑成功");
					setResult(200);
					finish();
				} else {
					AppUtils.showToast("短信发送成功");
					// The send time is stored under note_code before the countdown starts.
					PreferenceHelper.getInstance().put("note_code", System.currentTimeMillis());
					//启动计时器
					startCountDown(true);
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Dismissed in onFinish so the loading dialog closes whether the request succeeds
				// or fails.
				loadingDialog.dismiss();
			}
		});
	}
	
	/**
	 * 开启倒计时
	 */
	private void startCountDown(boolean isStart) {
		// Created only once, so repeated code requests reuse the same handler on codeButton.
		if (countDownHelper == null) {
			countDownHelper = new CountdownHandler(codeButton);
		}
		countDownHelper.startCountdown(isStart);
	}
}

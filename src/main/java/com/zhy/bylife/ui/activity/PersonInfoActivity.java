/*
 * Shows the signed-in user's profile (avatar, nickname, gender, age, masked phone) and sends each
 * edit to the userInfoServlet endpoint as soon as it is made. onCreate fills the views from the
 * cached user info. onClick handles taps from both the page and the reused gender popup. Avatar,
 * nickname, password and phone changes come back through onActivityResult. Every edit ends in
 * updateUserInfo, which rechecks the is_login preference, posts one field and on success sets
 * is_refresh_person.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.model.UserInfoModel;
import com.zhy.bylife.ui.widget.BasePopupWindow;
import com.zhy.bylife.ui.widget.DatePickerView;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.ui.widget.PortraitMenuWindow;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Needs the is_login preference set before launch; when it is not, the screen hands off to
 * PersonLoginActivity and finishes instead of building its views.
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Anchor view for every popup and dialog this screen shows.
     */
    private LinearLayout rootLayout;

    private TextView phoneView;
    private ImageView portraitView;
    private TextView nameView;
    private TextView sexView;
    private TextView ageView;

    /**
     * These popups are created on first use and then reused, so their listeners are attached only
     * once.
     */
    private MessageWindow tipDialog;
    private PortraitMenuWindow photoPopup;
    private BasePopupWindow sexPopup;
    private BasePopupWindow agePopup;
    private ProgressDialogHelper loadingDialog;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.bs_activity_person_info);

        // Checked before anything else so views and the loading dialog are never built for a
        // signed-out user; after the early finish the remaining fields stay null.
        if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            startActivity(new Intent(PersonInfoActivity.this, PersonLoginActivity.class));
            finish();
        } else {
            loadingDialog = new ProgressDialogHelper(this);

            // initViews must run first because refreshUserInfo writes into the view fields it
            // assigns.
            initViews();
            refreshUserInfo();
        }
    }

    @Override
    public void onClick(View view) {
        // Checked again on every tap because the session may have ended while this screen was
        // open; the tap is then dropped and the screen closes.
        if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            startActivity(new Intent(PersonInfoActivity.this, PersonLoginActivity.class));
            finish();
            return;
        }

        switch (view.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            // The password screen and the phone-binding screen both use request code 104; a 200
            // result from either also closes this screen in onActivityResult.
            case R.id.ll_person_info_modification:
                Intent intent = new Intent(PersonInfoActivity.this, PersonPasswordActivity.class);
                // The stored phone is passed as the id extra; appending an empty string turns the
                // stored value into a String.
                intent.putExtra("id", (PreferenceHelper.getInstance().get("to_phone", "") + ""));
                startActivityForResult(intent, 104);
                break;
            case R.id.ll_person_info_change:
                startActivityForResult(new Intent(PersonInfoActivity.this, PersonBoundActivity.class), 104);
                break;
            case R.id.iv_person_info_portrait:
                showPhotoDialog();
                break;
            case R.id.ll_person_info_name:
                // Teacher accounts cannot rename themselves here and get the customer-service
                // prompt instead of the name editor.
                if (AppUtils.isTeacherRole(AppUtils.getCurrentUserInfo().user_info.is_teacher)) {
                    showServiceDialog();
                    break;
                }
                Intent nameIntent = new Intent(PersonInfoActivity.this, PersonNameActivity.class);
                nameIntent.putExtra("name", nameView.getText().toString());
                startActivityForResult(nameIntent, 100);
                break;
            case R.id.ll_person_info_sex:
                showSexDialog();
                break;
            case R.id.ll_person_info_age:
                showAgeDialog();
                break;
            // These four cases come from the gender popup, whose views also use this activity as
            // their click listener. Gender codes sent to the server are 1 male, 2 female and 0
            // undisclosed. The label changes before the request, so it shows the choice whether or
            // not the upload succeeds.
            case R.id.tv_sex_window_cancel:
                sexPopup.dismiss();
                break;
            case R.id.ll_sex_window_boy:
                sexPopup.dismiss();
                sexView.setText("男");
                updateUserInfo("gender", "1");
                break;
            case R.id.ll_sex_window_girl:
                sexPopup.dismiss();
                sexView.setText("女");
                updateUserInfo("gender", "2");
                break;
            case R.id.tv_sex_window_secrecy:
                sexPopup.dismiss();
                sexView.setText("保密");
                updateUserInfo("gender", "0");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 is the name editor, which reports success with result 200 and puts the new
        // nickname in the name extra; the server key is nike_name.
        if (requestCode == 100 && resultCode == 200) {
            String nickName = data.getStringExtra("name");
            nameView.setText(nickName);
            updateUserInfo("nike_name", nickName);
        } else if (resultCode == 1004) {
            if (data != null && requestCode == 103) {
                ArrayList<ImageItem> imageItemList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                photoPopup.dismiss();

                String path = AppUtils.prepareImageFile(PersonInfoActivity.this, imageItemList.get(0).path);
                if (!TextUtils.isEmpty(path)) {
                    ImageLoader.loadImage(PersonInfoActivity.this, path, portraitView, 0);
                    updateUserInfo("head_portrait", path);
                }
            }
        } else if (requestCode == 104 && resultCode == 200) {
            setResult(200);
            finish();
        }
    }

    /**
     * Routes every tappable row to onClick and keeps the views that later calls write into.
     */
    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.activity_person_info);

        TextView titleView = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleView.setText("个人信息");
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);

        findViewById(R.id.ll_person_info_modification).setOnClickListener(this);
        findViewById(R.id.ll_person_info_change).setOnClickListener(this);

        phoneView = findViewById(R.id.tv_person_info_phone);
        portraitView = findViewById(R.id.iv_person_info_portrait);
        portraitView.setOnClickListener(this);
        nameView = findViewById(R.id.tv_person_info_name);
        findViewById(R.id.ll_person_info_name).setOnClickListener(this);
        sexView = findViewById(R.id.tv_person_info_sex);
        findViewById(R.id.ll_person_info_sex).setOnClickListener(this);
        ageView = findViewById(R.id.tv_person_info_age);
        findViewById(R.id.ll_person_info_age).setOnClickListener(this);
    }

    // 认证用户无法修改昵称，提示联系客服
    private void showServiceDialog() {
        // Built once. Its sink closes the window on any button, and only the dial button calls the
        // service number read from resources.
        if (tipDialog == null) {
            tipDialog = new MessageWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String result) {
                    tipDialog.dismissWindow();
                    if ("拨打".equals(result)) {
                        AppUtils.dialPhone(PersonInfoActivity.this, getResources().getString(R.string.service_phone));
                    }
                }
            });
        }
        tipDialog.show("操作提示", "抱歉,认证用户昵称无法修改,如需修改\n请联系客服" + getResources().getString(R.string.service_phone), "拨打", "取消");
    }

    /**
     * The popup is created once, and setCropSize is applied after show on every call.
     */
    private void showPhotoDialog() {
        if (photoPopup == null) {
            photoPopup = new PortraitMenuWindow(this, rootLayout);
        }

        photoPopup.show("头像修改");
        photoPopup.setCropSize(1, 1, true);
    }

    private void showSexDialog() {
        if (sexPopup == null) {
            // Inflated against rootLayout without attaching it, so the content gets layout params
            // but stays detached until the popup shows it.
            View contentView = LayoutInflater.from(this).inflate(R.layout.bs_window_sex, rootLayout, false);
            sexPopup = new BasePopupWindow(contentView);

            contentView.findViewById(R.id.ll_sex_window_boy).setOnClickListener(this);
            contentView.findViewById(R.id.ll_sex_window_girl).setOnClickListener(this);
            contentView.findViewById(R.id.tv_sex_window_secrecy).setOnClickListener(this);
            contentView.findViewById(R.id.tv_sex_window_cancel).setOnClickListener(this);
        }

        sexPopup.showAfterLayout(rootLayout);
    }

    private void showAgeDialog() {
        if (agePopup == null) {
            // The picker reports either the cancel label or a birthday string. The birthday is
            // uploaded unchanged, and the age label is computed from it by calcAgeFromBirthday.
            DatePickerView agePickView = new DatePickerView(this, new MessageSink() {
                @Override
                public void send(String result) {
                    agePopup.dismiss();
                    if (!"取消".equals(result)) {
                        ageView.setText(AppUtils.calcAgeFromBirthday(result));
                        updateUserInfo("birthday", result);
                    }
                }
            });

            agePopup = new BasePopupWindow(agePickView);
        }

        agePopup.showAfterLayout(rootLayout);
    }

    /**
     * Reads the cached user info, so it shows what was last loaded rather than fetching from the
     * server.
     */
    private void refreshUserInfo() {
        UserInfoModel userInfoModel = AppUtils.getCurrentUserInfo();
        UserInfoModel.UserInfoBean userInfoBean = userInfoModel.user_info;
        ImageLoader.loadImage(this, userInfoBean.head_portrait, portraitView, 0);
        nameView.setText(userInfoBean.nike_name);
        String sex = userInfoBean.gender;
        // Any gender value other than 1 or 2, including null, is shown as undisclosed.
        if ("1".equals(sex)) {
            sex = "男";
        } else if ("2".equals(sex)) {
            sex = "女";
        } else {
            sex = "保密";
        }
        sexView.setText(sex);
        ageView.setText(AppUtils.calcAgeFromBirthday(userInfoBean.birthday));

        if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            String phone = (String) PreferenceHelper.getInstance().get("to_phone", "");
            // 手机号中间四位打码显示
            if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                String pre = phone.substring(0, 3);
                String end = phone.substring(7, 11);
                phone = pre + "****" + end;
                phoneView.setText(phone);
            }
        }
    }

    /**
     * Sends one profile field. It needs a signed-in user, and an empty value shows a toast and
     * sends nothing.
     */
    private void updateUserInfo(String param, String value) {
        if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            startActivity(new Intent(PersonInfoActivity.this, PersonLoginActivity.class));
            finish();
            return;
        }

        if (TextUtils.isEmpty(value)) {
            AppUtils.showToast("数据不存在,请检查");
            return;
        }

        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "set", new boolean[0]);
        // The avatar is sent as a file part and must exist on disk. Every other field goes as a
        // plain string parameter, with the empty boolean array filling the varargs flag of
        // HttpParams.put.
        if ("head_portrait".equals(param)) {
            File headerFile = new File(value);
            if (!headerFile.exists()) {
                AppUtils.showToast("图片不存在,请检查");
                return;
            }
            params.put(param, headerFile);
        } else {
            params.put(param, value, new boolean[0]);
        }

        // The loading dialog stays up until onFinish. A failed request only dismisses it, and
        // labels already changed keep their new text.
        loadingDialog.show();
        ApiRequest.postRequest(this, "userInfoServlet", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> httpResponse) {
                AppUtils.showToast("更新成功");
                // Marks profile data as changed; saveLoginState in PersonLoginActivity sets the
                // same flag.
                PreferenceHelper.getInstance().put("is_refresh_person", true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }
}

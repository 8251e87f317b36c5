/*
 * Completes a profile with an avatar and a nickname. Tapping the head image opens a
 * PortraitMenuWindow, and the picked image comes back through onActivityResult, which stores its
 * path and shows a preview. saveInfo requires "is_login", both the image path and the nickname,
 * and an existing file, then posts them to "userInfoServlet" with method "set". On success it
 * writes the new nickname into the stored user info. The title back button, the system back
 * button, a failed login check and a successful save all leave through finishWithResult with code
 * 200.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.model.UserInfoModel;
import com.zhy.bylife.ui.widget.MyEditText;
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
 * 个人中心完善信息
 */
public class PersonPerfectInformationActivity extends BaseActivity implements View.OnClickListener {
    private TextView countText;
    private MyEditText contentEdit;
    private ImageView headImage;
    //头像编辑
    private PortraitMenuWindow avatarDialog;
    private ProgressDialogHelper loadingDialog;
    private LinearLayout rootLayout;
    /**
     * Stays null until an image is picked, and saveInfo refuses to save while it is empty.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_perfect_information);
        loadingDialog = new ProgressDialogHelper(this);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                finishWithResult();
                break;
            case R.id.iv_title_back_include_right://save
                saveInfo();
                break;
            case R.id.iv_person_perfect_head:
                showAvatarPicker();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Overridden so system back also sets result 200 instead of finishing with no result.
        finishWithResult();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // For request code 1, only the first grant result is checked; a denial closes the
                // avatar menu and shows a toast.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    avatarDialog.dismiss();
                    AppUtils.showToast("请先允许使用权限");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must match; a null intent or any other request or result code is
        // ignored.
        if (resultCode == 1004 && data != null && requestCode == 103) {
            ArrayList<ImageItem> takeImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            //选择之后关闭dialog
            avatarDialog.dismiss();
            // Only the first picked item is used; its path is converted and previewed only when
            // the conversion gives a non-empty path.
            imagePath = AppUtils.getPathFromUri(this, takeImages.get(0).path);
            if (!TextUtils.isEmpty(imagePath)) {
                ImageLoader.loadImage(this, imagePath, headImage, 0);
            }
        }
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.activity_person_perfect_information);
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("完善信息");
        TextView saveButton = (TextView) findViewById(R.id.iv_title_back_include_right);
        saveButton.setText("确定");
        saveButton.setOnClickListener(this);
        headImage = (ImageView) findViewById(R.id.iv_person_perfect_head);
        headImage.setOnClickListener(this);
        countText = (TextView) findViewById(R.id.tv_person_perfect_number);
        contentEdit = (MyEditText) findViewById(R.id.et_person_perfect_content);
        // Single-line mode, together with getStringNoNewline in saveInfo, keeps line breaks out of
        // the nickname.
        contentEdit.setMultiLineMode(false);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length rather than the characters left: typing 3 characters
                // shows "3".
                countText.setText(s.length() + "");
            }
        });
    }

    private void finishWithResult() {
        setResult(200);
        finish();
    }

    private void showAvatarPicker() {
        if (avatarDialog == null) {
            avatarDialog = new PortraitMenuWindow(this, rootLayout);
            avatarDialog.allowWithoutLogin();
        }
        avatarDialog.show("头像修改");
        // Sets a 1:1 crop after the menu is shown, so the avatar comes back square.
        avatarDialog.setCropSize(1, 1, true);
    }

    /**
     * 保存信息
     */
    private void saveInfo() {
        // A logged-out user is sent back with result 200 instead of being prompted to log in.
        if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            AppUtils.showToast("登陆状态异常,请重新登陆");
            finishWithResult();
            return;
        }
        final String content = contentEdit.getStringNoNewline();
        if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(content)) {
            AppUtils.showToast("请先完善信息");
            return;
        }
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("method", "set");
        File file = new File(imagePath);
        // The file is checked after the parameters are built but before the loading dialog shows,
        // so returning here leaves no dialog open.
        if (!file.exists()) {
            AppUtils.showToast("图片不存在,请检查");
            return;
        }
        params.put("head_portrait", file);
        params.put("nike_name", content);
        loadingDialog.show();
        ApiRequest.postRequestDirect(this, "userInfoServlet", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                //更新本地用户信息
                UserInfoModel userInfoModel = AppUtils.getCurrentUserInfo();
                // Only the nickname is updated in the stored user info; the uploaded avatar path
                // is not written locally.
                userInfoModel.user_info.nike_name = content;
                PreferenceHelper.getInstance().put("user_info", AppUtils.toJsonOrEmpty(userInfoModel));
                AppUtils.showToast("保存成功");
                finishWithResult();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closing in onFinish lets the dialog close whether the upload succeeded or
                // failed.
                loadingDialog.dismiss();
            }
        });
    }
}

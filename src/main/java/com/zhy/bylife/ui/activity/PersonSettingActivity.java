/*
 * Settings screen showing the app version, a push switch stored in preferences, an about entry, a
 * logout button that appears only when "is_login" is true, and an update check. checkUpdate
 * compares the server's version number with the installed version code. When the server version is
 * newer, it sets the "b_b_g_x" red dot, stores downloadUrl and opens the update dialog. Button
 * labels sent back by that dialog drive downloadApk and installation, and download status is
 * written into the same dialog. clearLoginState is static so that onLoginExpired can be called
 * without this screen.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.AppVersionModel;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.PushUtils;

/**
 * 设置
 */
public class PersonSettingActivity extends BaseActivity implements View.OnClickListener {
    private ProgressDialogHelper loadingDialog;
    /**
     * Created on the first newer-version result and reused after that. downloadApk's callback and
     * the permission result both use it, so they depend on showUpdateDialog having run first.
     */
    private MessageWindow updateDialog;
    private LinearLayout settingLayout;
    /**
     * Set from the server response in checkUpdate. It is read by downloadApk, including when
     * downloadApk is reached through the permission result.
     */
    private String downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_setting);
        loadingDialog = new ProgressDialogHelper(this);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.ll_person_setting_update:
                checkUpdate();
                break;
            case R.id.ll_person_setting_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.tv_person_setting_exit:
                clearLoginState();
                setResult(200);
                finish();
                AppUtils.showToast("注销成功");
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 2 is handled here. If granted, the download starts; if denied, a toast
        // is shown and the update dialog is closed. Every other code is passed to the superclass.
        if (requestCode == 2) {
            if (AppUtils.isPermissionGranted(grantResults)) {
                downloadApk();
            } else {
                AppUtils.showToast("您拒绝了文件写入权限");
                updateDialog.dismissWindow();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initViews() {
        settingLayout = (LinearLayout) findViewById(R.id.activity_setting);
        //actionbar
        TextView titleText = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleText.setText("设置");
        //版本
        TextView vnText = (TextView) findViewById(R.id.tv_person_setting_vn);
        vnText.setText(AppUtils.getVersionName());
        //退出
        TextView exitText = (TextView) findViewById(R.id.tv_person_setting_exit);
        // The logout button is shown and wired only when "is_login" is true. Otherwise it keeps
        // its layout visibility and has no click listener.
        if ((Boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            exitText.setText("退出登录");
            exitText.setVisibility(View.VISIBLE);
            GradientDrawable background = (GradientDrawable) exitText.getBackground();
            background.setStroke(1, getResources().getColor(R.color.gray_background));
            background.setColor(getResources().getColor(R.color.green));
            exitText.setOnClickListener(this);
        }

        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        Switch pushSwitch = (Switch) findViewById(R.id.sw_person_setting_push);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.getInstance().put("is_push", isChecked);
            }
        });
        // A missing "is_push" entry defaults to true, so push shows as on until the user turns it
        // off. A stored false leaves the switch in its layout state.
        if ((Boolean) PreferenceHelper.getInstance().get("is_push", true)) {
            pushSwitch.setChecked(true);
        }
        findViewById(R.id.ll_person_setting_update).setOnClickListener(this);
        //判断是否有更新
        if (PushUtils.getRedDotCount("b_b_g_x") > 0L) {
            findViewById(R.id.include_setting_point).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.ll_person_setting_about).setOnClickListener(this);
    }

    //清除登录状态
    public static void onLoginExpired() {
        AppUtils.showToast("登陆失效,请重新登陆");
        clearLoginState();
    }

    private static void clearLoginState() {
        // Returns early when not logged in, so repeated calls do not reset the red dot, clear
        // preferences again or trigger another person-data refresh.
        if (!(Boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            return;
        }
        PushUtils.updateRedDot("l_t_j_l", 0L);
        PreferenceHelper.getInstance().put("token", "");
        PreferenceHelper.getInstance().put("to_phone", "");
        PreferenceHelper.getInstance().put("to_wd", "");
        PreferenceHelper.getInstance().put("is_login", false);
        PreferenceHelper.getInstance().put("is_refresh_person", true);
        AppApplication.getInstance().refreshPersonData();
    }

    //检查更新
    private void checkUpdate() {
        loadingDialog.show();
        ApiRequest.postRequest(this, "getLastAppVersion", ApiRequest.buildCommonParams(), new JsonCallback<AppVersionModel>() {
            @Override
            public void onSuccess(Response<AppVersionModel> response) {
                AppVersionModel apkInfo = response.body();
                if (apkInfo == null) {
                    return;
                }
                // Example: installed version code 12 and server version_number "13" give 12 < 13,
                // so the update path runs. A server value of "12" or lower shows the up-to-date
                // toast instead.
                int apkVersion = AppUtils.parseIntSafe(apkInfo.version_number);
                int localVersion = AppUtils.getVersionCode();
                if (localVersion >= apkVersion) {
                    AppUtils.showToast("当前已经是最新版本");
                } else {
                    PushUtils.updateRedDot("b_b_g_x", 1L);
                    downloadUrl = apkInfo.url;
                    showUpdateDialog(AppUtils.cleanHtmlBreaks(apkInfo.comment), apkVersion);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    //显示更新
    private void showUpdateDialog(String message, int apkVersion) {
        // The dialog and its sink are built only once, so ApiRequest.setApkVersion is called only
        // for the first newer version seen while this screen lives.
        if (updateDialog == null) {
            ApiRequest.setApkVersion(apkVersion);
            updateDialog = new MessageWindow(this, settingLayout, new MessageSink() {
                // The dialog reports its buttons by label text. Download and retry both set the
                // label to downloading and call downloadApk. Install opens the file from
                // ApiRequest.getApkPath, give-up closes the dialog, and "onDismiss" cancels any
                // running download.
                @Override
                public void send(String s) {
                    if ("下载".equals(s)) {
                        updateDialog.setLiftText("下载中");
                        downloadApk();
                    } else if ("安装".equals(s)) {
                        AppUtils.installApk(ApiRequest.getApkPath());
                    } else if ("重试".equals(s)) {
                        updateDialog.setLiftText("下载中");
                        downloadApk();
                    } else if ("放弃".equals(s)) {
                        updateDialog.dismissWindow();
                    } else if ("onDismiss".equals(s)) {
                        ApiRequest.cancelDownload();
                    }
                }
            });
        }
        String btnText = "下载";
        String messageText = "有新的版本更新";
        // If the package is already downloaded, the button reads install instead of download, so
        // tapping it skips the download.
        if (ApiRequest.isApkDownloaded()) {
            btnText = "安装";
            messageText += "\n已存在安装包";
        }
        updateDialog.show(messageText, message, btnText, "放弃");
    }

    //下载apk
    private void downloadApk() {
        ApiRequest.downloadApk(this, downloadUrl, new MessageSink() {
            @Override
            public void send(String s) {
                // Messages arrive as "status,value". Only the progress status reads the second
                // part, so success and failure messages need no comma.
                String[] info = s.split(",");
                String result = info[0];
                if ("成功".equals(result)) {
                    updateDialog.setContent("下载完成,请点击安装");
                    updateDialog.setLiftText("安装");
                } else if ("失败".equals(result)) {
                    updateDialog.setContent("下载失败\n请重试");
                    updateDialog.setLiftText("重试");
                } else if ("进度".equals(result)) {
                    updateDialog.setContent("下载进度值：\n" + info[1]);
                }
            }
        });
    }
}

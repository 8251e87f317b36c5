/*
 * Menu screen for the teacher centre with three entries. Each click reads the is_login flag from
 * PreferenceHelper. The home and info entries need a login and open PersonLoginActivity when it is
 * missing, while the live entry opens its target page without any check.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.model.UserInfoModel;

/**
 * 老师中心
 */
public class TeacherCenterActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_teacher_center);
        initViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Read on every click rather than once, so a login made on another screen applies as soon
        // as the user returns here.
        boolean isLogin = (Boolean) PreferenceHelper.getInstance().get("is_login", false);
        switch (id) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.ll_teacher_center_home:
                if (isLogin) {
                    // Relies on the stored user info and its shop_info being present while
                    // is_login is true; the page opens with the user's own teacher flag, an empty
                    // string and their shop id.
                    UserInfoModel.UserInfoBean userInfo = AppUtils.getCurrentUserInfo().user_info;
                    AppUtils.openUserPage(this, userInfo.is_teacher, "", userInfo.shop_info.shop_id);
                } else {
                    startActivity(new Intent(this, PersonLoginActivity.class));
                }
                break;
            case R.id.ll_teacher_center_info:
                if (isLogin) {
                    startActivity(new Intent(this, OrganizationEditActivity.class));
                } else {
                    startActivity(new Intent(this, PersonLoginActivity.class));
                }
                break;
            case R.id.ll_teacher_center_live:
                // Opens the target page "18" through AppUtils with no login check and no extra
                // arguments.
                AppUtils.openTargetPage(this, "18", null, null);
                break;
        }
    }

    private void initViews() {
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText(R.string.bs_authentication);
        findViewById(R.id.ll_teacher_center_home).setOnClickListener(this);
        findViewById(R.id.ll_teacher_center_info).setOnClickListener(this);
        findViewById(R.id.ll_teacher_center_live).setOnClickListener(this);
    }
}

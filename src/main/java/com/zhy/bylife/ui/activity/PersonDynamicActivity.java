/*
 * Menu screen with three entries, likes, comments and posts, each opening its own activity. Every
 * entry first reads the is_login preference and opens the login screen instead when the user is
 * not logged in.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.util.PreferenceHelper;

public class PersonDynamicActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_dynamic);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.ll_person_dynamic_praise:
                // Login state is read on each tap rather than cached, so a login takes effect on
                // the next tap; this screen stays open behind the login screen, unlike
                // PersonCourseActivity.
                if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                    startActivity(new Intent(this, PersonPraiseActivity.class));
                } else {
                    startActivity(new Intent(this, PersonLoginActivity.class));
                }
                break;
            case R.id.ll_person_dynamic_comment:
                if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                    startActivity(new Intent(this, PersonCommentActivity.class));
                } else {
                    startActivity(new Intent(this, PersonLoginActivity.class));
                }
                break;
            case R.id.ll_person_dynamic_posted:
                if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                    startActivity(new Intent(this, PersonPostedActivity.class));
                } else {
                    startActivity(new Intent(this, PersonLoginActivity.class));
                }
                break;
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("我的动态");
        // All four views share this activity as listener, and onClick tells them apart by id.
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        findViewById(R.id.ll_person_dynamic_praise).setOnClickListener(this);
        findViewById(R.id.ll_person_dynamic_comment).setOnClickListener(this);
        findViewById(R.id.ll_person_dynamic_posted).setOnClickListener(this);
    }

}

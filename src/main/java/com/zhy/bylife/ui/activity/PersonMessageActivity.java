/*
 * Runs the message center, with praise, comment and system rows, each with its own red dot panel.
 * onCreate builds the views, adds this instance to the application's list of message screens and
 * then calls refreshRedDots; onDestroy removes the instance from that list. refreshRedDots is
 * public so it can be called on the instances in that list to update the dots while the screen is
 * open. The comment and praise rows open their lists only when "is_login" is true and otherwise
 * open the login screen; the system row has no login check.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.PushUtils;

/**
 * 个人中心消息
 */
public class PersonMessageActivity extends BaseActivity implements View.OnClickListener {
    //点赞
    private View praisePanel;
    //评论
    private View commentPanel;
    //系统
    private View systemPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_message);
        initViews();
        // Registered after initViews so the panel fields are already set if refreshRedDots is
        // called through the list.
        AppApplication.getInstance().getPersonMessageActivities().add(this);
        refreshRedDots();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the instance keeps the application list from holding a destroyed activity whose
        // views are no longer shown.
        AppApplication.getInstance().getPersonMessageActivities().remove(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            //系统（系统消息）
            case R.id.ll_person_message_system:
                // Unlike the comment and praise rows, this row opens without checking "is_login".
                startActivity(new Intent(this, SystemSettingActivity.class));
                break;
            //评论消息
            case R.id.ll_person_message_comment:
                if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                    startActivity(new Intent(PersonMessageActivity.this, PersonCommentGetActivity.class));
                } else {
                    startActivity(new Intent(PersonMessageActivity.this, PersonLoginActivity.class));
                }
                break;
            //赞消息
            case R.id.ll_person_message_praise:
                if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                    startActivity(new Intent(PersonMessageActivity.this, PersonPraiseGetActivity.class));
                } else {
                    startActivity(new Intent(PersonMessageActivity.this, PersonLoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must run before refreshRedDots, which dereferences all three panel fields.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("消息中心");
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        //点赞
        findViewById(R.id.ll_person_message_praise).setOnClickListener(this);
        praisePanel = findViewById(R.id.include_person_message_praise);
        //评论
        findViewById(R.id.ll_person_message_comment).setOnClickListener(this);
        commentPanel = findViewById(R.id.include_person_message_comment);
        //系统
        findViewById(R.id.ll_person_message_system).setOnClickListener(this);
        systemPanel = findViewById(R.id.include_person_message_system);
    }

    /**
     * 刷新消息红点显示
     */
    public void refreshRedDots() {
        //点赞消息
        long s_d_d_z = PushUtils.getRedDotCount("s_d_d_z");
        // Each dot is driven by its own PushUtils key. A count above zero shows the panel, and a
        // count of zero or below hides it, so a stale visible dot is cleared on refresh.
        if (s_d_d_z > 0) {
            praisePanel.setVisibility(View.VISIBLE);
        } else {
            praisePanel.setVisibility(View.GONE);
        }

        //评论消息
        long s_d_d_p_l = PushUtils.getRedDotCount("s_d_d_p_l");
        if (s_d_d_p_l > 0) {
            commentPanel.setVisibility(View.VISIBLE);
        } else {
            commentPanel.setVisibility(View.GONE);
        }

        //系统消息
        long x_t_x_x = PushUtils.getRedDotCount("x_t_x_x");
        if (x_t_x_x > 0) {
            systemPanel.setVisibility(View.VISIBLE);
        } else {
            systemPanel.setVisibility(View.GONE);
        }
    }
}

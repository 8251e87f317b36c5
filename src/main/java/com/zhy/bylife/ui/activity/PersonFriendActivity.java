/*
 * Menu screen for the friends area: it links to conversations, followers and followed accounts. It
 * shows a red dot on the followers and chat entries whenever PushUtils reports a positive count
 * for their keys. While alive, the activity sits in a list held by AppApplication, and the public
 * refreshRedDots recomputes both dots from the stored counts. Any entry other than back sends a
 * logged-out user to the login screen.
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

/**<p> 我的好友
 */
public class PersonFriendActivity extends BaseActivity implements View.OnClickListener {

    private View loveBadge;//关注我的红点
    private View chatBadge;//留言和聊天的红点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_friend);
        initViews();
        // Registered only after initViews, so the badge views exist before anything can reach this
        // instance through the shared list; refreshRedDots then sets the initial badge state.
        AppApplication.getInstance().getPersonFriendActivities().add(this);
        refreshRedDots();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the add in onCreate, so the application list never keeps a destroyed activity.
        AppApplication.getInstance().getPersonFriendActivities().remove(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_back_include_left) {
            finish();
        } else if (!(Boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            startActivity(new Intent(this, PersonLoginActivity.class));
            finish();
        } else {
            switch (id) {
                case R.id.ll_person_friend_chat:
                    startActivity(new Intent(this, PersonConversationListActivity.class));
                    break;
                case R.id.ll_person_friend_love:
                    startActivity(new Intent(this, PersonFriendLoveActivity.class));
                    break;
                case R.id.ll_person_friend_star:
                    startActivity(new Intent(this, PersonAttentionActivity.class));
                    break;
            }
        }
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleView.setText("我的好友");

        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        findViewById(R.id.ll_person_friend_star).setOnClickListener(this);
        findViewById(R.id.ll_person_friend_love).setOnClickListener(this);
        loveBadge = findViewById(R.id.include_person_friend_love);
        findViewById(R.id.ll_person_friend_chat).setOnClickListener(this);
        chatBadge = findViewById(R.id.include_person_friend_chat);
    }

    /**
     * 布局样式的管理
     */
    public void refreshRedDots() {
        // 关注我的刷新提示
        if (PushUtils.getRedDotCount("f_s") > 0L) {
            loveBadge.setVisibility(View.VISIBLE);
        } else {
            loveBadge.setVisibility(View.GONE);
        }
        // 留言和群聊刷新提示
        if (PushUtils.getRedDotCount("l_t_j_l") > 0L) {
            chatBadge.setVisibility(View.VISIBLE);
        } else {
            chatBadge.setVisibility(View.GONE);
        }
    }
}

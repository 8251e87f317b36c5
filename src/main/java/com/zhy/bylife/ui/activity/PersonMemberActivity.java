/*
 * Shows the member level screen. initViews wires the back, task, equity and award rows and shows
 * or hides the member panel from the "member_center" preference. It then fills the level texts and
 * the two-part progress bar with VIP0 defaults and hands the same views to updateLevelViews. That
 * method overwrites the defaults with the stored user info only when "is_login" is true. The
 * progress bar is two views in a LinearLayout whose weights split the row between the filled and
 * the empty part.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.model.UserInfoModel;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.PreferenceHelper;

/**
 * 个人中心会员等级
 */
public class PersonMemberActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as a field because onClick hides it when the task row is tapped, long after initViews
     * has run.
     */
    private View memberPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_member);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.ll_person_member_task:
                // Hides the panel for this screen instance only; the "member_center" preference is
                // not written, so the next onCreate decides visibility again.
                memberPanel.setVisibility(View.GONE);
                Intent intent = new Intent(PersonMemberActivity.this, DailyQuestActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_person_member_equity:
                WebViewActivity.open(PersonMemberActivity.this, "https://www.service.example/pageServlet?url=huiYuanQuanYi");
                break;
            case R.id.ll_person_member_award:
                // The id query value is read from the stored user info only when "is_login" is
                // true; logged out, the link ends in "id=" with nothing after it. The "share_reg"
                // argument is passed to openWithParams as given.
                WebViewActivity.openWithParams(
                        PersonMemberActivity.this,
                        "https://www.service.example/pageServlet?url=tuijianyoujiang&id=" +
                                ((boolean) PreferenceHelper.getInstance().get("is_login", false) ?
                                        AppUtils.getCurrentUserInfo().user_info.id : ""),
                        "share_reg");
                break;
            default:
                break;
        }
    }

    private void initViews() {
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);

        findViewById(R.id.ll_person_member_task).setOnClickListener(this);
        memberPanel = findViewById(R.id.include_person_fragment_member);
        // The default is true, so the panel shows unless the preference was stored as false.
        if ((boolean) PreferenceHelper.getInstance().get("member_center", true)) {
            memberPanel.setVisibility(View.VISIBLE);
        } else {
            memberPanel.setVisibility(View.GONE);
        }

        findViewById(R.id.ll_person_member_equity).setOnClickListener(this);
        findViewById(R.id.ll_person_member_award).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("会员等级");

        //初始值
        TextView levelText = (TextView) findViewById(R.id.tv_person_member_level);
        // These zero values are what a logged-out user keeps, because updateLevelViews returns
        // early in that case.
        levelText.setText("VIP" + 0);

        TextView beansText = (TextView) findViewById(R.id.tv_person_member_beans);
        beansText.setText(0 + "/" + 0 + "金豆");

        //左侧
        TextView leftText = (TextView) findViewById(R.id.tv_person_member_left);
        leftText.setText("VIP0");
        leftText.setTextColor(getResources().getColor(R.color.orange3));

        //右侧
        TextView rightText = (TextView) findViewById(R.id.tv_person_member_right);
        rightText.setText("VIP1");
        rightText.setTextColor(getResources().getColor(R.color.orange4));

        GradientDrawable leftView = (GradientDrawable) findViewById(R.id.v_person_member_left).getBackground();
        leftView.setStroke(1, getResources().getColor(R.color.orange3));
        leftView.setColor(getResources().getColor(R.color.orange3));

        GradientDrawable rightView = (GradientDrawable) findViewById(R.id.v_person_member_right).getBackground();
        rightView.setStroke(1, getResources().getColor(R.color.orange4));
        rightView.setColor(getResources().getColor(R.color.orange4));

        View leftparams = findViewById(R.id.v_person_member_lp);
        ((LinearLayout.LayoutParams) leftparams.getLayoutParams()).weight = 0;

        View rightparams = findViewById(R.id.v_person_member_rp);
        ((LinearLayout.LayoutParams) rightparams.getLayoutParams()).weight = 1;

        //更新界面
        updateLevelViews(levelText, beansText, leftText, rightText, leftparams, rightparams);
    }

    /**
     * Replaces the defaults with the user's level, bean counts and next level, then sizes the bar
     * from level_rate. The left weight is the rate and the right weight is 100 minus it. For
     * example, a rate of "30" gives weights 30 and 70, so the filled part takes 30 percent of the
     * row.
     */
    private void updateLevelViews(TextView levelText, TextView beansText, TextView leftText, TextView rightText, View leftparams, View rightparams) {
        // When logged out, the VIP0 defaults set by initViews stay on screen.
        if (!(boolean) PreferenceHelper.getInstance().get("is_login", false))
            return;
        //登陆成功之后更新信息
        UserInfoModel userInfoModel = AppUtils.getCurrentUserInfo();
        UserInfoModel.UserInfoBean userInfoBean = userInfoModel.user_info;
        levelText.setText("VIP" + userInfoBean.level);
        beansText.setText(userInfoBean.level_current + "/" + userInfoBean.level_all + "金豆");
        leftText.setText("VIP" + userInfoBean.level);
        // The next level is derived by parsing level and adding one: a level of "3" shows "VIP3"
        // on the left and "VIP4" on the right.
        rightText.setText("VIP" + (AppUtils.parseIntSafe(userInfoBean.level) + 1));

        //等级进度
        int level_rate = AppUtils.parseIntSafe(userInfoBean.level_rate);
        ((LinearLayout.LayoutParams) leftparams.getLayoutParams()).weight = level_rate;
        ((LinearLayout.LayoutParams) rightparams.getLayoutParams()).weight = 100 - level_rate;
    }
}

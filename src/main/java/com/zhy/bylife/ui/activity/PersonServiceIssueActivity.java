/*
 * Lets the user pick one product channel and one question category from two tap-to-select groups,
 * then opens QuestionActivity with both choices as text extras. onClick is the single listener set
 * up in initViews. Each row tap shows its own check icon, hides the others in its group and
 * records a numeric code in channelType or questionType. The confirm button proceeds only once
 * both codes are non-zero, so the two picks can be made in either order but both are required.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.util.AppUtils;

/**
 * 常见问题页
 */

public class PersonServiceIssueActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Check-mark views, one per row: phone and tv form the channel group, and money, video and
     * other form the question group. Within a group only the last tapped icon is left visible.
     */
    private View phoneIcon, tvIcon, moneyIcon, videoIcon, otherIcon;
    /**
     * Stays 0 until a channel row is tapped, then holds 1 for phone or 2 for tv.
     */
    private int channelType;
    /**
     * Stays 0 until a question row is tapped, then holds 1, 2 or 3 for money, video or other.
     */
    private int questionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_service_issue);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.ll_service_issue_phone:
                phoneIcon.setVisibility(View.VISIBLE);
                tvIcon.setVisibility(View.GONE);
                channelType = 1;
                break;
            case R.id.ll_service_issue_tv:
                phoneIcon.setVisibility(View.GONE);
                tvIcon.setVisibility(View.VISIBLE);
                channelType = 2;
                break;
            case R.id.ll_service_issue_money:
                moneyIcon.setVisibility(View.VISIBLE);
                videoIcon.setVisibility(View.GONE);
                otherIcon.setVisibility(View.GONE);
                questionType = 1;
                break;
            case R.id.ll_service_issue_video:
                moneyIcon.setVisibility(View.GONE);
                videoIcon.setVisibility(View.VISIBLE);
                otherIcon.setVisibility(View.GONE);
                questionType = 2;
                break;
            case R.id.ll_service_issue_other:
                moneyIcon.setVisibility(View.GONE);
                videoIcon.setVisibility(View.GONE);
                otherIcon.setVisibility(View.VISIBLE);
                questionType = 3;
                break;
            case R.id.tv_service_issue_sure:
                // If either code is still at its initial 0, a toast is shown and nothing is
                // opened.
                if (channelType==0||questionType==0){
                    AppUtils.showToast("请先选择产品和问题");
                }else {
                    // The channel text defaults to the phone/tablet label and is switched only for
                    // code 2. For example, tapping the tv row and then the video row sends the
                    // TV/box channel with "观看".
                    String channel="手机&平板";
                    if (channelType==2){
                        channel="智能电视&盒子";
                    }
                    Intent intent=new Intent(this,QuestionActivity.class);
                    intent.putExtra("channel",channel);
                    if (questionType==1){
                        intent.putExtra("question","付费");
                    }else if (questionType==2){
                        intent.putExtra("question","观看");
                    }else {
                        intent.putExtra("question","其它");
                    }
                    startActivity(intent);
                }
                break;
        }
    }

    private void initViews() {
        //actionbar
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleText.setText("常见问题");

        phoneIcon =  findViewById(R.id.iv_service_issue_phone);
        findViewById(R.id.ll_service_issue_phone).setOnClickListener(this);
        tvIcon = findViewById(R.id.iv_service_issue_tv);
        findViewById(R.id.ll_service_issue_tv).setOnClickListener(this);
        moneyIcon = findViewById(R.id.iv_service_issue_money);
        findViewById(R.id.ll_service_issue_money).setOnClickListener(this);
        videoIcon = findViewById(R.id.iv_service_issue_video);
        findViewById(R.id.ll_service_issue_video).setOnClickListener(this);
        otherIcon = findViewById(R.id.iv_service_issue_other);
        findViewById(R.id.ll_service_issue_other).setOnClickListener(this);
        TextView sureText = (TextView)findViewById(R.id.tv_service_issue_sure);
        sureText.setText("确定");
        // The cast requires the button's layout background to be a shape drawable. Both its stroke
        // and its fill are set to green here.
        GradientDrawable background = (GradientDrawable) sureText.getBackground();
        background.setStroke(1, getResources().getColor(R.color.green));
        background.setColor(getResources().getColor(R.color.green));
        sureText.setOnClickListener(this);
    }
}

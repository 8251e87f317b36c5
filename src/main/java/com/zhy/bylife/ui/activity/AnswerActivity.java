/*
 * Shows a question and its solution, both passed in through intent extras. A button forwards the
 * question code and type to ArtificialActivity for a manual report. The channel extra is forwarded
 * only when it equals one specific value, and that controls whether ArtificialActivity prefills
 * the device model and version. The back button and the forward button share the single onClick
 * switch.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zhy.bylife.R;

/**
 * 问题解析界面
 */

public class AnswerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These are read from the launching intent in onCreate and kept only so onClick can forward
     * them.
     */
    private String channel;
    private String questionType;
    private String questionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_answer);

        Intent intent = getIntent();
        channel = intent.getStringExtra("channel");
        questionType = intent.getStringExtra("question_type");
        questionCode = intent.getStringExtra("question_code");
        String question = intent.getStringExtra("question");
        String answer = intent.getStringExtra("answer");

        // The first character of the question text is dropped before display; for example "Xabc"
        // is shown as "abc".
        showAnswer(question.substring(1, question.length()), answer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.tv_answer_artificial:
                Intent intent = new Intent(this, ArtificialActivity.class);
                // The channel is forwarded only for this exact value. For any other channel
                // ArtificialActivity receives none, and it then prefills the device model and
                // version itself.
                if ("智能电视&盒子".equals(channel)) {
                    intent.putExtra("channel", channel);
                }
                intent.putExtra("question_code", questionCode);
                intent.putExtra("question_type", questionType);
                startActivity(intent);
                break;
        }
    }

    private void showAnswer(String question, String answer) {
        // 页面控件初始化绑定
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);

        TextView mTitleBar = (TextView) findViewById(R.id.tv_title_back_include_middle);
        mTitleBar.setText("解决方案");

        ((TextView) findViewById(R.id.tv_answer_question)).setText(question); // 问题

        ((TextView) findViewById(R.id.tv_answer_content)).setText(answer); //解决方案

        // 提请人工客服处理的 TextView
        TextView artificial = (TextView) findViewById(R.id.tv_answer_artificial);
        artificial.setText("未解决,提请人工客服处理");
        // The cast requires the layout to give this view a GradientDrawable background. Stroke and
        // fill use the same green, so the button appears as one solid block.
        GradientDrawable gd = (GradientDrawable) artificial.getBackground();
        gd.setStroke(1, getResources().getColor(R.color.green));
        gd.setColor(getResources().getColor(R.color.green));
        artificial.setOnClickListener(this);
    }

}

/*
 * Shows a help list of questions and answers for one topic, chosen by the "question" extra, and
 * sends the user either to an answer screen or to manual support. onCreate maps the topic to a
 * type code, builds the views and then fills the list. loadQuestions picks three semicolon-joined
 * strings for the topic, and buildQuestionList splits them into matching entries. The type set in
 * onCreate is written into every list entry and also sent with the manual-support request.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.bylife.R;
import com.zhy.bylife.model.QuestionModel;
import com.zhy.bylife.ui.adapter.QuestionAdapter;

import java.util.ArrayList;

/**
 * 功能模块问题列表
 */
public class QuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Topic text from the launching intent; it sets the title and chooses which question set is
     * loaded.
     */
    private String question;
    /**
     * Type code derived from the topic: 1, 2 or 4. Any other topic, including a missing extra,
     * leaves it null.
     */
    private String type;
    /**
     * Channel from the launching intent, passed on to the answer and manual-support screens.
     */
    private String channel;

    private QuestionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_question);
        Intent intent = getIntent();
        channel = intent.getStringExtra("channel");
        question = intent.getStringExtra("question");
        if ("付费".equals(question)) {
            type = "1";
        } else if ("观看".equals(question)) {
            type = "2";
        } else if ("其它".equals(question)) {
            type = "4";
        }
        // initViews must run first, because it creates the adapter that loadQuestions fills.
        initViews();
        loadQuestions();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_include_left: // 回退
                finish();
                break;
            case R.id.tv_question_artificial: // 人工处理
                Intent intent = new Intent(this, ArtificialActivity.class);
                // The channel extra is forwarded only for the TV-and-box channel. Code 99999 marks
                // a request that is not tied to any listed question.
                if ("智能电视&盒子".equals(channel)) {
                    intent.putExtra("channel", channel);
                }
                intent.putExtra("question_type", type);
                intent.putExtra("question_code", "99999");
                startActivity(intent);
                break;
        }
    }

    private void initViews() {
        // 标题
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText(question + "问题");
        // 人工客服按钮
        TextView artificialView = (TextView) findViewById(R.id.tv_question_artificial);
        artificialView.setText("非上述问题,提请人工客服处理");
        // The cast requires the button background to be a GradientDrawable; any other drawable
        // throws ClassCastException. Both the 1-pixel stroke and the fill are set to green.
        GradientDrawable bgDrawable = (GradientDrawable) artificialView.getBackground();
        bgDrawable.setStroke(1, getResources().getColor(R.color.green));
        bgDrawable.setColor(getResources().getColor(R.color.green));
        artificialView.setOnClickListener(this);
        // 列表
        RecyclerView questionList = (RecyclerView) findViewById(R.id.rv_question);
        adapter = new QuestionAdapter(null);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Forwards the tapped entry's question, answer, code and type, so the answer
                // screen needs no lookup of its own; a null item is ignored.
                QuestionModel.QuestionBean item = (QuestionModel.QuestionBean)adapter.getItem(position);
                if(item != null){
                    Intent intent = new Intent(QuestionActivity.this, AnswerActivity.class);
                    intent.putExtra("channel", channel);
                    intent.putExtra("question", item.question);
                    intent.putExtra("answer", item.answer);
                    intent.putExtra("question_code",item.code);
                    intent.putExtra("question_type", item.type);
                    startActivity(intent);
                }
            }
        });
        questionList.setLayoutManager(new LinearLayoutManager(this));
        questionList.setAdapter(adapter);
    }

    /**
     * 加载问题与答案
     */
    private void loadQuestions(){
        String allQuestion; // 问题
        String allAnswer; // 答案
        String allCode; // 问题code
        // 根据用户选择，加载对应问题
        if ("付费".equals(question)) {
            // Entries are split on ASCII semicolons, so no question, answer or code may contain
            // one; answers may use \n line breaks. Position k in all three strings belongs
            // together: the second question pairs with the second answer and code 10002.
            allQuestion = "丨付费时二维码没弹出来;丨扫支付二维码无反应;丨付费扫码后弹出支付失败;丨付款后无法观看，提示还需付费;丨在电视（或手机）付了费，但手机（或电视）看不了，不能多屏";
            allAnswer = "请确认网络是否通畅，并将星河视听应用升级到最新版本。;这可能是支付平台（支付宝or微信）偶发故障，请您选择其他支付方式，或稍后再试。;这可能是支付平台（支付宝or微信）偶发故障，请您选择其他支付方式，或稍后再试。;请确认网络通畅，并将星河视听应用升级到最新版本。也可尝试退出当前页面再进入。;*多屏共享需要注册会员并登录。\n*如用户已是会员，请检查确保手机和电视端都在登录状态。\n*不支持同账号两部及以上手机同时登录，或两部及以上电视同时登录。";
            allCode = "10001;10002;10003;10004;10005";
        } else if ("观看".equals(question)) {
            allQuestion = "丨页面打不开;丨无法选集播放;丨视频播放时闪退;丨视频显示不完整;丨出现花屏、黑屏";
            allAnswer = "请检查您的网络和设备，并将星河视听应用升级到最新版本。;请确定该节目是否已购买，并在有效期内。;请检查您的网络和设备，并将星河视听应用升级到最新版本。;请检查您的网络和设备，并将星河视听应用升级到最新版本。;请检查确认设备是否使用正常，网络是否通畅。";
            allCode = "20001;20002;20003;20004;20005";
        } else {
            // Any topic not matched above, unrecognised or missing values included, falls to this
            // set with codes 40001 to 40004.
            allQuestion = "丨【星河视听】是收费还是免费？注册会员收费吗？;丨成为会员有什么福利？;丨“主题包”与“畅想包”有何区别？订购后分别能观看哪些内容？;丨如何订购？";
            allAnswer = "【星河视听】既有收费内容，又有许多时常更新的免费体验内容。观看免费体验内容须先注册成为星河会员。;福利1：注册立送200积分，价值2元。\n福利2：专享奖励积分，看节目=赚钱，积分可以兑换购买节目，随时赚，随时用。\n福利3：会员可专享观看免费节目。\n福利4：会员登录后，可电视/手机/平板多屏共享…… \n会员福利多多多，可至【会员中心-会员权益】中了解更多;“主题包”指【星河视听】内16大主题分类专区，如“瑜伽时间”、“中华太极”、“体育运动”等。每个“主题”含有多个节目。“畅享包”包含16大“主题”内的全部节目内容。\n若您购买了某一“主题包”，可以观看该主题栏目下的所有节目内容。若购买了“畅享包”，则可以观看所有16个主题栏目的内容。从支付金额上来看，购买“畅享包”相当于用不到4个主题包的费用就能观看16个主题的内容，极为优惠实用！所以“畅享包”是我们推荐的特惠选项。;从【个人-课程订购】进入产品包选择页面，选取您中意的产品包，根据弹窗提示，支付完成后即可畅享节目了。";
            allCode = "40001;40002;40003;40004";
        }

        QuestionModel fakeData = buildQuestionList(allQuestion, allAnswer, allCode);
        adapter.setNewData(fakeData.list);
    }

    /**
     * Builds one bean per question, pairing parts by index and stamping each with the current
     * type. The question count drives the loop, so the answers and codes must split into at least
     * as many parts, or indexing throws ArrayIndexOutOfBoundsException; extra parts are ignored.
     */
    private QuestionModel buildQuestionList(String allQuestion, String allAnswer, String allCode) {
        QuestionModel fakeData = new QuestionModel();
        fakeData.list = new ArrayList<>();
        String[] questions = allQuestion.split(";");
        String[] answers = allAnswer.split(";");
        String[] codes = allCode.split(";");
        for (int i =0; i<questions.length; i++) {
            QuestionModel.QuestionBean bean = new QuestionModel.QuestionBean();
            bean.question = questions[i];
            bean.answer = answers[i];
            bean.type = type;
            bean.code = codes[i];
            fakeData.list.add(bean);
        }
        return fakeData;
    }
}

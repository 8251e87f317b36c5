/*
 * Collects free-text feedback and posts it to the server. The send text in the title bar is
 * handled in onClick, which rejects empty input and otherwise calls submitFeedback. submitFeedback
 * shows the loading dialog, adds the feedback event, method and content to the common parameters,
 * and posts to "gatewayAction". The screen closes only on a successful response, while the dialog
 * is dismissed in onFinish whatever the outcome.
 */
package com.zhy.bylife.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.ui.widget.MyEditText;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ProgressDialogHelper;

/**
 * 打小报告页
 */

public class PersonServiceReportActivity extends BaseActivity implements View.OnClickListener {
    private MyEditText contentEdit;
    private ProgressDialogHelper loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_service_report);
        // Created before initViews, so it already exists by the time any send tap can reach
        // submitFeedback.
        loadingDialog = new ProgressDialogHelper(this);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.iv_title_back_include_right://发送
                String feedback = contentEdit.getStringNoNewline();
                // An empty result shows a toast and returns before any request is built.
                if (TextUtils.isEmpty(feedback)) {
                    AppUtils.showToast("请先输入内容");
                    return;
                }
                submitFeedback(feedback);
                break;
        }
    }

    private void initViews() {
        //actionbar
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleText.setText("打小报告");
        TextView sendText = (TextView) findViewById(R.id.iv_title_back_include_right);
        sendText.setText("发送");
        sendText.setOnClickListener(this);

        contentEdit = (MyEditText) findViewById(R.id.et_service_report_content);
        contentEdit.setMultiLineMode(false);
    }

    private void submitFeedback(String feedback) {
        //提交反馈
        loadingDialog.show();
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "feedback", new boolean[0]);
        params.put("method", "feedback_add", new boolean[0]);
        params.put("content", feedback, new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                AppUtils.showToast("反馈成功");
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, which is why the dialog is
                // dismissed here and not in onSuccess.
                loadingDialog.dismiss();
            }
        });
    }
}

/*
 * Action menu for a single comment. bindData splits a separator-joined record, chooses which of
 * copy, collect, delete and report apply, and then shows the popup. Copy and cancel act locally.
 * Collect and report run requests, and their progress reaches the MessageSink as string labels:
 * "请求" before a request, "完成" when it ends, and "收藏" or "取消收藏" for a collect result. Delete only
 * sends "删除". bindData must run before copy, collect or report are clicked, because each of them
 * re-splits commentData.
 */
package com.zhy.bylife.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;

public class CommentMenuWindow implements View.OnClickListener {

    private final View copyItem;
    private final View reportItem;
    private final TextView collectText;
    private final View collectItem;
    private final View deleteItem;

    private Context context;
    private ViewGroup parent;
    private BasePopupWindow menuWindow;
    private MessageSink callback;
    private String commentData;

    /**
     * The layout is inflated against parent without being attached. The same parent is later the
     * anchor passed to showAfterLayout.
     */
    public CommentMenuWindow(Context context, ViewGroup parent, MessageSink callback) {
        this.context = context;
        this.parent = parent;
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.bs_window_comment_menu, this.parent, false);
        menuWindow = new BasePopupWindow(view);
        copyItem = view.findViewById(R.id.ll_comment_menu_window_cope);
        copyItem.setOnClickListener(this);
        reportItem = view.findViewById(R.id.ll_comment_menu_window_report);
        reportItem.setOnClickListener(this);
        collectText = (TextView) view.findViewById(R.id.tv_comment_menu_window_collect);
        collectItem = view.findViewById(R.id.ll_comment_menu_window_collect);
        collectItem.setOnClickListener(this);
        deleteItem = view.findViewById(R.id.tv_comment_menu_window_delete);
        deleteItem.setOnClickListener(this);
        view.findViewById(R.id.tv_comment_menu_window_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_comment_menu_window_delete:
                // The menu does not delete anything itself. It only closes and sends "删除", so the
                // owning sink must perform the deletion.
                menuWindow.dismiss();
                callback.send("删除");
                break;
            case R.id.ll_comment_menu_window_cope:
                // Index 1 of the split record is the comment text, so only that field reaches the
                // clipboard.
                AppUtils.copyToClipboard(commentData.split("@!BSL@if!e!@")[1]);
                menuWindow.dismiss();
                break;
            case R.id.ll_comment_menu_window_report:
                report();
                break;
            case R.id.ll_comment_menu_window_collect:
                // The current label decides the direction. "收藏" passes true to toggleCollect;
                // "取消收藏" or any other label passes false.
                toggleCollect("收藏".equals(collectText.getText().toString()));
                break;
            case R.id.tv_comment_menu_window_cancel:
                menuWindow.dismiss();
                break;
        }
    }

    private void setCopyVisible(boolean visible) {
        if (visible) {
            copyItem.setVisibility(View.VISIBLE);
        } else {
            copyItem.setVisibility(View.GONE);
        }
    }

    private void setReportVisible(boolean visible) {
        if (visible) {
            reportItem.setVisibility(View.VISIBLE);
        } else {
            reportItem.setVisibility(View.GONE);
        }
    }

    private void setCollectVisible(boolean visible) {
        if (visible) {
            collectItem.setVisibility(View.VISIBLE);
        } else {
            collectItem.setVisibility(View.GONE);
        }
    }

    /**
     * The owner calls this to sync the collect label with the comment's state. onClick later reads
     * this label back to choose the request direction.
     */
    public void setCollected(boolean collected) {
        if (collected) {
            collectText.setText("取消收藏");
        } else {
            collectText.setText("收藏");
        }
    }

    private void setDeleteVisible(boolean visible) {
        if (visible) {
            deleteItem.setVisibility(View.VISIBLE);
        } else {
            deleteItem.setVisibility(View.GONE);
        }
    }

    public void bindData(String s) {
        commentData = s;
        String[] split = commentData.split("@!BSL@if!e!@");// 0类型 1内容 2评论id 3用户id
        // With fewer than four fields, a toast is shown and the menu does not open. Item
        // visibility is left as the previous bind set it.
        if (split.length < 4) {
            AppUtils.showToast("数据格式异常");
            return;
        }
        String type = split[0];
        String commentUserId = split[3]; // userId 为空 也不会是自己
        boolean isSelf = false;
        // When logged out, isSelf stays false, so report is shown and delete is hidden.
        if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            isSelf = AppUtils.getCurrentUserInfo().user_info.id.equals(commentUserId);
        }
        // In both branches delete and report are opposite. Type "0" offers copy without collect,
        // and type "2" offers collect without copy. Any other type keeps the visibility left by
        // the last bind.
        if ("0".equals(type)) {
            setCopyVisible(true);
            setCollectVisible(false);
            setDeleteVisible(isSelf);
            setReportVisible(!isSelf);
        } else if("2".equals(type)){
            setCollectVisible(true);
            setReportVisible(!isSelf);
            setCopyVisible(false);
            setDeleteVisible(isSelf);
        }

        menuWindow.showAfterLayout(parent);
    }

    public void dismiss() {
        menuWindow.dismiss();
    }

    /**
     * Sends "请求" first, then passes split index 2 (the comment id) to the favorite call. Its sink
     * replies "onFinish", "true" or "false", which map to "完成", "收藏" or "取消收藏". Only "true" and
     * "false" close the menu.
     */
    private void toggleCollect(boolean isSwitchOn) {
        callback.send("请求");
        GatewayActions.setPostFavorite(context, commentData.split("@!BSL@if!e!@")[2], isSwitchOn, new MessageSink() {
            @Override
            public void send(String message) {
                if ("onFinish".equals(message)) {
                    callback.send("完成");
                } else if ("true".equals(message)) {
                    menuWindow.dismiss();
                    callback.send("收藏");
                } else if ("false".equals(message)) {
                    menuWindow.dismiss();
                    callback.send("取消收藏");
                }
            }
        });
    }

    private void report() {
        // Logged-out users are sent to the login screen. The menu closes and no request is made.
        if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            context.startActivity(new Intent(context, PersonLoginActivity.class));
            dismiss();
            return;
        }
        callback.send("请求");
        HttpParams params = ApiRequest.buildCommonParams();
        // All four split fields are posted unchanged: type, content, comment id and the reported
        // user's id.
        String[] split = commentData.split("@!BSL@if!e!@");
        params.put("event", "user_report");
        params.put("method", "report_add");
        params.put("type", split[0]);
        params.put("content", split[1]);
        params.put("commnet_id", split[2]);
        params.put("reported_user_id", split[3]);
        ApiRequest.postRequest(context, "gatewayAction", params, new JsonCallback<GeneralModel>() {

            @Override
            public void onSuccess(Response<GeneralModel> response) {
                menuWindow.dismiss();
                AppUtils.showToast("已举报，谢谢您的关注");
            }

            // onFinish runs after either outcome, so the sink receives "完成" to pair with the
            // earlier "请求".
            @Override
            public void onFinish() {
                super.onFinish();
                callback.send("完成");
            }
        });
    }
}

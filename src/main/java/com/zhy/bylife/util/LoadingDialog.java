/*
 * Wraps a Dialog that switches between a spinner with a message and an error panel, and reports
 * user actions to a MessageSink as "reload", "back" or "cancel". showLoading and showError both
 * show the dialog and toggle which panel is visible, so callers can move between the two states
 * without dismissing. The back button and a dialog cancel both cancel the context's ApiRequest
 * requests before telling the sink. Every public method first checks isReleased and does nothing
 * when the context or dialog field is null.
 */
package com.zhy.bylife.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;

import java.lang.ref.SoftReference;

/**
 * 弹窗辅助类2
 */

public class LoadingDialog {

    private Context context;
    private Dialog dialog;
    private View loadingView;
    private ImageView spinner;
    private TextView messageView;
    private View errorView;
    private Animation loadingAnimation;

    /**
     * The constructor stores this without a null check and the click handlers call it directly, so
     * it must not be null.
     */
    private MessageSink listener;

    public LoadingDialog(Context context, MessageSink listener) {
        this.listener = listener;
        this.context = new SoftReference<>(context).get();
        //dialog
        dialog = new Dialog(this.context, R.style.BsDialogStyle);
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.bs_loading, null);
        loadingView = contentView.findViewById(R.id.ll_loading);
        spinner = contentView.findViewById(R.id.iv_loading);
        messageView = contentView.findViewById(R.id.tv_loading);
        errorView = contentView.findViewById(R.id.ll_loading_error);
        View errorButton = contentView.findViewById(R.id.bt_loading_error);
        // The layout must give this button a GradientDrawable background or the cast throws; it is
        // recoloured to a white fill with a 1-pixel green stroke.
        GradientDrawable btShape = (GradientDrawable) errorButton.getBackground();
        btShape.setColor(this.context.getResources().getColor(R.color.white));
        btShape.setStroke(1, this.context.getResources().getColor(R.color.green));
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "reload" leaves the dialog showing; the caller decides what to do next, for
                // example call showLoading again.
                LoadingDialog.this.listener.send("reload");
            }
        });
        View errorCloseButton = contentView.findViewById(R.id.tv_loading_back);
        errorCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests are cancelled before the sink is told, the same order the cancel
                // listener uses.
                ApiRequest.cancelRequests(LoadingDialog.this.context);
                LoadingDialog.this.listener.send("back");
            }
        });
        loadingAnimation = AnimationUtils.loadAnimation(this.context, R.anim.bs_loading);
        // The back key cancels the dialog, which fires the cancel listener below, but a touch
        // outside does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ApiRequest.cancelRequests(LoadingDialog.this.context);
                LoadingDialog.this.listener.send("cancel");
            }
        });
        dialog.setContentView(contentView);
    }

    private boolean isReleased() {
        // Every public method checks this first and returns when it is true.
        return context == null || dialog == null;
    }

    /**
     * 设置message
     *
     * @param message
     */
    public void setMessage(String message) {
        if (isReleased()) {
            return;
        }
        messageView.setText(message);
    }

    /**
     * 显示加载
     */
    public void showLoading() {
        if (isReleased()) {
            return;
        }
        // The message is reset to the default string each time, so a setMessage call made before
        // showLoading is overwritten.
        dialog.show();
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        messageView.setText(R.string.bs_load);
        spinner.startAnimation(loadingAnimation);
    }

    /**
     * 显示错误视图
     */
    public void showError() {
        if (isReleased()) {
            return;
        }
        dialog.show();
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // The spinner is hidden with its panel, so its animation is stopped here.
        spinner.clearAnimation();
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        if (isReleased()) {
            return;
        }
        spinner.clearAnimation();
        dialog.dismiss();
    }

    /**
     * 是否显示
     *
     * @return true or false
     */
    public boolean isShowing() {
        // isReleased is checked first so the dialog is never read when it is null.
        return !isReleased() && dialog.isShowing();
    }
}

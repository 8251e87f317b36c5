/*
 * Shows a full-size dialog with a spinning image and a message while requests run. Tapping the
 * spinner or cancelling the dialog cancels the context's ApiRequest requests and sends "cancel" to
 * an optional MessageSink. Unlike LoadingDialog, show, dismiss and setMessage check isShowing, so
 * a repeated show does not reset the message or restart the animation.
 */
package com.zhy.bylife.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;

import java.lang.ref.SoftReference;

/**
 * 弹窗辅助类
 */

public class ProgressDialogHelper {

    private Context context;
    private Dialog dialog;
    private ImageView progressView;
    private TextView messageView;
    private Animation loadingAnimation;
    /**
     * May be null: every send is guarded. Set it with setListener.
     */
    private MessageSink listener;//回调接口

    public ProgressDialogHelper(Context context) {
        this.context = new SoftReference<>(context).get();
        dialog = new Dialog(this.context, R.style.DialogStyle);
        //view
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.bs_dialog_progress, null);
        progressView = contentView.findViewById(R.id.iv_progress_dialog);
        // The tap dismisses first, then cancels and notifies. Dialog.dismiss does not fire the
        // OnCancelListener, so "cancel" is sent once.
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ApiRequest.cancelRequests(ProgressDialogHelper.this.context);
                if (listener != null) {
                    listener.send("cancel");
                }
            }
        });
        messageView = contentView.findViewById(R.id.tv_progress);
        loadingAnimation = AnimationUtils.loadAnimation(this.context, R.anim.bs_loading);
        //dialog
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ApiRequest.cancelRequests(ProgressDialogHelper.this.context);
                if (listener != null) {
                    listener.send("cancel");
                }
            }
        });
        // MATCH_PARENT on both axes makes the content fill the dialog window.
        dialog.setContentView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private boolean isReleased() {
        return context == null || dialog == null;
    }

    /**
     * 设置listener
     *
     * @param listener
     */
    public void setListener(@Nullable MessageSink listener) {
        this.listener = listener;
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
        // Ignored while hidden, and show() resets the text to "加载中", so call setMessage after
        // show.
        if (dialog.isShowing()) {
            messageView.setText(message);
        }
    }

    /**
     * 显示
     */
    public void show() {
        if (isReleased()) {
            return;
        }
        // Only a call made while hidden sets the default text, shows the dialog and starts the
        // spinner.
        if (!dialog.isShowing()) {
            messageView.setText("加载中");
            dialog.show();
            progressView.startAnimation(loadingAnimation);
        }
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        if (isReleased()) {
            return;
        }
        // Does nothing if the dialog is already hidden.
        if (dialog.isShowing()) {
            progressView.clearAnimation();
            dialog.dismiss();
        }
    }

    /**
     * 是否显示
     *
     * @return true or false
     */
    public boolean isShowing() {
        return !isReleased() && dialog.isShowing();
    }
}

/*
 * Two-item capture menu whose labels decide the action. The image labels lead to photo capture or
 * picking, with optional cropping; any other labels call VideoRecordHelper. Both actions require
 * login unless allowWithoutLogin was called; otherwise the login screen opens and the menu stays.
 * show resets the crop size and switches to single-select, so setCropSize and setMaxSelect must be
 * called after show to take effect.
 */
package com.zhy.bylife.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.zhy.bylife.R;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.video.VideoRecordHelper;

public class PortraitMenuWindow implements View.OnClickListener {

    private final TextView titleText;
    private final TextView photographText;
    private final TextView photoText;

    private Activity activity;
    private ViewGroup parent;
    private BasePopupWindow menuWindow;
    private boolean loginBypassed; //绕过登陆直接拍照

    private int maxWidth;
    private int maxHeight;
    private boolean cropEnabled; // 是否剪切

    public PortraitMenuWindow(Activity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
        View view = LayoutInflater.from(activity).inflate(R.layout.bs_window_portrait, this.parent, false);
        menuWindow = new BasePopupWindow(view);

        titleText = (TextView) view.findViewById(R.id.tv_portrait_window_title);
        photographText = (TextView) view.findViewById(R.id.tv_portrait_window_photograph);
        photoText = (TextView) view.findViewById(R.id.tv_portrait_window_photo);

        photographText.setOnClickListener(this);
        photoText.setOnClickListener(this);
        view.findViewById(R.id.tv_portrait_window_cancel).setOnClickListener(this);
    }

    public void allowWithoutLogin() {
        loginBypassed = true;
    }

    /**
     * Switches both labels to the video texts. Because onClick compares labels, the video branches
     * run after this call.
     */
    public void setTextLabels() {
        photographText.setText("视频拍摄");
        photoText.setText("上传本地视频");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Login is read from preferences on every click, so logging in while the menu is open
        // takes effect on the next tap.
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        switch (id) {
            case R.id.tv_portrait_window_cancel:
                dismiss();
                break;
            case R.id.tv_portrait_window_photo:
                if (isLogin || loginBypassed) {
                    // The branch is chosen by comparing the label text, so changing a label string
                    // changes which action runs.
                    if ("从相册选择".equals(photoText.getText())) {
                        // oval is true only when both crop dimensions are non-zero. After show
                        // resets them, it stays false until setCropSize is called.
                        boolean oval = !(maxWidth == 0 || maxHeight == 0);
                        // Image results return to the activity with request code 103. The menu
                        // stays open in this branch, unlike the video branch.
                        AppUtils.pickImageForResult(activity, 103, oval, cropEnabled, maxWidth, maxHeight);
                    } else {
                        VideoRecordHelper.startCrop(activity);
                        dismiss();
                    }
                } else {
                    activity.startActivity(new Intent(activity, PersonLoginActivity.class));
                }
                break;
            case R.id.tv_portrait_window_photograph:
                if (isLogin || loginBypassed) {
                    if ("拍照".equals(photographText.getText())) {
                        boolean oval = !(maxWidth == 0 || maxHeight == 0);
                        AppUtils.takePhotoForResult(activity, 103, oval, cropEnabled, maxWidth, maxHeight);
                    } else {
                        VideoRecordHelper.startRecord(activity);
                        dismiss();
                    }
                } else {
                    activity.startActivity(new Intent(activity, PersonLoginActivity.class));
                }
                break;
        }
    }

    public void show(String title) {
        //默认拍照或选择一页一张
        maxWidth = 0;
        maxHeight = 0;
        ImagePicker.getInstance().setMultiMode(false);

        titleText.setText(title);
        menuWindow.showAfterLayout(parent);
    }

    public void setCropSize(int width, int height, boolean enabled) {
        maxWidth = width;
        maxHeight = height;
        cropEnabled = enabled;
    }

    /**
     * Values below 1 are rejected with a toast and leave the picker in whatever mode show set.
     */
    public void setMaxSelect(int maxSelect) {
        if (maxSelect < 1) {
            AppUtils.showToast("可选数量必须大于0");
            return;
        }
        ImagePicker.getInstance().setMultiMode(true);
        ImagePicker.getInstance().setSelectLimit(maxSelect);
    }

    public void dismiss() {
        menuWindow.dismiss();
    }
}

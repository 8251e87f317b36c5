/*
 * Offers a short-video screen whose buttons start recording or cropping after checking the saved
 * login flag. Users who are not logged in are sent to the login screen instead. Results come back
 * to onActivityResult under request code 301 for recording and 302 for cropping, and a finished
 * video path is passed to SendVideoActivity. onRequestPermissionsResult uses the same two codes to
 * repeat the recording or cropping once permission is granted.
 */
package com.zhy.bylife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.video.VideoRecordHelper;

/**
 * 录制短视频
 */
public class RecordSnapshotActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_record_snapshot);
        initViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 判断当前用户是否已经登录
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);

        // isLogin is read from preferences on every click and defaults to false when nothing is
        // stored, so a login made elsewhere takes effect at the next button press.
        switch (id) {
            case R.id.iv_title_back_include_left: // 回退
                finish();
                break;
            case R.id.ll_record_snapshot_transcribe: // 录制短视频
                if (!isLogin) {
                    startActivity(new Intent(this, PersonLoginActivity.class));
                    return;
                }
                VideoRecordHelper.startRecord(this);
                break;
            case R.id.ll_record_snapshot_joint: // 截取短视频
                if (!isLogin) {
                    startActivity(new Intent(this, PersonLoginActivity.class));
                    return;
                }
                VideoRecordHelper.startCrop(this);
                break;
            case R.id.ll_record_snapshot_compile: // 编辑短视频
                if (!isLogin) {
                    startActivity(new Intent(this, PersonLoginActivity.class));
                    return;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes handle results the same way: result_type 4001 carries the path under
        // crop_path and 4002 under output_path. A missing result_type reads as 0 and does nothing,
        // as does any other value or a RESULT_OK with no data. Only a cancel shows a toast; other
        // result codes are ignored.
        if (requestCode == 301) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int result = data.getIntExtra("result_type", 0);
                if (result == 4001) {
                    String videoPath = data.getStringExtra("crop_path");
                    SendVideoActivity.start(this, videoPath);
                } else if (result == 4002) {
                    String videoPath = data.getStringExtra("output_path");
                    SendVideoActivity.start(this, videoPath);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                AppUtils.showToast("用户取消录制");
            }
        } else if (requestCode == 302) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int result = data.getIntExtra("result_type", 0);
                if (result == 4001) {
                    String videoPath = data.getStringExtra("crop_path");
                    SendVideoActivity.start(this, videoPath);
                } else if (result == 4002) {
                    String videoPath = data.getStringExtra("output_path");
                    SendVideoActivity.start(this, videoPath);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                AppUtils.showToast("用户取消裁剪");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 301) {
            // A grant repeats the action the user asked for, so they need not tap the button
            // again; a denial only shows a toast.
            if (AppUtils.isPermissionGranted(grantResults)) {
                VideoRecordHelper.startRecord(this);
            } else {
                AppUtils.showToast("权限被拒绝,短视频无法使用");
            }
        } else if (requestCode == 302) {
            if (AppUtils.isPermissionGranted(grantResults)) {
                VideoRecordHelper.startCrop(this);
            } else {
                AppUtils.showToast("权限被拒绝,短视频无法使用");
            }
        } else {
            // Other request codes go to the superclass unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initViews() {
        // 标题
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("短视频");
        // 录制短视频
        findViewById(R.id.ll_record_snapshot_transcribe).setOnClickListener(this);
        // 截取短视频
        findViewById(R.id.ll_record_snapshot_joint).setOnClickListener(this);
        // 编辑短视频
        findViewById(R.id.ll_record_snapshot_compile).setOnClickListener(this);
    }
}

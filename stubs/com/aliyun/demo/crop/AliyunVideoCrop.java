package com.aliyun.demo.crop;

import android.app.Activity;
import android.content.Intent;

import com.aliyun.demo.recorder.AliyunVideoRecorder;
import com.aliyun.struct.snap.AliyunSnapVideoParam;

/**
 * Plain stand-in for the Aliyun short-video cropper screen: as the recorder stand-in, but 完成
 * returns result_type 4001 with crop_path.
 */
public class AliyunVideoCrop extends AliyunVideoRecorder {

    public static void startCropForResult(Activity activity, int requestCode, AliyunSnapVideoParam param) {
        activity.startActivityForResult(new Intent(activity, AliyunVideoCrop.class), requestCode);
    }

    @Override
    protected String getTitleText() {
        return "裁剪视频";
    }

    @Override
    protected int getResultType() {
        return 4001;
    }

    @Override
    protected String getPathKey() {
        return "crop_path";
    }
}

/*
 * Static helpers that launch the video recorder or the video crop screen for a result, once camera
 * and storage permissions are held. Both launchers build the same capture parameters with
 * createSnapParam, using request code 301 for recording and 302 for cropping. If checkPermissions
 * has to ask for a permission it returns false and nothing is launched, so the launch must be
 * called again after the user answers. initLibraries sets up the SDK's HTTP client.
 */
package com.zhy.bylife.video;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.aliyun.common.httpfinal.QupaiHttpFinal;
import com.aliyun.demo.crop.AliyunVideoCrop;
import com.aliyun.demo.recorder.AliyunVideoRecorder;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.snap.AliyunSnapVideoParam;

public class VideoRecordHelper {

    // 初始化网络 (the stand-in recorder has no native libraries to load)
    public static void initLibraries() {
        QupaiHttpFinal.getInstance().initOkHttpFinal();
    }

    // 录制
    public static void startRecord(Activity activity) {
        // The same request code goes to the permission request and to the recorder, so the
        // activity sees 301 in both results.
        if (checkPermissions(activity, 301)) {
            AliyunSnapVideoParam recordParam = createSnapParam();
            AliyunVideoRecorder.startRecordForResult(activity, 301, recordParam);
        }
    }

    // 裁剪
    public static void startCrop(Activity activity) {
        if (checkPermissions(activity, 302)) {
            AliyunSnapVideoParam recordParam = createSnapParam();
            AliyunVideoCrop.startCropForResult(activity, 302, recordParam);
        }
    }

    private static AliyunSnapVideoParam createSnapParam() {
        // One parameter set serves both recording and cropping, so changing a limit here changes
        // both flows.
        return new AliyunSnapVideoParam.Builder()
                // 设置录制时的最小录制时间
                .setMinDuration(5000)
                // 设置录制时的最大录制时间
                .setMaxDuration(60000)
                // 设置视频的最小时长
                .setMinVideoDuration(5000)
                // 设置视频的最大时长
                .setMaxVideoDuration(300000)
                // 设置裁剪时的最小裁剪时长
                .setMinCropDuration(5000)
                // 设置视频的宽高比
                .setRatioMode(2)
                // 设置排序模式
                .setSortMode(0)
                // 设置视频清晰度
                .setVideQuality(VideoQuality.HD)
                // 设置视频码率
                .setVideoBitrate(540)
                // 设置帧率
                .setFrameRate(25)
                .build();
    }

    public static boolean checkPermissions(Activity activity, int requestCode) {
        // Three cases are checked in order. Above Jelly Bean with both permissions missing, both
        // are requested. Otherwise a missing camera permission is requested alone. Otherwise,
        // above Jelly Bean, a missing storage permission is requested alone. At or below Jelly
        // Bean only the camera is checked. Example: on a newer device with the camera granted and
        // storage denied, the first two tests fail and only storage is requested.
        if ((ActivityCompat.checkSelfPermission(activity, "android.permission.CAMERA") !=
                PackageManager.PERMISSION_GRANTED && android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) &&
                ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") !=
                        PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return false;
        } else if (ActivityCompat.checkSelfPermission(activity, "android.permission.CAMERA") !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, requestCode);
            return false;
        } else if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN &&
                ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") !=
                        PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return false;
        }

        // True only when no request was needed.
        return true;
    }

}

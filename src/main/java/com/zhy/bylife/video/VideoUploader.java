/*
 * Uploads a video and its cover image through one shared upload client, held by a lazily created
 * singleton that creates and initializes the client on first use. upload builds HTTP settings (one
 * retry, 15 s timeouts), short-video metadata and session credentials, and hands them to the
 * client. It then calls resume, and success, failure and progress come back to the given
 * MessageSink as strings whose fields are joined by a fixed separator. pause, resume and cancel
 * act on that client. release frees the client and clears the singleton, so the next getInstance
 * builds a new one.
 */
package com.zhy.bylife.video;

import com.alibaba.sdk.android.vod.upload.VODSVideoUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClient;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.SvideoInfo;
import com.alibaba.sdk.android.vod.upload.session.VodHttpClientConfig;
import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.AppUtils;

import java.io.File;

public class VideoUploader {

    /**
     * Being volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile VideoUploader instance;
    /**
     * Null after release; getInstance then returns a new instance, so a reference kept from before
     * release should not be reused.
     */
    private VODSVideoUploadClient uploadClient;

    private VideoUploader() {
        uploadClient = new VODSVideoUploadClientImpl(AppApplication.getInstance());
        uploadClient.init();
    }

    public static VideoUploader getInstance() {
        if (instance == null) {
            synchronized (VideoUploader.class) {
                if (instance == null) {
                    instance = new VideoUploader();
                }
            }
        }
        return instance;
    }

    /**
     * The title is the video file's name (for example "/sdcard/a/clip.mp4" gives "clip.mp4"), and
     * the description includes the app's version name. The four credential values are captured by
     * the callback below.
     */
    public void upload(String videoPath, String imagePath, final String accessKeyId,
                       final String accessKeySecret, final String securityToken, final String expireTime,
                       final MessageSink sink) {
        // 设置HttpClient配置
        VodHttpClientConfig config = new VodHttpClientConfig.Builder()
                // 设置HttpClient最大重试次数
                .setMaxRetryCount(1)
                // 设置HttpClient链接超时
                .setConnectionTimeout(15 * 1000)
                // 设置HttpClient读取超时
                .setSocketTimeout(15 * 1000)
                .build();

        // 设置短视频参数
        SvideoInfo svideoInfo = new SvideoInfo();
        // 设置视频标题
        svideoInfo.setTitle(new File(videoPath).getName());
        // 设置视频描述
        svideoInfo.setDesc("安卓手机端" + AppUtils.getVersionName() + "短视频");
        // 设置视频分类ID
        svideoInfo.setCateId(1000008097);

        // 准备上传凭证参数
        VodSessionCreateInfo createInfo = new VodSessionCreateInfo.Builder()
                // 视频封面路径
                .setImagePath(imagePath)
                // 视频文件路径
                .setVideoPath(videoPath)
                // 上传凭证AccessKeyId
                .setAccessKeyId(accessKeyId)
                // 上传凭证AccessKeySecret
                .setAccessKeySecret(accessKeySecret)
                // 上传凭证SecurityToken
                .setSecurityToken(securityToken)
                // 上传凭证过期时间
                .setExpriedTime(expireTime)
                // 设置是否开启转码
                .setIsTranscode(false)
                // 设置上传时短视频参数
                .setSvideoInfo(svideoInfo)
                // 设置HTTP客户端配置
                .setVodHttpClientConfig(config)
                .build();

        uploadClient.uploadWithVideoAndImg(createInfo, new VODSVideoUploadCallback() {
            @Override
            public void onUploadSucceed(String videoId, String imageUrl) {
                // Each message is a status word followed by fields joined by the separator string:
                // success carries the video id and cover URL, failure the error code, and progress
                // the percentage. Receivers must split on the same separator.
                sink.send("成功@!BSL@if!e!@" + videoId + "@!BSL@if!e!@" + imageUrl);
                AppUtils.logDebug("上传成功");
            }

            @Override
            public void onUploadFailed(String code, String message) {
                sink.send("失败@!BSL@if!e!@" + code);
                AppUtils.logDebug("上传失败:code:" + code + "____message:" + message);
            }

            @Override
            public void onUploadProgress(long uploadedSize, long totalSize) {
                // Integer percentage rounded down, with the multiply done before the divide to
                // keep precision; for example, 3 of 7 bytes gives 300 / 7 = 42.
                long percent = uploadedSize * 100 / totalSize;
                sink.send("进度@!BSL@if!e!@" + percent);
                AppUtils.logDebug("上传进度:" + percent);
            }

            // When the token expires, the client is refreshed with the same credentials captured
            // from upload's parameters; no new credentials are fetched here.
            @Override
            public void onSTSTokenExpried() {
                // STSToken过期，进行刷新
                uploadClient.refreshSTSToken(accessKeyId, accessKeySecret, securityToken, expireTime);
                AppUtils.logDebug("上传过期刷新");
            }

            @Override
            public void onUploadRetry(String errorSrc, String msg) {
                AppUtils.logDebug("上传重试:code:" + errorSrc + "____message:" + msg);
                // Every retry both logs and shows the network error notice to the user.
                AppUtils.showNetworkError();
            }

            @Override
            public void onUploadRetryResume() {
                AppUtils.logDebug("上传重试成功");
                AppUtils.showToast("已恢复上传");
            }
        });

        // resume runs on the same client right after the upload is handed over; results reach the
        // caller only through the callback, since upload returns nothing.
        resume();
    }

    public void pause() {
        uploadClient.pause();
    }

    public void resume() {
        uploadClient.resume();
    }

    public void cancel() {
        // Any NullPointerException is swallowed, including the one from a client already nulled by
        // release, so cancel after release returns quietly.
        try {
            uploadClient.cancel();
        } catch (NullPointerException ignored) {

        }
    }

    /**
     * Frees the client, then drops both it and the singleton; a later getInstance builds and
     * initializes a fresh client. On the old instance, only cancel catches the resulting null
     * client.
     */
    public void release() {
        uploadClient.release();
        uploadClient = null;
        instance = null;
    }

}

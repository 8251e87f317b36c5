package com.alibaba.sdk.android.vod.upload;

/**
 * Working replacement of the Aliyun VOD short-video upload client: its callback (called on the
 * main thread).
 */
public interface VODSVideoUploadCallback {
    void onUploadSucceed(String videoId, String imageUrl);

    void onUploadFailed(String code, String message);

    void onUploadProgress(long uploadedSize, long totalSize);

    void onSTSTokenExpried();

    void onUploadRetry(String code, String message);

    void onUploadRetryResume();
}

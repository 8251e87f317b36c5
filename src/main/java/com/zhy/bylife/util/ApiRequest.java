/*
 * Sends API calls as POST to the base address plus an action name, with parameters the caller
 * builds, usually starting from buildCommonParams. Requests started with postRequest or
 * postRequestWithHeaders are tagged with the page's context so that cancelRequests drops them
 * together; the installer download has its own tag. The download path depends on apkVersion, so
 * setApkVersion must run before getApkPath, isApkDownloaded or downloadApk.
 */
package com.zhy.bylife.util;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;

import java.io.File;

/**
 * 网络请求: 每个接口 POST 到 接口地址 + action, 带公共参数; 安装包下载
 */
public class ApiRequest {

    private static final String DOWNLOAD_TAG = "downloadApk";
    /**
     * Stays 0 until setApkVersion is called, which gives the file name bylife_0.apk.
     */
    private static int apkVersion;

    /**
     * 接口地址: 系统属性 bylife.api.base 优先, 否则取资源 api_base_url
     */
    private static String getBaseUrl() {
        return System.getProperty("bylife.api.base", AppApplication.getInstance().getString(R.string.api_base_url));
    }

    /**
     * 公共参数: 与 WebViewActivity 拼在地址后的设备信息相同, 加登录 token
     */
    public static HttpParams buildCommonParams() {
        HttpParams params = new HttpParams();
        params.put("channel_id", "2001");
        params.put("app_version", "" + AppUtils.getVersionCode());
        params.put("device_id", AppUtils.getDeviceId());
        params.put("category_id", "30");
        params.put("device_manufacturer", AppUtils.getDeviceManufacturer());
        params.put("device_model", AppUtils.getDeviceModel());
        params.put("build_version", AppUtils.getSdkInt() + ";Android");
        // An empty token is sent when none is stored.
        params.put("token", (String) PreferenceHelper.getInstance().get("token", ""));
        return params;
    }

    /**
     * 以页面为标记, cancelRequests(context) 可取消
     */
    public static <T> void postRequest(Context context, String action, HttpParams params, JsonCallback<T> callback) {
        // The context serves only as the cancel tag.
        OkGo.<T>post(getBaseUrl() + action).tag(context).params(params).execute(callback);
    }

    /**
     * 不带标记: 加载框取消时不取消 (登录、注册、后台检查)
     */
    public static <T> void postRequestDirect(Context context, String action, HttpParams params, JsonCallback<T> callback) {
        OkGo.<T>post(getBaseUrl() + action).params(params).execute(callback);
    }

    /**
     * 同 postRequest, 另加请求头
     */
    public static <T> void postRequestWithHeaders(Context context, String action, HttpParams params, HttpHeaders headers, JsonCallback<T> callback) {
        OkGo.<T>post(getBaseUrl() + action).tag(context).params(params).headers(headers).execute(callback);
    }

    public static void cancelRequests(Context context) {
        // Cancels everything tagged with this context; the download uses its own tag and keeps
        // running.
        OkGo.getInstance().cancelTag(context);
    }

    public static void setApkVersion(int versionCode) {
        apkVersion = versionCode;
    }

    /**
     * 安装包放在应用 files/apk 下, 文件名带版本号
     */
    public static String getApkPath() {
        return new File(AppApplication.getInstance().getFilesDir(), "apk/bylife_" + apkVersion + ".apk").getPath();
    }

    public static boolean isApkDownloaded() {
        return new File(getApkPath()).exists();
    }

    /**
     * 下载安装包, sink 收到 "进度,NN%"、"成功" 或 "失败"; 先写临时文件, 下完才改名
     */
    public static void downloadApk(Context context, String url, final MessageSink sink) {
        final File apk = new File(getApkPath());
        // Writes to the same name plus .tmp in the same folder, so isApkDownloaded never sees a
        // half-written file.
        OkGo.<File>get(url).tag(DOWNLOAD_TAG).execute(new FileCallback(apk.getParent(), apk.getName() + ".tmp") {
            @Override
            public void onSuccess(Response<File> response) {
                // The rename moves the finished file to the checked name; a failed rename is
                // reported as a failed download.
                sink.send(response.body().renameTo(apk) ? "成功" : "失败");
            }

            @Override
            public void onError(Response<File> response) {
                sink.send("失败");
            }

            @Override
            public void downloadProgress(Progress progress) {
                // fraction runs from 0 to 1 and is truncated: 0.456 becomes 进度,45%.
                sink.send("进度," + (int) (progress.fraction * 100) + "%");
            }
        });
    }

    public static void cancelDownload() {
        OkGo.getInstance().cancelTag(DOWNLOAD_TAG);
    }
}

/*
 * Turns an OkGo HTTP response into the callback's type argument T with Gson, then accepts or
 * rejects it by the return codes carried in GeneralModel. A rejection is thrown as
 * IllegalStateException, which OkGo passes on to onError. onError maps the failure's exception
 * type, and for network errors whether the device is online, to a toast, and some cases are also
 * written to a log file. Subclasses must give a concrete type argument that extends GeneralModel,
 * because the type is read from the generic superclass at run time.
 */
package com.zhy.bylife.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.ui.activity.PersonSettingActivity;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 实现okgo请求接口
 */

public abstract class JsonCallback<T> extends com.lzy.okgo.callback.AbsCallback<T> {

    @Override
    public T convertResponse(Response response) {
        //返回数据验证
        if (response == null) {
            throw new IllegalStateException("返回数据异常1");
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new IllegalStateException("返回数据异常2");
        }
        //解析
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Gson gson = new Gson();
        T responseData = gson.fromJson(body.charStream(), type);
        response.close();
        //返回码验证
        if (responseData == null) {
            throw new IllegalStateException("返回数据异常3");
        }
        if (!(responseData instanceof GeneralModel)) {
            throw new IllegalStateException("未继承GeneralModel");
        }
        GeneralModel generalModel = (GeneralModel) responseData;
        // Both codes are parsed with parseIntSafe, and a response is plain success only when both
        // parse to 0.
        int returnCode = AppUtils.parseIntSafe(generalModel.return_code);
        int bdReturnCode = AppUtils.parseIntSafe(generalModel.bd_return_code);
        if (returnCode == 0 && bdReturnCode == 0) {
            //解析正确
            return responseData;
        }
        // return_code 41027 or 41003 is handed to onSuccess like a success, so callers must read
        // return_code to tell these apart from success.
        if (41027 == returnCode) {
            return responseData;
        }
        if (41003 == returnCode) {
            return responseData;
        }
        // For 41002 or 41007, login-expired handling runs and the code then falls through to the
        // throw, so onError also runs with the server message.
        if (41002 == returnCode
                || 41007 == returnCode) {
            PersonSettingActivity.onLoginExpired();
        }
        // The message prefers return_msg and falls back to bd_return_message when return_msg is
        // empty; this text is what onError's last branch shows.
        String msg = generalModel.return_msg;
        if (TextUtils.isEmpty(msg)) {
            msg = generalModel.bd_return_message;
        }
        throw new IllegalStateException(msg);
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        Throwable throwable = response.getException();
        // A ConnectException shows a timeout toast while the network is up, and the general
        // network-error message when it is down.
        if (throwable instanceof ConnectException) {
            //连接超时
            if (AppUtils.isNetworkConnected()) {
                AppUtils.showToast("请求超时,请检查网络环境或稍后再试");
            } else {
                AppUtils.showNetworkError();
            }
        } else if (throwable instanceof UnknownHostException) {
            //域名解析异常，无网络
            if (AppUtils.isNetworkConnected()) {
                AppUtils.showToast("域名解析异常,请联系客服或稍后再试");
            } else {
                AppUtils.showNetworkError();
            }
        } else if (throwable instanceof SocketTimeoutException) {
            //响应超时
            if (AppUtils.isNetworkConnected()) {
                AppUtils.showToast("服务器响应超时,请联系客服或稍后再试");
            } else {
                AppUtils.showToast("请求超时,请稍后再试");
            }
        } else if (throwable instanceof JsonParseException) {
            //数据解析异常
            AppUtils.writeLogFile("11111111111111___________________" + AppUtils.stackTraceToString(throwable));
            // Gson parse failures are logged with their stack trace before the toast.
            AppUtils.showToast("数据返回错误,请联系客服或稍后再试");
        } else if (throwable instanceof IOException) {
            //IO异常
            AppUtils.showToast("请求异常,请重试");
        } else {
            //未知异常
            AppUtils.writeLogFile("22222222222222___________________" + throwable.getMessage() + AppUtils.stackTraceToString(throwable));
            // The IllegalStateException thrown by convertResponse ends up here, so the toast shows
            // the server's return_msg or bd_return_message.
            AppUtils.showToast(throwable.getMessage());
        }
        try {
            throw throwable;
        } catch (Throwable ignored) {
        }
    }
}

package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

/**
 * Working replacement of OkGo's AbsCallback (only the members the app calls): the life cycle of one
 * request. convertResponse runs on the worker thread; every other method runs on the main thread,
 * in the order onStart, uploadProgress/downloadProgress..., onSuccess or onError, onFinish.
 */
public abstract class AbsCallback<T> {

    public void onStart() {
    }

    /** Turns the HTTP answer into the body; a throw makes the request end in onError. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }

    public void uploadProgress(Progress progress) {
    }

    public void downloadProgress(Progress progress) {
    }
}

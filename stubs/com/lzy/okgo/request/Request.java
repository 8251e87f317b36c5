/*
 * Builds an OkHttp request carrying the tag that OkGo.cancelTag matches, then enqueues it. Every
 * callback except convertResponse goes through the main Handler, so onStart comes first even when
 * the URL is rejected; deliver then reports that error with no call. A POST body is a form, or
 * multipart once any file is set, and is wrapped to report upload progress.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Working replacement of OkGo's PostRequest/GetRequest (only what util/ApiRequest calls): builds the
 * OkHttp request (a form, or multipart when files are set) and runs it on OkHttp's threads.
 */
public class Request<T> {
    private final String method;
    private final String url;
    private Object tag;
    private HttpParams params = new HttpParams();
    private HttpHeaders headers;

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Request<T> params(HttpParams params) {
        this.params = params;
        return this;
    }

    public Request<T> headers(HttpHeaders headers) {
        this.headers = headers;
        return this;
    }

    public void execute(final AbsCallback<T> callback) {
        OkGo.getInstance().getDelivery().post(callback::onStart);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
        try {
            builder.url(url);
        } catch (RuntimeException e) {
            deliver(null, callback, null, e);
            return;
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        // Only POST carries params: a GET here sends none, whereas OkGo's GetRequest appends them
        // to the URL query.
        if ("POST".equals(method)) {
            builder.post(new ProgressRequestBody(body(), callback));
        }
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callback, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    deliver(call, callback, callback.convertResponse(response), null);
                } catch (Throwable e) {
                    deliver(call, callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private RequestBody body() {
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> param : params.urlParamsMap.entrySet()) {
                for (String value : param.getValue()) {
                    form.add(param.getKey(), value);
                }
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, List<String>> param : params.urlParamsMap.entrySet()) {
            for (String value : param.getValue()) {
                multipart.addFormDataPart(param.getKey(), value);
            }
        }
        for (Map.Entry<String, List<File>> param : params.fileParamsMap.entrySet()) {
            for (File file : param.getValue()) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                multipart.addFormDataPart(param.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
            }
        }
        return multipart.build();
    }

    /** A cancelled request gets only onFinish (no error toast for what the user gave up). */
    private static <T> void deliver(final Call call, final AbsCallback<T> callback, final T body, final Throwable error) {
        OkGo.getInstance().getDelivery().post(() -> {
            if (call == null || !call.isCanceled()) {
                if (error == null) {
                    callback.onSuccess(Response.success(body));
                } else {
                    callback.onError(Response.<T>error(error));
                }
            }
            callback.onFinish();
        });
    }

    /** Counts the bytes written and reports uploadProgress on the main thread at each whole percent. */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody body;
        private final AbsCallback<?> callback;

        ProgressRequestBody(RequestBody body, AbsCallback<?> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long current;
                private int percent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    current += byteCount;
                    final Progress progress = new Progress(current, total);
                    if ((int) (progress.fraction * 100) != percent) {
                        percent = (int) (progress.fraction * 100);
                        OkGo.getInstance().getDelivery().post(() -> callback.uploadProgress(progress));
                    }
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}

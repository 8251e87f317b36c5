package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.vod.upload.model.SvideoInfo;
import com.alibaba.sdk.android.vod.upload.session.VodHttpClientConfig;
import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Working replacement of the Aliyun VOD short-video upload client: posts the video and the cover
 * as one multipart request (fields title, desc, cate_id, is_transcode; files video, image) to the
 * app's server at system property bylife.api.base + "vod/upload", which answers
 * {"video_id": ..., "image_url": ...}. Progress, retries and the result reach the callback on the
 * main thread. pause() holds the upload stream until resume(); cancel() drops it without a
 * callback.
 */
public class VODSVideoUploadClientImpl implements VODSVideoUploadClient {
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private boolean paused;
    private Call call;

    public VODSVideoUploadClientImpl(Context context) {
    }

    @Override
    public void init() {
    }

    @Override
    public void uploadWithVideoAndImg(VodSessionCreateInfo info, VODSVideoUploadCallback callback) {
        cancel();
        VodHttpClientConfig config = info.getVodHttpClientConfig();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .build();
        SvideoInfo svideoInfo = info.getSvideoInfo();
        final RequestBody body;
        final Request request;
        try {
            body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("title", svideoInfo.getTitle())
                    .addFormDataPart("desc", svideoInfo.getDesc())
                    .addFormDataPart("cate_id", String.valueOf(svideoInfo.getCateId()))
                    .addFormDataPart("is_transcode", info.isTranscode() ? "1" : "0")
                    .addFormDataPart("video", new File(info.getVideoPath()).getName(),
                            RequestBody.create(STREAM, new File(info.getVideoPath())))
                    .addFormDataPart("image", new File(info.getImagePath()).getName(),
                            RequestBody.create(STREAM, new File(info.getImagePath())))
                    .build();
            request = new Request.Builder()
                    .url(System.getProperty("bylife.api.base") + "vod/upload")
                    .post(progressBody(body, callback))
                    .build();
        } catch (RuntimeException e) {
            failed(callback, "InvalidRequest", String.valueOf(e.getMessage()));
            return;
        }
        send(client, request, callback, config.getMaxRetryCount(), false);
    }

    private void send(final OkHttpClient client, final Request request, final VODSVideoUploadCallback callback,
                      final int retriesLeft, final boolean retrying) {
        final Call current = client.newCall(request);
        synchronized (lock) {
            call = current;
        }
        current.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, final IOException e) {
                if (c.isCanceled()) return;
                if (retriesLeft > 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUploadRetry("NetworkError", String.valueOf(e.getMessage()));
                        }
                    });
                    send(client, request, callback, retriesLeft - 1, true);
                } else {
                    failed(callback, "NetworkError", String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                String text;
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    onFailure(c, e);
                    return;
                }
                if (c.isCanceled()) return;
                if (retrying) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUploadRetryResume();
                        }
                    });
                }
                if (!response.isSuccessful()) {
                    failed(callback, String.valueOf(response.code()), text);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(text);
                    final String videoId = json.getString("video_id");
                    final String imageUrl = json.optString("image_url");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUploadSucceed(videoId, imageUrl);
                        }
                    });
                } catch (JSONException e) {
                    failed(callback, "InvalidResponse", text);
                }
            }
        });
    }

    /**
     * Counts the bytes written and reports each new whole percent; holds while paused.
     */
    private RequestBody progressBody(final RequestBody body, final VODSVideoUploadCallback callback) {
        return new RequestBody() {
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
                    long written;
                    long percent = -1;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        synchronized (lock) {
                            try {
                                while (paused) lock.wait();
                            } catch (InterruptedException e) {
                                throw new InterruptedIOException();
                            }
                        }
                        super.write(source, byteCount);
                        written += byteCount;
                        if (written * 100 / total == percent) return;
                        percent = written * 100 / total;
                        final long done = written;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onUploadProgress(done, total);
                            }
                        });
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }

    private void failed(final VODSVideoUploadCallback callback, final String code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadFailed(code, message);
            }
        });
    }

    /**
     * Ignores all four values, because this upload sends no STS credentials. For the same reason
     * this client never calls onSTSTokenExpried. The Aliyun client, by contrast, uses a refreshed
     * token to go on with an upload after that callback.
     */
    @Override
    public void refreshSTSToken(String accessKeyId, String accessKeySecret, String securityToken, String expireTime) {
    }

    @Override
    public void pause() {
        synchronized (lock) {
            paused = true;
        }
    }

    @Override
    public void resume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            if (call != null) call.cancel();
            call = null;
            paused = false;
            lock.notifyAll();
        }
    }

    @Override
    public void release() {
        cancel();
    }
}

/*
 * Streams the body into destFile on the worker thread in 8 KB reads. It posts downloadProgress
 * only when the whole percent changes, so a body of unknown length reports percent 0 once.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Working replacement of OkGo's FileCallback: saves the answer's body to destFileDir/destFileName,
 * reporting downloadProgress on the main thread at each whole percent.
 */
public abstract class FileCallback extends AbsCallback<File> {
    private final File destFile;

    public FileCallback(String destFileDir, String destFileName) {
        destFile = new File(destFileDir, destFileName);
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        long total = body.contentLength();
        destFile.getParentFile().mkdirs();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[8192];
            long current = 0;
            int percent = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                final Progress progress = new Progress(current, total);
                if ((int) (progress.fraction * 100) != percent) {
                    percent = (int) (progress.fraction * 100);
                    OkGo.getInstance().getDelivery().post(() -> downloadProgress(progress));
                }
            }
        }
        return destFile;
    }
}

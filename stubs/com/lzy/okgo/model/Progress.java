package com.lzy.okgo.model;

/**
 * Working replacement of OkGo's Progress (only the members the app calls): bytes moved so far of
 * an upload or a download.
 */
public class Progress {
    /** 0..1; 0 while the total size is unknown */
    public final float fraction;
    public final long currentSize;
    public final long totalSize;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
    }
}

/*
 * Holds the shared folder path under external storage where temporary copies such as compressed
 * images are written.
 */
package com.zhy.bylife;

import android.os.Environment;

import java.io.File;

/**
 * 全局常量
 */
public final class AppConstants {

    /**
     * 应用临时资源目录 (视频封面等), 以分隔符结尾
     */
    public static final String RESOURCE_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "bylife" + File.separator;

    private AppConstants() {
    }
}

package com.aliyun.struct.common;

/**
 * Plain stand-in for the Aliyun short-video SDK: output quality.
 */
public enum VideoQuality {
    HD
}

package com.alibaba.sdk.android.vod.upload.model;

/**
 * Working replacement of the Aliyun VOD upload client: the video's title, description and
 * category, sent with the files.
 */
public class SvideoInfo {
    private String title;
    private String desc;
    private int cateId;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getCateId() {
        return cateId;
    }
}

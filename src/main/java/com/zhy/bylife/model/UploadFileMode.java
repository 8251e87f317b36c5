package com.zhy.bylife.model;

/***
 * 上传文件
 */
public class UploadFileMode extends GeneralModel {

    /**
     * image_temp : 临时图片url 过期在调取
     */

    public String image_temp;
}

/*
 * Holds three paths for one image, small, big and up, which the constructor sets together.
 */
package com.zhy.bylife.model;

/**
 *
 * Describe 添加图片后的path集合
 */

public class ImageModel {

    public String small;
    public String big;
    public String up;

    public ImageModel(String small, String big, String up) {
        this.small = small;
        this.big = big;
        this.up = up;
    }
}

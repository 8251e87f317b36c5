package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Working replacement of ImagePicker's picked image: the file path of one chosen or taken image,
 * returned as a list under "extra_result_items".
 */
public class ImageItem implements Serializable {
    public String path;
}

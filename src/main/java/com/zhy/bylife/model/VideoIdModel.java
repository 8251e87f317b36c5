/*
 * Wraps the single url field returned for a video, which is null if the key is absent.
 */
package com.zhy.bylife.model;

public class VideoIdModel extends GeneralModel {
    /**
     * url : http://22222.mp4
     */

    public String url;

}

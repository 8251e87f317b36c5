/*
 * Groups a cover image with a list of video entries. Unlike the other models it is not a
 * GeneralModel and is built through constructors rather than parsed.
 */
package com.zhy.bylife.model;

import java.util.ArrayList;

public class VideoModel {
    public String cover;
    public ArrayList<VideoInfoModel> infoList;


    public static class VideoInfoModel {
       public ArrayList<String> urlList;
        public long allow_time;
        public String title;
        public String description;
        public String id;

        /**
         * Stores the given list reference, not a copy, so later changes to the caller's list show
         * up here.
         */
        public VideoInfoModel(ArrayList<String> urlList, long allow_time, String title, String description, String id) {
            this.urlList = urlList;
            this.allow_time = allow_time;
            this.title = title;
            this.description = description;
            this.id = id;
        }
    }

    public VideoModel(String cover, ArrayList<VideoInfoModel> infoList) {
        this.cover = cover;
        this.infoList = infoList;
    }


}

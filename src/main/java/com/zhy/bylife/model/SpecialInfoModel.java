/*
 * Holds the detail of one special: its identity, names and images as strings, a favorite flag as
 * an int, and join_list with one entry per linked video.
 */
package com.zhy.bylife.model;

import java.util.List;

public class SpecialInfoModel extends GeneralModel {


    /**
     * total_visit : 3
     * column_id : 1
     * name : 我也不知道写什么好啊
     * column_name : 栏目1
     * id : 20
     * favorite : 0
     */

    public String total_visit;
    public String column_id;
    public String name;
    public String column_name;
    public String rec_image_web;
    public String page_url;
    public String id;
    /**
     * An int, so a missing key reads as 0, the same value the sample shows.
     */
    public int favorite;
    public String bg_image;
    public List<JoinListBean> join_list;
    public String rec_image;
    /**
     * Keeps position, priority and next_focus_ids as strings and only video_index as a number, so
     * ordering by any of the other fields needs parsing first.
     */
    public static class JoinListBean {
        /**
         * description : 栏目1简介
         * next_focus_ids : 14
         * coordinate_position : 5
         * video_name : 05
         * video_index : 13
         * priority : 5
         * program_id : 20
         * ext_name : 0
         * video_id : 14
         * image : 图片url
         */

        public String description;
        public String next_focus_ids;
        public String focus_image;
        public String video_url;
        public String coordinate_position;
        public String video_name;
        public int video_index;
        public String priority;
        public String program_id;
        public String ext_name;
        public String video_id;
        public String image;

    }
}

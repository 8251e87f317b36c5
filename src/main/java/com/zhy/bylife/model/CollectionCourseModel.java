/*
 * Holds the user's favorite list. Each entry identifies a program by string ids for program,
 * column and source column. It also carries a name, description, images, time, channel type,
 * purchase flag and two prices.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 * Describe 收藏课程列表
 */

public class CollectionCourseModel extends GeneralModel {

    /**
     * description :
     * channel_type : 101
     * program_time :
     * column_id : 12
     * program_name : 我来说youtx
     * from_column_id :
     * time : 1970-01-01 00:00:00
     * is_buy : 0
     * program_image : 20160113/vicP.jpg
     * program_id : 253
     */

    public List<FavoriteListBean> favorite_list;

    public static class FavoriteListBean {
        public String description;

        public String channel_type;

        public String program_time;

        public String column_id;

        public String program_name;

        public String from_column_id;

        public String time;

        /**
         * is_buy is a string flag, "0" in the sample, so checks on it compare text.
         */
        public String is_buy;

        public String program_image;

        public String program_id;

        public String program_image_hori;

        /**
         * price_real and price are separate strings, so arithmetic on either needs parsing first.
         */
        public String price_real;
        public String price;
    }
}

/*
 * Holds the user-centre response: top-level points, wallet amount and an enter_type flag, plus
 * user_info with the profile, counters, level data and the linked shop. Every profile value,
 * counts, points and balance included, is a string, so numeric use needs parsing. Several sample
 * keys are empty strings, so code must handle empty text as well as null.
 */
package com.zhy.bylife.model;

/***
 * 用户中心model
 */
public class UserInfoModel extends GeneralModel {

    /**
     * enter_type :
     * available_points : 7000
     * user_wallet_amount : 0
     */

    public String available_points;
    /**
     * A boolean even though the sample leaves the key empty; it reads false whenever the key is
     * missing.
     */
    public boolean enter_type;
    public UserInfoBean user_info;
    public String user_wallet_amount;

    public static class UserInfoBean {
        /**
         * count_user_play :
         * id : 1
         * available_points : 7000
         * profiles : 今天天气好晴朗
         * gender : 0
         * is_teacher : 0 0 非专业人士 1专业人士
         * hobby : 瑜伽，跑步，游泳，举重
         * email :
         * count_user_card :
         * count_user_favorite :
         * activeness : 0
         * shop_info : {"shop_name":"","shop_id":"","shop_poster":""}
         * is_focus : 0
         * address : 线上门店
         * birthday : 1970-01-01
         * column_label : 瑜伽、跑步、游泳、举重
         * level : 0
         * level_current : 会员等级
         * fans_count :
         * sign_count : 0
         * focus_count :
         * level_rate : 0
         * points : 0
         * last_sign_time : 2017-01-01 00:00:00
         * level_all : 等级
         * comments_count :
         * balance : 0
         * nike_name : 昵称1
         */

        public String count_user_play;
        public String id;
        public String device_id;
        public String available_points;
        public String profiles;
        public String gender;
        public String good_count;
        public String user_name;
        /**
         * Per the sample, 0 marks a non-professional and 1 a professional, held as a string rather
         * than a number.
         */
        public String is_teacher;
        public String hobby;
        public String email;
        public String count_user_card;
        public String count_user_favorite;
        public String activeness;
        /**
         * Null when the response has no shop_info; the sample sends it with all three values as
         * empty strings.
         */
        public ShopInfoBean shop_info;
        public String is_focus;
        public String address;
        public String birthday;
        public String column_label;
        public String level;
        public String level_current;
        public String fans_count;
        public String sign_count;
        public String focus_count;
        public String level_rate;
        public String points;
        public String push_type;
        /**
         * Per the sample, a date-time string in year-month-day hour:minute:second form, which is
         * not parsed here.
         */
        public String last_sign_time;
        public String level_all;
        public String head_portrait;
        public String comments_count;
        public String balance;
        public String nike_name;
        public String self_introduction;

        public static class ShopInfoBean {

            /**
             * shop_name :
             * shop_id :
             * shop_poster :
             */

            public String shop_name;
            public String shop_id;
            public String shop_poster;

        }
    }
}

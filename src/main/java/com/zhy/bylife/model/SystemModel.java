package com.zhy.bylife.model;

import java.util.List;

/**
 * App-wide configuration response. Most flags and numbers arrive as strings.
 */
public class SystemModel extends GeneralModel {


    /**
     * show_dangbei_ad : true
     * info_bg : 图片URL
     * info_lottery_list : [{"city":"不分城市","points_cost":"0","is_create_rule":"1","status":"1","id":"1","start_time":"2017-09-18 11:11:11","end_time":"2017-09-18 11:11:11","activity_time":"2017-09-18 11:11:11","gift_limit_time":"2017-09-18 11:11:11","last_time":"2017-09-18 11:11:11","last_manager":"管理员","member_level":"不分会员","device":"不分设备","type":"1","name":"抽奖活动","channel_id":"渠道ID","description":"活动描述","lottery_number":"每周可抽1次","lottery_percent":"抽奖概率"}]
     * info_end_screen : 必选（彩蛋）
     * video_play_allow : 2017-09-20 12:00:00
     * photo_theme_photo : 必选（美图精选列表）
     * info_notice_urgent : [{"name":"发布标题","message":"自定义消息内容","id":"1"}]
     * support_third_pay : true
     * info_intercept_enter : {"ext1":"打开榜单ID","image":"图片URL","button1_item_id":"打开榜单ID","button1_type":"0"}
     * info_start_screen : 必选（开屏画面）
     * photo_theme_link : 必选（美图精选封面）
     * info_version : {"comment":"版本更新内容","url":"点击下载APP的链接","is_force":0,"version_number":"版本号"}
     * info_login : {"city":"用户所属城市","nike_name":"用户昵称","sign_count":"5","available_points":"10","head_portrait":"用户头像","token":"用户令牌","user_id":"用户ID","sign_point":"10","token_rong_yun":"融云Token","balance":"10","is_token_valid":false,"is_reg_user":false}
     * info_intercept_back : {"intercept_type":"1","intercept_data":[{"item_id":"跳转ID","item_type":"0","intercept_image":"图片URL","recommend_link":"打开榜单ID"}]}
     * start_image_delay : 5
     */

    public boolean show_dangbei_ad;
    public String info_bg;
    public String info_end_screen;
    /**
     * Holds date-time text, so parse it before comparing.
     */
    public String video_play_allow;
    public String photo_theme_photo;
    /**
     * This is a String even though the sample shows true, so compare it with "true" as text.
     */
    public String support_third_pay;
    public String info_start_screen;
    public String photo_theme_link;
    public InfoVersionBean info_version;
    public InfoLoginBean info_login;
    public InfoInterceptBackBean info_intercept_back;
    /**
     * This class has no fields, so the value carries nothing beyond being null or not.
     */
    public InfoInterceptAdBean info_intercept_ad;
    /**
     * Text such as "5", so parse it before use.
     */
    public String start_image_delay;
    public List<InfoLotteryListBean> info_lottery_list;
    public List<InfoNoticeUrgentBean> info_notice_urgent;
    public InfoInterceptEnterBean info_intercept_enter;


    /**
     * Lottery activity. The time fields are date-time text, and lottery_number and lottery_percent
     * are display text such as "每周可抽1次", not counts.
     */
    public static class InfoLotteryListBean {
        /**
         * city : 不分城市
         * points_cost : 0
         * is_create_rule : 1
         * status : 1
         * id : 1
         * start_time : 2017-09-18 11:11:11
         * end_time : 2017-09-18 11:11:11
         * activity_time : 2017-09-18 11:11:11
         * gift_limit_time : 2017-09-18 11:11:11
         * last_time : 2017-09-18 11:11:11
         * last_manager : 管理员
         * member_level : 不分会员
         * device : 不分设备
         * type : 1
         * name : 抽奖活动
         * channel_id : 渠道ID
         * description : 活动描述
         * lottery_number : 每周可抽1次
         * lottery_percent : 抽奖概率
         */

        public String city;
        public String points_cost;
        public String is_create_rule;
        public String status;
        public String id;
        public String last_manager;
        public String member_level;
        public String device;
        public String type;
        public String name;
        public String channel_id;
        public String description;
        public String lottery_number;
        public String lottery_percent;
        public String start_time;
        public String end_time;
        public String activity_time;
        public String gift_limit_time;
        public String last_time;
    }

    public static class InfoNoticeUrgentBean {
        /**
         * name : 发布标题
         * message : 自定义消息内容
         * id : 1
         */

        public String name;
        public String message;
        public String id;
    }

    /**
     * Login state sent with the configuration. Numeric values such as sign_count, available_points
     * and balance are strings here.
     */
    public static class InfoLoginBean {
        /**
         * city : 用户所属城市
         * nike_name : 用户昵称
         * sign_count : 5
         * available_points : 10
         * head_portrait : 用户头像
         * token : 用户令牌
         * user_id : 用户ID
         * sign_point : 10
         * token_rong_yun : 融云Token
         * balance : 10
         * is_token_valid : false
         * is_reg_user : false
         */

        public String city;
        public String nike_name;
        public String sign_count;
        public String available_points;
        public String head_portrait;
        public String token;
        public String user_id;
        public String sign_point;
        public String token_rong_yun;
        public String balance;
        /**
         * is_token_valid and is_reg_user are the only booleans in this bean.
         */
        public boolean is_token_valid;
        public boolean is_reg_user;
    }

    /**
     * version_number is text, so parse it before comparing versions: as strings, "1.10" sorts
     * before "1.9".
     */
    public static class InfoVersionBean {
        /**
         * comment : 版本更新内容
         * url : 点击下载APP的链接
         * is_force : 0
         * version_number : 版本号
         */

        public String comment;
        public String url;
        public boolean is_force;
        public String version_number;
    }

    public static class InfoInterceptBackBean {
        /**
         * intercept_type : 1
         * intercept_data : [{"item_id":"跳转ID","item_type":"0","intercept_image":"图片URL","recommend_link":"打开榜单ID"}]
         */

        public String intercept_type;
        /**
         * May be null or empty.
         */
        public List<InterceptDataBean> intercept_data;

        public static class InterceptDataBean {
            /**
             * item_id : 跳转ID
             * item_type : 0
             * intercept_image : 图片URL
             * recommend_link : 打开榜单ID
             */

            public String item_id;
            public String item_type;
            public String intercept_image;
            public String recommend_link;
        }
    }

    /**
     * In the sample, ext1 and button1_item_id both carry the list id.
     */
    public static class InfoInterceptEnterBean {
        /**
         * ext1 : 打开榜单ID
         * image : 图片URL
         * button1_item_id : 打开榜单ID
         * button1_type : 0
         */

        public String ext1;
        public String image;
        public String button1_item_id;
        public String button1_type;
    }

    public static class InfoInterceptAdBean {
    }
}

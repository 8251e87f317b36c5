package com.zhy.bylife.model;

import java.util.List;

/***
 * 签到
 */
public class SignModel extends GeneralModel {


    /**
     * activity_prize_list : [{"gift_type":1,"image":"图片url","id":"中奖记录ID","name":"奖品名称","gift_limit_time":0,"count":100,"left_count":100,"activity_name":"9月签到有礼活动","activity_id":"1","gift_id":1,"description":"中奖描述","item_name":"恭喜您获得麻辣小龙虾一份","item_id":"栏目ID","item_type":"1","amount":10}]
     * sign_count : 增加用户签到连续天数
     * gift_positions :
     * lucky_info_message : 今日签到成功，恭喜您获得苏打水
     * lucky_info : {"gift_type":1,"image":"图片URL","select_position":2,"name":"奖品名称","gift_id":1,"amount":10}
     * sign_point : 10
     * activity_id : 1
     */

    public String gift_positions;
    public String lucky_info_message;
    /**
     * sign_count and sign_point are ints, while the same keys in SystemModel.InfoLoginBean are
     * strings.
     */
    public int sign_count;
    public int sign_point;
    /**
     * activity_id is an int here but a String in ActivityPrizeListBean, so convert one side before
     * comparing.
     */
    public int activity_id;
    /**
     * Stays null when the response leaves it out.
     */
    public LuckyInfoBean lucky_info;
    public List<ActivityPrizeListBean> activity_prize_list;

    public static class LuckyInfoBean {
        /**
         * gift_type : 1
         * image : 图片URL
         * select_position : 2
         * name : 奖品名称
         * gift_id : 1
         * amount : 10
         */

        public int gift_type;
        public String image;
        public int select_position;
        public String name;
        public int gift_id;
        /**
         * amount is an int here but a String in ActivityPrizeListBean.
         */
        public int amount;
    }

    public static class ActivityPrizeListBean {
        /**
         * gift_type : 1
         * image : 图片url
         * id : 中奖记录ID
         * name : 奖品名称
         * gift_limit_time : 0
         * count : 100
         * left_count : 100
         * activity_name : 9月签到有礼活动
         * activity_id : 1
         * gift_id : 1
         * description : 中奖描述
         * item_name : 恭喜您获得麻辣小龙虾一份
         * item_id : 栏目ID
         * item_type : 1
         * amount : 10
         */

        public int gift_type;
        public String image;
        public String id;
        public String name;
        public String gift_limit_time;
        /**
         * gift_name is not in the sample and stays null when the response leaves it out.
         */
        public String gift_name;
        /**
         * count and left_count are strings such as "100", so parse them before any arithmetic.
         */
        public String count;
        public String left_count;
        public String activity_name;
        public String activity_id;
        public int gift_id;
        public String description;
        public String item_name;
        public String item_id;
        public String item_type;
        public String amount;
    }
}

/*
 * Lists the user's coupons. Each has an amount, gift name and type, finish date, used flag, verify
 * code and image, all as strings.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 优惠券列表
 */

public class CouponModel extends GeneralModel {

    /**
     * user_card_list : [{"amount":"2","description":"","gift_name":"带你飞","id":"126","time_finish":"2016-07-16","is_used":"1","verify_code":"Y7NLE3K9JB","gift_type":"2","image":"20160622/QQ20160622-2.png"}]
     */

    public List<UserCardListBean> user_card_list;

    /**
     * The sample also carries id and description keys. This class declares no fields for them, so
     * they have nowhere to land.
     */
    public static class UserCardListBean {
        /**
         * amount : 2
         * description :
         * gift_name : 带你飞
         * id : 126
         * time_finish : 2016-07-16
         * is_used : 1
         * verify_code : Y7NLE3K9JB
         * gift_type : 2
         * image : 20160622/QQ20160622-2.png
         */

        public String amount;
        public String gift_name;
        public String time_finish;
        public String is_used;
        public String verify_code;
        public String gift_type;
        public String image;
    }
}

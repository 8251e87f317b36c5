/*
 * Lists orders. Each entry keeps status, add and finish times, type and type name, price, id,
 * content and comment. It also keeps the referenced item's type, id and time, its channel id and
 * type, and an image.
 */
package com.zhy.bylife.model;

import java.util.List;

public class CourseOrderModel extends GeneralModel {


    /**
     * order_list : [{"status":"0","time_add":"2016-07-14 15:54:45","order_type_name":"结束","price":"11.00","order_type":"1","id":"16","time_finish":"1970-01-01 00:00:00","content":"我来说yyyy的"},{"status":"0","time_add":"2016-07-14 15:55:23","order_type_name":"结束","price":"11.00","order_type":"1","id":"17","time_finish":"1970-01-01 00:00:00","content":"我来说yyyy的"}]
     */

    public List<OrderListBean> order_list;

    public static class OrderListBean {
        /**
         * status : 0
         * time_add : 2016-07-14 15:54:45
         * order_type_name : 结束
         * price : 11.00
         * order_type : 1
         * id : 16
         * time_finish : 1970-01-01 00:00:00
         * content : 我来说yyyy的
         */

        public String status;
        public String time_add;
        public String order_type_name;
        /**
         * price is a string such as "11.00", so it must be parsed before any arithmetic or
         * comparison.
         */
        public String price;
        public String order_type;
        public String id;
        public String time_finish;
        public String content;
        public String comment;
        public String item_time;
        public String item_type;
        public String channel_id;
        public String item_id;
        public String image;
        /**
         * channel_type is the only int in the entry. status and order_type stay strings, so checks
         * on them compare text.
         */
        public int channel_type;//101视频 102音频 103 直播课程
    }
}

package com.zhy.bylife.model;

import java.util.List;

public class SystemMessageModel extends GeneralModel {


    /**
     * notice_list : [{"name":"发布标题","type":0,"content":"发布内容","message":"点击链接地址跳转至消息页面","start_date":"2017-09-06 00:00:00","id":"1","is_read":"1"}]
     */

    public List<NoticeListBean> notice_list;

    public static class NoticeListBean {
        /**
         * name : 发布标题
         * type : 0
         * content : 发布内容
         * message : 点击链接地址跳转至消息页面
         * start_date : 2017-09-06 00:00:00
         * id : 1
         * is_read : 1
         *  isDelete 本地字段
         *  isMore 本地字段
         */

        public String name;
        /**
         * type and is_read are strings such as "0" and "1", so compare them as text.
         */
        public String type;
        public String content;
        public String message;
        public String start_date;
        public String id;
        /**
         * time is not in the sample and stays null when the response leaves it out.
         */
        public String time;
        public String is_read;
        /**
         * Both start false and are changed only by the app.
         */
        public boolean isDelete;
        public boolean isMore;
    }
}

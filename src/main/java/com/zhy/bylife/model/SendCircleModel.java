/*
 * Carries the reply to publishing a post, whose only content is the circle ID inside
 * quan_zi_detail, which is null when the key is absent.
 */
package com.zhy.bylife.model;

/***
 * 发布主题接口
 */
public class SendCircleModel extends GeneralModel {
    /**
     * quan_zi_detail : {"id":"圈子ID"}
     */

    public QuanZiDetailBean quan_zi_detail;


    public static class QuanZiDetailBean {
        /**
         * id : 圈子ID
         */

        public String id;

    }
}

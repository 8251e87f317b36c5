/*
 * Holds one page of point records: an int total count and rows of strings with a time, points
 * given, comment, id and a related program or order id.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 流水信息
 */

public class BeanInfoModel extends GeneralModel {

    /**
     * count : 5
     * row : [{"last_time":"2016-06-21 19:07:14","give_point":"15","comment":"","id":"30","program_id":"","order_id":"O000000000000001jDDkmzdlg47OMO"}]
     */

    public int count;
    /**
     * The sample gives count 5 yet shows one row, so count is the reported total and not the size
     * of row.
     */
    public List<RowBean> row;

    public static class RowBean {
        /**
         * last_time : 2016-06-21 19:07:14
         * give_point : 15
         * comment :
         * id : 30
         * program_id :
         * order_id : O000000000000001jDDkmzdlg47OMO
         */

        public String last_time;
        /**
         * give_point is a string such as "15", so it must be parsed before any sum.
         */
        public String give_point;
        public String comment;
        public String id;
        public String program_id;
        public String order_id;
    }
}

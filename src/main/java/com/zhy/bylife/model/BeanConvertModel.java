/*
 * Lists exchangeable items, each with an int point cost, beside the user's available points. Both
 * values are ints, so they compare without parsing strings.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 少年币兑换
 */

public class BeanConvertModel extends GeneralModel {

    public int user_available_points;
    public List<PointExchangeListBean> list;

    public static class PointExchangeListBean {
        /**
         * cost_point : 1
         * name : 水杯
         * id : 1
         */

        public int cost_point;
        public String name;
        public String image;
        public String detail_image;
        public String description;
        public int id;
    }
}

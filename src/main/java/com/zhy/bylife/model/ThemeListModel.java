/*
 * Holds one page of shops and the shop categories used to filter it. shop_list has a count and
 * rows, while shop_column is a flat list whose parent_id links the categories into a tree.
 */
package com.zhy.bylife.model;

import java.util.List;

public class ThemeListModel extends GeneralModel {


    /**
     * shop_list : {"count":"3","row":[{"shop_name":"门店名称","id":"门店ID","star":"门店评级","geo_distance":"1.7km","is_default_cover":"0"}]}
     * shop_column : [{"id":"1","name":"全部","parent_id":"0"}]
     */

    public ShopListBean shop_list;
    public List<ShopColumnBean> shop_column;


    public static class ShopListBean {
        /**
         * count : 3
         * row : [{"shop_name":"门店名称","id":"门店ID","star":"门店评级","geo_distance":"1.7km","is_default_cover":"0"}]
         */

        public int count;
        public List<RowBean> row;


        public static class RowBean {
            /**
             * shop_name : 门店名称
             * id : 门店ID
             * star : 门店评级
             * geo_distance : 1.7km
             * is_default_cover : 0
             */

            public String address;
            public String shop_name;
            public String id;
            public String star;
            public String image;
            /**
             * A preformatted display string such as the sample's 1.7km, not a number, so sorting
             * by distance needs parsing.
             */
            public String geo_distance;
            public String is_default_cover;

        }
    }

    public static class ShopColumnBean {
        /**
         * id : 1
         * name : 全部
         * parent_id : 0
         */

        public String english_name;
        public String id;
        public String name;
        public String image;
        /**
         * The sample's top entry has parent_id 0, which marks it as a root category.
         */
        public String parent_id;
    }
}

/*
 * Holds a shop's detail and its authentication record as the same ShopDetailBean type, plus a
 * top-level program list. Each ShopDetailBean carries location, contact, description, services,
 * star, three colored labels, a favorite flag and an owner id. It also nests its live broadcasts,
 * programs and related shops.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 * @Describe 店铺
 */

public class OrganizationModel extends GeneralModel {


    /**
     * Both shop fields use ShopDetailBean, so code that reads either one sees the same members,
     * nested lists included.
     */
    public ShopDetailBean shop_authenticate;
    public ShopDetailBean shop_detail;
    /**
     * This list and ShopDetailBean.program_list share one element type, so a program reads the
     * same way from either place.
     */
    public List<ShopDetailBean.ProgramListBean> program_list;

    public static class ShopDetailBean {
        /**
         * open_daily : 节目1
         * county : 县级1
         * city : 市区1
         * province : 省份1
         * address : 地址1
         * id : 55555555
         * authent_id :
         * phone : 电话1
         * description : 描述1
         * services : 服务1
         * has_favorite: 0/1
         * geo_distance : 距离
         * user_id :
         */

        public String open_daily;
        public String photos;
        public String shop_name;
        public String county;
        public String city;
        public String province;
        public String address;
        public String id;
        public String authent_id;
        public String phone;
        public String description;//简介
        public String services;//服务
        public String geo;//地址坐标
        public String star;//星级
        public String geo_distance;//距离
        public String label_1;
        public String label_2;
        /**
         * Each of the three labels has a matching color field. label_3 and its color exist here
         * but not in OrganizationEditModel.
         */
        public String label_3;
        public String label_1_color;
        public String label_2_color;
        public String label_3_color;
        public String image;
        public String has_favorite;
        /**
         * user_id starts as "0" rather than null, so comparing it is safe from a null value until
         * something else is assigned.
         */
        public String user_id = "0";


        public List<LiveBroadcastListBean> live_broadcast_list;

        public static class LiveBroadcastListBean {// 直播
            /**
             * name : 节目1
             * shop_name : 店名1
             * time_begin : 2016-06-10 09:36
             * status :
             * id : 1
             * category : 1
             */

            public String name;
            public String shop_name;
            /**
             * time_begin is a string of date plus hours and minutes, without seconds in the
             * sample.
             */
            public String time_begin;
            public String status;
            public String id;
            public String category;
            public String poster;
        }


        public List<ProgramListBean> program_list;

        public static class ProgramListBean {
            public String image_web;
            public String description;
            /**
             * description :
             * name : 节目种类
             * star :
             * id : 3
             * image : 20160526/b561a2124d5b4e69a8c3fbf06b9e7554.png
             */
            public String id;
            public String name;
            public String image;
            public String star;
        }

        public List<ShopListBean> shop_related;

        public static class ShopListBean {
            /**
             * is_default_cover is a string flag that the sample does not include.
             */
            public String is_default_cover;
            /**
             * address : 福田1
             * shop_name : 店名2
             * star :
             * geo_distance :
             * id : 7
             * image : 20160526/bf6967d14a86407b9d37f1cafd1c7da0.png
             */
            public String address;
            public String shop_name;
            public String star;
            public String geo_distance;
            public String id;
            public String image;
        }

    }

}

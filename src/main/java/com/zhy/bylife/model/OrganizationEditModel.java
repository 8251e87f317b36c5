/*
 * Holds one shop authentication record as strings: shop name, photos, province to address, phone,
 * description, services, coordinates, star, distance, two labels and a head image.
 */
package com.zhy.bylife.model;

public class OrganizationEditModel extends GeneralModel {


    /**
     * This record overlaps OrganizationModel.ShopDetailBean but is a separate class. It has
     * head_image where that class has image, so changes to one do not reach the other.
     */
    public ShopAuthenticateBean shop_authenticate;

    public static class ShopAuthenticateBean {
        /**
         * open_daily :
         * county : 县级1
         * address : 地址1
         * city : 市区1
         * id : 55555555
         * authent_id :
         * province : 省份1
         * phone : 电话1
         */

        public String open_daily;
        public String photos ;
        public String shop_name ;
        public String county ;
        public String city ;
        public String province ;
        public String address;
        public String id ;
        /**
         * authent_id is separate from id and empty in the sample, so it may be blank.
         */
        public String authent_id;
        public String phone ;
        public String description;//简介
        public String services;//服务
        public String geo;//地址坐标
        public String star;//星级
        public String geo_distance;//距离
        public String label_1;
        public String label_2;
        public String head_image;


    }


}

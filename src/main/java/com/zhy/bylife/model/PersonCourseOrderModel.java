/*
 * Lists purchasable products, each with a name, string price, id, description and image, beside
 * the user's available points as an int.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 增值服务
 */

public class PersonCourseOrderModel extends GeneralModel {


    /**
     * product_list : [{"name":"带狗狗看【新秀场】 ","price":"350","id":"1","description":"一段时间有效期内「新秀场」全年内容都可以与爱犬狗狗一起看","image":"20160720/WX20160720-150956.png"},{"name":"带狗狗看3【新秀场】 ","price":"3501","id":"12","description":"一段时间有效期内「新秀场」全年3内容都可以与爱犬狗狗1一起看","image":"20160720/QQ20160719-182859.png"}]
     * available_points : 780
     */

    public List<ProductListBean> product_list;
    /**
     * The sample gives 780 available points against prices such as "350", which must be parsed
     * before comparing.
     */
    public int available_points;

    public static class ProductListBean{

        public String name;
        public String price;
        public String id;
        public String description;
        public String image;
        /**
         * clickNum is a long that the sample does not include, so it starts at 0.
         */
        public long clickNum;

    }
}

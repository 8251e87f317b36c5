/*
 * Lists packages, each with a name, id, description, title and a price_array of options. Each
 * option holds string prices and time, a label, a name, an item reference and two booleans.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 套餐包
 */

public class PriceBagModel extends GeneralModel {

    /**
     * product_list : [{"name":"VIP2周年套餐","price_array":[{"new_price":"0.10","time":"31","old_price":"0.30"}],"id":"2","description":"VIP2周年套餐","title":"VIP2周年套餐"}]
     */

    public List<ProductListBean> product_list;

    public static class ProductListBean {
        /**
         * name : VIP2周年套餐
         * price_array : [{"new_price":"0.10","time":"31","old_price":"0.30"}]
         * id : 2
         * description : VIP2周年套餐
         * title : VIP2周年套餐
         */

        public String name;
        public String id;
        public String description;
        public String title;
        public List<PriceArrayBean> price_array;


        public static class PriceArrayBean {
            /**
             * new_price : 0.10
             * time : 31
             * old_price : 0.30
             */

            public String description;
            /**
             * In the sample one option lowers old_price "0.30" to new_price "0.10" with time "31".
             * All three are strings, so they need parsing for arithmetic.
             */
            public String new_price;
            public String time;
            public String old_price;
            public String label;
            public String name;
            public String item_type;
            public String item_id;

            /**
             * isSelect and isLoad are not sample keys and start false.
             */
            public boolean isSelect;
            public boolean isLoad;


        }


    }


}

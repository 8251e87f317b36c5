/*
 * Wraps a paged commodity response: count holds the total from the server and row holds the items
 * of this reply. The items reuse RecommendFindModel.CommodityListBean instead of a bean declared
 * here, so a change to that type also changes this one.
 */
package com.zhy.bylife.model;

import java.util.List;

public class RecommendListModel extends GeneralModel {

    /**
     * commodity_list : {"count":6,"row":[{"count_collect":22,"id":"2","name":"类目名字","icon_image":"图片地址"}]}
     */

    public CommodityListBean commodity_list;


    public static class CommodityListBean {
        /**
         * count : 6
         * row : [{"count_collect":22,"id":"2","name":"类目名字","icon_image":"图片地址"}]
         */

        public int count;
        public List<RecommendFindModel.CommodityListBean> row;


    }
}

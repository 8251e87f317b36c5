/*
 * Reuses ThemeListModel's shop row type for shop_list, beside the inherited status fields.
 */
package com.zhy.bylife.model;

import java.util.List;

public class AttentionShopListModel extends GeneralModel {

    public List<ThemeListModel.ShopListBean.RowBean> shop_list;
}

/*
 * Carries an order id and sign content beside the inherited status fields.
 */
package com.zhy.bylife.model;

/**
 *
 * Describe 服务端接口订单
 */

public class AliPayOrderModel extends GeneralModel {

    public String order_id;
    public String sign_content;
}

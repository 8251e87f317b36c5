package com.zhy.bylife.model;

/**
 *
 * Describe 优惠券兑换
 */

public class CouponConvertModel extends GeneralModel{

    /**
     * message : 兑换成功
     */

    public String message;
}

/*
 * Response body for a WeChat Pay order, carrying the signed fields the client copies into its
 * payment request.
 */
package com.zhy.bylife.model;

import com.google.gson.annotations.SerializedName;

/**
 *
 * Describe 服务端微信支付订单
 */

public class WeChatOrderModel extends GeneralModel {

    /**
     * sign_content : 微信支付参数, 由客户端原样填入 PayReq
     */
    public SignContentBean sign_content;

    public static class SignContentBean {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        /**
         * package is a Java keyword, so the JSON key package is mapped onto packageX.
         */
        @SerializedName("package")
        public String packageX;
        public String sign;
    }
}

package com.zhy.bylife.model;

/***
 * 注册接口
 */
public class RegisterModel extends GeneralModel {

    /**
     * user_id : 用户编号
     * token : 用户当前令牌
     * point_message : 恭喜您获得%u道积分券提示信息
     */

    public int user_id;
    /**
     * user_id above is an int, while UserModel holds it as a String. Convert when moving the value
     * between them.
     */
    public String token;
    public String point_message;
    public String token_tencent_im;
}

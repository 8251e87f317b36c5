/*
 * Carries the login reply: token, user ID and profile, plus sign-in count, points and balance.
 * sign_count, available_points and sign_point are ints, while user_id and balance stay strings.
 */
package com.zhy.bylife.model;

/***
 * 登录接口
 */
public class UserModel extends GeneralModel {


    /**
     * sign_count : 1
     * city :
     * available_points : 5
     * user_id : 855
     * sign_point : 5
     * is_exists : true
     * balance : 0
     */

    public String token;
    public int sign_count;
    public String city;
    public String nike_name;
    public String token_tencent_im;
    public int available_points;
    public String head_portrait;
    public String user_id;
    public int sign_point;
    public boolean is_exists;
    public String balance;
}

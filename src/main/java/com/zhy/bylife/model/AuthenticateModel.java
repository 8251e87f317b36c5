package com.zhy.bylife.model;

public class AuthenticateModel extends GeneralModel {

    public UserAuthenticateBean user_authenticate;

    /**
     * has_shop sits beside user_authenticate, not inside it, and is a String.
     */
    public String has_shop;

    public static class UserAuthenticateBean {
        /**
         * leagal : 法人
         * handheld_image : 手持图片
         * check_comment : 审核意见
         * id_image :
         * name : 名字
         * label :
         * id_back_image : 身份证反面
         * id : 1
         * type : 个人
         * evidence_image : 证据图片
         * status : 2
         * id_number : 身份证
         */

        public String leagal;
        public String handheld_image;
        public String check_comment;
        public String id_image;
        public String name;
        public String label;
        public String id_back_image;
        public String id;
        public String type;
        public String evidence_image;
        /**
         * status is a String such as "2" in the sample, so compare it as text, not as a number.
         */
        public String status;
        public String id_number;
    }
}

/*
 * Holds recommended city names and all cities grouped under an index character.
 */
package com.zhy.bylife.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *
 * Describe 城市列表
 */

public class CityListMode extends GeneralModel {

    public List<CityAllBean> city_all;
    public List<String> city_rec;

    /**
     * SerializedName maps the key "char" onto charX, because char is a reserved word in Java.
     */
    public static class CityAllBean {
        /**
         * char : A
         * list : ["阿勒泰","阿克苏","阿拉善盟","安庆","安顺"]
         */

        @SerializedName("char")
        public String charX;
        public List<String> list;
    }
}

/*
 * Holds hot search words: an int count and rows that pair a name with its count.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 热门推荐
 */

public class HotWordModel extends GeneralModel{

    /**
     * count : 5
     * row : [{"count":"144","name":"魔术"},{"count":"93","name":"芭蕾"},{"count":"77","name":"相声脱口秀"},{"count":"64","name":"魔术"},{"count":"29","name":"音乐"}]
     */

    public int count;
    public List<RowBean> row;

    /**
     * A row's count is a string such as "144". The outer count is an int, 5 in the sample.
     */
    public static class RowBean {
        /**
         * count : 144
         * name : 魔术
         */

        public String count;
        public String name;
    }
}

/*
 * Splits quests into newbie and daily lists of one shared Bean type. In that type point, do_count,
 * total_count and item_type are ints.
 */
package com.zhy.bylife.model;

import java.util.List;

public class DailyQuestModel extends GeneralModel {


    public List<Bean> newbie_works;
    public List<Bean> daily_works;

    public static class Bean {

        /**
         * name : 分享微信
         * ext : quest_ext1
         * point : 10
         * do_count : 0
         * total_count : 1
         * item_content : quest_item1
         * item_type : 1
         */

        public String name;
        public String ext;
        public int point;
        /**
         * In the sample do_count is 0 and total_count is 1, so one more count brings the two to
         * equal.
         */
        public int do_count;
        public int total_count;
        public String item_content;
        public int item_type;
    }
}

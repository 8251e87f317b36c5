/*
 * Holds the parsed home-page recommendation response as five public lists, one per key in the
 * sample above, with each element one of the nested static beans. The beans have no logic or
 * constructors, so every field stays null (or 0 for clickNum) until a deserializer or caller fills
 * it. A key missing from the response leaves its list null, not empty. Column beans hold their own
 * child and recommend lists, so a screen walks a two-level tree from each column down to its
 * entries.
 */
package com.zhy.bylife.model;

import java.util.List;

public class RecommendHomeModel extends GeneralModel {

    /**
     * column_list : [{"name":"栏目名称","id":"栏目ID","child_column":[{"name":"子栏目名称","id":"子栏目ID","image":"栏目图片地址"}],"clickNum":0,"recommend_list":[{"recommend_type":"节目1","recommend_name":"节目1","column_id":"栏目ID","recommend_id":"推荐ID","recommend_image":"图片地址"}]}]
     * ad_list : [{"link_left":"链接地址","id":"广告语ID","ad_right":"再量体议价次数","ad_left":"先量服务","link_right":"链接地址"}]
     * subnav_list : [{"recommend_link":"子栏目ID","item_id":"子栏目ID","item_type":"0","image":"我的影视"}]
     * rec_program_list : [{"recommend_link":"栏目ID","item_id":"栏目ID","item_type":"0","image":"图片"}]
     * trumpet_list : [{"recommend_link":"栏目ID","item_id":"栏目ID","item_type":"0","text":"文字"}]
     */

    public List<ColumnListBean> column_list;
    public List<AdListBean> ad_list;
    public List<SubnavListBean> subnav_list;
    public List<RecProgramListBean> rec_program_list;
    public List<TrumpetListBean> trumpet_list;

    /**
     * One top-level column; child_column and recommend_list can each be null on its own, so check
     * both before walking them.
     */
    public static class ColumnListBean {
        /**
         * name : 栏目名称
         * id : 栏目ID
         * child_column : [{"name":"子栏目名称","id":"子栏目ID","image":"栏目图片地址"}]
         * clickNum : 0
         * recommend_list : [{"recommend_type":"节目1","recommend_name":"节目1","column_id":"栏目ID","recommend_id":"推荐ID","recommend_image":"图片地址"}]
         */

        public String name;
        public String id;
        /**
         * Held as long, so click counts beyond the int range still fit; a missing key reads as 0.
         */
        public long clickNum;
        public List<ChildColumnBean> child_column;
        public List<RecommendListBean> recommend_list;
        /**
         * Not in the sample above, so a response without it leaves it null.
         */
        public String description;

        public static class ChildColumnBean {
            /**
             * name : 子栏目名称
             * id : 子栏目ID
             * image : 栏目图片地址
             */

            public String name;
            public String id;
            public String image;
        }

        /**
         * column_id names the owning column by its ID string, so an entry can be matched to a
         * column without walking the tree.
         */
        public static class RecommendListBean {
            /**
             * recommend_type : 节目1
             * recommend_name : 节目1
             * column_id : 栏目ID
             * recommend_id : 推荐ID
             * recommend_image : 图片地址
             */

            public String recommend_type;
            public String recommend_name;
            public String column_id;
            public String recommend_id;
            public String recommend_image;
        }
    }

    public static class AdListBean {
        /**
         * link_left : 链接地址
         * id : 广告语ID
         * ad_right : 再量体议价次数
         * ad_left : 先量服务
         * link_right : 链接地址
         */

        public String link_left;
        public String id;
        public String ad_right;
        public String ad_left;
        public String link_right;
    }

    public static class SubnavListBean {
        /**
         * recommend_link : 子栏目ID
         * item_id : 子栏目ID
         * item_type : 0
         * image : 我的影视
         */

        public String recommend_link;
        public String item_id;
        public String item_type;
        public String image;
    }

    public static class RecProgramListBean {
        /**
         * recommend_link : 栏目ID
         * item_id : 栏目ID
         * item_type : 0
         * image : 图片
         */

        public String recommend_link;
        public String item_id;
        /**
         * ext2 is absent from the sample and stays null when it is not sent.
         */
        public String ext2;
        public String item_type;
        public String image;
    }

    /**
     * Uses the same link and item keys as RecProgramListBean, but carries text where that bean
     * carries image.
     */
    public static class TrumpetListBean {
        /**
         * recommend_link : 栏目ID
         * item_id : 栏目ID
         * item_type : 0
         * text : 文字
         */

        public String recommend_link;
        public String item_id;
        public String item_type;
        public String text;
    }
}

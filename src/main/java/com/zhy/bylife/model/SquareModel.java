/*
 * Describes the square screen's column list for one user_id. Each column carries names, several
 * image variants, visit counts as strings, a colour string, a permission flag and its child
 * columns.
 */
package com.zhy.bylife.model;

import java.util.List;

public class SquareModel extends GeneralModel {


    /**
     * user_id : 26
     * column_list : [{"image":"图片地址","name":"栏目名称","id":"栏目ID","total_visit":"200","image_bg":"图片地址","last_time":"2017-08-09","parent_ids":"父栏目ID列表(逗号分隔)","child_column":[{"image":"图片地址","name":"子栏目名称","id":"子栏目ID"}],"description":"栏目简介","total_visit_add":"0","bg_color":"#FFFFFF","has_permission":1}]
     */

    public int user_id;
    public List<ColumnListBean> column_list;

    public static class ColumnListBean {
        /**
         * image : 图片地址
         * name : 栏目名称
         * id : 栏目ID
         * total_visit : 200
         * image_bg : 图片地址
         * last_time : 2017-08-09
         * parent_ids : 父栏目ID列表(逗号分隔)
         * child_column : [{"image":"图片地址","name":"子栏目名称","id":"子栏目ID"}]
         * description : 栏目简介
         * total_visit_add : 0
         * bg_color : #FFFFFF
         * has_permission : 1
         */

        public String image;
        public String name;
        public String id;
        public String total_visit;
        public String image_back;
        public String image_bg;
        public String intercept_image_hor;
        public String last_time;
        /**
         * Per the sample, a comma-separated list kept as one string that callers must split
         * themselves.
         */
        public String parent_ids;
        public String image_web;
        public String description;
        public String total_visit_add;
        public String intercept_image_ver;
        public String bg_color;
        /**
         * Read as a boolean, so it defaults to false when the key is missing.
         */
        public boolean has_permission;
        public List<ChildColumnBean> child_column;

        /**
         * A child column has only image, name and ID, with no nested children of its own.
         */
        public static class ChildColumnBean {
            /**
             * image : 图片地址
             * name : 子栏目名称
             * id : 子栏目ID
             */

            public String image;
            public String name;
            public String id;
        }
    }
}

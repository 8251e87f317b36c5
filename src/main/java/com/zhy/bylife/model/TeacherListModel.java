/*
 * Models a paged teacher list as count plus row. Each row is one teacher with shop, image,
 * description, label, and the programs they teach as name and ID pairs.
 */
package com.zhy.bylife.model;

import java.util.List;

public class TeacherListModel extends GeneralModel {

    /**
     * teacher_list : {"count":2,"row":[{"program_list":[{"program_name":"节目名称","program_id":"节目ID"}],"description":"老师介绍","shop_name":"商户名称","image":"老师头像","shop_id":"所属商户ID","label":"标签1 标签2 标签3"}]}
     */

    public TeacherListBean teacher_list;


    public static class TeacherListBean {
        /**
         * count : 2
         * row : [{"program_list":[{"program_name":"节目名称","program_id":"节目ID"}],"description":"老师介绍","shop_name":"商户名称","image":"老师头像","shop_id":"所属商户ID","label":"标签1 标签2 标签3"}]
         */

        public int count;
        public List<RowBean> row;


        public static class RowBean {
            /**
             * program_list : [{"program_name":"节目名称","program_id":"节目ID"}]
             * description : 老师介绍
             * shop_name : 商户名称
             * image : 老师头像
             * shop_id : 所属商户ID
             * label : 标签1 标签2 标签3
             */

            public String description;
            public String shop_name;
            public String image;
            public String shop_id;
            /**
             * Per the sample, several labels packed into one space-separated string, which callers
             * split to show them one by one.
             */
            public String label;
            public List<ProgramListBean> program_list;


            /**
             * A lighter program record than in the other models: only program_name and program_id,
             * with no image.
             */
            public static class ProgramListBean {
                /**
                 * program_name : 节目名称
                 * program_id : 节目ID
                 */

                public String program_name;
                public String program_id;

            }
        }
    }
}

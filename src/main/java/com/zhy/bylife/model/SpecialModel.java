/*
 * Models a paged list of program themes as count plus row. Each row is one theme with its images,
 * page URL, visit total and a short program_list of thumbnails and IDs.
 */
package com.zhy.bylife.model;

import java.util.List;

public class SpecialModel extends GeneralModel {


    /**
     * program_theme_list : {"count":"2","row":[{"program_list":[{"image_thumb":"图片地址","id":"节目ID"}],"total_visit":"83","column_id":"1","name":"我也不知道写什么好啊","id":"6"}]}
     */

    public ProgramThemeListBean program_theme_list;


    public static class ProgramThemeListBean {
        /**
         * count : 2
         * row : [{"program_list":[{"image_thumb":"图片地址","id":"节目ID"}],"total_visit":"83","column_id":"1","name":"我也不知道写什么好啊","id":"6"}]
         */

        public int count;
        public List<RowBean> row;


        public static class RowBean {
            /**
             * program_list : [{"image_thumb":"图片地址","id":"节目ID"}]
             * total_visit : 83
             * column_id : 1
             * name : 我也不知道写什么好啊
             * id : 6
             */

            public String total_visit;
            public String rec_image_web;
            public String column_id;
            public String name;
            public String bg_image;
            public String page_url;
            public String rec_image;
            public String id;
            public List<ProgramListBean> program_list;


            /**
             * Holds only a thumbnail and an ID per program, enough to show and open it but not its
             * details.
             */
            public static class ProgramListBean {
                /**
                 * image_thumb : 图片地址
                 * id : 节目ID
                 */

                public String image_thumb;
                public String id;

            }
        }
    }
}

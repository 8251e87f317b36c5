/*
 * Holds a page of hot programs: an int count and rows. Each row has a column background color,
 * name, description, star, type, hot visit total, id, detail image and column id.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 热点
 */

public class HotModel extends GeneralModel {

    /**
     * program_list : {"count":"2","row":[{"column_bg_color":"#aabf00","description":"","name":"今日说法","star":"","type":"","total_visit_hot":"","id":"2","detail_image":"20160323/WX20160323-161810@2x.png"},{"column_bg_color":"#0099cc","description":"","name":"锵锵行走","star":"","type":"","total_visit_hot":"","id":"3","detail_image":"20160323/WX20160323-161819@2x.png"}]}
     */

    public ProgramListBean program_list;

    public static class ProgramListBean {
        /**
         * count : 2
         * row : [{"column_bg_color":"#aabf00","description":"","name":"今日说法","star":"","type":"","total_visit_hot":"","id":"2","detail_image":"20160323/WX20160323-161810@2x.png"},{"column_bg_color":"#0099cc","description":"","name":"锵锵行走","star":"","type":"","total_visit_hot":"","id":"3","detail_image":"20160323/WX20160323-161819@2x.png"}]
         */

        public int count;
        /**
         * The sample gives count "2" with two rows, each with a hex color string in
         * column_bg_color.
         */
        public List<RowBean> row;

        public static class RowBean {
            /**
             * column_bg_color : #aabf00
             * description :
             * name : 今日说法
             * star :
             * type :
             * total_visit_hot :
             * id : 2
             * detail_image : 20160323/WX20160323-161810@2x.png
             */

            public String column_bg_color;
            public String description;
            public String name;
            /**
             * star and total_visit_hot are strings left empty in the sample, so they may hold
             * empty text rather than numbers.
             */
            public String star;
            public String type;
            public String total_visit_hot;
            public String id;
            public String detail_image;
            /**
             * column_id is absent from the sample row, so it starts as null.
             */
            public String column_id;
        }
    }
}

/*
 * Holds a page of courses under list. Each row has a name, description, star, visit total, id and
 * detail image.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 课程
 */

public class CourseModel extends GeneralModel {

    /**
     * list : {"count":"2","row":[{"description":"","name":"牛扯课堂","star":"","total_visit":"","id":"8","detail_image":"20160203/meitu_20163258.jpg"},{"description":"","name":"春风化雨","star":"","total_visit":"","id":"11","detail_image":"20160203/meitu_201632558.jpg"}]}
     */

    public ListBean list;


    public static class ListBean {
        /**
         * count : 2
         * row : [{"description":"","name":"牛扯课堂","star":"","total_visit":"","id":"8","detail_image":"20160203/meitu_20163258.jpg"},{"description":"","name":"春风化雨","star":"","total_visit":"","id":"11","detail_image":"20160203/meitu_201632558.jpg"}]
         */

        public int count;
        /**
         * The sample sends count as the string "2" against this int field and lists two rows. So
         * in that case count equals the number of rows.
         */
        public List<RowBean> row;


        public static class RowBean {
            /**
             * description :
             * name : 牛扯课堂
             * star :
             * total_visit :
             * id : 8
             * detail_image : 20160203/meitu_20163258.jpg
             */

            public String description;
            public String name;
            /**
             * star and total_visit are strings left empty in both sample rows. Reading them as
             * numbers needs an empty check first.
             */
            public String star;
            public String total_visit;
            public String id;
            public String detail_image;
        }
    }



}

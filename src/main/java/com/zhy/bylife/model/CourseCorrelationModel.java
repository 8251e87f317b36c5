/*
 * Lists programs related to a course. Each entry holds a name, description, images, star, visit
 * totals, type, and new and hot flags, all as strings.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 课程相关推荐节目
 */

public class CourseCorrelationModel extends GeneralModel {

    /**
     * description :
     * name :
     * star :
     * total_visit :
     * id :
     * image :
     * is_new :
     * type :
     * detail_image :
     * is_hot :
     */

    public List<RelatedListBean> related_list;

    public static class RelatedListBean {

        public String description;
        public String name;
        public String star;
        public String total_visit;
        public String id;
        public String image;
        public String is_new;
        /**
         * Every key in the sample is empty, and total_visit_add does not appear in it at all.
         */
        public String total_visit_add;
        public String type;
        public String detail_image;
        public String is_hot;

    }
}

/*
 * Holds six lists: program themes, shop columns with child columns, two kinds of recommended
 * program entries, teachers and commodities. FindModel reuses these nested types. Every field here
 * is a string, ids and type codes included, so checks against codes compare text.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 发现
 */

public class RecommendFindModel extends GeneralModel {

    public List<ProgramThemeListBean> program_theme_list;
    public List<ShopColumnBean> shop_column;
    public List<RecProgramListBean> rec_program_list;
    /**
     * The two recommendation lists use different element types, so an entry cannot move between
     * them without copying fields.
     */
    public List<RecProgramListBean2> rec_program_list2;
    public List<TeacherListBean> teacher_list;
    public List<CommodityListBean> commodity_list;

    public static class ProgramThemeListBean {
        /**
         * id : 91
         * bg_image : 20160818/f64e750af9644c18815f6d988ff63327.png
         * name : 测试视频专题
         * total_visit :
         * rec_image : 20160902/bcc0f7206d134217bdbdf86bf32540b5.png
         * column_id : 8
         */

        public String id;
        /**
         * bg_image, rec_image and rec_image_web are separate paths, and rec_image_web is not in
         * the sample.
         */
        public String bg_image;
        public String page_url;
        public String name;
        public String total_visit;
        public String rec_image;
        public String rec_image_web;
        public String column_id;
    }

    public static class CommodityListBean {
        public String description;
        public String id;
        public String image;
        public String name;
        public String url;//链接
        public String link_type;//1，web； 2，原生 (id=互动)；3，3.1节目详情；4，3.1专题详情
    }

    public static class ShopColumnBean {
        /**
         * english_name : Medical health
         * id : 28
         * name : 医疗健康
         * image : 20160105/8a4605c68eb54e5688b91c5254860f4d.png
         * children : [{"english_name":"Hospital","id":"10","name":"医院","image":"20160914/WX20160914-143335.png"},{"english_name":"consultation","id":"10","name":"诊所","image":"20160914/WX20160914-143342.png"},{"english_name":"health care product consultant","id":"13","name":"保健咨询","image":"20160914/WX20160914-143348.png"}]
         */

        public String english_name;
        public String id;
        public String name;
        public String image;
        /**
         * ChildrenBean has no children list of its own, so shop columns go only two levels deep.
         */
        public List<ChildrenBean> children;

        public static class ChildrenBean {
            /**
             * english_name : Hospital
             * id : 10
             * name : 医院
             * image : 20160914/WX20160914-143335.png
             */

            public String english_name;
            public String id;
            public String name;
            public String image;
        }
    }

    /**
     * This type keeps only item_type, recommend_link, item_id, image and ext2 of the fields in
     * RecProgramListBean, and declares them again as a separate class.
     */
    public static class RecProgramListBean2 {
        /**
         * item_type : 2
         * recommend_link : 1
         * item_id : 74
         * image : 20160616/15066491a4a14d5d8c27ad28b42d92b9.png
         */
        public String item_type;
        /**
         * recommend_link is "1" and item_type "2" in the sample, both held as strings.
         */
        public String recommend_link;
        public String item_id;
        public String image;
        public String ext2;
    }

    public static class TeacherListBean {
        /**
         * image : 20160722/WX20160722-143936.png
         * id : 103
         * shop_name : update
         */

        public String image;
        public String id;
        public String shop_name;
        /**
         * label is not in the sample, so it starts as null.
         */
        public String label;
    }

    public static class RecProgramListBean {
        /**
         * item_id : 20
         * image : 20160708/5643e8070dd542a0b2d44b4f6e8202da.png
         * recommend_link : 2
         * item_type : 1
         */
        // 点击跳转的目标ID&中奖活动ID，节目类型为1的时候，这里填“官方”，为2的时候，填写节目ID
        public String item_id;
        public String item_type;//item_type 1：H5;2.节目id;3.直播列表
        public String ext2;
        public String ext2name;
        public String ext_name;
        public String page_type;//娱乐、视觉
        public String type;
        public String priority;//请求刷新接口时用的参数
        public String next_focus_ids;
        public String column_name;
        public String coordinate_position;//广告位，与item_type对应
        public String image;//图片
        /**
         * image_hori, image_vert and image_thumb are separate paths beside image, and none of them
         * is in the sample.
         */
        public String image_hori;
        public String image_vert;
        public String image_thumb;
        public String recommend_link;//1，web； 2，原生 (id=互动)；3，3.1节目详情；4，3.1专题详情
        /**
         * is_new, like most fields after item_type, is not in the sample and starts as null.
         */
        public String is_new;

    }
}

/*
 * Holds one program's detail: ids, texts, prices, media paths, counters and flags, plus a video
 * list, a teacher list and an untyped related list. Most values are strings, even counts and
 * prices. The related, bought, favorite and permission flags are booleans, and each video's status
 * is an int. The sample also shows system_time, which GeneralModel supplies.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 节目详情
 */

public class ProgrammeModel extends GeneralModel {

    /**
     * program : {"allow_time":"","column_id":"1","description":"的发第三方都是","is_new":"","last_time":"2016-06-24 16:48:42","name":"是非得失","total_visit":"1","price":"20","user_device_id":"1","qrc_status":"","time":"0","type":"1","small_description":"打发斯蒂芬的根本","no_charge_begin":"","id":"27","price_real":"20","image_video_tv":"20160608/xdbp01.mp4","detail_image":"20160604/side_image1.png","image_video":"20160606/bd87b5a52f1b4211be3450bc18e4b8f5.mp4","total_favorite":"","total_good":"1","category":"2","no_charge_end":""}
     * system_time : 1465204612
     */

    public ProgramBean program;

    public static class ProgramBean {
        /**
         * allow_time :
         * column_id : 1
         * description : 的发第三方都是
         * is_new :
         * last_time : 2016-06-24 16:48:42
         * name : 是非得失
         * total_visit : 1
         * price : 20
         * user_device_id : 1
         * qrc_status :
         * time : 0
         * type : 1
         * small_description : 打发斯蒂芬的根本
         * no_charge_begin :
         * id : 27
         * price_real : 20
         * image_video_tv : 20160608/xdbp01.mp4
         * detail_image : 20160604/side_image1.png
         * image_video : 20160606/bd87b5a52f1b4211be3450bc18e4b8f5.mp4
         * total_favorite :
         * total_good : 1
         * category : 2
         * no_charge_end :
         */

        public String column_id;
        public String description;
        public String is_new;
        public String last_time;
        public String name;
        public String total_visit;
        public String total_visit_add;
        /**
         * price and price_real are separate strings, both "20" in the sample, so arithmetic needs
         * parsing first.
         */
        public String price;
        public String video_time;
        public String qrc_status;
        /**
         * time is a string, "0" in the sample, separate from last_time, which holds date-time
         * text.
         */
        public String time;
        public String type;
        public String small_description;
        public String id;
        public String price_real;
        public String detail_image_web;
        public String detail_image;
        /**
         * image_video and image_video_tv are relative .mp4 paths in the sample, in the same form
         * as the image paths beside them.
         */
        public String image_video;
        public String image_video_tv;
        public String total_favorite;
        public String total_good;
        /**
         * teacher_ids is a single string beside teacher_list, so the ids and the teacher entries
         * arrive separately.
         */
        public String teacher_ids;
        /**
         * These booleans default to false. A missing key therefore reads as no related items, not
         * bought, not favorited or no permission.
         */
        public boolean has_related;
        public boolean is_buy;
        public boolean is_favorite;
        public String notice_id;
        public boolean has_permission;
        public String column_name;
        public String qrc_image;
        public String star;
        public String graphic_link;
        public String allow_time;
        public String choose_url;


        /**
         * related_list has a wildcard element type, so its elements can be read only as Object
         * without a cast.
         */
        public List<?> related_list;
        public List<VideoListBean> video_list;
        public List<TeacherListBean> teacher_list;


        public static class VideoListBean {
            /**
             * actor :
             * last_time : 2016-06-13 11:27:59
             * name : 测试视频111
             * priority : 1
             * url : 20160505/20160506002710_85FnZ.jpg
             * url1 : 20160505/20160506002710_85FnZ.jpg
             * url2 : 20160505/20160506002710_85FnZ.jpg
             * url3 : 20160505/20160506002710_85FnZ.jpg
             * url4 : 20160505/20160506002710_85FnZ.jpg
             * id : 20
             * status : 1
             * time : 2
             */

            public String actor;
            public String last_time;
            public String name;
            public String priority;
            /**
             * url through url4 give five paths, and in the sample all five hold the same image
             * path.
             */
            public String url;
            public String url1;
            public String url2;
            public String url3;
            public String url4;
            public String id;
            /**
             * status is the only int in a video entry, and the sample gives 1.
             */
            public int status;
            public String time;
        }

        /**
         * Teacher entries carry points, activeness, counts and sign-in data as strings, unlike the
         * int count fields elsewhere in these models.
         */
        public static class TeacherListBean {

            public String id;
            public String nike_name;
            public String head_portrait;
            public String self_introduction;
            public String birthday;
            public String hobby;
            public String profiles;
            public String gender;
            public String available_points;
            public String points;
            public String activeness;
            public String address;
            public String email;
            public String device_id;
            public String push_type;
            public String user_name;
            public String focus_count;
            public String last_sign_time;
            public String sign_count;
            public String fans_count;
        }
    }
}

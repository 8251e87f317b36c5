/*
 * Describes one circle post: author info, counts and flags as strings, title, introduction, label,
 * cover, and two lists of media entries. Each media entry implements MultiItemEntity, so a
 * multi-type list adapter chooses its layout from the entry's type. The class does not extend
 * GeneralModel and sits inside the circle responses.
 */
package com.zhy.bylife.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zhy.bylife.util.AppUtils;

import java.util.List;

public class CircleModel {

    /**
     * user_id : 100
     * share_count : 0
     * comments_count : 5
     * title : 不累啊不累
     * id : 12
     * good_count : 3
     * type : 101
     * content2 : [{"desc":"0","path":"20170223/763dd8b1c24c4e5bb928ae935eb47e27.jpg","maxCount":100,"type":"image"},{"desc":"0","path":"20170223/91f34d43af94448fa2e20ffc32b6d360.jpg","maxCount":100,"type":"image"},{"desc":"0","path":"20170223/d2b35fc5f92f49e296996d84e6aa2b50.jpg","maxCount":100,"type":"image"},{"desc":"0","path":"20170223/a042f1252f9442239195eac901552330.mp3","maxCount":100,"type":"audio"}]
     * introduction :    都是你们啊
     * is_favorite : 1
     * column_label : 电影
     * cover : 20170227/d090cd4350794933bf273a1c833d419a.png
     * evaluate_type : A
     * is_good : 0
     */

    public AuthorInfoModel author_info;
    public String user_id;
    public String share_count;
    public String comments_count;
    public String title;
    public String id;
    public String good_count;
    public String type;
    public String introduction;
    //当前用户是否关注圈子
    public String is_favorite;
    public List<Content2> content2;
    public String column_label;
    public String cover;
    public String evaluate_type;
    public String is_good;
    /**
     * content and content2 share the Content2 type. The sample fills only content2, with image and
     * audio entries.
     */
    public List<Content2> content;

    public static class Content2 implements MultiItemEntity {
        /**
         * desc : 0
         * path : 20170223/763dd8b1c24c4e5bb928ae935eb47e27.jpg
         * maxCount : 100
         * type : image
         */

        public String desc;
        public String path;
        public String url;
        /**
         * maxCount is a long, and each entry in the sample gives 100.
         */
        public long maxCount;
        public String type;

        @Override
        public int getItemType() {
            // The view type is type passed through AppUtils.parseIntSafe, so entries with equal
            // type values share one layout.
            return AppUtils.parseIntSafe(type);
        }
    }

}

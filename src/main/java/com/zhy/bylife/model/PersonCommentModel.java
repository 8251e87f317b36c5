/*
 * Holds a page of the user's comments: an int count and rows. Each row has author info and the
 * comment, plus its parent's content, status and author nick name. It also has the commented
 * item's id, type, name, image and deleted flag.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 评论
 */

public class PersonCommentModel extends GeneralModel {

    public ResultListBean result_list;

    public static class ResultListBean {
        public int count;
        public List<RowBean> row;

        public static class RowBean {

            /**
             * isDelete is a boolean that defaults to false, apart from the string item_is_deleted.
             */
            public boolean isDelete;

            public AuthorInfoModel author_info;

            public String item_description;
            public String parent_comments_status;
            public String parent_content;
            public String user_id;
            public String item_type_ext;
            public String item_is_deleted;
            public String content;
            public String time;
            public String item_image;
            public String item_name;
            public String parent_user_nick_name;
            public String item_id;
            public String item_type;
            public String id;
        }
    }
}

/*
 * Holds one page of replies: an int count and rows with author info, content, like and reply
 * counts, ids, time, parent_id and original_user_nick_name.
 */
package com.zhy.bylife.model;

import java.util.List;

public class CommentInfoModel extends GeneralModel {

    public ReplyListBean reply_list;

    public static class ReplyListBean {

        public int count;
        public List<RowBean> row;

        public static class RowBean {
            /**
             * is_delete starts as "0", so it is non-null until something assigns another value.
             */
            public String is_delete = "0";
            public AuthorInfoModel author_info;
            public String like_count;
            public String user_id;
            public String content;
            public String id;
            public boolean good;
            public String original_user_nick_name;
            public String reply_count;
            public String time;
            public String parent_id;
        }
    }
}

/*
 * Holds one page of comments: an int count and rows with author info, content, like and reply
 * counts as strings, ids, time and a parent id.
 */
package com.zhy.bylife.model;

import java.util.List;

public class CommentModel extends GeneralModel {

    public CommentListBean comment_list;

    public static class CommentListBean {

        public int count;
        public List<RowBean> row;

        public static class RowBean {
            /**
             * is_delete starts as "0". The good flag below is a primitive boolean that defaults to
             * false.
             */
            public String is_delete = "0";
            public AuthorInfoModel author_info;
            public String like_count;
            public String user_id;
            public String content;
            public String id;
            public boolean good;
            public String reply_count;
            public String time;
            public String parent_id;
        }
    }
}

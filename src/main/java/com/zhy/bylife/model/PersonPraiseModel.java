/*
 * Holds a page of praise records: an int count and rows shaped like PersonCommentModel's, with
 * good_type and comments_id added. The two row classes are separate, so a field added to one is
 * not seen in the other.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 赞
 */

public class PersonPraiseModel extends GeneralModel {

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
            public String good_type;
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
            public String comments_id;
        }
    }
}

/*
 * Wraps a page of users: an int count and rows with id, nike_name, portrait, level, teacher flag,
 * self introduction and colored column labels.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 共同兴趣付费用户
 */

public class CommonInterestModel extends GeneralModel {

    public CommonInterestBean common_interest;

    public static class CommonInterestBean {

        public int count;
        public List<RowBean> row;

        public static class RowBean {
            public String head_portrait;
            public String is_teacher;
            public String id;
            public String self_introduction;
            public String nike_name;
            public String level;
            public List<ColumnLabelsBean> column_labels;

            /**
             * This label type has the same two fields as AuthorInfoModel.ColumnLabelsBean but is a
             * separate class, so neither can be assigned to the other.
             */
            public static class ColumnLabelsBean {
                /**
                 * column_bg : ssds
                 * column_name : sdds
                 */

                public String column_bg;
                public String column_name;
            }
        }
    }
}

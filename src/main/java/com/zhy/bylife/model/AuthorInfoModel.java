/*
 * Describes a user as the chat, comment and fan models embed it: id, nike_name, portrait path,
 * level, focus and teacher flags as strings, and colored column labels. It does not extend
 * GeneralModel.
 */
package com.zhy.bylife.model;

import java.util.List;

public class AuthorInfoModel {

    /**
     * id : 80
     * head_portrait : 20170317/ea0a1ee9799746838e7f42b5974492e5.png
     * column_labels : [{"column_bg":"#2766b1","column_name":"学渣"}]
     */

    public String id;
    public String nike_name;
    public String head_portrait;
    public String level;
    public String is_focus;
    public String is_teacher;
    public List<ColumnLabelsBean> column_labels;

    public static class ColumnLabelsBean {
        /**
         * column_bg : #2766b1
         * column_name : 学渣
         */

        public String column_bg;
        public String column_name;
    }
}

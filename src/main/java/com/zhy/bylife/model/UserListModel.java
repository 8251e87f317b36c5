/*
 * Models a paged user list, where count is the total and row holds the AuthorInfoModel records of
 * this page only.
 */
package com.zhy.bylife.model;

import java.util.List;

public class UserListModel extends GeneralModel {


    /**
     * list : {"count":"793406","row":[用户信息]}
     */

    public ListBean list;

    public static class ListBean {
        /**
         * count : 793406
         */

        public int count;
        public List<AuthorInfoModel> row;
    }
}

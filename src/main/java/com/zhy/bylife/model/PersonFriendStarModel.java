/*
 * Wraps a page of followed users: an int count and AuthorInfoModel rows.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 关注我的
 */

public class PersonFriendStarModel extends GeneralModel{

    public UserFocusListBean user_focus_list;

    public static class UserFocusListBean {
        public int count;
        public List<AuthorInfoModel> row;
    }
}

/*
 * Offers two fields of one page type, user_fans_list and fans_list. Each holds an int count and
 * AuthorInfoModel rows.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 粉丝
 */

public class PersonFriendLoveModel extends GeneralModel{

    public UserFansListBean user_fans_list;

    public UserFansListBean fans_list;

    public static class UserFansListBean {
        public int count;
        public List<AuthorInfoModel> row;
    }
}

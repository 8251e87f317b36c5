/*
 * Wraps a list of AuthorInfoModel rows under common_interest, with no count field.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 共同兴趣付费节目
 */

public class CommonListModel extends GeneralModel {

    public CommonInterestBean common_interest;

    public static class CommonInterestBean {
        public List<AuthorInfoModel> row;
    }
}

/*
 * Pairs a text and a selection flag with a list of sub-entries of the same shape. There are no
 * status fields.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 * Describe 认证分类种类
 */

public class PersonCertificationCategoryLiftModel {

    public String str;
    public boolean isSelect;
    public List<PersonCertificationCategoryRightModel> rightModelList;

    public static class PersonCertificationCategoryRightModel {

        public String str;
        public boolean isSelect;
    }
}

/*
 * Lists labels, each with a name and an image path, plus the inherited status fields.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 标签数据
 */

public class LabelModel extends GeneralModel {

    public List<ResultListBean> result_list;

    public static class ResultListBean {
        /**
         * name : 生活方式
         */

        public String name;
        public String image;
    }
}

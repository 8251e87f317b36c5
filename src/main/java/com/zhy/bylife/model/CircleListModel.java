/*
 * Wraps one page of circles: an int total count and the rows returned.
 */
package com.zhy.bylife.model;

import java.util.List;

public class CircleListModel extends GeneralModel {

    public ResultListBean result_list;

    public static class ResultListBean {

        public int count;
        public List<CircleModel> row;

    }
}

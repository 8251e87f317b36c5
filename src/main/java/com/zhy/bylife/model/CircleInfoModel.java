/*
 * Pairs one circle's detail with a list of related circles.
 */
package com.zhy.bylife.model;

import java.util.List;

public class CircleInfoModel extends GeneralModel {

    public CircleModel quan_zi_detail;

    public List<CircleModel> quan_zi_related;
}

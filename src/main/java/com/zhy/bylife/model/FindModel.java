/*
 * Reuses RecommendFindModel's nested types for program themes, teachers, shop columns, a second
 * recommendation list and commodities. It adds a type, a title and content strings.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 发现页面返回的bean
 */
public class FindModel extends GeneralModel{


    public List<RecommendFindModel.ProgramThemeListBean> program_theme_list;
    public List<RecommendFindModel.TeacherListBean> teacher_list;
    public List<RecommendFindModel.ShopColumnBean> shop_column;
    public List<RecommendFindModel.RecProgramListBean2> list2;
    public String type;
    public String title;
    public String content;
    public List<RecommendFindModel.CommodityListBean> commodity_list;
}

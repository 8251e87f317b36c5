/*
 * Wraps the blocked-user list. Each entry carries only an id, nike_name and portrait path as
 * strings, plus the inherited status fields.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 黑名单
 */

public class BlackListModel extends GeneralModel{

    /**
     * id : 5
     * nike_name :
     * head_portrait : 20161010/cb5d8029f9f242ae97d89ca57b822fa7.png
     */

    public List<BlackListBean> black_list;

    public static class BlackListBean {

        public String id;
        public String nike_name;
        public String head_portrait;

    }
}

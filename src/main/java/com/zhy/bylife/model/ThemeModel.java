/*
 * Models a theme page response: the column name and five lists, namely recommend entries,
 * programs, micro programs, ad slogans and child columns. Only ProgramListBean implements the
 * adapter library's MultiItemEntity, so only its items can feed a multi-type list adapter, which
 * picks each item's view type through getItemType. MicroProgramListBean has the same response
 * fields but not that interface, so it cannot go into such an adapter as it stands. Every response
 * value, prices, stars and flags included, is a string, so any comparison or arithmetic needs
 * parsing first.
 */
package com.zhy.bylife.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ThemeModel extends GeneralModel {


    /**
     * recommend_list : [{"column_name":"所属栏目名称","type":"门店类型","ext2name":"扩展字段2名称","coordinate_position":"表示坐标位置","page_type":"配置的页面类型","image_vert":"竖图","ext2":"status","item_type":"0","image":"图片","ext_name":"开关","is_new":"标签","priority":"排序优先级","item_id":"项目ID","next_focus_ids":"下一聚焦项aks","image_hori":"横图","recommend_link":"VIP123","image_thumb":"p标签"}]
     * program_list : [{"name":"名字","child_name":"子栏目名称","child_ids":"00005,00133","column_id":"00004","channel_type":"1,2","description":"PFRS","time":"20万小时","star":"111","is_buy":"0","id":"00004","is_hot":"0","is_new":"0","total_visit":"0","price_real":"111","item_id":"00004","program_type":"1","price":"111","total_visit_add":"0","type":"1"}]
     * micro_program_list : [{"name":"电风扇","child_name":"子栏目名称","child_ids":"00005,00133","column_id":"00004","channel_type":"1,2","description":"PFRS","time":"20万小时","image":"图片","star":"1","is_buy":"0","id":"00004","is_hot":"0","is_new":"0","total_visit":"0","price_real":"111","item_id":"00004","program_type":"1","price":"111","total_visit_add":"0","type":"1"}]
     * ad_list : [{"link_left":"链接地址","link_right":"栏目ID","id":"广告语ID","ad_right":"少花钱多办事","ad_left":"太省心了吧"}]
     * column_name : 子栏目名称
     * column_childs : [{"image":"图片地址","name":"子栏目名称","id":"00003"}]
     */

    public String column_name;
    public List<RecommendListBean> recommend_list;
    public List<ProgramListBean> program_list;
    public List<MicroProgramListBean> micro_program_list;
    public List<AdListBean> ad_list;
    public List<ColumnChildsBean> column_childs;


    /**
     * Several fields are layout hints kept as strings, such as coordinate_position, priority and
     * next_focus_ids, and the image comes in vert, hori, thumb and plain variants.
     */
    public static class RecommendListBean {
        /**
         * column_name : 所属栏目名称
         * type : 门店类型
         * ext2name : 扩展字段2名称
         * coordinate_position : 表示坐标位置
         * page_type : 配置的页面类型
         * image_vert : 竖图
         * ext2 : status
         * item_type : 0
         * image : 图片
         * ext_name : 开关
         * is_new : 标签
         * priority : 排序优先级
         * item_id : 项目ID
         * next_focus_ids : 下一聚焦项aks
         * image_hori : 横图
         * recommend_link : VIP123
         * image_thumb : p标签
         */

        public String column_name;
        public String type;
        public String ext2name;
        public String coordinate_position;
        public String page_type;
        public String image_vert;
        public String ext2;
        public String item_type;
        public String image;
        public String ext_name;
        public String is_new;
        public String priority;
        public String item_id;
        public String next_focus_ids;
        public String image_hori;
        public String recommend_link;
        public String image_thumb;
    }

    /**
     * A program entry that doubles as an item for a multi-type list adapter; apart from itemType
     * its fields match MicroProgramListBean.
     */
    public static class ProgramListBean implements MultiItemEntity {
        /**
         * name : 名字
         * child_name : 子栏目名称
         * child_ids : 00005,00133
         * column_id : 00004
         * channel_type : 1,2
         * description : PFRS
         * time : 20万小时
         * star : 111
         * is_buy : 0
         * id : 00004
         * is_hot : 0
         * is_new : 0
         * total_visit : 0
         * price_real : 111
         * item_id : 00004
         * program_type : 1
         * price : 111
         * total_visit_add : 0
         * type : 1
         */

        public String name;
        public String child_name;
        /**
         * Per the sample, comma-separated IDs in one string; for example, 00005,00133 splits into
         * two child IDs.
         */
        public String child_ids;
        public String column_id;
        public String channel_type;
        public String description;
        public String time;
        public String image;
        public String star;
        public String is_buy;
        public String id;
        public String is_hot;
        public String is_new;
        public String total_visit;
        public String price_real;
        public String item_id;
        public String program_type;
        /**
         * price and price_real are separate strings, both 111 in the sample, and nothing here
         * keeps one below the other.
         */
        public String price;
        public String total_visit_add;
        public String image_web;
        public String type;

        /**
         * Not part of the response, so it stays 0 after parsing unless a caller sets it. If it is
         * left unset, every item reports type 0 and gets the same layout, so set it before the
         * list reaches the adapter whenever more than one layout is wanted.
         */
        public int itemType;

        /**
         * Returns itemType exactly as it was set; the multi-type adapter uses this value to choose
         * the layout for the item.
         */
        @Override
        public int getItemType() {
            return itemType;
        }
    }

    /**
     * Has the same response fields as ProgramListBean but no itemType, so it is plain data only.
     */
    public static class MicroProgramListBean {
        /**
         * name : 电风扇
         * child_name : 子栏目名称
         * child_ids : 00005,00133
         * column_id : 00004
         * channel_type : 1,2
         * description : PFRS
         * time : 20万小时
         * image : 图片
         * star : 1
         * is_buy : 0
         * id : 00004
         * is_hot : 0
         * is_new : 0
         * total_visit : 0
         * price_real : 111
         * item_id : 00004
         * program_type : 1
         * price : 111
         * total_visit_add : 0
         * type : 1
         */

        public String name;
        public String child_name;
        public String child_ids;
        public String column_id;
        public String channel_type;
        public String description;
        public String time;
        public String image;
        public String star;
        public String is_buy;
        public String id;
        public String is_hot;
        public String is_new;
        public String total_visit;
        public String price_real;
        public String item_id;
        public String program_type;
        public String price;
        public String total_visit_add;
        public String image_web;
        public String type;
    }

    public static class AdListBean {
        /**
         * link_left : 链接地址
         * link_right : 栏目ID
         * id : 广告语ID
         * ad_right : 少花钱多办事
         * ad_left : 太省心了吧
         */

        public String link_left;
        public String link_right;
        public String id;
        public String ad_right;
        public String ad_left;
    }

    /**
     * Besides the sample's image, name and ID, it has back, bg and web image variants that stay
     * null when absent.
     */
    public static class ColumnChildsBean {
        /**
         * image : 图片地址
         * name : 子栏目名称
         * id : 00003
         */

        public String image;
        public String name;
        public String id;
        public String image_back;
        public String image_bg;
        public String image_web;
    }
}

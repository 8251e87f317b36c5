/*
 * Lists recent contacts. Each has message content, an id, a read flag, a time and the other user
 * as AuthorInfoModel.
 */
package com.zhy.bylife.model;

import java.util.List;

public class ConversationModel extends GeneralModel {

    public List<RecentContactListBean> recent_contact_list;

    public static class RecentContactListBean {
        /**
         * content : ["数据","123","221","未读"]
         * id : 9
         * is_read : 0
         * time : 2017-04-07 20:06:02
         * user_info : {"head_portrait":"20161010/cb5d8029f9f242ae97d89ca57b822fa7.png","id":"5","nike_name":""}
         */

        public String content;
        public String id;
        /**
         * is_read is a string flag, "0" in the sample.
         */
        public String is_read;
        public String time;
        public AuthorInfoModel user_info;

    }
}

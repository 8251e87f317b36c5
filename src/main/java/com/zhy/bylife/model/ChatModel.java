/*
 * Holds the chat partner as AuthorInfoModel and a list of messages. Each message reports its
 * adapter item type by comparing its sender with the current user's id.
 */
package com.zhy.bylife.model;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zhy.bylife.util.AppUtils;

import java.util.List;

public class ChatModel extends GeneralModel {

    public AuthorInfoModel user_info;
    public List<ChatListBean> chat_list;


    public static class ChatListBean implements MultiItemEntity {
        /**
         * send_user_id : 80
         * is_read : 0
         * content : 点点点
         * id : 4
         * receive_user_id : 100
         * time : 2017-06-06 18:20:04
         */

        public String send_user_id;
        public String is_read;
        public String content;
        public String id;
        public String receive_user_id;
        public String time;

        @Override
        public int getItemType() {

            // A message with no sender gets -1, apart from both the sent and the received types,
            // and skips the user lookup.
            if (TextUtils.isEmpty(send_user_id)) {
                return -1;
            }

            // With a current user id of "80", send_user_id "80" gives 1 and "100" gives 0. The
            // current user is fetched again on every call.
            UserInfoModel userInfoModel = AppUtils.getCurrentUserInfo();

            // 1: sent by the current user, 0: received
            if (send_user_id.equals(userInfoModel.user_info.id)) {
                return 1;
            }
            return 0;
        }
    }
}

/*
 * Binds the rows of the recent-contact list: portrait, name, time, last message and an unread dot.
 * Deleting is handed back to the owner through listener, as a "删除" message that carries the row's
 * layout position after the separator "@!BSL@if!e!@". Tapping the row body opens a chat with the
 * contact's id.
 */
package com.zhy.bylife.ui.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.model.AuthorInfoModel;
import com.zhy.bylife.model.ConversationModel;
import com.zhy.bylife.ui.activity.ChatActivity;

import java.util.List;

public class PersonConversationListAdapter extends BaseQuickAdapter<ConversationModel.RecentContactListBean, BaseViewHolder> {
    /**
     * Receives the delete message built in bindItem. It must be non-null before any delete tap,
     * since the handler calls it without a check.
     */
    private MessageSink listener;

    public PersonConversationListAdapter(@Nullable List<ConversationModel.RecentContactListBean> data, MessageSink listener) {
        super(R.layout.bs_adapter_person_conversation_list, data);
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, ConversationModel.RecentContactListBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(final BaseViewHolder helper, ConversationModel.RecentContactListBean item) {
        // An entry without user info shows no portrait or name and opens no chat, so a recycled
        // row keeps nothing of an earlier contact.
        final AuthorInfoModel model = item.user_info;
        ImageView iv_portrait = helper.getView(R.id.iv_person_conversation_list_item_portrait);
        ImageLoader.loadImage(mContext, model == null ? null : model.head_portrait, iv_portrait, 0);
        helper.setText(R.id.tv_person_conversation_list_item_time, item.time);
        helper.setText(R.id.tv_person_conversation_list_item_name, model == null ? "" : model.nike_name);
        helper.setText(R.id.tv_person_conversation_list_item_number, item.content);
        // An is_read of "1" hides the unread dot; any other value, null included, shows it.
        if ("1".equals(item.is_read)) {
            helper.setVisible(R.id.include_person_conversation_list_item_point, false);
        } else {
            helper.setVisible(R.id.include_person_conversation_list_item_point, true);
        }
        helper.getView(R.id.tv_person_conversation_list_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time. For the row at layout position 2, the
                // message is "删除@!BSL@if!e!@2".
                listener.send("删除@!BSL@if!e!@" + helper.getLayoutPosition());
            }
        });
        helper.getView(R.id.ll_person_conversation_list_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入聊天
                if (model != null) {
                    ChatActivity.startChat(mContext, model.id, null);
                }
            }
        });
    }
}

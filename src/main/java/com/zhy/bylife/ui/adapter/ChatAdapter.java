/*
 * Each bind sets the time, then the portrait, then shows either text or an image in the same row
 * layout. Received rows depend on the other user's data set through setChatUsers, which must run
 * before they show that user's portrait or open the right page on click.
 */
package com.zhy.bylife.ui.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.model.ChatModel;
import com.zhy.bylife.ui.activity.ImageActivity;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

/**
 * 私聊消息: 类型 1 为自己发出(右侧), 0 为收到(左侧)
 * A message whose content is an image path shows the image, which opens ImageActivity.
 */
public class ChatAdapter extends BaseMultiItemQuickAdapter<ChatModel.ChatListBean, BaseViewHolder> {
    /**
     * Other user's data used by received rows; null until setChatUsers runs.
     */
    private String headPortrait;
    private String isTeacher;
    private String userId;

    public ChatAdapter(List<ChatModel.ChatListBean> data) {
        super(data);
        addItemType(1, R.layout.bs_adapter_chat_mine);
        addItemType(0, R.layout.bs_adapter_chat_other);
    }

    /**
     * 对方的信息, 头像点击进入其主页
     */
    public void setChatUsers(String nickName, String headPortrait, String isTeacher, String userId) {
        this.headPortrait = headPortrait;
        this.isTeacher = isTeacher;
        this.userId = userId;
        // Rebinds every row so received messages already on screen pick up the new portrait.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, final ChatModel.ChatListBean item) {
        helper.setText(R.id.tv_chat_item_time, item.time);
        ImageView portrait = helper.getView(R.id.iv_chat_item_portrait);
        if (helper.getItemViewType() == 1) {
            // Read from preferences on every bind; getCurrentUserInfo always fills user_info, so
            // no null check is needed here.
            ImageLoader.loadImage(mContext, AppUtils.getCurrentUserInfo().user_info.head_portrait, portrait, 0);
        } else {
            ImageLoader.loadImage(mContext, headPortrait, portrait, 0);
            portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shop id is passed empty, so for a professional the organization page
                    // opens with the author id only.
                    AppUtils.openUserPage(mContext, isTeacher, userId, "");
                }
            });
        }
        ImageView image = helper.getView(R.id.iv_chat_item_image);
        // Lowercasing makes the test case-insensitive: photo.JPG counts as an image, while
        // photo.jpg?w=1 does not, because the extension must end the text.
        boolean isImage = !TextUtils.isEmpty(item.content)
                && item.content.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|webp)$");
        // Both views are set on every bind because a recycled row keeps the visibility of the
        // message it showed before.
        helper.getView(R.id.tv_chat_item_content).setVisibility(isImage ? View.GONE : View.VISIBLE);
        image.setVisibility(isImage ? View.VISIBLE : View.GONE);
        if (isImage) {
            ImageLoader.loadImage(mContext, item.content, image, -1);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ImageActivity.class);
                    intent.putExtra("path", item.content);
                    mContext.startActivity(intent);
                }
            });
        } else {
            helper.setText(R.id.tv_chat_item_content, item.content);
        }
    }
}

/*
 * Shows reply rows under a comment: the author's portrait, which opens the author's page, name,
 * status badges, the reply text with the replied-to user's nickname in front, a praise icon and
 * the raw like count. The menu and like clicks send the same messages to the MessageSink from
 * setMenuListener as the comment list does: the menu sends content, id and user_id joined by a
 * fixed separator, and a like sends "请求", then "完成" when setCommentLike finishes. setMenuListener
 * must be called before any tap, because both handlers use the field without a check.
 */
package com.zhy.bylife.ui.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.callback.SafeClickListener;
import com.zhy.bylife.model.CommentInfoModel;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.widget.MyTextView;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.PreferenceHelper;

import java.util.List;

public class CommentInfoAdapter extends BaseQuickAdapter<CommentInfoModel.ReplyListBean.RowBean, BaseViewHolder> {

    private MessageSink menuListener;
    private String userId;

    public CommentInfoAdapter(@Nullable List<CommentInfoModel.ReplyListBean.RowBean> data, String userId) {
        super(R.layout.bs_adapter_comment_info, data);
        this.userId = userId;
    }

    public void setMenuListener(MessageSink menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    protected void convert(BaseViewHolder holder, final CommentInfoModel.ReplyListBean.RowBean item) {
        ImageView ivProtrait = holder.getView(R.id.iv_comment_info_item_portrait);
        ImageLoader.loadImage(mContext, item.author_info.head_portrait, ivProtrait,0);
        ivProtrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUserPage(mContext,item.author_info.is_teacher,item.author_info.id,"");
            }
        });
        holder.setText(R.id.tv_comment_info_item_name, item.author_info.nike_name);
        View vLevel = holder.getView(R.id.iv_include_level);
        View vType = holder.getView(R.id.iv_include_logo);
        TextView tvLevel = holder.getView(R.id.tv_include_level);
        AppUtils.bindStatusViews(item.author_info.is_teacher, vLevel, tvLevel, item.author_info.level, vType);
        MyTextView tvContent = holder.getView(R.id.tv_comment_info_item_content);
        // The nickname is joined straight onto the content with an empty string and no space; e.g.
        // "Amy" and "hi" show as "Amyhi".
        tvContent.setText(item.original_user_nick_name + "" + item.content);
        ImageView ivPraise = holder.getView(R.id.iv_comment_info_item_praise);
        if (item.good) {
            ivPraise.setImageResource(R.drawable.bs_praise);
        } else {
            ivPraise.setImageResource(R.drawable.bs_praise_no);
        }
        // like_count is shown as stored, without formatCountWithUnit, so large counts appear in
        // full.
        holder.setText(R.id.tv_comment_info_item_praise, item.like_count);
        View vMenu = holder.getView(R.id.iv_comment_info_item_menu);
        vMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拉起菜单
                menuListener.send("0@!BSL@if!e!@" + item.content + "@!BSL@if!e!@" + item.id + "@!BSL@if!e!@" + item.user_id);
            }
        });
        View vPraise = holder.getView(R.id.ll_comment_info_item_praise);
        vPraise.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Boolean isLogin =(Boolean) PreferenceHelper.getInstance().get("is_login",false);
                if (isLogin) {
                    toggleLike(item);
                }else{
                    mContext.startActivity(new Intent(mContext, PersonLoginActivity.class));
                }
            }
        });
        // Only the menu and the praise area depend on is_delete here. Both branches set both
        // views, so a recycled row never keeps the previous item's visibility.
        if ("0".equals(item.is_delete)) {
            vMenu.setVisibility(View.VISIBLE);
            vPraise.setVisibility(View.VISIBLE);
        } else {
            vMenu.setVisibility(View.GONE);
            vPraise.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the opposite of item.good. A "true" reply adds one to like_count and sets good; a
     * "false" reply subtracts one and clears it; "onFinish" sends "完成". Example: like_count "5",
     * good true, reply "false" gives "4" and false. The views update only when the row is bound
     * again.
     */
    private void toggleLike(final CommentInfoModel.ReplyListBean.RowBean item) {
        menuListener.send("请求");
        GatewayActions.setCommentLike(mContext, !item.good, "1", item.id,new MessageSink() {
            @Override
            public void send(String s) {
                if ("true".equals(s)) {
                    // parseInt throws if like_count is null or not numeric.
                    item.like_count = (Integer.parseInt(item.like_count) + 1) + "";
                    item.good = true;
                } else if ("false".equals(s)) {
                    item.like_count = (Integer.parseInt(item.like_count) - 1) + "";
                    item.good = false;
                } else if ("onFinish".equals(s)) {
                    menuListener.send("完成");
                }
            }
        });
    }


}

/*
 * Binds rows of users with a portrait, name, status badges, up to three column labels and a follow
 * button, and reports to the owner through listener messages. A row tap opens the user's page and
 * sends "刷新". A follow tap when logged out opens the login screen and sends "关闭". Otherwise the
 * tap sends "请求", asks GatewayActions to flip the follow state, stores the reply in is_focus, and
 * sends "完成" once the request finishes.
 */
package com.zhy.bylife.ui.adapter;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.callback.SafeClickListener;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.model.AuthorInfoModel;
import com.zhy.bylife.ui.activity.PersonLoginActivity;

import java.util.List;

public class PersonFriendStarAdapter extends BaseQuickAdapter<AuthorInfoModel, BaseViewHolder> {
    /**
     * Assigned by setListener, which has to be called before the first tap, because the click
     * handlers use it without a check.
     */
    private MessageSink listener;

    public PersonFriendStarAdapter(@Nullable List data) {
        super(R.layout.bs_adapter_friend_star, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AuthorInfoModel item) {
        bindItem(helper, item);
    }

    public void setListener(MessageSink listener) {
        this.listener = listener;
    }

    protected void bindItem(final BaseViewHolder helper, final AuthorInfoModel author) {
        ImageView iv = helper.getView(R.id.iv_person_include_portrait);
        ImageLoader.loadImage(mContext, author.head_portrait, iv, 0);
        helper.getView(R.id.ll_friend_star_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUserPage(mContext, author.is_teacher, author.id, "");
                // The owner is told "刷新" right after the user page is started.
                listener.send("刷新");
            }
        });

        helper.setText(R.id.tv_person_include_name, author.nike_name);

        View iv_level = helper.getView(R.id.iv_include_level);
        TextView tv_level = helper.getView(R.id.tv_include_level);
        View iv_logo = helper.getView(R.id.iv_include_logo);
        AppUtils.bindStatusViews(author.is_teacher, iv_level, tv_level, author.level, iv_logo);

        List<AuthorInfoModel.ColumnLabelsBean> labels = author.column_labels;
        TextView one = helper.getView(R.id.tv_person_include_one);
        TextView two = helper.getView(R.id.tv_person_include_two);
        TextView three = helper.getView(R.id.tv_person_include_three);
        AppUtils.showColumnLabels(mContext, one, two, three, labels);

        TextView tv_attention = helper.getView(R.id.include_person_include_attention);
        // The button's background must be a shape drawable in the layout for this cast to succeed;
        // any other background throws ClassCastException.
        GradientDrawable attentionDrawable = (GradientDrawable) tv_attention.getBackground();
        // A followed user ("1") gets a green fill with white text. Anyone else gets a white fill
        // with green text. The green stroke of width 1 is the same in both states.
        if ("1".equals(author.is_focus)) {
            attentionDrawable.setColor(mContext.getResources().getColor(R.color.green));
            attentionDrawable.setStroke(1, mContext.getResources().getColor(R.color.green));
            tv_attention.setTextColor(mContext.getResources().getColor(R.color.white));
            tv_attention.setText("");
        } else {
            attentionDrawable.setColor(mContext.getResources().getColor(R.color.white));
            attentionDrawable.setStroke(1, mContext.getResources().getColor(R.color.green));
            tv_attention.setTextColor(mContext.getResources().getColor(R.color.green));
            tv_attention.setText("");
        }
        tv_attention.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A missing "is_login" preference falls back to false and counts as logged out.
                boolean isLoggedIn = (Boolean) PreferenceHelper.getInstance().get("is_login", false);
                if (!isLoggedIn) {
                    mContext.startActivity(new Intent(mContext, PersonLoginActivity.class));
                    // "关闭" tells the owner the tap ended at the login screen and no request was
                    // sent.
                    listener.send("关闭");
                    return;
                }
                listener.send("请求");
                // The current state decides the request. For example, an is_focus of "1" sends
                // false to unfollow, while "0" or null sends true.
                boolean is_focus = "1".equals(author.is_focus);
                GatewayActions.setFollowUser(mContext, !is_focus, author.id, new MessageSink() {
                    @Override
                    public void send(String message) {
                        // The reply only sets is_focus to "1" or "0" on the model. The button
                        // keeps its current look until the row is bound again.
                        if ("true".equals(message)) {
                            author.is_focus = "1";
                        } else if ("false".equals(message)) {
                            author.is_focus = "0";
                        } else if ("onFinish".equals(message)) {
                            // Every request that reaches GatewayActions ends with "完成" after the
                            // earlier "请求".
                            listener.send("完成");
                        }
                    }
                });
            }
        });
    }
}

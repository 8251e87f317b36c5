/*
 * Shows user rows: portrait, name, status badges, up to three column labels and a follow button
 * whose colours show is_focus. A row click opens the user's page and sends "刷新" plus the user id
 * to the item listener. A follow click sends "请求" and toggles the follow state through
 * GatewayActions.setFollowUser. On "onFinish" it rebinds the row and sends "完成". setItemListener
 * must be called first, because both clicks use the listener without a null check.
 */
package com.zhy.bylife.ui.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.AuthorInfoModel;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class CommonListAdapter extends BaseQuickAdapter<AuthorInfoModel, BaseViewHolder> {

    /**
     * Receives the refresh, request and finish messages; it is set only through setItemListener.
     */
    private MessageSink itemListener;

    public CommonListAdapter(@Nullable List<AuthorInfoModel> data) {
        super(R.layout.bs_adapter_common_list, data);
    }

    public void setItemListener(MessageSink itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final AuthorInfoModel item) {
        ImageView ivPortrait = holder.getView(R.id.iv_person_include_portrait);
        ImageLoader.loadImage(mContext, item.head_portrait, ivPortrait, 0);
        holder.getView(R.id.ll_common_list_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUserPage(mContext, item.is_teacher, item.id, "");
                itemListener.send("刷新@!BSL@if!e!@" + item.id);
            }
        });
        holder.setText(R.id.tv_person_include_name, item.nike_name);
        View vLevle = holder.getView(R.id.iv_include_level);
        TextView tvLevel = holder.getView(R.id.tv_include_level);
        View vType = holder.getView(R.id.iv_include_logo);
        AppUtils.bindStatusViews(item.is_teacher, vLevle, tvLevel, item.level, vType);
        List<AuthorInfoModel.ColumnLabelsBean> labels = item.column_labels;
        TextView tv1 = holder.getView(R.id.tv_person_include_one);
        TextView tv2 = holder.getView(R.id.tv_person_include_two);
        TextView tv3 = holder.getView(R.id.tv_person_include_three);
        AppUtils.showColumnLabels(mContext, tv1, tv2, tv3, labels);

        TextView tvAttention = holder.getView(R.id.include_person_include_attention);
        // The button's background must be a GradientDrawable or the cast throws. Both branches set
        // fill, stroke and text colour, so a recycled row never keeps the previous user's state.
        GradientDrawable background = (GradientDrawable) tvAttention.getBackground();
        // "1" means followed: green fill with white text. Any other value, null included, shows a
        // white fill with a green stroke and green text.
        if ("1".equals(item.is_focus)) {
            background.setColor(mContext.getResources().getColor(R.color.green));
            background.setStroke(1, mContext.getResources().getColor(R.color.green));
            tvAttention.setTextColor(mContext.getResources().getColor(R.color.white));
            tvAttention.setText("");
        } else {
            background.setColor(mContext.getResources().getColor(R.color.white));
            background.setStroke(1, mContext.getResources().getColor(R.color.green));
            tvAttention.setTextColor(mContext.getResources().getColor(R.color.green));
            tvAttention.setText("");
        }
        // The position is captured at bind time and used only to rebind this row after the follow
        // request finishes.
        final int finalI = holder.getLayoutPosition();
        tvAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.send("请求");
                // The flag sent is true (follow) unless is_focus is already "1". The reply
                // rewrites is_focus, e.g. "true" sets "1". notifyItemChanged then reruns convert,
                // which repaints the button from the new value.
                GatewayActions.setFollowUser(mContext, !"1".equals(item.is_focus), item.id, new MessageSink() {
                    @Override
                    public void send(String s) {
                        if ("true".equals(s)) {
                            item.is_focus = "1";
                        } else if ("false".equals(s)) {
                            item.is_focus = "0";
                        } else if ("onFinish".equals(s)) {
                            notifyItemChanged(finalI);
                            itemListener.send("完成");
                        }
                    }
                });
            }
        });
    }
}

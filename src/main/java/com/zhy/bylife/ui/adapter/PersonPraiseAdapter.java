/*
 * Binds one row per praise record in a user's praise list: the author's avatar and name, the time,
 * the text, an optional quoted parent comment, and a card for the praised item. Tapping the row
 * shows the progress dialog from the ProgressDialogHelper. Then, by mode, it either calls
 * GatewayActions.setCommentLike or posts a delete request through deletePraise, and either path
 * removes the row on success and closes the dialog when it ends. Tapping the item card opens one
 * of four detail screens unless the item is marked deleted.
 */
package com.zhy.bylife.ui.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.model.PersonPraiseModel;
import com.zhy.bylife.ui.activity.CircleArticleActivity;
import com.zhy.bylife.ui.activity.CirclePostActivity;
import com.zhy.bylife.ui.activity.CircleVideoActivity;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;

import java.util.List;

public class PersonPraiseAdapter extends BaseQuickAdapter {
    /**
     * Progress dialog shown on a row tap and dismissed by the callbacks of the work that tap
     * starts.
     */
    private ProgressDialogHelper listener;
    /**
     * Fixed for the adapter's life and read on every tap, so all rows share one action.
     */
    private int mode;

    public PersonPraiseAdapter(@Nullable List<PersonPraiseModel.ResultListBean.RowBean> data, ProgressDialogHelper listener, int mode) {
        super(R.layout.bs_adapter_person_comment2, data);
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        // The raw BaseQuickAdapter hands items over as Object; the cast assumes the list holds
        // only RowBean, and any other element throws ClassCastException here.
        bindItem(holder, (PersonPraiseModel.ResultListBean.RowBean) o);
    }

    protected void bindItem(BaseViewHolder holder, PersonPraiseModel.ResultListBean.RowBean bean) {
        holder.getView(R.id.ll_person_comment2_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.show();
                // mode 1 cancels the like through the gateway, mode 2 deletes the praise notice
                if (mode == 1)
                    GatewayActions.setCommentLike(mContext, false, bean.good_type, bean.item_id, new MessageSink() {
                        @Override
                        public void send(String message) {
                            // The sink gets string messages: "false" is taken as the like being
                            // cleared, so the row goes, and "onFinish" closes the dialog.
                            // getLayoutPosition is read when the message arrives, so it reflects
                            // removals made since the tap.
                            if ("false".equals(message)) {
                                remove(holder.getLayoutPosition());
                            } else if ("onFinish".equals(message)) {
                                listener.dismiss();
                            }
                        }
                    });
                else if (mode == 2) {
                    deletePraise(bean.id, holder.getLayoutPosition());
                }
            }
        });

        // When item_is_deleted equals "1", the deleted notice replaces the content block. Both
        // branches set both views because a recycled holder may carry the other state, and the
        // card's click listener below reads this value.
        boolean deleted = "1".equals(bean.item_is_deleted);
        if (deleted) {
            holder.setVisible(R.id.tv_person_comment_item_delete, true);
            holder.setVisible(R.id.ll_person_comment_item_content, false);
        } else {
            holder.setVisible(R.id.tv_person_comment_item_delete, false);
            holder.setVisible(R.id.ll_person_comment_item_content, true);
        }
        holder.getView(R.id.i_person_comment2_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleted) return;
                // Routing: item_type "1" opens a program by program_id. Otherwise item_type_ext
                // picks video ("1") or post ("2"), and anything else, null included, falls to the
                // article screen. Putting the constant first in equals keeps null fields from
                // throwing.
                if ("1".equals(bean.item_type)) {
                    Intent intent = new Intent(mContext, ShowDetailActivity.class);
                    intent.putExtra("program_id", bean.item_id);
                    mContext.startActivity(intent);
                } else if ("1".equals(bean.item_type_ext)) {
                    Intent intent = new Intent(mContext, CircleVideoActivity.class);
                    intent.putExtra("id", bean.item_id);
                    mContext.startActivity(intent);
                } else if ("2".equals(bean.item_type_ext)) {
                    Intent intent = new Intent(mContext, CirclePostActivity.class);
                    intent.putExtra("id", bean.item_id);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, CircleArticleActivity.class);
                    intent.putExtra("id", bean.item_id);
                    mContext.startActivity(intent);
                }
            }
        });

        ImageView ivHead = holder.getView(R.id.iv_person_comment_item_head);
        ImageLoader.loadImage(mContext, bean.author_info.head_portrait, ivHead, 0);
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's page from is_teacher and id, passing an empty string as the
                // last argument.
                AppUtils.openUserPage(mContext, bean.author_info.is_teacher, bean.author_info.id, "");
            }
        });
        holder.setText(R.id.tv_person_comment_item_name, bean.author_info.nike_name);
        holder.setText(R.id.tv_person_comment_item_time, bean.time);
        holder.setText(R.id.tv_person_comment_item_title, bean.content);

        // When parent_comments_status is "1", the quoted parent comment is shown on the background
        // colour. Example: nickname "Ann" gives name "@Ann：", five characters counting the
        // full-width colon, so characters 0 to 5 are painted blue and the parent text after them
        // keeps the default colour.
        if ("1".equals(bean.parent_comments_status)) {
            holder.setVisible(R.id.tv_person_comment_item_content, true);
            holder.setBackgroundRes(R.id.i_person_comment2_item, R.color.background);

            String name = "@" + bean.parent_user_nick_name + "：";
            holder.setText(R.id.tv_person_comment_item_content, AppUtils.buildColorSpan(name + bean.parent_content, 0, name.length(), mContext.getResources().getColor(R.color.blue)));
        } else {
            // Hidden, and the card reset to white, so a reused holder does not keep a quote from
            // an earlier row.
            holder.setVisible(R.id.tv_person_comment_item_content, false);
            holder.setBackgroundRes(R.id.i_person_comment2_item, R.color.white);
        }

        ImageView ivCover = holder.getView(R.id.iv_person_comment_item_cover);
        ImageLoader.loadImage(mContext, bean.item_image, ivCover, -1);
        holder.setText(R.id.tv_person_comment_item_ct, bean.item_name);
        holder.setText(R.id.tv_person_comment_item_cc, bean.item_description);
    }

    /**
     * Deletes one praise notice by id and removes the row at the position captured at tap time.
     * Each early exit still dismisses the dialog shown by the click handler.
     */
    private void deletePraise(String id, int position) {
        // A missing or empty id leaves the row in place and only closes the dialog.
        if (TextUtils.isEmpty(id)) {
            listener.dismiss();
            return;
        }
        // The is_login preference defaults to false when unset; a logged-out user is sent to the
        // login screen and nothing is deleted.
        if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            mContext.startActivity(new Intent(mContext, PersonLoginActivity.class));
            listener.dismiss();
        } else {
            // The common parameters are extended with the event, method and id that name the
            // delete on the gatewayAction endpoint.
            HttpParams params = ApiRequest.buildCommonParams();
            params.put("event", "search_comments", new boolean[0]);
            params.put("method", "delete_notice_good", new boolean[0]);
            params.put("id", id, new boolean[0]);
            ApiRequest.postRequest(mContext, "gatewayAction", params, new JsonCallback<GeneralModel>() {

                @Override
                public void onSuccess(Response<GeneralModel> response) {
                    // When the current user's enter_type is true, the is_refresh_person preference
                    // is set, so code reading that flag can see the list has changed.
                    if (AppUtils.getCurrentUserInfo().enter_type)
                        PreferenceHelper.getInstance().put("is_refresh_person", true);
                    AppUtils.showToast("删除成功");
                    remove(position);
                }

                @Override
                public void onFinish() {
                    // OkGo calls onFinish after success or error, so the dialog closes whatever
                    // the outcome.
                    super.onFinish();
                    listener.dismiss();
                }
            });
        }
    }

}

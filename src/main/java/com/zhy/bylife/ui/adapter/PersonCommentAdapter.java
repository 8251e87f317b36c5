/*
 * Binds the rows of a user's comment list and handles two click actions: deleting a comment and
 * opening the item it was posted on. A tap on the row shows the progress dialog held in callback.
 * It then deletes the comment by one of two routes, chosen by type: GatewayActions.deleteComment
 * for 1, or the gateway request in deleteComment for 2. On success both routes remove the row from
 * the adapter, and the dialog is dismissed when the request ends. The rest of the binding fills
 * the author header, the comment text, an optional quoted parent comment and a preview of the
 * commented item.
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
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.model.PersonCommentModel;
import com.zhy.bylife.ui.activity.CircleArticleActivity;
import com.zhy.bylife.ui.activity.CirclePostActivity;
import com.zhy.bylife.ui.activity.CircleVideoActivity;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.activity.ShowDetailActivity;

import java.util.List;

public class PersonCommentAdapter extends BaseQuickAdapter<PersonCommentModel.ResultListBean.RowBean, BaseViewHolder> {
    /**
     * Progress dialog that is shown when a delete starts and dismissed when the request finishes,
     * including the early returns in deleteComment.
     */
    private ProgressDialogHelper callback;
    /**
     * Chooses the delete route when a row is tapped: 1 goes through GatewayActions, 2 goes through
     * deleteComment.
     */
    private int type;

    public PersonCommentAdapter(@Nullable List<PersonCommentModel.ResultListBean.RowBean> data,
                                ProgressDialogHelper callback, int type) {
        super(R.layout.bs_adapter_person_comment2, data);
        this.callback = callback;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, PersonCommentModel.ResultListBean.RowBean item) {
        bindItem(helper, item);
    }

    /**
     * Each visibility and background is set on both branches of its check because holders are
     * reused, so a recycled row keeps nothing from its previous item.
     */
    protected void bindItem(BaseViewHolder helper, final PersonCommentModel.ResultListBean.RowBean row) {
        helper.getView(R.id.ll_person_comment2_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the branch, so both delete routes start with it
                // visible.
                callback.show();
                if (type == 1) {
                    GatewayActions.deleteComment(mContext, row.id, new MessageSink() {
                        @Override
                        public void send(String message) {
                            // The sink receives lifecycle messages as strings: "onFinish" closes
                            // the dialog, "onSuccess" drops the row, and any other message is
                            // ignored.
                            if ("onFinish".equals(message)) {
                                callback.dismiss();
                            } else if ("onSuccess".equals(message)) {
                                // The position is read when the reply arrives, not at bind time,
                                // so the row removed is the one at the holder's current place even
                                // if earlier rows were removed first.
                                PersonCommentAdapter.this.remove(helper.getLayoutPosition());
                            }
                        }
                    });
                } else if (type == 2) {
                    deleteComment(row.id, helper.getLayoutPosition());
                }
            }
        });

        // An item_is_deleted value of "1" means the commented item is gone, so a notice replaces
        // the content block.
        boolean itemIsDeleted = "1".equals(row.item_is_deleted); // 原内容已被删除
        if (itemIsDeleted) {
            helper.setVisible(R.id.tv_person_comment_item_delete, true);
            helper.setVisible(R.id.ll_person_comment_item_content, false);
        } else {
            helper.setVisible(R.id.tv_person_comment_item_delete, false);
            helper.setVisible(R.id.ll_person_comment_item_content, true);
        }

        helper.getView(R.id.i_person_comment2_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is nothing to open when the target item has been deleted.
                if (itemIsDeleted) {
                    return;
                }

                // An item_type of "1" takes priority over item_type_ext. Otherwise item_type_ext
                // picks the screen, and any other value, null included, falls through to the
                // article screen. For example, item_type "2" with item_type_ext "2" opens
                // CirclePostActivity.
                if ("1".equals(row.item_type)) {
                    Intent intent = new Intent(mContext, ShowDetailActivity.class);
                    intent.putExtra("program_id", row.item_id);
                    mContext.startActivity(intent);
                } else if ("1".equals(row.item_type_ext)) { // 小视频
                    Intent intent = new Intent(mContext, CircleVideoActivity.class);
                    intent.putExtra("id", row.item_id);
                    mContext.startActivity(intent);
                } else if ("2".equals(row.item_type_ext)) { // 说说
                    Intent intent = new Intent(mContext, CirclePostActivity.class);
                    intent.putExtra("id", row.item_id);
                    mContext.startActivity(intent);
                } else { // 文章
                    Intent intent = new Intent(mContext, CircleArticleActivity.class);
                    intent.putExtra("id", row.item_id);
                    mContext.startActivity(intent);
                }
            }
        });

        ImageView iv_portrait = helper.getView(R.id.iv_person_comment_item_head);
        ImageLoader.loadImage(mContext, row.author_info.head_portrait, iv_portrait, 0);
        iv_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openUserPage(mContext, row.author_info.is_teacher, row.author_info.id, "");
            }
        });
        helper.setText(R.id.tv_person_comment_item_name, row.author_info.nike_name);
        helper.setText(R.id.tv_person_comment_item_time, row.time);
        helper.setText(R.id.tv_person_comment_item_title, row.content);
        // When parent_comments_status is "1", the row quotes the parent comment as "@nick"
        // followed by its text and changes its background to mark the quote. For example, nickname
        // "amy" gives a from of "@amy" with length 4, so characters 0 to 4 are colored blue and
        // the parent text after them is not.
        if ("1".equals(row.parent_comments_status)) {
            helper.setVisible(R.id.tv_person_comment_item_content, true);
            helper.setBackgroundRes(R.id.i_person_comment2_item, R.color.background);
            String from = "@" + row.parent_user_nick_name + "";
            String content = from + row.parent_content;
            CharSequence span = AppUtils.buildColorSpan(content, 0, from.length(),
                    mContext.getResources().getColor(R.color.blue));
            helper.setText(R.id.tv_person_comment_item_content, span);
        } else {
            helper.setVisible(R.id.tv_person_comment_item_content, false);
            helper.setBackgroundRes(R.id.i_person_comment2_item, R.color.white);
        }
        ImageView cover = helper.getView(R.id.iv_person_comment_item_cover);
        ImageLoader.loadImage(mContext, row.item_image, cover, -1);
        helper.setText(R.id.tv_person_comment_item_ct, row.item_name);
        helper.setText(R.id.tv_person_comment_item_cc, row.item_description);
    }

    /**
     * Deletes one comment through the gateway and removes the row at position on success. An empty
     * or null comment_id returns early without a request. A logged-out user also returns early and
     * is sent to the login screen. The dialog is dismissed on every exit.
     */
    private void deleteComment(String comment_id, final int position) {
        if (TextUtils.isEmpty(comment_id)) {
            callback.dismiss();
            return;
        }
        // The "is_login" preference is read with a default of false, so a missing entry counts as
        // logged out.
        boolean isLoggedIn = (Boolean) PreferenceHelper.getInstance().get("is_login", false);
        if (!isLoggedIn) {
            mContext.startActivity(new Intent(mContext, PersonLoginActivity.class));
            callback.dismiss();
            return;
        }

        // The event, method and id values are added on top of the common parameters built by
        // ApiRequest.
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "search_comments", new boolean[0]);
        params.put("method", "delete_notice_comments", new boolean[0]);
        params.put("id", comment_id, new boolean[0]);
        ApiRequest.postRequest(mContext, "gatewayAction", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                // When the current user's enter_type is true, the "is_refresh_person" preference
                // is stored as true for whatever reads it later.
                if (AppUtils.getCurrentUserInfo().enter_type) {
                    // 刷新“我的”页面
                    PreferenceHelper.getInstance().put("is_refresh_person", true);
                }
                AppUtils.showToast("");
                // Here position is the layout position captured when the row was tapped, not
                // re-read on reply.
                PersonCommentAdapter.this.remove(position);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dismissing in onFinish closes the dialog once the request has ended, after the
                // success handler.
                callback.dismiss();
            }
        });
    }

}

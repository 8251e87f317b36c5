/*
 * Shows one post (its detail must have type "1") with its author, cover, text, related posts and a
 * paged comment list, and handles liking, following, favoriting, sharing, commenting, replying and
 * deleting. onCreate reads the "id" extra and builds the views, then loadDetail fetches the
 * detail; on success bindData fills the header and loadComments fetches the first comment page.
 * Server actions and popups report back through MessageSink string tags. Each popup is built once
 * and reused, so its callback reads shared fields (actionType, pendingContent, selectedComment,
 * isReply, isComment) that are set just before each show.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.umeng.socialize.UMShareAPI;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.AuthorInfoModel;
import com.zhy.bylife.model.CircleInfoModel;
import com.zhy.bylife.model.CircleModel;
import com.zhy.bylife.model.CommentModel;
import com.zhy.bylife.ui.adapter.CircleFragmentAdapter;
import com.zhy.bylife.ui.adapter.CommentFragmentAdapter;
import com.zhy.bylife.ui.widget.CommentInfoWindow;
import com.zhy.bylife.ui.widget.CommentInputWindow;
import com.zhy.bylife.ui.widget.CommentMenuWindow;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.ui.widget.MyTextView;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.ShareUtils;

import java.util.List;

public class CircleVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Item type sent with every like, comment, comment-list and comment-adapter call in this
     * screen.
     */
    private static final String ITEM_TYPE_CIRCLE = "2";

    /**
     * Post id from the launching intent; onCreate finishes the activity before any request if it
     * is empty.
     */
    private String itemId;

    private ImageView coverView;

    private ImageView portraitView;

    private TextView nameView;

    private View levelIconView;

    private TextView levelView;

    private View logoView;

    private TextView tagOneView;

    private TextView tagTwoView;

    private TextView tagThreeView;

    private TextView attentionButton;

    private MyTextView contentView;

    private ImageView praiseIconView;

    private CommentFragmentAdapter commentAdapter;

    private CommentMenuWindow commentPopup;

    private MessageWindow deletePopup;

    private CommentInfoWindow replyPopup;

    private CommentInputWindow inputPopup;

    /**
     * Comment last tapped in the list; showReplyPopup passes it to the reply window, and that
     * window's callback reads its content, id and user_id to build the menu payload.
     */
    private CommentModel.CommentListBean.RowBean selectedComment;

    private CircleFragmentAdapter relatedAdapter;

    /**
     * In-memory copy of the loaded detail. It stays null until loadDetail succeeds, which is why
     * onClick guards on it. updatePraise, updateFocus and the favorite tags write their toggled
     * flags back into it.
     */
    private CircleInfoModel circleInfo;

    private ProgressDialogHelper loadingHelper;

    private LinearLayout rootLayout;

    /**
     * True while the adapter's load-more request is in flight. It decides whether a response
     * appends to the list or replaces it, and whether a failure rolls back pageNo.
     */
    private boolean isLoadingMore;

    /**
     * Last page requested. Reset it to 0 before loadComments, which increments it first, so a
     * reset always fetches page 1.
     */
    private int pageNo;

    // 1: comment list menu, 2: selected comment, 3: more replies, 4: the post itself
    private int actionType;

    /**
     * Set by showInputPopup because the single input window's callback is built once and reads
     * these at send time. isReply routes the text to the reply window instead of sendComment.
     */
    private boolean isReply;
    private boolean isComment;

    /**
     * Separator-joined payload handed to the comment menu: a leading code, then the text, then an
     * item id, then a user id. submitAction reads index 2 as the id to delete.
     */
    private String pendingContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_circle_video);
        itemId = this.getIntent().getStringExtra("id");
        // Without an id no request can be built, so the activity closes, and the return skips view
        // setup and loading.
        if (TextUtils.isEmpty(itemId)) {
            AppUtils.showToast("");
            this.finish();
            return;
        }
        loadingHelper = new ProgressDialogHelper(this);
        initViews();
        loadDetail();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back always works; every other button needs the loaded detail and its author, otherwise
        // only a toast is shown.
        if (id == R.id.iv_title_back2_include_left) {
            this.finish();
        } else if (circleInfo == null || circleInfo.quan_zi_detail == null || circleInfo.quan_zi_detail.author_info == null) {
            AppUtils.showToast("");
        } else {
            switch (id) {
                case R.id.iv_title_back2_include_right:
                    actionType = 4;
                    // Menu payload for the post itself, with leading code "2", the introduction,
                    // this post's id and the author id; actionType 4 makes a delete in the menu
                    // remove the whole post.
                    pendingContent = "2@!BSL@if!e!@" + circleInfo.quan_zi_detail.introduction
                            + "@!BSL@if!e!@" + itemId
                            + "@!BSL@if!e!@" + circleInfo.quan_zi_detail.author_info.id;
                    showCommentPopup();
                    break;
                case R.id.iv_person_include_portrait:
                    AppUtils.openUserPage(this, circleInfo.quan_zi_detail.author_info.is_teacher, circleInfo.quan_zi_detail.author_info.id, "");
                    break;
                case R.id.include_person_include_attention:
                    loadingHelper.show();
                    // The first argument is true when is_focus is "0", so a click follows an
                    // unfollowed author and unfollows a followed one. The "true"/"false" tags then
                    // restyle the button and store the new flag.
                    GatewayActions.setFollowUser(this, "0".equals(circleInfo.quan_zi_detail.author_info.is_focus), circleInfo.quan_zi_detail.author_info.id, new MessageSink() {
                        @Override
                        public void send(String msgTag) {
                            if ("true".equals(msgTag)) {
                                updateFocus(true);
                            } else if ("false".equals(msgTag)) {
                                updateFocus(false);
                            } else if ("onFinish".equals(msgTag)) {
                                loadingHelper.dismiss();
                            }
                        }
                    });
                    break;
                case R.id.iv_circle_video_start:
                    // Plays the first content entry's url. An empty or null content list throws,
                    // and the catch turns that into a toast.
                    try {
                        CircleModel.Content2 content2 = circleInfo.quan_zi_detail.content.get(0);
                        Intent intent = new Intent(this, VideoPlayActivity.class);
                        intent.putExtra("urls", content2.url);
                        intent.putExtra("cover", circleInfo.quan_zi_detail.cover);
                        startActivity(intent);
                    } catch (Exception e) {
                        AppUtils.showToast("");
                    }
                    break;
                case R.id.ll_circle_video_praise:
                    loadingHelper.show();
                    // Same toggle pattern as follow: is_good "0" means the request adds a like,
                    // and updatePraise records the result so the next click reverses it.
                    GatewayActions.setCommentLike(this, "0".equals(circleInfo.quan_zi_detail.is_good), ITEM_TYPE_CIRCLE, circleInfo.quan_zi_detail.id, new MessageSink() {
                        @Override
                        public void send(String msgTag) {
                            if ("true".equals(msgTag)) {
                                updatePraise(true);
                            } else if ("false".equals(msgTag)) {
                                updatePraise(false);
                            } else if ("onFinish".equals(msgTag)) {
                                loadingHelper.dismiss();
                            }
                        }
                    });
                    break;
                case R.id.ll_circle_video_message:
                    // A fresh top-level comment: no prefilled text, not a reply.
                    showInputPopup("", false, true);
                    break;
                case R.id.iv_empty_comment:
                    showInputPopup("", false, true);
                    break;
                case R.id.ll_circle_video_share:
                    String desc = circleInfo.quan_zi_detail.introduction;
                    String url = "https://www.share-host.example/pageServlet?url=share_quan_zi&id=" + circleInfo.quan_zi_detail.id;
                    ShareUtils.openShare(this, null, "share_quan_zi", circleInfo.quan_zi_detail.id,
                            desc, circleInfo.quan_zi_detail.title, circleInfo.quan_zi_detail.cover, url);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK so share flows launched from this screen can finish
        // their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity when it is destroyed.
        UMShareAPI.get(this).release();
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.activity_circle_video);
        findViewById(R.id.iv_title_back2_include_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_back2_include_middle)).setText("");
        ImageView optionView = (ImageView) findViewById(R.id.iv_title_back2_include_right);
        optionView.setImageResource(R.drawable.bs_menu);
        optionView.setOnClickListener(this);
        coverView = (ImageView) findViewById(R.id.iv_circle_video_cover);
        findViewById(R.id.iv_circle_video_start).setOnClickListener(this);
        portraitView = (ImageView) findViewById(R.id.iv_person_include_portrait);
        portraitView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.tv_person_include_name);
        levelIconView = findViewById(R.id.iv_include_level);
        logoView = findViewById(R.id.iv_include_logo);
        levelView = (TextView) findViewById(R.id.tv_include_level);
        tagOneView = (TextView) findViewById(R.id.tv_person_include_one);
        tagTwoView = (TextView) findViewById(R.id.tv_person_include_two);
        tagThreeView = (TextView) findViewById(R.id.tv_person_include_three);
        attentionButton = (TextView) findViewById(R.id.include_person_include_attention);
        attentionButton.setOnClickListener(this);
        // Starts the follow button in its unfollowed look (white fill, green stroke, green text).
        // updateFocus switches between this look and the followed one.
        GradientDrawable background = (GradientDrawable) attentionButton.getBackground();
        background.setColor(getResources().getColor(R.color.white));
        background.setStroke(1, getResources().getColor(R.color.green));
        attentionButton.setTextColor(getResources().getColor(R.color.green));
        attentionButton.setText("");
        contentView = (MyTextView) findViewById(R.id.tv_circle_video_text);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_circle_video);
        // Nested scrolling is off so this list does not scroll on its own inside the screen's
        // scrolling content; the related list below does the same.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new CommentFragmentAdapter(null, ITEM_TYPE_CIRCLE);
        commentAdapter.bindToRecyclerView(recyclerView);
        // Turns off load-more when the first page does not fill the screen, so a short list does
        // not trigger a page-2 request at once.
        commentAdapter.disableLoadMoreIfNotFullPage();
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Marks the request as a load-more so the response is appended and a failure
                // rewinds pageNo.
                isLoadingMore = true;
                loadComments();
            }
        }, recyclerView);
        commentAdapter.setMenuListener(new MessageSink() {
            @Override
            public void send(String msgTag) {
                // The "请求" and "完成" tags bracket an adapter-side request with the loading dialog.
                // Any other tag is a menu payload for a comment row and is stored with actionType
                // 1.
                if ("请求".equals(msgTag)) {
                    loadingHelper.show();
                } else if ("完成".equals(msgTag)) {
                    commentAdapter.notifyDataSetChanged();
                    loadingHelper.dismiss();
                } else {
                    actionType = 1;
                    pendingContent = msgTag;
                    showCommentPopup();
                }
            }
        });
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CommentModel.CommentListBean.RowBean bean = (CommentModel.CommentListBean.RowBean) adapter.getItem(position);
                if (bean != null) {
                    // Only comments whose is_delete is "0" open the reply window; others just show
                    // a toast.
                    if ("0".equals(bean.is_delete)) {
                        selectedComment = bean;
                        showReplyPopup();
                    } else {
                        AppUtils.showToast("此评论已被删除");
                    }
                }
            }
        });
        findViewById(R.id.ll_circle_video_message).setOnClickListener(this);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.bs_empty_comment, recyclerView, false);
        emptyView.findViewById(R.id.iv_empty_comment).setOnClickListener(this);
        commentAdapter.setEmptyView(emptyView);
        // The empty placeholder stays hidden until the first comment response arrives, so it does
        // not flash while the first page loads.
        commentAdapter.getEmptyView().setVisibility(View.GONE);
        findViewById(R.id.ll_circle_video_praise).setOnClickListener(this);
        praiseIconView = (ImageView) findViewById(R.id.iv_circle_video_praise);
        findViewById(R.id.ll_circle_video_share).setOnClickListener(this);
        RecyclerView relatedView = (RecyclerView) findViewById(R.id.rv_circle_video_related);
        relatedView.setNestedScrollingEnabled(false);
        relatedView.setLayoutManager(new LinearLayoutManager(this));
        relatedAdapter = new CircleFragmentAdapter(null);
        relatedView.setAdapter(relatedAdapter);
    }

    /**
     * Fills the header only when the detail, the post and the author are all present; any missing
     * level leaves the views unchanged.
     */
    private void bindData() {
        if (circleInfo == null) {
            return;
        }
        CircleModel circleModel = circleInfo.quan_zi_detail;
        if (circleModel == null) {
            return;
        }
        AuthorInfoModel authorInfo = circleInfo.quan_zi_detail.author_info;
        if (authorInfo == null) {
            return;
        }
        ImageLoader.loadImage(this, authorInfo.head_portrait, portraitView, 0);
        nameView.setText(authorInfo.nike_name);
        updatePraise("1".equals(circleModel.is_good));
        AppUtils.bindStatusViews(authorInfo.is_teacher, levelIconView, levelView, authorInfo.level, logoView);
        List<AuthorInfoModel.ColumnLabelsBean> labelsBeans = authorInfo.column_labels;
        AppUtils.showColumnLabels(this, tagOneView, tagTwoView, tagThreeView, labelsBeans);
        updateFocus("1".equals(authorInfo.is_focus));
        // The column label plus "#" is prefixed to the introduction and coloured green. For a
        // label "food", the tag is "food#" with length 5, so characters 0 to 5 of the text are
        // highlighted.
        String tag = "" + circleModel.column_label + "#";
        String content = tag + circleModel.introduction;
        contentView.setHighlight(content, 0, tag.length(), R.color.green);
        ImageLoader.loadImage(this, circleModel.cover, coverView, -1);
        relatedAdapter.setNewData(circleInfo.quan_zi_related);
    }

    /**
     * Sets the icon and writes is_good back, so the next click in onClick sends the opposite
     * request. It needs circleInfo and its detail to be non-null.
     */
    private void updatePraise(boolean isPraise) {
        if (isPraise) {
            praiseIconView.setImageResource(R.drawable.bs_praise);
            circleInfo.quan_zi_detail.is_good = "1";
        } else {
            praiseIconView.setImageResource(R.drawable.bs_praise_no);
            circleInfo.quan_zi_detail.is_good = "0";
        }
    }

    /**
     * Mirrors the follow state in the button style and in author_info.is_focus, which onClick
     * reads to choose follow or unfollow next time. It needs the detail and author to be loaded.
     */
    private void updateFocus(boolean followed) {
        GradientDrawable background = (GradientDrawable) attentionButton.getBackground();
        if (followed) {
            background.setColor(getResources().getColor(R.color.green));
            background.setStroke(1, getResources().getColor(R.color.green));
            attentionButton.setTextColor(getResources().getColor(R.color.white));
            attentionButton.setText("");
            circleInfo.quan_zi_detail.author_info.is_focus = "1";
        } else {
            background.setColor(getResources().getColor(R.color.white));
            background.setStroke(1, getResources().getColor(R.color.green));
            attentionButton.setTextColor(getResources().getColor(R.color.green));
            attentionButton.setText("");
            circleInfo.quan_zi_detail.author_info.is_focus = "0";
        }
    }

    private void showReplyPopup() {
        if (replyPopup == null) {
            // Built once; the callback reads selectedComment at the time a tag arrives, so it
            // always acts on the comment last tapped.
            replyPopup = new CommentInfoWindow(ITEM_TYPE_CIRCLE, itemId, this, rootLayout, new MessageSink() {
                @Override
                public void send(String msgTag) {
                    if ("请求".equals(msgTag)) {
                        loadingHelper.show();
                    } else if ("刷新".equals(msgTag)) {
                        // Reloads comments from page 1 and replaces the list rather than
                        // appending.
                        pageNo = 0;
                        isLoadingMore = false;
                        loadingHelper.show();
                        loadComments();
                    } else if ("完成".equals(msgTag)) {
                        loadingHelper.dismiss();
                    } else if ("评论更多".equals(msgTag)) {
                        actionType = 2;
                        // Menu payload for the selected comment, with leading code "0", its
                        // content, id and user id; actionType 2 makes a successful delete close
                        // the reply window.
                        pendingContent = "0@!BSL@if!e!@" + selectedComment.content
                                + "@!BSL@if!e!@" + selectedComment.id
                                + "@!BSL@if!e!@" + selectedComment.user_id;
                        showCommentPopup();
                    } else if ("回复评论".equals(msgTag)) {
                        showInputPopup("", true, true);
                    } else if ("回复成功".equals(msgTag)) {
                        // Assumes the input window was opened by the reply tag first, since this
                        // is the only place it is hidden on a reply success.
                        inputPopup.hide();
                    } else {
                        // Any other tag is separator-joined. If the leading field is the
                        // more-replies title, the rest of the tag becomes the menu payload;
                        // otherwise field 1 prefills the input as a reply.
                        String[] items = msgTag.split("@!BSL@if!e!@");
                        String title = items[0];
                        if ("详情评论更多".equals(title)) {
                            actionType = 3;
                            // Drops the title and one separator. For a tag made of the title, "a",
                            // "b" joined by the separator, the payload is "a" and "b" joined the
                            // same way.
                            pendingContent = msgTag.substring(title.length() + "@!BSL@if!e!@".length());
                            showCommentPopup();
                        } else {
                            showInputPopup("" + items[1], true, false);
                        }
                    }
                }
            });
        }
        replyPopup.show(selectedComment);
    }

    private void showInputPopup(String reply, boolean isReply, boolean isComment) {
        this.isReply = isReply;
        this.isComment = isComment;
        if (inputPopup == null) {
            inputPopup = new CommentInputWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String msgTag) {
                    // The login flag is checked at send time. Without it the text is not sent and
                    // the login screen opens instead.
                    if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                        if (CircleVideoActivity.this.isReply) {
                            // Replies go through the reply window, which owns the comment being
                            // answered; isComment is passed on unchanged.
                            replyPopup.sendReply(CircleVideoActivity.this.isComment, msgTag);
                        } else {
                            sendComment(msgTag);
                        }
                    } else {
                        startActivity(new Intent(CircleVideoActivity.this, PersonLoginActivity.class));
                    }
                }
            });
        }
        inputPopup.show(reply);
    }


    private void showCommentPopup() {
        if (commentPopup == null) {
            // One menu window serves all four actionType values. Its callback reads actionType
            // when a tag arrives, not when the window was built.
            commentPopup = new CommentMenuWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String msgTag) {
                    if ("删除".equals(msgTag)) {
                        // Deleting the post itself skips the confirm dialog and closes this screen
                        // once the server reports success.
                        if (actionType == 4) {
                            loadingHelper.show();
                            GatewayActions.deletePost(CircleVideoActivity.this, itemId, new MessageSink() {
                                @Override
                                public void send(String msgTag) {
                                    if ("onSuccess".equals(msgTag)) {
                                        CircleVideoActivity.this.finish();
                                    } else {
                                        loadingHelper.dismiss();
                                    }
                                }
                            });
                        } else {
                            showDeleteConfirm();
                        }
                    } else if ("请求".equals(msgTag)) {
                        loadingHelper.show();
                    } else if ("完成".equals(msgTag)) {
                        loadingHelper.dismiss();
                    } else if ("收藏".equals(msgTag)) {
                        // The favorite flag is written back here so the next opening of the post
                        // menu shows the current state.
                        circleInfo.quan_zi_detail.is_favorite = "1";
                    } else if ("取消收藏".equals(msgTag)) {
                        circleInfo.quan_zi_detail.is_favorite = "0";
                    }
                }
            });
        }
        // Only the post menu has a collect toggle, so its state is set only for actionType 4.
        if (actionType == 4) {
            commentPopup.setCollected("1".equals(circleInfo.quan_zi_detail.is_favorite));
        }
        commentPopup.bindData(pendingContent);
    }

    private void showDeleteConfirm() {
        loadingHelper.show();
        if (deletePopup == null) {
            deletePopup = new MessageWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String position) {
                    deletePopup.dismissWindow();
                    // The tag equals the label of the button pressed, and "确定" is the label passed
                    // as the confirm button in show below. Any other tag only closes the dialog.
                    if ("确定".equals(position)) {
                        if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                            submitAction();
                        } else {
                            startActivity(new Intent(CircleVideoActivity.this, PersonLoginActivity.class));
                            // Closes the comment menu when deletion is abandoned for the login
                            // screen.
                            commentPopup.dismiss();
                        }
                    }
                }
            });
        }
        loadingHelper.dismiss();
        deletePopup.show("", this.getString(R.string.bs_delete_text), "取消", "确定");
    }

    private void sendComment(String message) {
        loadingHelper.show();
        // Posts a top-level comment on this post; the three null arguments leave out any reply
        // target.
        GatewayActions.addComment(this, true, ITEM_TYPE_CIRCLE, itemId, message, null, null, null, new MessageSink() {
            @Override
            public void send(String msgTag) {
                if ("onSuccess".equals(msgTag)) {
                    inputPopup.hide();
                    SystemClock.sleep(1000);
                    loadingHelper.dismiss();
                    // After a successful post the list is reloaded from page 1 so the new comment
                    // appears, rather than being appended locally.
                    pageNo = 0;
                    isLoadingMore = false;
                    loadingHelper.show();
                    loadComments();
                } else if ("onFinish".equals(msgTag)) {
                    loadingHelper.dismiss();
                }
            }
        });
    }

    private void submitAction() {
        loadingHelper.show();
        // Expects the pendingContent layout. For example "0", "hi", "42", "7" joined by the
        // separator gives items[2] = "42", the id sent for deletion.
        String[] items = pendingContent.split("@!BSL@if!e!@");
        GatewayActions.deleteComment(this, items[2], new MessageSink() {
            @Override
            public void send(String msgTag) {
                if ("onFinish".equals(msgTag)) {
                    loadingHelper.dismiss();
                } else if ("onSuccess".equals(msgTag)) {
                    if (replyPopup != null) {
                        // Flags the reply window to refresh when it is next dismissed, since the
                        // comment it showed may have changed.
                        replyPopup.setRefreshOnDismiss(true);
                    }
                    // What follows the delete depends on where it started: 1 reloads the list from
                    // page 1, 2 closes the reply window showing the deleted comment, and 3
                    // refreshes that window's replies.
                    if (actionType == 1) {
                        pageNo = 0;
                        isLoadingMore = false;
                        loadingHelper.show();
                        loadComments();
                    } else if (actionType == 2) {
                        if (replyPopup != null) {
                            replyPopup.dismiss();
                        }
                    } else if (actionType == 3) {
                        if (replyPopup != null) {
                            replyPopup.refresh();
                        }
                    }
                }
            }
        });
    }

    private void loadDetail() {
        loadingHelper.show();
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "quan_zi", new boolean[0]);
        params.put("method", "get_detail", new boolean[0]);
        params.put("id", itemId, new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<CircleInfoModel>() {
            @Override
            public void onSuccess(Response<CircleInfoModel> response) {
                circleInfo = response.body();
                // Only detail type "1" is shown here. Any other type shows a toast and stops
                // without binding or loading comments.
                if (!"1".equals(circleInfo.quan_zi_detail.type)) {
                    AppUtils.showToast("");
                    loadingHelper.dismiss();
                    return;
                }
                bindData();
                // The loading dialog stays up through the first comment page; loadComments'
                // onFinish dismisses it.
                pageNo = 0;
                isLoadingMore = false;
                loadComments();
            }

            @Override
            public void onError(Response<CircleInfoModel> response) {
                super.onError(response);
                loadingHelper.dismiss();
            }
        });
    }

    private void loadComments() {
        // Increments before the request, so the page sent is the next one: after a reset to 0 the
        // request asks for page 1, and each load-more asks for one more.
        pageNo++;
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "search_comments", new boolean[0]);
        params.put("method", "get_comments_list", new boolean[0]);
        params.put("item_type", ITEM_TYPE_CIRCLE, new boolean[0]);
        params.put("item_id", itemId, new boolean[0]);
        params.put("page", "" + pageNo, new boolean[0]);
        params.put("page_size", "10", new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<CommentModel>() {
            @Override
            public void onSuccess(Response<CommentModel> response) {
                // Reveals the empty placeholder on the first response, whether or not it holds
                // rows.
                if (commentAdapter.getEmptyView().getVisibility() == View.GONE) {
                    commentAdapter.getEmptyView().setVisibility(View.VISIBLE);
                }
                CommentModel commentModel = response.body();
                if (commentModel == null) {
                    if (isLoadingMore) {
                        commentAdapter.loadMoreEnd();
                    }
                    return;
                }
                List<CommentModel.CommentListBean.RowBean> dataList = commentModel.comment_list.row;
                // A load-more appends and marks completion, or ends paging when the page is empty;
                // a first-page load replaces all rows.
                if (isLoadingMore) {
                    if (dataList == null || dataList.size() <= 0) {
                        commentAdapter.loadMoreEnd();
                    } else {
                        commentAdapter.addData(dataList);
                        commentAdapter.loadMoreComplete();
                    }
                } else {
                    commentAdapter.setNewData(dataList);
                }
            }

            @Override
            public void onError(Response<CommentModel> response) {
                super.onError(response);
                if (isLoadingMore) {
                    // Rolls the counter back so a retry asks for the same page. For example,
                    // pageNo 2 becomes 3 for the request, drops back to 2 on failure, and the
                    // retry again sends 3.
                    pageNo--;
                    commentAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error, so the dialog shown by each caller is always
                // dismissed here.
                loadingHelper.dismiss();
            }
        });
    }
}

/*
 * Shows one top-level comment with its paged replies in a full-screen popup, and passes user
 * actions to a caller-supplied MessageSink as string messages. show binds the comment into a list
 * header, opens the window and calls refresh. refresh resets paging and calls loadReplies.
 * Scrolling to the end calls loadReplies again with loadingMore set, so the results are appended
 * instead of replacing the list. Tapping a reply stores its ids so that a later sendReply targets
 * it. togglePraise, menu actions and sendReply set refreshOnDismiss, so that closing the window
 * sends "刷新" to the caller. show must run first, because the header, praise and reply actions all
 * read the stored comment.
 */
package com.zhy.bylife.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.CommentInfoModel;
import com.zhy.bylife.model.CommentModel;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.adapter.CommentInfoAdapter;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;

import java.util.List;

/**
 * 评论详情窗口
 */

public class CommentInfoWindow implements View.OnClickListener {
    private Context context;
    private ViewGroup parent;
    /**
     * True while the current request is a load-more page. loadReplies then appends the results and
     * reports load-more state to the adapter. refresh clears it, so the results replace the whole
     * list.
     */
    private boolean loadingMore;
    private PopupWindow popupWindow;
    private MessageSink listener;
    private SwipeRefreshLayout refreshLayout;
    private CommentInfoAdapter adapter;
    private String commentId;
    private CommentModel.CommentListBean.RowBean comment;
    /**
     * Last page number requested. refresh sets it to 0 and loadReplies increments it before each
     * request, so the first request asks for page 1.
     */
    private int page;
    /**
     * When true, dismissing the window sends "刷新" to the listener. show clears it, and a
     * successful like, a finished menu action or a sent reply sets it.
     */
    private boolean refreshOnDismiss;
    /**
     * Target of the next sendReply call when it is not replying to the top-level comment. It is
     * set from the last tapped reply row and overwritten by sendReply(true).
     */
    private String replyId;
    private String replyUserId;
    private String userId;

    // 窗口的标题栏相关视图
    private TextView titleView;

    // 列表头部中的评论相关视图
    private ImageView portraitView;
    private TextView nameView;
    private View levelLayout;
    private View logoView;
    private TextView levelView;
    private MyTextView contentView;
    private TextView timeView;
    private ImageView praiseIcon;
    private TextView praiseCountView;

    public CommentInfoWindow(String userId, String commentId, Context context, ViewGroup parent,
                             final MessageSink listener) {
        this.userId = userId;
        this.commentId = commentId;
        this.context = context;
        this.parent = parent;
        this.listener = listener;
        final LayoutInflater inflater = LayoutInflater.from(context);
        // 创建弹出窗
        View contentView = inflater.inflate(R.layout.bs_window_comment_info, parent, false);
        // Full-screen and focusable, so the content view can receive the Back key handled below.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // Back closes the window. Returning false leaves the key event unconsumed.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 按下 Back 键，将 PopupWindow 关闭
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
                return false;
            }
        });
        // The caller is told to reload only if something changed while the window was open.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (refreshOnDismiss) {
                    listener.send("刷新");
                }
            }
        });
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.srl_comment_info_window);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_comment_info_window);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts with no rows; show clears the list and refresh fills it.
        adapter = new CommentInfoAdapter(null, this.userId);
        adapter.bindToRecyclerView(recyclerView);
        // Keeps the load-more footer off when the first page does not fill the screen.
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The flag is set before the call so that the response is appended rather than
                // replacing the list.
                loadingMore = true;
                loadReplies();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CommentInfoModel.ReplyListBean.RowBean item =
                        (CommentInfoModel.ReplyListBean.RowBean) adapter.getItem(position);
                // Stores the tapped reply as the reply target, then asks the caller to open the
                // input, sending a fixed prefix and separator followed by the author's nickname.
                if (item != null) {
                    replyId = item.id;
                    replyUserId = item.user_id;
                    listener.send("回复@!BSL@if!e!@" + item.author_info.nike_name);
                }
            }
        });
        // Passes on the adapter's menu messages. "请求" and "完成" go straight through; "完成" also sets
        // the change flag and redraws the rows. Any other message is forwarded after a fixed
        // prefix and separator.
        adapter.setMenuListener(new MessageSink() {
            @Override
            public void send(String message) {
                if ("请求".equals(message)) {
                    listener.send("请求");
                } else if ("完成".equals(message)) {
                    setRefreshOnDismiss(true);
                    adapter.notifyDataSetChanged();
                    listener.send("完成");
                } else {
                    listener.send("详情评论更多@!BSL@if!e!@" + message);
                }
            }
        });

        // Tapping this text opens no editor itself. onClick asks the caller for the reply input,
        // or opens the login screen when the user is not logged in.
        TextView shallowInput = (TextView) contentView.findViewById(R.id.ll_comment_info_window_send);
        shallowInput.setOnClickListener(this);
        // The cast requires a GradientDrawable background on this view. It is recolored to a white
        // fill with a one-pixel gray border.
        GradientDrawable drawable = (GradientDrawable) shallowInput.getBackground();
        drawable.setColor(context.getResources().getColor(R.color.white));
        drawable.setStroke(1, context.getResources().getColor(R.color.gray_background));

        // 创建列表头部视图（评论视图）
        View head = inflater.inflate(R.layout.bs_head_comment_info, recyclerView, false);
        head.findViewById(R.id.ll_comment_info_head).setOnClickListener(this);
        this.titleView = (TextView) contentView.findViewById(R.id.tv_comment_info_window_title);
        contentView.findViewById(R.id.tv_comment_info_window_back).setOnClickListener(this);
        this.portraitView = (ImageView) head.findViewById(R.id.iv_comment_info_head_portrait);
        this.portraitView.setOnClickListener(this);
        this.nameView = (TextView) head.findViewById(R.id.tv_comment_info_head_name);
        this.levelLayout = head.findViewById(R.id.iv_include_level);
        this.logoView = head.findViewById(R.id.iv_include_logo);
        this.levelView = (TextView) head.findViewById(R.id.tv_include_level);
        this.contentView = (MyTextView) head.findViewById(R.id.tv_comment_info_head_content);
        this.timeView = (TextView) head.findViewById(R.id.tv_comment_info_head_time);
        this.praiseIcon = (ImageView) head.findViewById(R.id.iv_comment_info_head_praise);
        praiseIcon.setOnClickListener(this);
        this.praiseCountView = (TextView) head.findViewById(R.id.tv_comment_info_head_praise);
        head.findViewById(R.id.iv_comment_info_head_menu).setOnClickListener(this);
        adapter.addHeaderView(head);
    }

    @Override
    public void onClick(View view) {
        // With no comment id, every click is ignored, including back.
        if (TextUtils.isEmpty(commentId)) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_comment_info_window_back:
                popupWindow.dismiss();
                break;

            case R.id.ll_comment_info_window_send:
                // Login state is read from preferences on each click, so a login done elsewhere
                // takes effect without reopening the window.
                if ((Boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                    listener.send("回复评论");
                } else {
                    context.startActivity(new Intent(context, PersonLoginActivity.class));
                }
                break;

            case R.id.iv_comment_info_head_portrait:
                // Uses the author of the comment stored by show.
                AppUtils.openUserPage(context, comment.author_info.is_teacher, comment.author_info.id, "");
                break;

            case R.id.iv_comment_info_head_praise:
                if ((Boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                    togglePraise();
                } else {
                    context.startActivity(new Intent(context, PersonLoginActivity.class));
                }
                break;

            case R.id.iv_comment_info_head_menu:
                // The menu is shown by the caller, not by this window.
                listener.send("评论更多");
                break;
        }
    }

    /**
     * 将评论数据绑定到视图控件上
     */
    private void bindComment() {
        // The title shows the reply count from the passed comment until the first page response
        // replaces it with the server's count.
        this.titleView.setText(comment.reply_count + "");
        this.contentView.setText(comment.content);
        ImageLoader.loadImage(context, comment.author_info.head_portrait, portraitView, 0);
        this.nameView.setText(comment.author_info.nike_name);
        AppUtils.bindStatusViews(comment.author_info.is_teacher, levelLayout, levelView, comment.author_info.level, logoView);
        if (comment.good) {
            this.praiseIcon.setImageResource(R.drawable.bs_praise);
        } else {
            this.praiseIcon.setImageResource(R.drawable.bs_praise_no);
        }
        // like_count is kept as a string and shown as is.
        this.praiseCountView.setText(comment.like_count);
    }

    /**
     * 设置关闭窗口时是否通知监听器
     */
    public void setRefreshOnDismiss(boolean refresh) {
        this.refreshOnDismiss = refresh;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void show(CommentModel.CommentListBean.RowBean comment) {
        this.comment = comment;
        // The change flag and old rows are cleared before showing, so the new window does not
        // start with the previous comment's replies.
        setRefreshOnDismiss(false);
        bindComment();
        adapter.setNewData(null);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        refresh();
    }

    public void refresh() {
        // Resetting page and loadingMore makes loadReplies fetch page 1 and replace the list. The
        // spinner is stopped in the request's onFinish.
        page = 0;
        loadingMore = false;
        refreshLayout.setRefreshing(true);
        loadReplies();
    }

    /**
     * 点赞或撤销点赞
     */
    private void togglePraise() {
        // Sends "请求" first and, when the onFinish message arrives, "完成" last, so the caller
        // receives a matching pair around the request.
        listener.send("请求");
        // Requests the opposite of the current state. A "true" reply means the comment is now
        // liked and "false" means it is now unliked. The count is adjusted locally instead of
        // reloaded; for example, like_count "5" becomes "6" after a like. like_count must hold a
        // decimal integer, or parseInt throws.
        GatewayActions.setCommentLike(context, !comment.good, "1", comment.id, new MessageSink() {
            @Override
            public void send(String message) {
                if ("true".equals(message)) {
                    setRefreshOnDismiss(true);
                    int count = Integer.parseInt(comment.like_count);
                    count++;
                    praiseIcon.setImageResource(R.drawable.bs_praise);
                    comment.good = true;
                    comment.like_count = count + "";
                    praiseCountView.setText(comment.like_count);
                } else if ("false".equals(message)) {
                    setRefreshOnDismiss(true);
                    int count = Integer.parseInt(comment.like_count);
                    count--;
                    praiseIcon.setImageResource(R.drawable.bs_praise_no);
                    comment.good = false;
                    comment.like_count = count + "";
                    praiseCountView.setText(comment.like_count);
                } else if ("onFinish".equals(message)) {
                    listener.send("完成");
                }
            }
        });
    }

    /**
     * 发表二级评论，包括回复一级评论或回复二级评论
     *
     * @param replyTo 是否是在回复一级评论
     * @param content 评论的内容
     */
    public void sendReply(boolean replyTo, String content) {
        // With replyTo set, the top-level comment and its author become the target. Otherwise the
        // ids from the last tapped reply are used. this.comment.id is sent as the parent in both
        // cases.
        listener.send("请求");
        if (replyTo) {
            replyId = this.comment.id;
            replyUserId = this.comment.user_id;
        }
        GatewayActions.addComment(context, false, userId, commentId,
                content, this.comment.id, replyId, replyUserId, new MessageSink() {
                    @Override
                    public void send(String message) {
                        // On success the caller is told first. After a one-second sleep the change
                        // flag is set and page 1 is reloaded.
                        if ("onSuccess".equals(message)) {
                            listener.send("回复成功");
                            SystemClock.sleep(1000);
                            setRefreshOnDismiss(true);
                            refresh();
                        } else if ("onFinish".equals(message)) {
                            listener.send("完成");
                        }
                    }
                });
    }

    /**
     * 加载下一页的二级评论
     */
    public void loadReplies() {
        // Incremented before the request, so the next page is sent. onError rolls it back during
        // load-more, so a retry asks for the same page. Example: refresh sends page 1 and
        // scrolling sends page 2; if that fails, page returns to 1 and the next attempt sends 2
        // again.
        page++;
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "search_comments", new boolean[0]);
        params.put("method", "comments_replay_list", new boolean[0]);
        params.put("comments_id", comment.id, new boolean[0]);
        params.put("page", page + "", new boolean[0]);
        // Ten rows per page.
        params.put("page_size", 10 + "", new boolean[0]);

        ApiRequest.postRequest(context, "gatewayAction", params, new JsonCallback<CommentInfoModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<CommentInfoModel> response) {
                CommentInfoModel model = response.body();
                // A missing body or reply list ends load-more. During a refresh the list is left
                // as it was.
                if (model == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                CommentInfoModel.ReplyListBean list =  model.reply_list;
                if (list == null) {
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                List<CommentInfoModel.ReplyListBean.RowBean> records = list.row;
                // Load-more appends a non-empty page and lets loading continue, while an empty
                // page ends paging. A refresh replaces every row and sets the title to the
                // server's count.
                if (loadingMore) {
                    if (records != null && records.size() > 0) {
                        adapter.addData(records);
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    titleView.setText(list.count + "");
                    adapter.setNewData(records);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<CommentInfoModel> response) {
                super.onError(response);
                // Page is left unchanged after a failed refresh, because the next refresh resets
                // it anyway.
                if (loadingMore) {
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the pull-to-refresh spinner; this callback follows both success and error.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}

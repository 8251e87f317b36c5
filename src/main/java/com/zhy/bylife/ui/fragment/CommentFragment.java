/*
 * Shows a paged list of comments for one item and lets a logged-in user post, reply to and delete
 * comments. The host must call setItemId and setLoadingIndicator first. fetchData then builds the
 * list on the views that createContentView inflated, and loadComments fills it. Popup windows
 * report back through MessageSink string messages, and the fragment routes each one.
 * pendingContent, actionType, selectedComment and the reply flags carry state from one popup step
 * to the next, so that the later delete or send knows its target. Each popup is built on first use
 * and reused after that.
 */
package com.zhy.bylife.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.CommentModel;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.adapter.CommentFragmentAdapter;
import com.zhy.bylife.ui.widget.CommentInfoWindow;
import com.zhy.bylife.ui.widget.CommentInputWindow;
import com.zhy.bylife.ui.widget.CommentMenuWindow;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;

import java.util.List;

public class CommentFragment extends BaseLazyFragment implements View.OnClickListener {

    /**
     * Item type given to the adapter, the detail window and addComment; loadComments sends the
     * same value "1" as a literal.
     */
    private static final String itemType = "1";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private CommentFragmentAdapter adapter;

    private String itemId;

    private ProgressDialogHelper loadingIndicator;

    private CommentMenuWindow commentDialog;
    private CommentInputWindow sendDialog;

    private CommentInfoWindow menuDialog;

    private MessageWindow deleteDialog;

    /**
     * Parent captured in createContentView; every popup window is created against it.
     */
    private ViewGroup container;

    /**
     * Separator-joined description of the comment the menu acts on. deleteComment takes its third
     * field as the comment id, so it is set before showCommentDialog runs.
     */
    private String pendingContent;
    /**
     * The input window's callback is created once, so it reads these fields at send time rather
     * than the arguments that were current when it was built.
     */
    private boolean isReply;
    private boolean isSubReply;

    /**
     * Set when the menu opens and checked after a successful delete to choose between reloading
     * the list, closing the detail window and refreshing it.
     */
    private int actionType;
    private static final int ACTION_COMMENT = 1;
    private static final int ACTION_CHILD_COMMENT_DELETE = 2;
    private static final int ACTION_COMMENT_DELETE = 3;

    private CommentModel.CommentListBean.RowBean selectedComment;

    /**
     * Last page requested. loadComments increments before it sends, so a reset to 0 makes the next
     * request fetch page 1.
     */
    private int page;
    /**
     * True when the response should be appended as a further page, false when it replaces the
     * list.
     */
    private boolean loadingMore;

    @Override
    protected View createContentView(ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_fragment_comment, container, false);

        this.container = container;
        TextView sendButton = view.findViewById(R.id.ll_comment_fragment_send);
        sendButton.setOnClickListener(this);
        // The cast requires the button background to be a GradientDrawable, or it throws
        // ClassCastException; the code recolours it white with a one-pixel gray border.
        GradientDrawable bgr = (GradientDrawable) sendButton.getBackground();
        bgr.setColor(getResources().getColor(R.color.white));
        bgr.setStroke(1, getResources().getColor(R.color.gray_background));

        recyclerView = view.findViewById(R.id.rv_comment_fragment);
        refreshLayout = view.findViewById(R.id.srl_comment_fragment);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts paging, so the response replaces the list with page 1.
                page = 0;
                loadingMore = false;
                loadComments();
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        // Without an item id there is nothing to comment on, so clicks are ignored.
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        if (v.getId() == R.id.ll_comment_fragment_send) {
            boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
            if (isLogin) {
                // isReply is false, so text sent from the input window goes to sendComment as a
                // top-level comment.
                showSendDialog("", false, true);
            } else {
                startActivity(new Intent(context, PersonLoginActivity.class));
            }
        }
    }

    /**
     * Needs recyclerView and refreshLayout from createContentView. It wires paging, the adapter's
     * menu messages and item clicks, then starts the first load with the spinner showing.
     */
    @Override
    protected void fetchData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CommentFragmentAdapter(null, itemType);
        adapter.bindToRecyclerView(recyclerView);
        // Load-more stays off while the first page does not fill the screen.
        adapter.disableLoadMoreIfNotFullPage();

        View emptyView = LayoutInflater.from(context).inflate(R.layout.bs_empty_data, recyclerView, false);
        ImageView emptyCover = emptyView.findViewById(R.id.iv_data_empty_cover);
        emptyCover.setImageResource(R.drawable.bs_empty_message);
        TextView emptyTitle = emptyView.findViewById(R.id.tv_data_empty_title);
        emptyTitle.setText("");
        adapter.setEmptyView(emptyView);
        // Kept hidden until the first successful response, so the empty placeholder does not
        // appear while page 1 is still loading.
        adapter.getEmptyView().setVisibility(View.GONE);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // loadComments will request the next page and append it.
                loadingMore = true;
                loadComments();
            }
        }, recyclerView);

        adapter.setMenuListener(new MessageSink() {
            @Override
            public void send(String msg) {
                // '请求' and '完成' bracket the adapter's own work with the loading indicator. Any
                // other text is taken as a comment description and opens the menu under
                // ACTION_COMMENT.
                if ("请求".equals(msg)) {
                    loadingIndicator.show();
                } else if ("完成".equals(msg)) {
                    adapter.notifyDataSetChanged();
                    loadingIndicator.dismiss();
                } else {
                    actionType = ACTION_COMMENT;
                    pendingContent = msg;
                    showCommentDialog();
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CommentModel.CommentListBean.RowBean selection = (CommentModel.CommentListBean.RowBean) adapter.getItem(position);
                if (null != selection) {
                    // Only comments with is_delete "0" open the detail window; the rest show a
                    // toast.
                    if ("0".equals(selection.is_delete)) {
                        selectedComment = selection;
                        showMenuDialog();
                    } else {
                        AppUtils.showToast("此评论已被删除");
                    }
                }
            }
        });

        page = 0;
        loadingMore = false;
        refreshLayout.setRefreshing(true);
        loadComments();
    }

    /**
     * The callback dismisses the confirmation window whatever the answer. On '确定' it deletes if
     * the user is logged in; otherwise it opens login and closes the comment menu.
     */
    private void showDeleteDialog() {
        loadingIndicator.show();
        if (null == deleteDialog) {
            deleteDialog = new MessageWindow(context, container, new MessageSink() {
                @Override
                public void send(String msg) {
                    deleteDialog.dismissWindow();
                    if ("确定".equals(msg)) {
                        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
                        if (isLogin) {
                            deleteComment();
                        } else {
                            startActivity(new Intent(context, PersonLoginActivity.class));
                            commentDialog.dismiss();
                        }
                    }
                }
            });
        }
        loadingIndicator.dismiss();
        deleteDialog.show("", getString(R.string.bs_delete_text), "取消", "确定");
    }

    /**
     * The menu is filled from pendingContent, so callers set pendingContent and actionType before
     * calling this. Its '删除' choice leads to the confirmation dialog.
     */
    private void showCommentDialog() {
        if (null == commentDialog) {
            commentDialog = new CommentMenuWindow(context, container, new MessageSink() {
                @Override
                public void send(String item_info) {
                    if ("删除".equals(item_info)) {
                        showDeleteDialog();
                    } else if ("请求".equals(item_info)) {
                        loadingIndicator.show();
                    } else if ("完成".equals(item_info)) {
                        loadingIndicator.dismiss();
                    }
                }
            });
        }
        commentDialog.bindData(pendingContent);
    }

    /**
     * The fragment branches only on isReply; isSubReply is passed on to menuDialog.sendReply.
     * Calls with isReply true come from menuDialog's own callback, so menuDialog already exists
     * when a reply is sent.
     */
    private void showSendDialog(String commentText, boolean isReply, boolean isSubReply) {
        this.isReply = isReply;
        this.isSubReply = isSubReply;
        if (null == sendDialog) {
            sendDialog = new CommentInputWindow(context, container, new MessageSink() {
                @Override
                public void send(String msg) {
                    boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
                    if (isLogin) {
                        if (CommentFragment.this.isReply) {             // send reply
                            menuDialog.sendReply(CommentFragment.this.isSubReply, msg);
                        } else {
                            sendComment(msg);
                        }
                    } else {                              // go to person login
                        startActivity(new Intent(context, PersonLoginActivity.class));
                    }
                }
            });
        }
        sendDialog.show(commentText);
    }

    private void showMenuDialog() {
        if (null == menuDialog) {
            // The detail window is built once with the itemId current at that moment, and its
            // callback drives replies, reloads and menus.
            menuDialog = new CommentInfoWindow(itemType, itemId, context, container, new MessageSink() {
                @Override
                public void send(String result) {
                    if ("请求".equals(result)) {
                        loadingIndicator.show();
                    } else if ("刷新".equals(result)) {
                        page = 0;
                        loadingMore = false;
                        refreshLayout.setRefreshing(true);
                        loadComments();
                    } else if ("完成".equals(result)) {
                        loadingIndicator.dismiss();
                    } else if ("评论更多".equals(result)) {
                        actionType = ACTION_CHILD_COMMENT_DELETE;
                        // Example: content "hi", id "42" and user_id "7" give the fields "0",
                        // "hi", "42", "7", so deleteComment reads "42".
                        pendingContent = "0@!BSL@if!e!@" + selectedComment.content + "@!BSL@if!e!@" + selectedComment.id + "@!BSL@if!e!@" + selectedComment.user_id;
                        showCommentDialog();
                    } else if ("回复评论".equals(result)) {
                        showSendDialog("", true, true);
                    } else if ("回复成功".equals(result)) {
                        sendDialog.hide();
                    } else {
                        // Any other result is separator-joined. A first field of '详情评论更多' opens
                        // the menu for the rest; otherwise the second field pre-fills the input
                        // window as a reply with isSubReply false.
                        String[] items = result.split("@!BSL@if!e!@");
                        String firstItem = items[0];
                        if ("详情评论更多".equals(firstItem)) {
                            actionType = ACTION_COMMENT_DELETE;
                            // Skips the first field and one separator; the remainder keeps its own
                            // separators for deleteComment's split.
                            String param = result.substring(firstItem.length() + "@!BSL@if!e!@".length());
                            pendingContent = param;
                            showCommentDialog();
                        } else {
                            showSendDialog("" + items[1], true, false);
                        }
                    }
                }
            });
        }
        menuDialog.show(selectedComment);
    }

    /**
     * Deletes the comment whose id is the third field of pendingContent. On success the detail
     * window is marked to refresh when dismissed, then actionType picks the follow-up step.
     */
    private void deleteComment() {
        loadingIndicator.show();
        // pendingContent must hold at least three fields, or items[2] throws
        // ArrayIndexOutOfBoundsException.
        String[] items = pendingContent.split("@!BSL@if!e!@");
        GatewayActions.deleteComment(context, items[2], new MessageSink() {
            @Override
            public void send(String msg) {
                if ("onFinish".equals(msg)) {
                    loadingIndicator.dismiss();
                } else if ("onSuccess".equals(msg)) {
                    if (null != menuDialog) {
                        menuDialog.setRefreshOnDismiss(true);
                    }
                    // ACTION_COMMENT reloads the whole list from page 1, the child action closes
                    // the detail window, and the detail action refreshes it in place.
                    if (actionType == ACTION_COMMENT) {
                        page = 0;
                        loadingMore = false;
                        refreshLayout.setRefreshing(true);
                        loadComments();
                    } else if (actionType == ACTION_CHILD_COMMENT_DELETE) {
                        if (null != menuDialog) {
                            menuDialog.dismiss();
                        }
                    } else if (actionType == ACTION_COMMENT_DELETE) {
                        if (null != menuDialog) {
                            menuDialog.refresh();
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts a top-level comment for itemId. On success it hides the input window and reloads from
     * page 1; onFinish dismisses the indicator.
     */
    private void sendComment(String commentText) {
        loadingIndicator.show();
        GatewayActions.addComment(context, true, itemType, itemId, commentText, null, null, null, new MessageSink() {
            @Override
            public void send(String msg) {
                if ("onSuccess".equals(msg)) {
                    sendDialog.hide();

                    SystemClock.sleep(1000);
                    loadingIndicator.dismiss();
                    page = 0;
                    loadingMore = false;
                    refreshLayout.setRefreshing(true);
                    loadComments();
                } else if ("onFinish".equals(msg)) {
                    loadingIndicator.dismiss();
                }
            }
        });
    }

    /**
     * Must be set before any comment action, since every path calls show and dismiss on it without
     * a null check.
     */
    public void setLoadingIndicator(ProgressDialogHelper dialog) {
        loadingIndicator = dialog;
    }

    /**
     * Required by loadComments and onClick; the detail window reads it only when it is first
     * built.
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Requests the next page, ten rows at a time. An empty itemId stops the spinner and returns
     * without changing page.
     */
    private void loadComments() {
        if (TextUtils.isEmpty(itemId)) {
            AppUtils.showToast("");
            refreshLayout.setRefreshing(false);
            return;
        }
        // With page at 0 after a reset, this request asks for page 1.
        page++;
        com.lzy.okgo.model.HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "search_comments", new boolean[] {});
        params.put("method", "get_comments_list", new boolean[] {});
        params.put("item_type", "1", new boolean[] {});
        params.put("item_id", itemId, new boolean[] {});
        params.put("page", page + "", new boolean[] {});
        params.put("page_size", "10", new boolean[] {});

        ApiRequest.postRequest(context, "gatewayAction", params, new JsonCallback<CommentModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<CommentModel> response) {
                // The first response reveals the empty view that fetchData hid.
                if (adapter.getEmptyView().getVisibility() == View.GONE) {
                    adapter.getEmptyView().setVisibility(View.VISIBLE);
                }

                CommentModel model = response.body();
                if (model == null) {
                    // A null body ends load-more; on a refresh it leaves the current list
                    // unchanged.
                    if (loadingMore) {
                        adapter.loadMoreEnd();
                    }
                    return;
                }

                List<CommentModel.CommentListBean.RowBean> rows = model.comment_list.row;
                // A non-empty page is appended and load-more stays available; an empty or null
                // page ends load-more. A refresh replaces the list with rows.
                if (loadingMore) {
                    if (rows != null && rows.size() > 0) {
                        adapter.addData(rows);
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    adapter.setNewData(rows);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<CommentModel> response) {
                super.onError(response);
                if (loadingMore) {
                    // Steps back so the next load-more retries the same page; a failed refresh
                    // leaves page unchanged.
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the pull-to-refresh spinner after the request ends, whether it succeeded
                // or failed.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}

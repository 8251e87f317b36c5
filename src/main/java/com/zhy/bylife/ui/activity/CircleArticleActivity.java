/*
 * Shows one circle article with its author, body blocks, related items and a paged comment list.
 * onCreate reads the "id" extra, and loadDetail fetches the article. On success, bindData fills
 * the views and loadComments requests comments ten at a time; page and loadingMore decide whether
 * a result replaces or extends the list. Popup windows are built once and reused, and they report
 * back through MessageSink string messages. Before showMenuDialog opens, actionType and
 * actionParam record what the menu acts on, and the menu and delete callbacks read them back
 * later.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.ShareUtils;
import com.zhy.bylife.model.AuthorInfoModel;
import com.zhy.bylife.model.CircleInfoModel;
import com.zhy.bylife.model.CircleModel;
import com.zhy.bylife.model.CommentModel;
import com.zhy.bylife.ui.adapter.CircleContentAdapter;
import com.zhy.bylife.ui.adapter.CircleFragmentAdapter;
import com.zhy.bylife.ui.adapter.CommentFragmentAdapter;
import com.zhy.bylife.ui.widget.CommentInfoWindow;
import com.zhy.bylife.ui.widget.CommentInputWindow;
import com.zhy.bylife.ui.widget.CommentMenuWindow;
import com.zhy.bylife.ui.widget.MessageWindow;

import java.util.List;

/**
 * Circle article details page
 */

public class CircleArticleActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Item type code sent with the like, add-comment and comment-list requests and handed to the
     * comment adapter and detail window, so every comment call on this page uses the same type.
     */
    private static final String ITEM_TYPE = "2";

    /**
     * Index 0 of each icon pair is used while the app bar is fully collapsed and the top bar is
     * colored, and index 1 while it is expanded over the cover.
     */
    private int[] backIcons = new int[]{R.drawable.bs_back_black, R.drawable.bs_back};
    private int[] menuIcons = new int[]{R.drawable.bs_menu, R.drawable.bs_menu2};

    /**
     * toolbarShown holds the style last applied, so the offset listener restyles only when the
     * state changes and not on every scroll step. appBarCollapsed feeds the scroll view touch
     * listener. loadingMore tells the comment callback whether to append a page or replace the
     * list.
     */
    private boolean toolbarShown;
    private boolean appBarCollapsed;
    private boolean loadingMore;

    /**
     * page is the last requested comment page; loadComments increments it before sending, so
     * setting it to 0 makes the next load fetch page 1. actionType values set in this class are 1
     * for a list comment, 2 for the comment in the detail window, 3 for a reply inside that window
     * and 4 for the article itself.
     */
    private int page;
    private int actionType;

    private LinearLayout rootLayout;
    private ImageView coverImage, portraitImage, praiseIcon;
    private ImageView backButton, menuButton;
    private TextView nameText, attentionButton, labelOne, labelTwo, labelThree, titleText, introText;
    private TextView levelText;
    private View logoView, levelIcon;

    /**
     * actionParam holds the separator-joined fields given to the menu; submitComment reads its
     * element at index 2 as the id to delete.
     */
    private String articleId, actionParam;
    /**
     * These are stored on each showCommentInput call because the input window's sink is created
     * only once and reads the fields when the user sends.
     */
    private boolean replying;
    private boolean refreshOnSend;
    private ProgressDialogHelper loader;
    private CircleFragmentAdapter relatedAdapter;
    private CircleContentAdapter contentAdapter;
    private CircleInfoModel circleInfo;
    private CommentFragmentAdapter commentAdapter;
    private CommentMenuWindow menuDialog;
    private CommentInputWindow commentInputDialog;
    private CommentInfoWindow replyDialog;
    /**
     * Last comment tapped in the list; the detail window shows it, and the "评论更多" branch builds
     * the menu payload from its content, id and user_id.
     */
    private CommentModel.CommentListBean.RowBean selectedComment;
    private MessageWindow deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_circle_article);

        // Without an id no request can be made, so the activity closes before any view setup or
        // loading.
        articleId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(articleId)) {
            AppUtils.showToast("");
            finish();
            return;
        }
        setTransparentTopBar();

        // The loader must exist before initViews runs, because listeners registered there call it.
        loader = new ProgressDialogHelper(this);
        initViews();
        loadDetail();
    }

    /**
     * @param v views
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_circle_back:
                finish();
                break;
            default:
                // Every remaining action reads the article or its author from circleInfo, which
                // stays null until loadDetail succeeds, so taps made earlier or after a failed
                // load stop here.
                if (circleInfo == null || circleInfo.quan_zi_detail == null || circleInfo.quan_zi_detail.author_info == null) {
                    AppUtils.showToast("");
                    return;
                }
                switch (v.getId()) {
                    case R.id.include_person_include_attention:
                        loader.show();
                        // The flag is true when is_focus is "0", so one button toggles following
                        // either way. The sink gets "true" or "false" for the new state and
                        // "onFinish" to hide the loader.
                        GatewayActions.setFollowUser(this, "0".equals(circleInfo.quan_zi_detail.author_info.is_focus), circleInfo.quan_zi_detail.author_info.id, new MessageSink() {
                            @Override
                            public void send(String message) {
                                if ("true".equals(message)) {
                                    setFollowed(true);
                                } else if ("false".equals(message)) {
                                    setFollowed(false);
                                } else if ("onFinish".equals(message)) {
                                    loader.dismiss();
                                }
                            }
                        });
                        break;
                    case R.id.iv_person_include_portrait:
                        AppUtils.openUserPage(this, circleInfo.quan_zi_detail.author_info.is_teacher, circleInfo.quan_zi_detail.author_info.id, "");
                        break;
                    case R.id.iv_empty_comment:
                        showCommentInput("", false, true);
                        break;
                    case R.id.ll_circle_message:
                        showCommentInput("", false, true);
                        break;
                    case R.id.ll_circle_praise:
                        loader.show();
                        // Same toggle as following: is_good "0" sends a like, and the reply
                        // updates both the icon and the cached flag through setPraised.
                        GatewayActions.setCommentLike(this, "0".equals(circleInfo.quan_zi_detail.is_good), ITEM_TYPE, circleInfo.quan_zi_detail.id, new MessageSink() {
                            @Override
                            public void send(String message) {
                                if ("true".equals(message)) {
                                    setPraised(true);
                                } else if ("false".equals(message)) {
                                    setPraised(false);
                                } else if ("onFinish".equals(message)) {
                                    loader.dismiss();
                                }
                            }
                        });
                        break;
                    case R.id.ll_circle_share:
                        ShareUtils.openShare(this, null, "share_quan_zi", circleInfo.quan_zi_detail.id, circleInfo.quan_zi_detail.introduction, circleInfo.quan_zi_detail.title, circleInfo.quan_zi_detail.cover, "https://www.app.example/pageServlet?url=share_quan_zi&id=" + circleInfo.quan_zi_detail.id);
                        break;
                    case R.id.iv_circle_menu:
                        // Article menu payload: a type marker, the title, the article id at index
                        // 2 and the author id, joined by the separator string.
                        actionType = 4;
                        actionParam = "2@!BSL@if!e!@" + circleInfo.quan_zi_detail.title + "@!BSL@if!e!@" + articleId + "@!BSL@if!e!@" + circleInfo.quan_zi_detail.author_info.id;
                        showMenuDialog();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Umeng share SDK so share flows started by ShareUtils can
        // complete; onDestroy releases the SDK for this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    private void initViews() {
        ((AppBarLayout) findViewById(R.id.abl_circle_article)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and reaches minus the total scroll range
                // when fully collapsed. With a range of 400, the bar counts as collapsed only at
                // -400.
                appBarCollapsed = verticalOffset == -appBarLayout.getTotalScrollRange();
                if (appBarCollapsed) {
                    if (!toolbarShown) {
                        toolbarShown = true;
                        setTopBarColor(R.color.status);
                        // The collapsed style uses the smaller width_55 height and the first icon
                        // of each pair; the else branch restores width_88, the transparent bar and
                        // the second icons.
                        backButton.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.width_55);
                        backButton.setImageResource(backIcons[0]);
                        menuButton.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.width_55);
                        menuButton.setImageResource(menuIcons[0]);
                    }
                } else if (toolbarShown) {
                    toolbarShown = false;
                    setTransparentTopBar();
                    backButton.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.width_88);
                    backButton.setImageResource(backIcons[1]);
                    menuButton.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.width_88);
                    menuButton.setImageResource(menuIcons[1]);
                }
            }
        });
        ((NestedScrollView) findViewById(R.id.nsv_circle_article)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_UP while the bar is not fully collapsed consumes that
                // event so the scroll view never handles it; all other events pass through.
                return !appBarCollapsed && event.getAction() == MotionEvent.ACTION_UP;
            }
        });

        rootLayout = (LinearLayout) findViewById(R.id.activity_circle_article);

        backButton = (ImageView) findViewById(R.id.iv_circle_back);
        backButton.setOnClickListener(this);
        menuButton = (ImageView) findViewById(R.id.iv_circle_menu);
        menuButton.setOnClickListener(this);

        coverImage = (ImageView) findViewById(R.id.iv_circle_article_cover);
        portraitImage = (ImageView) findViewById(R.id.iv_person_include_portrait);
        portraitImage.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.tv_person_include_name);
        levelIcon = findViewById(R.id.iv_include_level);
        levelText = (TextView) findViewById(R.id.tv_include_level);
        logoView = findViewById(R.id.iv_include_logo);
        labelOne = (TextView) findViewById(R.id.tv_person_include_one);
        labelTwo = (TextView) findViewById(R.id.tv_person_include_two);
        labelThree = (TextView) findViewById(R.id.tv_person_include_three);

        attentionButton = (TextView) findViewById(R.id.include_person_include_attention);
        attentionButton.setOnClickListener(this);
        // Casts the button background to GradientDrawable and starts it in the not-followed style
        // (white fill, green stroke and text), which setFollowed later repeats or inverts.
        GradientDrawable backDrawable = (GradientDrawable) attentionButton.getBackground();
        backDrawable.setColor(getResources().getColor(R.color.white));
        backDrawable.setStroke(1, getResources().getColor(R.color.green));
        attentionButton.setTextColor(getResources().getColor(R.color.green));
        attentionButton.setText("");

        titleText = (TextView) findViewById(R.id.tv_circle_article_title);
        introText = (TextView) findViewById(R.id.tv_circle_article_text);
        RecyclerView contentView = (RecyclerView) findViewById(R.id.tv_circle_article_content);
        contentView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off so the list lays out inside the NestedScrollView and the outer
        // view does all scrolling; the other two lists do the same.
        contentView.setNestedScrollingEnabled(false);
        contentAdapter = new CircleContentAdapter(null);
        contentView.setAdapter(contentAdapter);

        RecyclerView commentView = (RecyclerView) findViewById(R.id.rv_circle_article);
        commentView.setLayoutManager(new LinearLayoutManager(this));
        commentView.setNestedScrollingEnabled(false);
        commentAdapter = new CommentFragmentAdapter(null, ITEM_TYPE);
        // The adapter is bound to the view first because the load-more listener and empty view
        // below work on the bound RecyclerView.
        commentAdapter.bindToRecyclerView(commentView);
        commentAdapter.disableLoadMoreIfNotFullPage();
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Marks the next response as an appended page; loadComments advances page itself.
                loadingMore = true;
                loadComments();
            }
        }, commentView);
        commentAdapter.setMenuListener(new MessageSink() {
            @Override
            public void send(String message) {
                // "请求" and "完成" bracket a request made by the adapter; any other message is a
                // comment menu payload, handled as actionType 1.
                if ("请求".equals(message)) {
                    loader.show();
                } else if ("完成".equals(message)) {
                    commentAdapter.notifyDataSetChanged();
                    loader.dismiss();
                } else {
                    actionType = 1;
                    actionParam = message;
                    showMenuDialog();
                }
            }
        });
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CommentModel.CommentListBean.RowBean info = (CommentModel.CommentListBean.RowBean) adapter.getItem(position);
                if (info == null) {
                    return;
                }
                // Only comments whose is_delete is "0" open the detail window; others show a
                // toast.
                if ("0".equals(info.is_delete)) {
                    selectedComment = info;
                    showReplyDialog();
                } else {
                    AppUtils.showToast("此评论已被删除");
                }
            }
        });

        findViewById(R.id.ll_circle_message).setOnClickListener(this);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.bs_empty_comment, commentView, false);
        emptyView.findViewById(R.id.iv_empty_comment).setOnClickListener(this);
        commentAdapter.setEmptyView(emptyView);
        // The empty view stays hidden until the first comment response arrives so it does not show
        // while loading; loadComments makes it visible.
        commentAdapter.getEmptyView().setVisibility(View.GONE);

        findViewById(R.id.ll_circle_praise).setOnClickListener(this);
        praiseIcon = (ImageView) findViewById(R.id.iv_circle_praise);
        findViewById(R.id.ll_circle_share).setOnClickListener(this);

        RecyclerView relatedView = (RecyclerView) findViewById(R.id.rv_circle_article_related);
        relatedView.setNestedScrollingEnabled(false);
        relatedView.setLayoutManager(new LinearLayoutManager(this));
        relatedAdapter = new CircleFragmentAdapter(null);
        relatedView.setAdapter(relatedAdapter);
    }

    /**
     * show the detail window of the selected comment
     */
    private void showReplyDialog() {
        // Built on first use only; later calls just show the newly selected comment in the same
        // window.
        if (replyDialog == null) {
            replyDialog = new CommentInfoWindow(ITEM_TYPE, articleId, this, rootLayout, new MessageSink() {
                @Override
                public void send(String message) {
                    if ("请求".equals(message)) {
                        loader.show();
                    } else if ("刷新".equals(message)) {
                        // "刷新" reloads the comment list from page 1 as a replacement, with the
                        // loader shown until onFinish.
                        page = 0;
                        loadingMore = false;
                        loader.show();
                        loadComments();
                    } else if ("完成".equals(message)) {
                        loader.dismiss();
                    } else if ("评论更多".equals(message)) {
                        actionType = 2;
                        // Builds a type 2 menu payload with the selected comment's id at index 2,
                        // where submitComment reads it.
                        actionParam = "0@!BSL@if!e!@" + selectedComment.content + "@!BSL@if!e!@" + selectedComment.id + "@!BSL@if!e!@" + selectedComment.user_id;
                        showMenuDialog();
                    } else if ("回复评论".equals(message)) {
                        showCommentInput("", true, true);
                    } else if ("回复成功".equals(message)) {
                        commentInputDialog.hide();
                    } else {
                        // Any other message is separator-joined with a key first. "详情评论更多" hands
                        // the text after the key and one separator to the menu as actionType 3, so
                        // "K<sep>a<sep>b" gives "a<sep>b". Any other key uses values[1] as the
                        // input hint for a reply.
                        String[] values = message.split("@!BSL@if!e!@");
                        String key = values[0];
                        if ("详情评论更多".equals(key)) {
                            actionType = 3;
                            actionParam = message.substring(key.length() + "@!BSL@if!e!@".length());
                            showMenuDialog();
                        } else {
                            showCommentInput("" + values[1], true, false);
                        }
                    }
                }
            });
        }
        replyDialog.show(selectedComment);
    }

    /**
     * show the comment input window
     *
     * @param defaultHint    text shown in the input window
     * @param reply          whether the input is sent as a reply through the comment detail window
     * @param refreshOnSend  passed on with a reply
     */
    private void showCommentInput(String defaultHint, boolean reply, boolean refreshOnSend) {
        // Stored before the window is shown because its shared sink reads both fields when the
        // user sends.
        replying = reply;
        this.refreshOnSend = refreshOnSend;
        if (commentInputDialog == null) {
            commentInputDialog = new CommentInputWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String message) {
                    // Login is checked when the user sends. A user who is not logged in is sent to
                    // PersonLoginActivity and nothing is posted.
                    if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                        if (replying) {
                            // Replies go through the detail window with the stored refreshOnSend
                            // value; top-level comments go to sendComment.
                            replyDialog.sendReply(CircleArticleActivity.this.refreshOnSend, message);
                        } else {
                            sendComment(message);
                        }
                    } else {
                        startActivity(new Intent(CircleArticleActivity.this, PersonLoginActivity.class));
                    }
                }
            });
        }
        commentInputDialog.show(defaultHint);
    }

    /**
     * bring out the menu
     */
    private void showMenuDialog() {
        if (menuDialog == null) {
            menuDialog = new CommentMenuWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String message) {
                    // "删除" on the article (actionType 4) deletes the post at once and closes the
                    // page on "onSuccess"; any other result only hides the loader. Comment
                    // deletions go through the confirmation dialog first.
                    if ("删除".equals(message)) {
                        if (actionType == 4) {
                            loader.show();
                            GatewayActions.deletePost(CircleArticleActivity.this, articleId, new MessageSink() {
                                @Override
                                public void send(String message) {
                                    if ("onSuccess".equals(message)) {
                                        finish();
                                    } else {
                                        loader.dismiss();
                                    }
                                }
                            });
                        } else {
                            showDeleteDialog();
                        }
                    } else if ("请求".equals(message)) {
                        loader.show();
                    } else if ("完成".equals(message)) {
                        loader.dismiss();
                    } else if ("收藏".equals(message)) {
                        // Favorite changes only update the cached flag, which is read below the
                        // next time the article menu opens.
                        circleInfo.quan_zi_detail.is_favorite = "1";
                    } else if ("取消收藏".equals(message)) {
                        circleInfo.quan_zi_detail.is_favorite = "0";
                    }
                }
            });
        }
        // The collected state is passed only for the article menu; comment menus get their payload
        // alone.
        if (actionType == 4) {
            menuDialog.setCollected("1".equals(circleInfo.quan_zi_detail.is_favorite));
        }
        menuDialog.bindData(actionParam);
    }

    /**
     * show deleted dialog box
     */
    private void showDeleteDialog() {
        loader.show();
        if (deleteDialog == null) {
            deleteDialog = new MessageWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String message) {
                    // The window closes on either button, and only "确定" goes on, re-checking login
                    // before deleting.
                    deleteDialog.dismissWindow();
                    if ("确定".equals(message)) {
                        if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                            submitComment();
                        } else {
                            startActivity(new Intent(CircleArticleActivity.this, PersonLoginActivity.class));
                            menuDialog.dismiss();
                        }
                    }
                }
            });
        }
        loader.dismiss();
        deleteDialog.show("", getString(R.string.bs_delete_text), "取消", "确定");
    }

    /**
     * Binding data, after successful loading
     */
    private void bindData() {
        // Returns early if the detail, the article or its author is null, leaving the views
        // unchanged.
        if (circleInfo == null) {
            return;
        }
        CircleModel circle = circleInfo.quan_zi_detail;
        if (circle == null) {
            return;
        }
        AuthorInfoModel person = circleInfo.quan_zi_detail.author_info;
        if (person == null) {
            return;
        }

        ImageLoader.loadImage(this, circle.cover, coverImage, -1);
        ImageLoader.loadImage(this, person.head_portrait, portraitImage, 0);
        nameText.setText(person.nike_name);
        // setPraised and setFollowed also write the flags back into circleInfo, which is why the
        // null checks above come first.
        setPraised("1".equals(circle.is_good));
        AppUtils.bindStatusViews(person.is_teacher, levelIcon, levelText, person.level, logoView);
        List<AuthorInfoModel.ColumnLabelsBean> labels = person.column_labels;
        AppUtils.showColumnLabels(this, labelOne, labelTwo, labelThree, labels);
        setFollowed("1".equals(person.is_focus));
        titleText.setText(circle.title);
        // The intro view is only ever made visible here, so when the introduction is empty the
        // layout's default visibility decides.
        if (!TextUtils.isEmpty(circle.introduction)) {
            introText.setVisibility(View.VISIBLE);
            introText.setText(circle.introduction);
        }
        // The body blocks and related items replace whatever the adapters held; both start with
        // null data from initViews.
        contentAdapter.setNewData(circle.content);

        relatedAdapter.setNewData(circleInfo.quan_zi_related);
    }

    /**
     * Keeps the icon and is_good in step; onClick reads is_good to choose the next like request.
     */
    private void setPraised(boolean praised) {
        if (praised) {
            praiseIcon.setImageResource(R.drawable.bs_praise);
            circleInfo.quan_zi_detail.is_good = "1";
        } else {
            praiseIcon.setImageResource(R.drawable.bs_praise_no);
            circleInfo.quan_zi_detail.is_good = "0";
        }
    }

    /**
     * Keeps the button style and is_focus in step; onClick reads is_focus to choose whether the
     * next request follows or unfollows.
     */
    private void setFollowed(boolean followed) {
        GradientDrawable atBackDrawable = (GradientDrawable) attentionButton.getBackground();
        if (followed) {
            atBackDrawable.setColor(getResources().getColor(R.color.green));
            atBackDrawable.setStroke(1, getResources().getColor(R.color.green));
            attentionButton.setTextColor(getResources().getColor(R.color.white));
            attentionButton.setText("");
            circleInfo.quan_zi_detail.author_info.is_focus = "1";
        } else {
            atBackDrawable.setColor(getResources().getColor(R.color.white));
            atBackDrawable.setStroke(1, getResources().getColor(R.color.green));
            attentionButton.setTextColor(getResources().getColor(R.color.green));
            attentionButton.setText("");
            circleInfo.quan_zi_detail.author_info.is_focus = "0";
        }
    }

    /**
     * delete a comment
     */
    private void submitComment() {
        loader.show();
        // Index 2 of the split actionParam is taken as the comment id; the type 2 payload built in
        // showReplyDialog puts selectedComment.id there.
        GatewayActions.deleteComment(this, actionParam.split("@!BSL@if!e!@")[2], new MessageSink() {
            @Override
            public void send(String message) {
                if ("onFinish".equals(message)) {
                    loader.dismiss();
                } else if ("onSuccess".equals(message)) {
                    // After a deletion, the detail window is flagged to refresh when dismissed.
                    // The view matching actionType then reloads: the whole list from page 1 for
                    // type 1, the detail window for type 2, or its replies for type 3.
                    if (replyDialog != null) {
                        replyDialog.setRefreshOnDismiss(true);
                    }
                    if (actionType == 1) {
                        page = 0;
                        loadingMore = false;
                        loader.show();
                        loadComments();
                    } else if (actionType == 2) {
                        if (replyDialog != null) {
                            replyDialog.refresh();
                        }
                    } else if (actionType == 3) {
                        if (replyDialog != null) {
                            replyDialog.loadReplies();
                        }
                    }
                }
            }
        });
    }

    /**
     * send comments
     *
     * @param message comment
     */
    private void sendComment(String message) {
        loader.show();
        GatewayActions.addComment(this, true, ITEM_TYPE, articleId, message, null, null, null, new MessageSink() {
            @Override
            public void send(String message) {
                // On success the input hides, the thread sleeps one second, and the list reloads
                // from page 1 as a replacement. The loader is shown again because the reload's
                // onFinish dismisses it.
                if ("onSuccess".equals(message)) {
                    commentInputDialog.hide();
                    SystemClock.sleep(1000);
                    loader.dismiss();
                    page = 0;
                    loadingMore = false;
                    loader.show();
                    loadComments();
                } else if ("onFinish".equals(message)) {
                    loader.dismiss();
                }
            }
        });
    }

    /**
     * load details
     */
    private void loadDetail() {
        // The loader stays up across the detail request and the first comment page; loadComments'
        // onFinish dismisses it, while the early-return branches and onError dismiss it here.
        loader.show();
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "quan_zi", new boolean[0]);
        params.put("method", "get_detail", new boolean[0]);
        params.put("id", articleId, new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<CircleInfoModel>() {

            @Override
            public void onSuccess(Response<CircleInfoModel> response) {
                circleInfo = response.body();
                if (circleInfo == null) {
                    loader.dismiss();
                    return;
                }
                CircleModel circle = circleInfo.quan_zi_detail;
                if (circle == null) {
                    loader.dismiss();
                    return;
                }
                // Only type "3" is shown; any other type gets a toast and stops, leaving the page
                // unbound and circleInfo set.
                if (!"3".equals(circle.type)) {
                    AppUtils.showToast("");
                    loader.dismiss();
                    return;
                }

                bindData();
                // Resetting page to 0 and loadingMore to false makes the first load request page 1
                // and replace the list.
                page = 0;
                loadingMore = false;
                loadComments();
            }

            @Override
            public void onError(Response<CircleInfoModel> response) {
                super.onError(response);
                loader.dismiss();
            }
        });
    }

    /**
     * load comments
     */
    private void loadComments() {
        // Incremented before the request: after a reset to 0 this asks for page 1, and the next
        // load-more asks for page 2.
        page++;
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "search_comments", new boolean[0]);
        params.put("method", "get_comments_list", new boolean[0]);
        params.put("item_type", ITEM_TYPE, new boolean[0]);
        params.put("item_id", articleId, new boolean[0]);
        params.put("page", "" + page, new boolean[0]);
        params.put("page_size", "10", new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<CommentModel>() {

            @Override
            public void onSuccess(Response<CommentModel> response) {
                // The first response of any kind reveals the empty view, so an empty list shows it
                // only after loading.
                if (commentAdapter.getEmptyView().getVisibility() == View.GONE) {
                    commentAdapter.getEmptyView().setVisibility(View.VISIBLE);
                }
                CommentModel model = response.body();
                // A null body or null list ends load-more when one is running; an initial load
                // leaves the adapter as it was.
                if (model == null) {
                    if (loadingMore) {
                        commentAdapter.loadMoreEnd();
                    }
                    return;
                }
                if (model.comment_list == null) {
                    if (loadingMore) {
                        commentAdapter.loadMoreEnd();
                    }
                    return;
                }
                List<CommentModel.CommentListBean.RowBean> infos = model.comment_list.row;
                // On load-more, an empty page ends paging and a non-empty page is appended and
                // marked complete. Otherwise the rows replace the list, possibly with null.
                if (loadingMore) {
                    if (infos == null || infos.size() <= 0) {
                        commentAdapter.loadMoreEnd();
                    } else {
                        commentAdapter.addData(infos);
                        commentAdapter.loadMoreComplete();
                    }
                } else {
                    commentAdapter.setNewData(infos);
                }
            }

            @Override
            public void onError(Response<CommentModel> response) {
                super.onError(response);
                if (loadingMore) {
                    // A failed load-more rolls page back so a retry asks for the same page; a
                    // failed initial load keeps the advanced page.
                    page--;
                    commentAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and error, dismissing the loader that the callers showed
                // before loading.
                loader.dismiss();
            }
        });
    }

}

/*
 * Shows one circle post: it fetches the post detail, binds the author header, post text, photo
 * grid and related posts, then pages through the post's comments 10 at a time. Clicks go through
 * onClick and four popup windows (comment info, comment input, menu, delete confirm), each built
 * lazily on first use; they report back through MessageSink strings. The menuType and menuData
 * fields record which menu is open, so delete and favorite results act on the right target.
 * requestDetail must succeed before requestComments runs, because almost every handler reads
 * circleInfo and exits or toasts while it is null.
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
import com.zhy.bylife.model.ImageModel;
import com.zhy.bylife.ui.adapter.CircleFragmentAdapter;
import com.zhy.bylife.ui.adapter.CommentFragmentAdapter;
import com.zhy.bylife.ui.widget.CommentInfoWindow;
import com.zhy.bylife.ui.widget.CommentInputWindow;
import com.zhy.bylife.ui.widget.CommentMenuWindow;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.ui.widget.MyTextView;
import com.zhy.bylife.ui.widget.PhotoGridHelper;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.ShareUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子贴子
 */
public class CirclePostActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent as item_type for comment lists, likes and new comments; requestDetail also rejects any
     * detail whose type differs from this value.
     */
    private static final String ITEM_TYPE = "2";
    private ProgressDialogHelper progressDialog;
    private ImageView ivPortrait, ivPraise;
    private TextView tvName, tvLabelOne, tvLabelTwo, tvLabelThree, tvAttention;
    private View ivLevel, ivLogo;
    private TextView tvLevel;
    private MyTextView tvPostText;

    private PhotoGridHelper photoGridHelper;

    private CommentFragmentAdapter commentAdapter;
    private CircleInfoModel circleInfo;
    /**
     * isLoadMore tells requestComments whether to append a page or replace the list. isSubReply
     * and isReply hold the arguments of the last showCommentInput call, because the input window's
     * sink is created once and reads them only when text is sent.
     */
    private boolean isLoadMore, isSubReply, isReply;
    /**
     * menuType is 1 for a comment's menu in the list, 2 for the comment shown in the info window,
     * 3 for a reply inside that window, and 4 for the post itself. page is the last page
     * requested; requestComments increments it before sending, so setting it to 0 fetches page 1.
     */
    private int menuType, page;
    /**
     * menuData is a separator-joined record handed to the menu window; deleteComment takes its
     * third field as the id to delete.
     */
    private String menuData, postId;
    /**
     * Set only on clicks on rows whose is_delete is "0"; the info window and the menuType 2 record
     * both read it.
     */
    private CommentModel.CommentListBean.RowBean selectedComment;
    private CommentMenuWindow commentMenuWindow;
    private MessageWindow messageWindow;
    private CommentInfoWindow commentInfoWindow;
    private CommentInputWindow commentInputWindow;
    private LinearLayout rootLayout;
    private CircleFragmentAdapter relatedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_circle_post);
        // The post id is required. When it is missing or empty, the activity finishes before any
        // view is bound or request is sent.
        postId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(postId)) {
            AppUtils.showToast("");
            finish();
            return;
        }
        // Created before initView and requestDetail, because both of them show this dialog.
        progressDialog = new ProgressDialogHelper(this);
        initView();
        requestDetail();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back always works. Every other click needs the detail and its author_info to be loaded;
        // otherwise only a toast is shown.
        if (id == R.id.iv_title_back2_include_left) {
            finish();
        } else if (circleInfo != null && circleInfo.quan_zi_detail != null && circleInfo.quan_zi_detail.author_info != null) {
            switch (id) {
                case R.id.iv_title_back2_include_right:
                    menuType = 4;
                    // Fields are type "2", introduction, post id and author id. For example,
                    // introduction "Hi", postId "7" and author "3" give "2", "Hi", "7", "3" joined
                    // by the separator, so field index 2 is the post id.
                    menuData = "2@!BSL@if!e!@" + circleInfo.quan_zi_detail.introduction + "@!BSL@if!e!@" + postId + "@!BSL@if!e!@" + circleInfo.quan_zi_detail.author_info.id;
                    showCommentMenu();
                    break;
                case R.id.iv_person_include_portrait:
                    AppUtils.openUserPage(this, circleInfo.quan_zi_detail.author_info.is_teacher, circleInfo.quan_zi_detail.author_info.id, "");
                    break;
                case R.id.ll_circle_post_message:
                    showCommentInput("", false, true);
                    break;
                case R.id.iv_empty_comment: // 评论列表为空时，点击gif进入输入框
                    showCommentInput("", false, true);
                    break;
                case R.id.include_person_include_attention:
                    progressDialog.show();
                    // The first argument is true when the author is not yet followed, so each
                    // click toggles. The sink receives "true" or "false" for the new state, then
                    // "onFinish" to close the dialog.
                    GatewayActions.setFollowUser(this, "0".equals(circleInfo.quan_zi_detail.author_info.is_focus), circleInfo.quan_zi_detail.author_info.id, new MessageSink() {
                        @Override
                        public void send(String data) {
                            if ("true".equals(data)) {
                                setFollowed(true);
                            } else if ("false".equals(data)) {
                                setFollowed(false);
                            } else if ("onFinish".equals(data)) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                    break;
                case R.id.ll_circle_post_praise:
                    progressDialog.show();
                    // Toggles the like the same way as following, keyed by the detail's own id
                    // rather than the intent's postId.
                    GatewayActions.setCommentLike(this, "0".equals(circleInfo.quan_zi_detail.is_good), ITEM_TYPE, circleInfo.quan_zi_detail.id, new MessageSink() {
                        @Override
                        public void send(String data) {
                            if ("true".equals(data)) {
                                setPraised(true);
                            } else if ("false".equals(data)) {
                                setPraised(false);
                            } else if ("onFinish".equals(data)) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                    break;
                case R.id.ll_circle_post_share:
                    ShareUtils.openShare(this, null, "share_quan_zi", circleInfo.quan_zi_detail.id, circleInfo.quan_zi_detail.introduction, circleInfo.quan_zi_detail.title, circleInfo.quan_zi_detail.cover, "https://www.app.example/pageServlet?url=share_quan_zi&id=" + circleInfo.quan_zi_detail.id);
                    break;
                default:
                    break;
            }
        } else {
            AppUtils.showToast("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so that share flows started from
        // ll_circle_post_share can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity when it is destroyed.
        UMShareAPI.get(this).release();
    }

    /**
     * 绑定基本控件
     */
    private void initView() {
        rootLayout = findViewById(R.id.activity_circle_post);
        findViewById(R.id.iv_title_back2_include_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_back2_include_middle)).setText("");
        ImageView ivMenu = findViewById(R.id.iv_title_back2_include_right);
        ivMenu.setImageResource(R.drawable.bs_menu);
        ivMenu.setOnClickListener(this);
        ivPortrait = findViewById(R.id.iv_person_include_portrait);
        ivPortrait.setOnClickListener(this);
        tvName = findViewById(R.id.tv_person_include_name);
        ivLevel = findViewById(R.id.iv_include_level);
        ivLogo = findViewById(R.id.iv_include_logo);
        tvLevel = findViewById(R.id.tv_include_level);
        tvLabelOne = findViewById(R.id.tv_person_include_one);
        tvLabelTwo = findViewById(R.id.tv_person_include_two);
        tvLabelThree = findViewById(R.id.tv_person_include_three);

        tvAttention = findViewById(R.id.include_person_include_attention);
        tvAttention.setOnClickListener(this);
        // The cast requires the layout to give this view a shape (GradientDrawable) background.
        // This block paints the unfollowed style that setFollowed(false) also uses, but it cannot
        // call that method here because circleInfo is still null.
        GradientDrawable drawable = (GradientDrawable) tvAttention.getBackground();
        drawable.setColor(getResources().getColor(R.color.white));
        drawable.setStroke(1, getResources().getColor(R.color.green));
        tvAttention.setTextColor(getResources().getColor(R.color.green));
        tvAttention.setText("");

        tvPostText = findViewById(R.id.tv_circle_post_text);

        // 九宫格相关
        RecyclerView rvCirclePostImg = findViewById(R.id.rv_circle_post_img);
        photoGridHelper = new PhotoGridHelper(rvCirclePostImg);

        RecyclerView rvCirclePost = findViewById(R.id.rv_circle_post);
        rvCirclePost.setNestedScrollingEnabled(false);
        rvCirclePost.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new CommentFragmentAdapter(null, ITEM_TYPE);
        commentAdapter.bindToRecyclerView(rvCirclePost);
        // Keeps load-more off while the list does not fill the screen, so a short first page does
        // not at once trigger a page-2 request.
        commentAdapter.disableLoadMoreIfNotFullPage();
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                isLoadMore = true;
                requestComments();
            }
        }, rvCirclePost);
        // The adapter sends "请求" and "完成" around its own requests. Any other string is a comment's
        // menu record, which opens the menu as menuType 1.
        commentAdapter.setMenuListener(new MessageSink() {
            @Override
            public void send(String data) {
                if ("请求".equals(data)) {
                    progressDialog.show();
                } else if ("完成".equals(data)) {
                    commentAdapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                } else {
                    menuType = 1;
                    menuData = data;
                    showCommentMenu();
                }
            }
        });
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CommentModel.CommentListBean.RowBean rowBean = (CommentModel.CommentListBean.RowBean) adapter.getItem(position);
                if (rowBean == null) {
                    return;
                }
                // Only comments with is_delete "0" open the info window; any other value,
                // including null, shows the deleted-comment toast.
                if ("0".equals(rowBean.is_delete)) {
                    selectedComment = rowBean;
                    showCommentInfo();
                } else {
                    AppUtils.showToast("此评论已被删除");
                }
            }
        });
        findViewById(R.id.ll_circle_post_message).setOnClickListener(this);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.bs_empty_comment, rvCirclePost, false);
        emptyView.findViewById(R.id.iv_empty_comment).setOnClickListener(this);
        commentAdapter.setEmptyView(emptyView);
        // The empty placeholder stays hidden until the first comments response arrives, so it does
        // not show while page 1 is still loading.
        commentAdapter.getEmptyView().setVisibility(View.GONE);

        findViewById(R.id.ll_circle_post_praise).setOnClickListener(this);
        ivPraise = findViewById(R.id.iv_circle_post_praise);

        findViewById(R.id.ll_circle_post_share).setOnClickListener(this);

        RecyclerView rvCirclePostRelated = findViewById(R.id.rv_circle_post_related);
        rvCirclePostRelated.setNestedScrollingEnabled(false);
        rvCirclePostRelated.setLayoutManager(new LinearLayoutManager(this));
        relatedAdapter = new CircleFragmentAdapter(null);
        rvCirclePostRelated.setAdapter(relatedAdapter);
    }

    /**
     * 绑定网络数据到控件
     */
    private void showDetail() {
        // Each level of the detail is checked before binding, so a partial response leaves the
        // views as they are instead of throwing.
        if (circleInfo == null) {
            return;
        }
        CircleModel circleModel = circleInfo.quan_zi_detail;
        if (circleModel == null) {
            return;
        }
        AuthorInfoModel authorInfoModel = circleInfo.quan_zi_detail.author_info;
        if (authorInfoModel == null) {
            return;
        }
        String avatarUrl = authorInfoModel.head_portrait;
        ImageLoader.loadImage(this, avatarUrl, ivPortrait, 0);
        tvName.setText(authorInfoModel.nike_name);
        setPraised("1".equals(circleModel.is_good));
        AppUtils.bindStatusViews(authorInfoModel.is_teacher, ivLevel, tvLevel, authorInfoModel.level, ivLogo);
        List<AuthorInfoModel.ColumnLabelsBean> labels = authorInfoModel.column_labels;
        AppUtils.showColumnLabels(this, tvLabelOne, tvLabelTwo, tvLabelThree, labels);
        setFollowed("1".equals(authorInfoModel.is_focus));
        // The column label plus "#" forms a prefix that is highlighted green. For example, label
        // "Art" gives "Art#", so characters 0 to 4 of "Art#…" are highlighted.
        String labelPrefix = "" + circleModel.column_label + "#";
        tvPostText.setHighlight(labelPrefix + circleModel.introduction, 0, labelPrefix.length(), R.color.green);
        // A null content list throws inside this block and is caught, which leaves the photo grid
        // unchanged; the related posts below are still bound.
        try {
            List<CircleModel.Content2> photoList = circleModel.content;
            ArrayList<ImageModel> imgUrlList = new ArrayList<>();
            for (int i = 0, size = photoList.size(); i < size; i++) {
                CircleModel.Content2 photo = photoList.get(i);
                // The same photo URL fills all three ImageModel slots.
                imgUrlList.add(new ImageModel(photo.url, photo.url, photo.url));
            }
            photoGridHelper.setData(imgUrlList);
        } catch (Exception e) {
        }
        relatedAdapter.setNewData(circleInfo.quan_zi_related);
    }

    /**
     * 点赞成功后，图片状态以及数据改变
     */
    private void setPraised(boolean isSuccess) {
        // Updates both the icon and is_good, so the next click sends the opposite request.
        // circleInfo must be loaded, which onClick and showDetail check before calling this.
        if (isSuccess) {
            ivPraise.setImageResource(R.drawable.bs_praise);
            circleInfo.quan_zi_detail.is_good = "1";
        } else {
            ivPraise.setImageResource(R.drawable.bs_praise_no);
            circleInfo.quan_zi_detail.is_good = "0";
        }
    }

    /**
     * 关注成功后，图片状态以及数据改变
     */
    private void setFollowed(boolean isSuccess) {
        // Recolors the shared background drawable in place and stores is_focus, so the follow
        // click that follows uses the new state.
        GradientDrawable drawable = (GradientDrawable) tvAttention.getBackground();
        if (isSuccess) {
            drawable.setColor(getResources().getColor(R.color.green));
            drawable.setStroke(1, getResources().getColor(R.color.green));
            tvAttention.setTextColor(getResources().getColor(R.color.white));
            tvAttention.setText("");
            circleInfo.quan_zi_detail.author_info.is_focus = "1";
        } else {
            drawable.setColor(getResources().getColor(R.color.white));
            drawable.setStroke(1, getResources().getColor(R.color.green));
            tvAttention.setTextColor(getResources().getColor(R.color.green));
            tvAttention.setText("");
            circleInfo.quan_zi_detail.author_info.is_focus = "0";
        }
    }

    /**
     * 显示评论详情弹窗
     */
    private void showCommentInfo() {
        // Built once. Its sink reads selectedComment and the other fields when each message
        // arrives, so one window serves every comment that is opened later.
        if (commentInfoWindow == null) {
            commentInfoWindow = new CommentInfoWindow(ITEM_TYPE, postId, this, rootLayout, new MessageSink() {
                @Override
                public void send(String data) {
                    if ("请求".equals(data)) {
                        progressDialog.show();
                    } else if ("刷新".equals(data)) {
                        // "刷新" reloads the comment list from page 1, replacing the current rows.
                        page = 0;
                        isLoadMore = false;
                        progressDialog.show();
                        requestComments();
                    } else if ("完成".equals(data)) {
                        progressDialog.dismiss();
                    } else if ("评论更多".equals(data)) {
                        menuType = 2;
                        // Builds the record for the comment shown in the window: type "0", its
                        // content, id and author id, with the id in field index 2 for
                        // deleteComment.
                        menuData = "0@!BSL@if!e!@" + selectedComment.content + "@!BSL@if!e!@" + selectedComment.id + "@!BSL@if!e!@" + selectedComment.user_id;
                        showCommentMenu();
                    } else if ("回复评论".equals(data)) {
                        showCommentInput("", true, true);
                    } else if ("回复成功".equals(data)) {
                        commentInputWindow.hide();
                    } else {
                        // Other messages are separator-joined with a tag first. The tag "详情评论更多"
                        // is cut off along with one separator, and the rest becomes the menuType 3
                        // record. Any other tag opens the input as a sub-reply with reply set to
                        // false, using the second field as the hint.
                        String[] bundle = data.split("@!BSL@if!e!@");
                        String title = bundle[0];
                        if ("详情评论更多".equals(title)) {
                            menuType = 3;
                            menuData = data.substring(title.length() + "@!BSL@if!e!@".length());
                            showCommentMenu();
                        } else {
                            showCommentInput("" + bundle[1], true, false);
                        }
                    }
                }
            });
        }
        commentInfoWindow.show(selectedComment);
    }

    /**
     * 显示发送评论弹窗
     */
    private void showCommentInput(String hint, boolean subReply, boolean reply) {
        // Stored before the window exists or is reused, because the sink created below reads these
        // fields only when the user sends text.
        isSubReply = subReply;
        isReply = reply;
        if (commentInputWindow == null) {
            commentInputWindow = new CommentInputWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String data) {
                    // Users who are not logged in are sent to the login screen, and their text is
                    // not sent.
                    if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                        if (isSubReply) {
                            // Sub-replies are only opened from the info window's sink, so
                            // commentInfoWindow already exists on this path.
                            commentInfoWindow.sendReply(isReply, data);
                        } else {
                            sendComment(data);
                        }
                    } else {
                        startActivity(new Intent(CirclePostActivity.this, PersonLoginActivity.class));
                    }
                }
            });
        }
        commentInputWindow.show(hint);
    }

    /**
     * 评论和收藏的菜单
     */
    private void showCommentMenu() {
        if (commentMenuWindow == null) {
            commentMenuWindow = new CommentMenuWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String data) {
                    if ("删除".equals(data)) {
                        // Deleting the post itself runs at once without the confirm dialog, and
                        // finishes the activity on success; on any other result it only closes the
                        // progress dialog. Comment deletes go through showDeleteConfirm first.
                        if (menuType == 4) {
                            progressDialog.show();
                            GatewayActions.deletePost(CirclePostActivity.this, postId, new MessageSink() {
                                @Override
                                public void send(String data) {
                                    if ("onSuccess".equals(data)) {
                                        finish();
                                    } else {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        } else {
                            showDeleteConfirm();
                        }
                    } else if ("请求".equals(data)) {
                        progressDialog.show();
                    } else if ("完成".equals(data)) {
                        progressDialog.dismiss();
                    } else if ("收藏".equals(data)) {
                        // Keeps the local favorite flag in step with the menu, so the next
                        // menuType 4 opening shows the right collected state.
                        circleInfo.quan_zi_detail.is_favorite = "1";
                    } else if ("取消收藏".equals(data)) {
                        circleInfo.quan_zi_detail.is_favorite = "0";
                    }
                }
            });
        }
        // The collected state only applies to the post menu; comment menus skip it.
        if (menuType == 4) {
            commentMenuWindow.setCollected("1".equals(circleInfo.quan_zi_detail.is_favorite));
        }
        commentMenuWindow.bindData(menuData);
    }

    /**
     * 显示删除二次确认框
     */
    private void showDeleteConfirm() {
        progressDialog.show();
        if (messageWindow == null) {
            messageWindow = new MessageWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String data) {
                    // The confirm window closes on either button; only "确定" goes on to delete.
                    messageWindow.dismissWindow();
                    if ("确定".equals(data)) {
                        if ((boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                            deleteComment();
                        } else {
                            startActivity(new Intent(CirclePostActivity.this, PersonLoginActivity.class));
                            // When the user is not logged in, the menu is closed as well, so it is
                            // not left open behind the login screen.
                            commentMenuWindow.dismiss();
                        }
                    }
                }
            });
        }
        progressDialog.dismiss();
        messageWindow.show("", getString(R.string.bs_delete_text), "取消", "确定");
    }

    /**
     * 网络请求，获取数据
     */
    private void requestDetail() {
        progressDialog.show();
        // Uses the common parameters, then the quan_zi event with get_detail for this post id.
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "quan_zi");
        params.put("method", "get_detail");
        params.put("id", postId);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<CircleInfoModel>() {

            @Override
            public void onSuccess(Response<CircleInfoModel> response) {
                circleInfo = response.body();
                if (circleInfo == null) {
                    progressDialog.dismiss();
                    return;
                }
                CircleModel circleModel = circleInfo.quan_zi_detail;
                if (circleModel == null) {
                    progressDialog.dismiss();
                    return;
                }
                // A detail whose type is not ITEM_TYPE is rejected. circleInfo stays set, but the
                // views are not bound and no comments are requested.
                if (!ITEM_TYPE.equals(circleModel.type)) {
                    AppUtils.showToast("");
                    progressDialog.dismiss();
                    return;
                }
                showDetail();
                // The progress dialog shown above stays up; the onFinish of requestComments closes
                // it.
                page = 0;
                isLoadMore = false;
                requestComments();
            }

            @Override
            public void onError(Response<CircleInfoModel> response) {
                super.onError(response);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 删除评论的真实操作
     */
    private void deleteComment() {
        progressDialog.show();
        // The third field of menuData is the id of the comment to delete, as in the menuType 2
        // record built from selectedComment.
        GatewayActions.deleteComment(this, menuData.split("@!BSL@if!e!@")[2], new MessageSink() {
            @Override
            public void send(String data) {
                if ("onFinish".equals(data)) {
                    progressDialog.dismiss();
                } else if ("onSuccess".equals(data)) {
                    if (commentInfoWindow != null) {
                        // Marks the info window to refresh when it closes, so it reflects the
                        // delete even if it was only in the background.
                        commentInfoWindow.setRefreshOnDismiss(true);
                    }
                    // The follow-up depends on where the delete came from: the list reloads from
                    // page 1, the info window closes for its own comment, or it refreshes for a
                    // reply shown inside it.
                    if (menuType == 1) {
                        page = 0;
                        isLoadMore = false;
                        progressDialog.show();
                        requestComments();
                    } else if (menuType == 2) {
                        if (commentInfoWindow != null) {
                            commentInfoWindow.dismiss();
                        }
                    } else if (menuType == 3) {
                        if (commentInfoWindow != null) {
                            commentInfoWindow.refresh();
                        }
                    }
                }
            }
        });
    }

    /**
     * 评论功能
     */
    private void sendComment(String content) {
        progressDialog.show();
        // Posts a top-level comment on this post; the three null arguments leave out the reply
        // target fields.
        GatewayActions.addComment(this, true, ITEM_TYPE, postId, content, null, null, null, new MessageSink() {
            @Override
            public void send(String data) {
                if ("onSuccess".equals(data)) {
                    commentInputWindow.hide();
                    SystemClock.sleep(1000);
                    progressDialog.dismiss();
                    // After a successful comment, the list reloads from page 1, so the new comment
                    // appears in place of the old first page.
                    page = 0;
                    isLoadMore = false;
                    progressDialog.show();
                    requestComments();
                } else if ("onFinish".equals(data)) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 获取列表
     */
    private void requestComments() {
        // Incremented before the request, so callers reset page to 0 to get page 1; onError undoes
        // this for load-more.
        page++;
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "search_comments");
        params.put("method", "get_comments_list");
        params.put("item_type", ITEM_TYPE);
        params.put("item_id", postId);
        params.put("page", "" + page);
        // The page size is fixed at 10; a load-more response with an empty or null row list ends
        // paging.
        params.put("page_size", "10");
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<CommentModel>() {

            @Override
            public void onSuccess(Response<CommentModel> response) {
                // The first response, successful and parsed, makes the empty placeholder eligible
                // to show from then on.
                if (commentAdapter.getEmptyView().getVisibility() == View.GONE) {
                    commentAdapter.getEmptyView().setVisibility(View.VISIBLE);
                }
                CommentModel commentModel = response.body();
                if (commentModel == null) {
                    // A null body or comment_list ends load-more. On a first-page load it keeps
                    // the existing rows, which are not cleared.
                    if (isLoadMore) {
                        commentAdapter.loadMoreEnd();
                    }
                    return;
                }
                CommentModel.CommentListBean commentListBean = commentModel.comment_list;
                if (commentListBean == null) {
                    if (isLoadMore) {
                        commentAdapter.loadMoreEnd();
                    }
                    return;
                }
                List<CommentModel.CommentListBean.RowBean> rowBeanList = commentListBean.row;
                if (isLoadMore) {
                    if (rowBeanList != null && rowBeanList.size() > 0) {
                        commentAdapter.addData(rowBeanList);
                        commentAdapter.loadMoreComplete();
                    } else {
                        commentAdapter.loadMoreEnd();
                    }
                } else {
                    // First-page loads replace all rows. A null or empty list leaves the adapter
                    // empty, so the placeholder shows.
                    commentAdapter.setNewData(rowBeanList);
                }
            }

            @Override
            public void onError(Response<CommentModel> response) {
                super.onError(response);
                if (isLoadMore) {
                    // Rolling back page means the next load-more retries the same page instead of
                    // skipping it.
                    page--;
                    commentAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and error, so every path that shows the dialog before
                // calling requestComments ends with it closed.
                progressDialog.dismiss();
            }
        });
    }

}

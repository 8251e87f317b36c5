/*
 * Shows a one-to-one chat with a user or shop, loading history in pages of ten and sending text or
 * image messages through the gateway endpoint. Creation loads the blacklist first, and its success
 * starts the first history refresh. That response fixes the partner's id, the title and the
 * blocked state, which stays 0 until then and keeps the send, image and block buttons inert.
 * Refreshes replace the list, while load-more requests append further pages using lastMsgId as
 * max_id. The loading, pendingRefresh and pendingNewMsg flags keep one history request in flight
 * and defer refreshes that arrive meanwhile.
 */
package com.zhy.bylife.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.imagepicker.bean.ImageItem;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.model.AuthorInfoModel;
import com.zhy.bylife.model.BlackListModel;
import com.zhy.bylife.model.ChatModel;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.ui.adapter.ChatAdapter;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.ui.widget.PortraitMenuWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Either may be null from the intent; after the first history response userId holds the
     * partner id returned by the server, which blocking, unblocking and sending require.
     */
    private String userId, shopId;
    /**
     * Created on first use by showImagePicker and dismissed once a picked image comes back in
     * onActivityResult.
     */
    private PortraitMenuWindow imagePopup;
    /**
     * Created on first use by showBlockDialog and reused for both the block and the unblock
     * prompt.
     */
    private MessageWindow confirmPopup;
    private LinearLayout rootLayout;
    private TextView titleView;
    private ImageView rightIcon;
    private TextView sendView;
    private TextView hintView;
    private EditText inputEdit;
    private RecyclerView recyclerView;
    private ChatAdapter chatAdapter;

    private ProgressDialogHelper loadingDialog;
    /**
     * Path of the picked image; uploadImage replaces it on a worker thread with the path returned
     * by copyOrCompressImage before sendImage reads it.
     */
    private String imagePath;
    /**
     * True until the first history response arrives; only then do hideLoading or showLoading
     * switch the page status.
     */
    private boolean firstLoad = true;
    /**
     * loading is true while no history request is in flight, as checked by the guard in
     * loadHistory. loadMore records whether the running request fetches a further page, and the
     * callback reads it.
     */
    private boolean loading = true, loadMore;
    /**
     * Cleared while a text message request runs and set again in onFinish, so taps during that
     * time only show the too-frequent toast.
     */
    private boolean canSend = true;
    /**
     * Set when a partner message arrives while the list is scrolled away from position 0; the
     * scroll listener consumes it with one refresh once the bottom is reached.
     */
    private boolean pendingNewMsg;
    /**
     * Set when a refresh is asked for while another history request runs; any number of such
     * requests collapse into one refresh in onFinish.
     */
    private boolean pendingRefresh;
    private List<BlackListModel.BlackListBean> blackList;
    // 0: 未加载, 1: 未屏蔽, 2: 已屏蔽
    private int blacklistState;
    /**
     * Id of the last item of the most recent non-empty history response, sent as max_id when the
     * next page is requested.
     */
    private String lastMsgId = "0";

    /**
     * Starts the chat only when buildChatIntent accepts the arguments; on rejection the builder
     * has already shown a toast or opened the login screen.
     */
    public static void startChat(Context context, String userId, String shopId) {
        Intent intent = buildChatIntent(context, userId, shopId);
        if (intent == null) return;
        context.startActivity(intent);
    }

    /**
     * Returns null after a toast or the login screen when both ids are empty, the user is logged
     * out, or userId is the current user's own id. The self-check is skipped when only shopId is
     * given, so empty userId plus a shopId goes straight to the intent.
     */
    public static Intent buildChatIntent(Context context, String userId, String shopId) {
        if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(shopId)) {
            AppUtils.showToast("用户不存在");
            return null;
        }
        if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            context.startActivity(new Intent(context, PersonLoginActivity.class));
            return null;
        }

        if (!TextUtils.isEmpty(userId)) {
            if (userId.equals(AppUtils.getCurrentUserInfo().user_info.id)) {
                AppUtils.showToast("不能私聊自己");
                return null;
            }
        }

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("shop_id", shopId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_chat);

        userId = getIntent().getStringExtra("user_id");
        shopId = getIntent().getStringExtra("shop_id");

        initViews();
        bindStatusContainer(R.id.ll_chat_content);
        loadingDialog = new ProgressDialogHelper(this);
        // The registration in the application's list is undone in onDestroy, which also asks the
        // application to refresh the person conversation list.
        AppApplication.getInstance().getChatActivities().add(this);

        // The first history load happens only from this request's success callback.
        loadBlacklist();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppApplication.getInstance().getChatActivities().remove(this);
        AppApplication.getInstance().refreshPersonConversations();
    }

    /**
     * 按钮点击事件
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // The three action buttons return early while blacklistState is 0, that is, before a
        // history response has set the partner's state.
        switch (v.getId()) {
            case R.id.iv_title_back2_include_left:
                finish();
                break;
            case R.id.iv_title_back2_include_right:
                if (blacklistState == 0) break;
                showBlockDialog();
                break;
            case R.id.tv_chat_speak:
                if (blacklistState == 0) break;
                if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                    startActivity(new Intent(this, PersonLoginActivity.class));
                    finish();
                    return;
                }
                // Empty input only toasts here; sendText repeats the emptiness check along with
                // its other guards.
                String content = inputEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    AppUtils.showToast("请先输入内容");
                    return;
                }
                sendText(content);
                break;
            case R.id.iv_chat_image:
                if (blacklistState == 0) break;
                if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
                    startActivity(new Intent(this, PersonLoginActivity.class));
                    finish();
                    return;
                }
                showImagePicker();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1004 with requestCode 103 and non-null data is handled. The picker is
        // limited to one selection, so only the first item's path is used.
        if (resultCode == 1004) {
            if (data != null && requestCode == 103) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                imagePopup.dismiss();
                imagePath = images.get(0).path;
                uploadImage();
            }
        }
    }

    @Override
    public void perform() {
        // When the base class invokes perform, the whole load chain restarts from the blacklist
        // request.
        super.perform();
        loadBlacklist();
    }

    /**
     * Must run before any load, since the network callbacks write to titleView, rightIcon,
     * hintView and the adapter.
     */
    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.activity_chat);
        View leftIcon = findViewById(R.id.iv_title_back2_include_left);
        leftIcon.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title_back2_include_middle);
        rightIcon = (ImageView) findViewById(R.id.iv_title_back2_include_right);
        rightIcon.setImageResource(R.drawable.bs_message_yes);
        rightIcon.setOnClickListener(this);
        hintView = (TextView) findViewById(R.id.tv_chat_hint);

        sendView = (TextView) findViewById(R.id.tv_chat_speak);
        sendView.setOnClickListener(this);
        View imageView = findViewById(R.id.iv_chat_image);
        imageView.setOnClickListener(this);
        // Mutates the input bar's background in place to a 1px gray stroke and white fill; the
        // cast requires that background to be a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) findViewById(R.id.ll_chat).getBackground();
        drawable.setStroke(1, getResources().getColor(R.color.gray));
        drawable.setColor(getResources().getColor(R.color.white));
        inputEdit = (EditText) findViewById(R.id.et_chat_content);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Colors the send label green whenever the field has text and gray when it is
                // empty; it does not enable or disable the button.
                if (sendView == null) return;
                if (editable.length() > 0) {
                    sendView.setTextColor(getResources().getColor(R.color.green));
                } else {
                    sendView.setTextColor(getResources().getColor(R.color.gray7));
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_chat_list);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With the reversed layout, failing to scroll downward means position 0 at the
                // bottom is visible, so a flagged arrival is fetched now.
                if (!recyclerView.canScrollVertically(1)) {
                    if (pendingNewMsg) {
                        pendingNewMsg = false;
                        loadHistory(false);
                    }
                }
            }
        });
        chatAdapter = new ChatAdapter(null);
        // reverseLayout true puts adapter position 0 at the bottom, and the load-more trigger at
        // the far end of the list appends further pages after it.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        chatAdapter.bindToRecyclerView(recyclerView);
        chatAdapter.disableLoadMoreIfNotFullPage();
        chatAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadHistory(true);
            }
        }, recyclerView);
    }

    /**
     * Ignores empty ids, calls made before the partner's state is known, and messages from anyone
     * but userId. If the user has scrolled away, it only flags pendingNewMsg and shows the hint.
     * Otherwise it refreshes on the UI thread, where loadHistory defers the refresh if a request
     * is already running.
     */
    public void onMessageReceived(String aid) {
        if (TextUtils.isEmpty(aid)) return;
        if (blacklistState == 0) return;
        if (!aid.equals(userId)) return;
        if (recyclerView.canScrollVertically(1)) {
            pendingNewMsg = true;
            hintView.setVisibility(View.VISIBLE);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadHistory(false);
                }
            });
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so message 100 from
     * uploadImage's worker runs sendImage on that thread. Returning false leaves the message
     * unconsumed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // 图片处理完成后发送
            if (message.what == 100) {
                // The processing dialog closes here, and sendImage reopens it for the upload once
                // its checks pass.
                loadingDialog.dismiss();
                sendImage();
            }
            return false;
        }
    });

    private void uploadImage() {
        loadingDialog.show();
        loadingDialog.setMessage("处理中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; the returned path replaces the picked one before the
                // handler is notified.
                imagePath = AppUtils.copyOrCompressImage(ChatActivity.this, imagePath, false);
                handler.sendEmptyMessage(100);
            }
        }).start();
    }

    private void showImagePicker() {
        if (imagePopup == null) {
            imagePopup = new PortraitMenuWindow(this, rootLayout);
        }

        // The keyboard is hidden before the picker window appears over the layout.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        imagePopup.show("上传图片");
        imagePopup.setMaxSelect(1);
    }

    /**
     * A user found in the stored blacklist is marked blocked (state 2 and its icon) and gets the
     * unblock prompt straight away.
     */
    private void markIfBlacklisted(String id) {
        if (blackList == null || id == null) return;
        for (BlackListModel.BlackListBean bean : blackList) {
            // Stops at the first matching id; no match leaves the state and icon unchanged.
            if (id.equals(bean.id)) {
                blacklistState = 2;
                rightIcon.setImageResource(R.drawable.bs_message_no);
                showBlockDialog();
                break;
            }
        }
    }

    private void showBlockDialog() {
        if (confirmPopup == null) {
            // The window reports the chosen button label; the cancel label matches neither branch,
            // so choosing it only closes the window.
            confirmPopup = new MessageWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String content) {
                    confirmPopup.dismissWindow();
                    if ("屏蔽".equals(content)) {
                        blockUser();
                    } else if ("解除".equals(content)) {
                        unblockUser();
                    }
                }
            });
        }
        // State 0 shows nothing, so a prompt appears only once the partner's state is known.
        if (blacklistState == 1)
            confirmPopup.show("屏蔽提示", "屏蔽后,将收不到该用户的消息,确认屏蔽吗?", "屏蔽", "取消");
        if (blacklistState == 2)
            confirmPopup.show("解除屏蔽提示", "您已屏蔽此用户,将收不到TA的消息，是否解除屏蔽?", "解除", "取消");
    }

    /**
     * 加载黑名单
     */
    private void loadBlacklist() {
        // Each server action rechecks login, and when the user is logged out it opens the login
        // screen and closes the chat.
        if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            startActivity(new Intent(this, PersonLoginActivity.class));
            finish();
            return;
        }
        showStatus(true);
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "user_blacklist", new boolean[0]);
        params.put("method", "get_blacklist", new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<BlackListModel>() {
            @Override
            public void onSuccess(Response<BlackListModel> response) {
                BlackListModel model = response.body();
                // A null body stops the chain here, leaving blacklistState at 0 and making no
                // history request.
                if (model == null) return;
                blackList = model.black_list;
                // userId may still be null for a shop-only chat; the blacklist match then waits
                // for the id in the first history response.
                markIfBlacklisted(userId);
                loadHistory(false);
            }

            @Override
            public void onError(Response<BlackListModel> response) {
                super.onError(response);
                // On failure no history request follows.
                showLoading();
            }
        });
    }

    /**
     * 屏蔽用户
     */
    private void blockUser() {
        if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            startActivity(new Intent(this, PersonLoginActivity.class));
            finish();
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            AppUtils.showToast("用户不存在");
            return;
        }
        // The dialog closes in onFinish whether the request succeeds or fails; the state and icon
        // change only on success.
        loadingDialog.show();

        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "user_blacklist", new boolean[0]);
        params.put("method", "set_blacklist", new boolean[0]);
        params.put("author_id", userId, new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                AppUtils.showToast("屏蔽成功");
                rightIcon.setImageResource(R.drawable.bs_message_no);
                blacklistState = 2;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 解除屏蔽
     */
    private void unblockUser() {
        if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            startActivity(new Intent(this, PersonLoginActivity.class));
            finish();
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            AppUtils.showToast("用户不存在");
            return;
        }

        // As in blockUser, only success changes the state, here back to 1 with the not-blocked
        // icon.
        loadingDialog.show();

        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "user_blacklist", new boolean[0]);
        params.put("method", "remove_blacklist", new boolean[0]);
        params.put("author_id", userId, new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                AppUtils.showToast("解除屏蔽成功");
                rightIcon.setImageResource(R.drawable.bs_message_yes);
                blacklistState = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 加载会话记录
     *
     * @param loadMore 是否分页加载
     */
    private void loadHistory(final boolean loadMore) {
        if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            startActivity(new Intent(this, PersonLoginActivity.class));
            finish();
            return;
        }
        // This is stored after the in-flight guard because the callback reads the field, not the
        // parameter. A refresh skipped below runs once the running request finishes.
        if (!loading) {
            // Only refreshes are deferred; a load-more arriving while a request runs is dropped.
            // For example, two refreshes during a running request set pendingRefresh twice but
            // start one refresh afterward.
            if (!loadMore) pendingRefresh = true;
            return;
        }
        this.loadMore = loadMore;
        loading = false;
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "user_chat", new boolean[0]);
        params.put("method", "get_history_list", new boolean[0]);
        // Both ids are optional. A shop-only chat sends just shop_id until the first response
        // supplies userId, and later requests send both.
        if (!TextUtils.isEmpty(userId)) {
            params.put("author_id", userId, new boolean[0]);
        }

        if (!TextUtils.isEmpty(shopId)) {
            params.put("shop_id", shopId, new boolean[0]);
        }
        // Only paging sends max_id; a refresh always asks for the first page of ten.
        if (this.loadMore) {
            params.put("max_id", lastMsgId, new boolean[0]);
        }
        params.put("page_size", "10", new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<ChatModel>() {
            @Override
            public void onSuccess(Response<ChatModel> response) {
                if (firstLoad) {
                    hideLoading();
                }
                // firstLoad is cleared even when the body is empty, so later failures no longer
                // switch the page status.
                firstLoad = false;
                ChatModel model = response.body();
                if (model == null) {
                    // A null body ends paging when paging; on a refresh it leaves the current list
                    // in place.
                    if (ChatActivity.this.loadMore) {
                        chatAdapter.loadMoreEnd();
                    }
                    return;
                }
                AuthorInfoModel infoModel = model.user_info;
                if (infoModel == null) {
                    if (ChatActivity.this.loadMore) {
                        chatAdapter.loadMoreEnd();
                    }
                    return;
                }
                // A successful history load moves the state from 0 (unknown) to 1 (not blocked),
                // or to 2 when the returned user is in the stored blacklist. It never overrides 2
                // set by the blacklist check. Until this point the send, image and block buttons
                // do nothing.
                if (blacklistState == 0) {
                    blacklistState = 1;
                    markIfBlacklisted(infoModel.id);
                }
                // Only the first response with user info fills the title, userId and the adapter's
                // chat users, replacing any userId taken from the intent with the server's id.
                if (TextUtils.isEmpty(titleView.getText().toString())) {
                    userId = infoModel.id;
                    titleView.setText(infoModel.nike_name);
                    chatAdapter.setChatUsers(infoModel.nike_name, infoModel.head_portrait, infoModel.is_teacher, userId);
                }
                List<ChatModel.ChatListBean> list = model.chat_list;
                if (list != null && list.size() > 0) {
                    // Every non-empty response, refresh included, moves the cursor. For example, a
                    // refresh returning ten messages sets lastMsgId to the tenth's id, so the next
                    // page continues after those ten.
                    lastMsgId = list.get(list.size() - 1).id;
                }
                if (ChatActivity.this.loadMore) {
                    if (list != null && list.size() > 0) {
                        chatAdapter.addData(list);
                        chatAdapter.loadMoreComplete();
                    } else {
                        chatAdapter.loadMoreEnd();
                    }
                } else {
                    // A refresh hides the new-message hint, replaces the whole list, and scrolls
                    // to position 0 if the view is not already at the bottom.
                    hintView.setVisibility(View.INVISIBLE);
                    chatAdapter.setNewData(model.chat_list);
                    if (recyclerView.canScrollVertically(1)) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
            }

            @Override
            public void onError(Response<ChatModel> response) {
                super.onError(response);
                if (firstLoad) {
                    showLoading();
                }
                if (ChatActivity.this.loadMore)
                    chatAdapter.loadMoreFail();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error; it reopens the guard before starting at most one
                // deferred refresh.
                loading = true;
                if (pendingRefresh) {
                    pendingRefresh = false;
                    loadHistory(false);
                }
            }
        });
    }

    /**
     * 发送文本
     *
     * @param content 内容
     */
    private void sendText(String content) {
        if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            startActivity(new Intent(this, PersonLoginActivity.class));
            finish();
            return;
        }

        // The guards run in order: throttle, missing partner, empty text, then blocked state. None
        // of them clears the input.
        if (!canSend) {
            AppUtils.showToast("消息发送过频,请稍后再发");
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            AppUtils.showToast("用户不存在");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            AppUtils.showToast("聊天内容不能为空");
            return;
        }
        if (blacklistState == 2) {
            AppUtils.showToast("该用户已屏蔽,请先解除");
            return;
        }
        // Holds off further text sends until this request finishes, whatever its outcome.
        canSend = false;
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "user_chat", new boolean[0]);
        params.put("method", "send_message", new boolean[0]);
        params.put("content", content, new boolean[0]);
        params.put("author_id", userId, new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                // The input is cleared only after the server accepts the message, so a failed send
                // keeps the text.
                inputEdit.getText().clear();
                loadHistory(false);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                canSend = true;
            }
        });
    }

    /**
     * 发送图片
     */
    private void sendImage() {

        if (!(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            startActivity(new Intent(this, PersonLoginActivity.class));
            finish();
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            AppUtils.showToast("用户不存在");
            return;
        }
        if (TextUtils.isEmpty(imagePath)) {
            AppUtils.showToast("图片不存在,请检查");
            return;
        }
        // The file must exist after compression; a missing file only shows a toast.
        File file = new File(imagePath);
        if (!file.exists()) {
            AppUtils.showToast("图片不存在,请检查");
            return;
        }

        if (blacklistState == 2) {
            AppUtils.showToast("该用户已屏蔽,请先解除");
            return;
        }

        // Unlike sendText, image sends have no canSend throttle; the dialog stays up until
        // onFinish.
        loadingDialog.show();
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "user_chat", new boolean[0]);
        params.put("method", "send_message", new boolean[0]);
        // The image goes as a file part under user_chat, using the same send_message method as
        // text.
        params.put("user_chat", file);
        params.put("author_id", userId, new boolean[0]);
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                // Success refreshes the list, which loadHistory defers if another history request
                // is running.
                loadHistory(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }
}

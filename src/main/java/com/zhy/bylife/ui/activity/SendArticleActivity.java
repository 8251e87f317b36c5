/*
 * Runs the write-article screen, where the user builds a post from a cover image, a one-line
 * title, a list of content items and an optional introduction. Content items live in the
 * RecyclerView adapter as type "1" text and type "2" image entries, and the draft `circleModel`
 * gathers the cover, introduction, title and content. Picking a cover uploads the chosen file at
 * once. Picking a content image sends it through `compressImages` on a worker thread, then
 * `handler` message 100, then `uploadContentImage`, which appends the image item and a new text
 * item. "Next" checks the draft, saves it as JSON under the "circle_model" preference and opens
 * ChooseLabelActivity; its result 200 closes this screen.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.model.CircleModel;
import com.zhy.bylife.ui.adapter.SendArticleAdapter;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.ui.widget.MyEditText;
import com.zhy.bylife.ui.widget.PortraitMenuWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 *  文件名：SendArticleActivity
 *  描述：写文章界面
 */

public class SendArticleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One progress dialog is reused for both the "处理中" processing step and the "上传中" upload step,
     * and upload callbacks overwrite its message with progress text.
     */
    private ProgressDialogHelper loading;
    private MyEditText titleEdit, inputEdit;
    private ImageView coverView;
    private View coverPlaceholder, coverHint;
    private MessageWindow exitDialog;//退出
    /**
     * Created lazily in showPicker; onActivityResult and compressImages call dismiss on it, so
     * they rely on showPicker having run first.
     */
    private PortraitMenuWindow picker;//图像处理
    private SendArticleAdapter adapter;
    private TextView countText;
    private LinearLayout rootLayout;
    /**
     * Built on first use in showInputPopup, which also assigns `inputEdit`, so the paste, cancel
     * and save buttons only exist once that field is set.
     */
    private PopupWindow inputPopup;//自定义导入语
    /**
     * Set by the click that opened the picker, and read in onActivityResult to send the result
     * either to the cover upload (true) or to the content-image path (false).
     */
    private boolean isPortrait;
    /**
     * Holds the first selected image's path; for content images the worker thread replaces it with
     * the processed file's path before signalling the handler.
     */
    private String portraitPath;
    /**
     * One draft per screen instance, so a cover uploaded or an introduction saved earlier is still
     * there when "Next" builds the rest.
     */
    private CircleModel circleModel;
    /**
     * Created on the main thread, so message 100 from the worker thread in compressImages is
     * handled on the UI thread. It reads `portraitPath` only after the worker has replaced it with
     * the processed file.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 100) {
                loading.dismiss();
                uploadContentImage(portraitPath);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_send_article);
        loading = new ProgressDialogHelper(this);
        initViews();
        circleModel = new CircleModel();
        circleModel.type = "3";
    }

    @Override
    public void onClick(View v) {
        int which = v.getId();
        // Login state is read from the "is_login" preference on every click, defaulting to false;
        // back, paste and cancel work without it, and every other branch sends a logged-out user
        // to PersonLoginActivity and returns.
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        switch (which) {
            case R.id.iv_title_back_include_left:
                confirmExit();
                break;

            case R.id.iv_title_back_include_right://下一步
                //关闭软键盘
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                //让主界面获取焦点
                coverView.setFocusable(true);
                coverView.setFocusableInTouchMode(true);
                coverView.requestFocus();

                if(!isLogin) {//如果没有登录,就跳转到登录界面,登录;注册
                    startActivity(new Intent(this, PersonLoginActivity.class));
                    return;
                }

                String mTitle = titleEdit.getStringNoNewline();
                List<CircleModel.Content2> data = adapter.getData();
                // The length check adds up each adapter item's maxCount; for example, two text
                // items with 10 and 8 give 18, which passes the 15 minimum.
                long mCount = 0;
                for(CircleModel.Content2 content : data) {
                    mCount += content.maxCount;
                }

                // The checks run in this order (cover, title, minimum, maximum) and only the first
                // failure is shown; with mCount 10050 the toast reports 50 characters too many.
                if(TextUtils.isEmpty(circleModel.cover)) {
                    AppUtils.showToast("请添加封面");
                } else if(TextUtils.isEmpty(mTitle)) {
                    AppUtils.showToast("请添加标题");
                } else if(mCount < 15) {
                    AppUtils.showToast("请添加内容,不少于15字");
                } else if(mCount > 10000) {
                    AppUtils.showToast("文字内容超过了"+(mCount - 10000)+"字数,请精简");
                } else {
                    circleModel.title = mTitle;
                    // A fresh list is built: text items are kept only when desc is non-empty and
                    // are stored trimmed, image items carry only their url, and any other type is
                    // dropped.
                    ArrayList<CircleModel.Content2> list = new ArrayList<>();
                    for(CircleModel.Content2 content : (List<CircleModel.Content2>) adapter.getData()) {
                        CircleModel.Content2 content2 = new CircleModel.Content2();
                        if("1".equals(content.type)) {
                            if(!TextUtils.isEmpty(content.desc)) {
                                content2.type = "1";
                                content2.desc = content.desc.trim();
                                list.add(content2);
                            }

                        } else if("2".equals(content.type)) {
                            content2.type = "2";
                            content2.url = content.url;
                            list.add(content2);
                        }
                    }
                    circleModel.content2 = list;
                    // The draft reaches ChooseLabelActivity through preferences rather than the
                    // Intent; request code 100 is matched in onActivityResult.
                    PreferenceHelper.getInstance().put("circle_model", AppUtils.toJsonOrEmpty(circleModel));
                    startActivityForResult(new Intent(SendArticleActivity.this,
                            ChooseLabelActivity.class), 100);
                }
                break;
            case R.id.fl_send_article_cover:
                if(!isLogin) {//如果没有登录,就跳转到登录界面,登录;注册
                    startActivity(new Intent(this, PersonLoginActivity.class));
                    return;
                }
                // The flag must be set before the picker returns so that onActivityResult takes
                // the cover branch; the 16:9 crop is applied to the already shown picker.
                isPortrait = true;
                showPicker("添加封面");
                picker.setCropSize(16, 9, false);
                break;

            case R.id.ll_send_article_text:
                if(!isLogin) {//如果没有登录,就跳转到登录界面,登录;注册
                    startActivity(new Intent(this, PersonLoginActivity.class));
                    return;
                }
                showInputPopup();
                break;

            case R.id.ll_send_article_picture:
                if(!isLogin) {//如果没有登录,就跳转到登录界面,登录;注册
                    startActivity(new Intent(this, PersonLoginActivity.class));
                    return;
                }
                // Clearing the flag sends the picker result to compressImages and then into the
                // content list.
                isPortrait = false;
                showPicker("内容中添加图片");
                break;

            case R.id.tv_input_text_window_stick://粘贴
                String paste = AppUtils.pasteFromClipboard();
                // The clipboard text is passed through cleanHtmlBreaks and inserted at the cursor
                // position; an empty clipboard changes nothing.
                if(!TextUtils.isEmpty(paste)) {
                    inputEdit.getText()
                            .insert(inputEdit.getSelectionStart(), AppUtils.cleanHtmlBreaks(paste));
                }
                break;
            case R.id.tv_input_text_window_cancel://取消
                // Cancel only clears the popup's text; an introduction saved earlier stays in
                // `circleModel`.
                inputEdit.getText().clear();
                inputPopup.dismiss();
                break;
            case R.id.tv_input_text_window_sure://保存
                if(!isLogin) {//如果没有登录,就跳转到登录界面,登录;注册
                    startActivity(new Intent(this, PersonLoginActivity.class));
                    return;
                }
                String string = inputEdit.getStringNoNewline();
                // On empty input the popup stays open; a later save replaces the stored
                // introduction.
                if(TextUtils.isEmpty(string)) {
                    AppUtils.showToast("请先输入导入语");
                } else {
                    circleModel.introduction = string;
                    AppUtils.showToast("导入语保存成功");
                    inputPopup.dismiss();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results arrive with result code 1004 and request code 103; the other branch
        // handles ChooseLabelActivity reporting 200 for request 100.
        if(resultCode == 1004) {//从Intent获取图片
            if(data != null && requestCode == 103){
                ArrayList<ImageItem> images = (ArrayList<ImageItem>)
                        data.getSerializableExtra("extra_result_items");
                // Only the first selected image is used, for both the cover and content paths.
                portraitPath = images.get(0).path;
                if(isPortrait) {
                    picker.dismiss();
                    final String path = AppUtils.prepareImageFile(this, portraitPath);
                    // If prepareImageFile returns an empty path, nothing is uploaded and the
                    // dialog is not shown.
                    if(!TextUtils.isEmpty(path)) {
                        loading.show();
                        loading.setMessage("上传中");
                        GatewayActions.uploadImages(this, path, new MessageSink() {
                            @Override
                            public void send(String message) {
                                // Callback messages are an event name, the separator, then a
                                // payload: "onError" restores the cover placeholder and clears the
                                // cover so "Next" asks for one again, "uploadProgress" shows the
                                // payload, and "onSuccess" stores the payload as the cover while
                                // displaying the local file.
                                String[] s = message.split("@!BSL@if!e!@");
                                switch (s[0]) {
                                    case "onError":
                                        loading.dismiss();
                                        coverPlaceholder.setVisibility(View.VISIBLE);
                                        coverHint.setVisibility(View.VISIBLE);
                                        circleModel.cover = "";
                                        ImageLoader.loadImage(SendArticleActivity.this,
                                                "", coverView, -1);
                                        break;
                                    case "uploadProgress":
                                        loading.setMessage(s[1]);
                                        break;
                                    case "onSuccess":
                                        loading.dismiss();
                                        coverPlaceholder.setVisibility(View.GONE);
                                        coverHint.setVisibility(View.GONE);
                                        circleModel.cover = s[1];
                                        ImageLoader.loadImage(SendArticleActivity.this,
                                                path, coverView, -1);
                                        break;
                                }
                            }
                        });
                    }
                } else {
                    compressImages();
                }
            }
        } else if(requestCode == 100 && resultCode == 200) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through the exit confirmation, and returning true consumes the key so the
            // activity is not finished directly.
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 在后台处理所选图片,完成后上传
     */
    private void compressImages() {
        // The picker and dialog are handled on the UI thread before the worker starts; the worker
        // does only the file work and then signals `handler`.
        picker.dismiss();
        loading.show();
        loading.setMessage("处理中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                portraitPath = AppUtils.copyOrCompressImage(SendArticleActivity.this,
                        portraitPath, false);
                handler.sendEmptyMessage(100);
            }
        }).start();
    }

    /**
     * 退出前再次询问用户
     */
    private void confirmExit() {
        //首先隐藏键盘
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        // Created once and reused; the callback finishes the activity on "确定" and only dismisses
        // the window for any other answer.
        if(exitDialog == null) {
            exitDialog = new MessageWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String message) {
                    if("确定".equals(message)) {
                        finish();
                    } else {
                        exitDialog.dismissWindow();
                    }
                }
            });
        }
        exitDialog.show("是否退出","内容无法保存,真的要退出本次编辑吗?","取消","确定");
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.activity_send_article);
        //标题头
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        TextView viewById = (TextView) findViewById(R.id.tv_title_back_include_middle);
        viewById.setText("写文章");
        coverView = (ImageView) findViewById(R.id.fl_send_article_cover);
        coverView.setOnClickListener(this);
        coverPlaceholder = findViewById(R.id.iv_send_article_cover);
        coverHint = findViewById(R.id.tv_send_article_cover);
        TextView right = (TextView) findViewById(R.id.iv_title_back_include_right);
        right.setText("下一步");
        right.setOnClickListener(this);

        //标题
        titleEdit = (MyEditText) findViewById(R.id.et_send_article_title);
        titleEdit.setMultiLineMode(false);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The label shows the current length against 32, for example "(5/32)"; the
                // listener only updates this text.
                countText.setText("("+s.length()+"/32)");
            }
        });
        countText = (TextView) findViewById(R.id.tv_send_article_count);

        //内容
        RecyclerView draftList = (RecyclerView) findViewById(R.id.rv_send_article_content);
        draftList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data and is seeded with one empty text item so the user can
        // begin typing straight away.
        adapter = new SendArticleAdapter(null);
        draftList.setAdapter(adapter);
        addTextItem();

        findViewById(R.id.ll_send_article_text).setOnClickListener(this);
        findViewById(R.id.ll_send_article_picture).setOnClickListener(this);
    }

    /**
     * Appends an empty type "1" item; it is called at start and after each uploaded content image,
     * so typing can continue below the picture.
     */
    private void addTextItem() {
        CircleModel.Content2 draft = new CircleModel.Content2();
        draft.type = "1";
        adapter.addData(draft);
    }

    private void uploadContentImage(String path) {
        // Nothing happens when the processed path is empty or the file does not exist, and the
        // dialog is not shown.
        if(!TextUtils.isEmpty(path) && new File(path).exists()) {
            loading.show();
            loading.setMessage("上传中");
            // On success the image item keeps both the returned url (`s[1]`) and this local path,
            // but only the url is copied into the draft at "Next".
            final String finalPath = path;
            GatewayActions.uploadImages(this, path, new MessageSink() {
                @Override
                public void send(String message) {
                    String[] s = message.split("@!BSL@if!e!@");
                    switch (s[0]) {
                        case "onError":
                            loading.dismiss();
                            break;
                        case "uploadProgress":
                            loading.setMessage(s[1]);
                            break;
                        case "onSuccess":
                            loading.dismiss();
                            CircleModel.Content2 draft = new CircleModel.Content2();
                            draft.type = "2";
                            draft.url = s[1];
                            draft.path = finalPath;
                            adapter.addData(draft);
                            addTextItem();
                            break;
                    }
                }
            });
        }
    }

    /**
     * 显示图片选择器
     * @param message window中显示的标题
     */
    private void showPicker(String message) {
        // One picker instance serves both cover and content picking; only the cover click sets a
        // crop size, after show.
        if(picker == null) {
            picker = new PortraitMenuWindow(this, rootLayout);
        }
        //关闭软键盘
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        picker.show(message);
    }

    /**
     * 显示自定义导入语
     */
    private void showInputPopup() {
        // The popup is inflated and wired once; later calls only show it again.
        if(inputPopup == null) {
            View contentView = LayoutInflater.from(this)
                    .inflate(R.layout.bs_window_input_text, rootLayout, false);
            // The popup is full-screen and focusable, needs the input method and resizes for the
            // keyboard so the edit field stays reachable.
            inputPopup = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
            inputPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            inputPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // The cast assumes the layout's background is a GradientDrawable; it is recoloured to
            // gray5 with a 1-pixel stroke of the same colour.
            GradientDrawable background = (GradientDrawable) contentView
                    .findViewById(R.id.ll_input_text_window)
                    .getBackground();
            background.setColor(getResources().getColor(R.color.gray5));
            background.setStroke(1, getResources().getColor(R.color.gray5));

            inputEdit = (MyEditText) contentView.findViewById(R.id.et_input_text_window);
            inputEdit.setMultiLineMode(false);

            // The popup's three buttons go to this activity's onClick, next to the screen's own
            // ids.
            contentView.findViewById(R.id.tv_input_text_window_stick).setOnClickListener(this);
            contentView.findViewById(R.id.tv_input_text_window_sure).setOnClickListener(this);
            contentView.findViewById(R.id.tv_input_text_window_cancel).setOnClickListener(this);
        }
        inputPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
    }
}

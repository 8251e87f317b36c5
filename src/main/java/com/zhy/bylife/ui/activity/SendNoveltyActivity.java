/*
 * Runs the write-novelty screen, where the user posts a description with up to 9 images shown in a
 * PhotoGridHelper grid. Selected paths are joined with a separator into `imagePaths`. A worker
 * thread processes each image and rebuilds that string, and then `handler` message 100 has the UI
 * thread upload the whole string in one call. On success the grid gets one ImageModel per uploaded
 * image and the add area hides at 9. "Next" needs a description or an image, stores a type "2"
 * CircleModel as JSON under "circle_model" and opens ChooseLabelActivity; its result 200 finishes
 * this screen.
 */
package com.zhy.bylife.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.model.CircleModel;
import com.zhy.bylife.model.ImageModel;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.ui.widget.MyEditText;
import com.zhy.bylife.ui.widget.PhotoGridHelper;
import com.zhy.bylife.ui.widget.PortraitMenuWindow;

import java.util.ArrayList;
import java.util.List;

/*
 *  文件名：SendNoveltyActivity
 *  描述：写新鲜事界面
 */

public class SendNoveltyActivity extends BaseActivity implements View.OnClickListener {

    private ViewGroup rootView;
    /**
     * The add-image area; it is hidden once the grid holds 9 images and shown again when a
     * deletion drops the count below 9.
     */
    private View addLayout;
    private MyEditText descEdit;
    private ProgressDialogHelper loading;
    private MessageWindow exitDialog;//退出
    private PortraitMenuWindow picker;//图像处理
    private PhotoGridHelper imageList;
    /**
     * Each path is preceded by the separator, so two picks a and b give separator+a+separator+b.
     */
    private String imagePaths;//已选择的图像路径(以分隔符拼接)
    /**
     * Built on the main thread, so the worker's message 100 runs uploadImages on the UI thread
     * after `imagePaths` has been rebuilt.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 100) {
                loading.dismiss();
                uploadImages();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_send_novelty);
        loading = new ProgressDialogHelper(this);
        initViews();
    }

    @Override
    public void onClick(View v) {
        int which = v.getId();
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        switch (which) {
            case R.id.iv_title_back_include_left:
                confirmExit();
                break;

            case R.id.iv_title_back_include_right://下一步
                //关闭软键盘
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(descEdit.getWindowToken(), 0);
                if(!isLogin) {//如果没有登录,就跳转到登录界面,登录;注册
                    startActivity(new Intent(this, PersonLoginActivity.class));
                    return;
                }

                String string = descEdit.getString();
                int count = imageList.getCount();
                // Either a description or at least one image is enough; only both empty is
                // rejected.
                if(TextUtils.isEmpty(string) && count == 0) {
                    AppUtils.showToast("请先添加描述、图片");
                } else {
                    CircleModel circleModel = new CircleModel();
                    circleModel.type = "2";
                    circleModel.introduction = string;
                    // content2 and cover are set only when the grid has images; each entry and the
                    // cover take the `up` value, with the cover being the first grid item's.
                    if(count != 0) {
                        List<ImageModel> list = imageList.getData();
                        ArrayList<CircleModel.Content2> content2 = new ArrayList<>();
                        CircleModel.Content2 draft;
                        for(ImageModel model : list) {
                            draft = new CircleModel.Content2();
                            draft.type = "2";
                            draft.url = model.up;
                            content2.add(draft);
                        }
                        circleModel.content2 = content2;
                        circleModel.cover = list.get(0).up;
                    }
                    // The draft goes to ChooseLabelActivity through preferences; request code 100
                    // is matched in onActivityResult.
                    PreferenceHelper.getInstance().put("circle_model", AppUtils.toJsonOrEmpty(circleModel));
                    startActivityForResult(new Intent(SendNoveltyActivity.this,
                            ChooseLabelActivity.class), 100);
                }
                break;

            case R.id.iv_send_novelty_add:
                if(!isLogin) {//如果没有登录,就跳转到登录界面,登录;注册
                    startActivity(new Intent(this, PersonLoginActivity.class));
                    return;
                }
                showPicker();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1004) {//从Intent获取图片
            if(data != null && requestCode == 103){
                ArrayList<ImageItem> images = (ArrayList<ImageItem>)
                        data.getSerializableExtra("extra_result_items");
                // The string is reset before appending, so only the latest selection is processed
                // and uploaded.
                imagePaths = "";
                for(ImageItem s : images) {
                    imagePaths = imagePaths + "@!BSL@if!e!@" + s.path;
                }
                compressImages();
            }
        } else if(requestCode == 100 && resultCode == 200) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 在后台处理所选图片,完成后上传
     */
    private void compressImages() {
        picker.dismiss();
        loading.show();
        loading.setMessage("处理中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker rebuilds `imagePaths` in the same separator-prefixed format from the
                // processed paths, then signals the handler.
                String[] s = imagePaths.split("@!BSL@if!e!@");
                imagePaths = "";
                String image;
                for(String path : s) {
                    image = AppUtils.copyOrCompressImage(SendNoveltyActivity.this, path, false);
                    imagePaths = imagePaths + "@!BSL@if!e!@" + image;
                }
                handler.sendEmptyMessage(100);
            }
        }).start();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        rootView = (ViewGroup) findViewById(R.id.activity_send_novelty);
        //标题头
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("写新鲜事");
        TextView right = (TextView) findViewById(R.id.iv_title_back_include_right);
        right.setText("下一步");
        right.setOnClickListener(this);

        descEdit = (MyEditText) findViewById(R.id.et_send_novelty);  //描述
        addLayout = findViewById(R.id.ll_send_novelty); //图片组合

        findViewById(R.id.iv_send_novelty_add).setOnClickListener(this); //添加图片

        //图片
        RecyclerView photoList = (RecyclerView) findViewById(R.id.rv_send_novelty);
        imageList = new PhotoGridHelper(photoList);
        // The grid starts empty, matching the add area that shows by default.
        imageList.clear();
        imageList.setItemListener(new MessageSink() {
            @Override
            public void send(String message) {
                // After a "删除" event from a grid item, the add area is shown again if the count
                // fell below 9 and it was hidden.
                if("删除".equals(message) && imageList.getCount() < 9 &&
                        addLayout.getVisibility() == View.GONE) {
                    addLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 退出前再次询问用户
     */
    private void confirmExit() {
        //首先隐藏键盘
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(descEdit.getWindowToken(), 0);
        if(exitDialog == null) {
            exitDialog = new MessageWindow(this, rootView, new MessageSink() {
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

    private void uploadImages() {
        // The whole separator-joined string is uploaded in one call; an empty string skips the
        // upload and the dialog.
        if(!TextUtils.isEmpty(imagePaths)) {
            loading.show();
            loading.setMessage("上传中");
            GatewayActions.uploadImages(this, imagePaths, new MessageSink() {
                @Override
                public void send(String message) {
                    String[] parts = message.split("@!BSL@if!e!@");
                    switch (parts[0]) {
                        case "onError":
                            loading.dismiss();
                            break;
                        case "uploadProgress":
                            loading.setMessage(parts[1]);
                            break;
                        case "onSuccess":
                            loading.dismiss();
                            // `parts[1]` and `parts[2]` are ";"-lists whose entries pair by index.
                            // `ups` sets the loop length, so `originals` must have at least as many
                            // entries.
                            String[] ups = parts[1].split(";");
                            String[] originals = parts[2].split(";");
                            int length = ups.length;
                            for(int i = 0; i < length; i++) {
                                imageList.addPhoto(new ImageModel(originals[i], originals[i], ups[i]));
                            }
                            // Reaching 9 images hides the add area, and showPicker caps later
                            // picks at 9 minus the grid count.
                            if(imageList.getCount() > 8) {
                                addLayout.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * 显示图片选择器
     */
    private void showPicker() {
        if(picker == null) {
            picker = new PortraitMenuWindow(this, rootView);
        }
        //关闭软键盘
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(descEdit.getWindowToken(), 0);
        picker.show("上传图片");
        // The selection limit is set after showing; with 4 images in the grid the picker allows 5
        // more.
        picker.setMaxSelect(9 - imageList.getCount());
    }
}

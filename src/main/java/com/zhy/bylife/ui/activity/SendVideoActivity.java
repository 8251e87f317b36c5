/*
 * Lets the user set a cover image and a description for a local video, then uploads both and hands
 * the result to a label-picking screen. onCreate reads the video path and tries to save the
 * video's first available frame as a default JPEG cover. The user can replace that cover through
 * the chooser menu. The "next" button checks the inputs and the network, and startUpload then
 * chains three steps: cover upload, a credentials request, and the video upload through the
 * VideoUploader singleton. One MessageWindow and the uploadState field are shared by the upload
 * callbacks, the popup buttons and the pause/resume lifecycle methods, so they must move in step.
 */
package com.zhy.bylife.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.imagepicker.bean.ImageItem;
import com.zhy.bylife.R;
import com.zhy.bylife.AppConstants;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.video.VideoUploader;
import com.zhy.bylife.model.CircleModel;
import com.zhy.bylife.model.VideoUploadModel;
import com.zhy.bylife.ui.widget.MyEditText;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.ui.widget.PortraitMenuWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Description:编辑视频封面和描述
 */
public class SendVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Local video path taken from the "url" extra; it is set once in onCreate and only read
     * afterwards.
     */
    private String videoPath;
    /**
     * Cover file path, set either by extractCover or by a picked image. While it is empty, "next"
     * refuses to continue.
     */
    private String coverPath;

    private ViewGroup rootLayout;
    /**
     * One popup reused for the exit, non-WiFi and upload-progress prompts. It is created lazily in
     * showTipDialog, and uploadState only becomes non-zero after showTipDialog(3), so onPause and
     * onResume can use it.
     */
    private MessageWindow uploadPopup;
    private PortraitMenuWindow coverChooser;
    private MyEditText introEdit;
    private ImageView coverView;
    private ProgressDialogHelper loadingDialog;
    /**
     * Accumulates the post: type, introduction, cover, and content2 after a successful video
     * upload. It is stored as JSON under "circle_model" before ChooseLabelActivity opens.
     */
    private CircleModel circleModel;
    /**
     * 0 means no active upload, 1 means uploading, 2 means paused. Both the upload callbacks and
     * the popup buttons change it.
     */
    private int uploadState;

    public static void start(Context context, String path) {
        Intent starter = new Intent(context, SendVideoActivity.class);
        // The key "url" must match the key onCreate reads; without a path the screen closes at
        // once.
        starter.putExtra("url", path);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_send_video);

        videoPath = getIntent().getStringExtra("url");
        // An empty path shows a toast and finishes; the return skips view setup, so none of the
        // fields are initialised.
        if (TextUtils.isEmpty(videoPath)) {
            AppUtils.showToast("数据异常");
            finish();
            return;
        }

        loadingDialog = new ProgressDialogHelper(this);

        initViews();

        circleModel = new CircleModel();
        circleModel.type = "1";

        // Tries to produce a default cover. It silently does nothing if the file is missing,
        // storage is not ready, or frame extraction fails.
        extractCover();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                showTipDialog(1);
                break;
            case R.id.iv_title_back_include_right:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard first so the toast or popup that follows is not covered.
                imm.hideSoftInputFromWindow(introEdit.getWindowToken(), 0);
                String introduction = introEdit.getString();
                // Validation runs cover first, then description, so only one toast appears per
                // press.
                if (TextUtils.isEmpty(coverPath)) {
                    AppUtils.showToast("请添加视频封面");
                } else if (TextUtils.isEmpty(introduction)) {
                    AppUtils.showToast("请添加视频描述");
                } else {
                    // The introduction is stored before the network check, so the "继续" button on
                    // the non-WiFi prompt still finds it in the model.
                    circleModel.introduction = introduction;
                    // WiFi uploads directly. Any other connection asks for confirmation and shows
                    // the video size (prompt 2). No connection only shows an error.
                    if (AppUtils.isWifiConnected()) {
                        startUpload();
                    } else if (AppUtils.isNetworkConnected()) {
                        showTipDialog(2);
                    } else {
                        AppUtils.showNetworkError();
                    }
                }
                break;
            case R.id.iv_send_video_play:
                Intent intent = new Intent(this, VideoPlayActivity.class);
                intent.putExtra("urls", videoPath);
                intent.putExtra("cover", coverPath);
                startActivity(intent);
                break;
            case R.id.iv_send_video_cover:
                showCoverChooser();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1004 with request 103 carries the picked cover images. Only the first item is
        // used, and the list must hold at least one. An unresolvable path keeps the old cover.
        if (resultCode == 1004) {
            if (data != null && requestCode == 103) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                coverChooser.dismiss();
                String filePath = AppUtils.getPathFromUri(this, images.get(0).path);
                if (!TextUtils.isEmpty(filePath)) {
                    coverPath = filePath;
                    ImageLoader.loadImage(this, coverPath, coverView, -1);
                }
            }
        } else if (requestCode == 100 && resultCode == 200) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to the exit confirmation, and returning true consumes it, so the activity
        // only closes through "确定".
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showTipDialog(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a running upload is paused here, and state 2 lets onResume pick it up again. A
        // pause made with the popup button also leaves state 2, so returning to the screen resumes
        // that upload as well.
        if (uploadState == 1) {
            VideoUploader.getInstance().pause();
            uploadState = 2;
            uploadPopup.setLiftText("开始");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (uploadState == 2) {
            VideoUploader.getInstance().resume();
            uploadState = 1;
            uploadPopup.setLiftText("暂停");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared uploader is released whatever uploadState holds.
        VideoUploader.getInstance().release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 2 is handled here, and a grant retries the cover extraction; other codes go
        // to the base class.
        if (requestCode == 2) {
            if (AppUtils.isPermissionGranted(grantResults)) {
                extractCover();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initViews() {
        rootLayout = (ViewGroup) findViewById(R.id.activity_send_video);
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("发布视频");
        TextView tvRight = (TextView) findViewById(R.id.iv_title_back_include_right);
        tvRight.setText("下一步");
        tvRight.setOnClickListener(this);

        findViewById(R.id.iv_send_video_play).setOnClickListener(this);

        coverView = (ImageView) findViewById(R.id.iv_send_video_cover);
        coverView.setOnClickListener(this);

        introEdit = (MyEditText) findViewById(R.id.et_send_video);
    }

    private void extractCover() {
        if (!hasVideoFile()) return;

        if (!AppUtils.hasStorageReady(this)) return;

        Bitmap bitmap;
        // getFrameAtTime() with no arguments lets the retriever choose a representative frame. Any
        // exception leaves coverPath unchanged.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            return;
        } finally {
            try {
                // Release runs in finally so the retriever is freed on both paths; errors from
                // release itself are ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // A null frame means no default cover, and the user must pick one before "next" accepts.
        if (bitmap == null) return;

        // The name comes from the current millis, so a time of 123456 gives RESOURCE_DIR +
        // "123456.jpg". This local shadows the field, which is set only after a successful write.
        String coverPath = AppConstants.RESOURCE_DIR + System.currentTimeMillis() + ".jpg";

        File tempFile = new File(coverPath);
        if (tempFile.exists()) tempFile.delete();
        try {
            FileOutputStream fos = new FileOutputStream(tempFile);
            // Saved as JPEG at quality 100, and only then shown and recorded as the cover.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            this.coverPath = coverPath;
            ImageLoader.loadImage(this, coverPath, coverView, -1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file is checked on disk again before upload, because it may have vanished since the
     * screen opened.
     */
    private boolean hasVideoFile() {
        if (TextUtils.isEmpty(videoPath)) return false;

        File videoFile = new File(videoPath);
        return videoFile.exists();
    }

    /**
     * Same on-disk check for the cover, whether it was extracted or picked.
     */
    private boolean hasCoverFile() {
        if (TextUtils.isEmpty(coverPath)) return false;

        File coverFile = new File(coverPath);
        return coverFile.exists();
    }

    private void startUpload() {
        // When the login flag is false, the login screen opens and nothing uploads; the user must
        // press "next" again afterwards.
        boolean isLogin = (Boolean) PreferenceHelper.getInstance().get("is_login", false);
        if (!isLogin) {
            startActivity(new Intent(SendVideoActivity.this, PersonLoginActivity.class));
            return;
        }

        if (!hasVideoFile()) {
            AppUtils.showToast("视频不存在,上传失败");
            return;
        }
        if (!hasCoverFile()) {
            AppUtils.showToast("视频封面不存在,请重新替换");
            return;
        }

        loadingDialog.show();
        loadingDialog.setMessage("上传封面");
        GatewayActions.uploadImages(this, coverPath, new MessageSink() {
            @Override
            public void send(String message) {
                // Gateway messages are an event name and a payload joined by the delimiter.
                // strings[1] is read only for progress and success events.
                String[] strings = message.split("@!BSL@if!e!@");
                String event = strings[0];
                if ("onError".equals(event)) {
                    loadingDialog.dismiss();
                } else if ("uploadProgress".equals(event)) {
                    loadingDialog.setMessage(strings[1]);
                } else if ("onSuccess".equals(event)) {
                    // The cover field holds the payload returned for the uploaded image.
                    circleModel.cover = strings[1];

                    // 视频已上传过,只需更新描述
                    if (circleModel.content2 != null && circleModel.content2.size() > 0) {
                        circleModel.content2.get(0).desc = circleModel.introduction;

                        loadingDialog.dismiss();
                        AppUtils.showToast("上传成功");
                        PreferenceHelper.getInstance().put("circle_model", AppUtils.toJsonOrEmpty(circleModel));
                        startActivityForResult(new Intent(SendVideoActivity.this, ChooseLabelActivity.class), 100);
                        return;
                    }

                    loadingDialog.setMessage("获取签名");
                    // Requests temporary credentials with event "ali" and method "assume_role".
                    // The key id, secret, token and expiration in sign.Credentials are passed
                    // straight to the uploader.
                    HttpParams params = ApiRequest.buildCommonParams();
                    params.put("event", "ali", new boolean[0]);
                    params.put("method", "assume_role", new boolean[0]);
                    ApiRequest.postRequest(SendVideoActivity.this, "gatewayAction", params, new JsonCallback<VideoUploadModel>() {
                        @Override
                        public void onSuccess(Response<VideoUploadModel> response) {
                            VideoUploadModel model = response.body();
                            // A missing body, sign or credentials stops here without a message.
                            // onFinish still closes the loading dialog.
                            if (model == null) return;

                            VideoUploadModel.SignBean sign = model.sign;
                            if (sign == null) return;

                            VideoUploadModel.SignBean.CredentialsBean credentials = sign.Credentials;
                            if (credentials == null) return;

                            // The progress popup opens with "暂停"/"放弃" before uploading, and state
                            // 1 lets onPause pause the upload.
                            showTipDialog(3);
                            uploadState = 1;
                            VideoUploader.getInstance().upload(videoPath, coverPath, credentials.AccessKeyId, credentials.AccessKeySecret, credentials.SecurityToken,
                                    credentials.Expiration, new MessageSink() {
                                        @Override
                                        public void send(String message) {
                                            // Uploader messages are posted to the UI thread
                                            // because every branch touches views or starts an
                                            // activity.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String[] strings = message.split("@!BSL@if!e!@");
                                                    if ("进度".equals(strings[0])) {
                                                        // The progress payload is shown as a percentage, so
                                                        // "42" displays as "进度:42%".
                                                        uploadPopup.setContent("进度:" + strings[1] + "%");
                                                    } else if ("成功".equals(strings[0])) {
                                                        uploadState = 0;

                                                        // The uploaded video becomes a single content item
                                                        // of type "3", with the returned URL and the current
                                                        // description.
                                                        ArrayList<CircleModel.Content2> content2s = new ArrayList<>();
                                                        CircleModel.Content2 content2 = new CircleModel.Content2();
                                                        content2.type = "3";
                                                        content2.url = strings[1];
                                                        content2.desc = circleModel.introduction;
                                                        content2s.add(content2);
                                                        circleModel.content2 = content2s;

                                                        PreferenceHelper.getInstance().put("circle_model", AppUtils.toJsonOrEmpty(circleModel));
                                                        uploadPopup.dismissWindow();
                                                        startActivityForResult(new Intent(SendVideoActivity.this, ChooseLabelActivity.class), 100);
                                                    } else if ("失败".equals(strings[0])) {
                                                        // On failure the left button becomes "重试", which
                                                        // cancels the upload and restarts the whole chain
                                                        // from the cover upload.
                                                        uploadState = 0;
                                                        AppUtils.showToast("上传失败,错误代码:" + strings[1]);
                                                        uploadPopup.setContent("上传失败,请重试");
                                                        uploadPopup.setLiftText("重试");
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // onFinish runs after success or error, so the loading dialog always
                            // closes; from here on, progress shows in uploadPopup.
                            loadingDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * 1 is the exit confirmation, 2 the mobile-data warning, 3 the upload progress. The callback
     * matches on button label text, so the labels passed to show must equal the strings compared
     * below.
     */
    private void showTipDialog(int position) {
        if (uploadPopup == null) {
            uploadPopup = new MessageWindow(this, rootLayout, new MessageSink() {
                @Override
                public void send(String message) {
                    if ("取消".equals(message)) {
                        uploadPopup.dismissWindow();
                    } else if ("确定".equals(message)) {
                        // "确定" appears only on the exit prompt.
                        finish();
                    } else if ("继续".equals(message)) {
                        startUpload();
                    } else if ("暂停".equals(message)) {
                        VideoUploader.getInstance().pause();
                        uploadState = 2;
                        uploadPopup.setLiftText("开始");
                    } else if ("开始".equals(message)) {
                        VideoUploader.getInstance().resume();
                        uploadState = 1;
                        uploadPopup.setLiftText("暂停");
                        // Resume goes ahead even when offline, with only a warning.
                        if (!AppUtils.isNetworkConnected()) {
                            AppUtils.showNetworkError();
                        }
                    } else if ("重试".equals(message)) {
                        VideoUploader.getInstance().cancel();
                        uploadState = 0;
                        startUpload();
                    } else if ("放弃".equals(message)) {
                        uploadPopup.dismissWindow();
                    } else if ("onDismiss".equals(message)) {
                        // The "onDismiss" message from the window cancels any upload and resets
                        // the state, so later onPause and onResume calls leave the uploader alone.
                        VideoUploader.getInstance().cancel();
                        uploadState = 0;
                    }
                }
            });
        }

        if (position == 1) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(introEdit.getWindowToken(), 0);
            uploadPopup.show("是否退出", "内容无法保存,真的要退出本次编辑吗?", "取消", "确定");
        } else if (position == 2) {
            uploadPopup.show("是否继续", "当前是非WiFi状态,上传视频将耗费大量流量!(约"
                    + AppUtils.formatFileSize(AppUtils.getFileAvailableSize(new File(videoPath))) + ")", "取消", "继续");
        } else if (position == 3) {
            uploadPopup.show("视频上传中", "资源连接中...", "暂停", "放弃");
        }
    }

    private void showCoverChooser() {
        if (coverChooser == null) {
            // Created once and reused; onActivityResult dismisses it after an image is picked.
            coverChooser = new PortraitMenuWindow(this, rootLayout);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(introEdit.getWindowToken(), 0);
        coverChooser.show("替换封面");
        coverChooser.setCropSize(16, 9, false);// 截取宽高16:9
    }
}

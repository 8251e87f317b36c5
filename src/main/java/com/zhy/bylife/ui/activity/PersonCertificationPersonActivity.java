/*
 * Collects a personal verification request (name, an 18-character ID number, a category picked in
 * another activity, and up to four photos) and posts it to the gateway with type "1". The
 * imageType field records which photo slot is being filled. A tap sets it and opens the photo
 * menu, onActivityResult passes the picked file to uploadImage, and the upload callback calls
 * showImage and saveImagePath, which both switch on imageType to pick the ImageView and the
 * imagePaths index. loadUserInfo prefills the form from JSON kept in preferences through the same
 * two methods. A successful submit opens an audit dialog whose dismissal refreshes the app's
 * authentication state and moves on to OrganizationEditActivity.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.imagepicker.bean.ImageItem;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.model.AuthenticateModel;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.ui.widget.MyEditText;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.ui.widget.PortraitMenuWindow;

import java.util.ArrayList;

/**
 * 个人认证
 */
public class PersonCertificationPersonActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent when opening PersonCertificationCategoryActivity; onActivityResult treats this request
     * code with result code 200 as a chosen category and reads it from the "data" extra.
     */
    private static final int CERTIFICATION_CATEGORY_REQUEST_CODE = 100;

    private LinearLayout contentLayout;
    private MessageWindow callDialog;
    private TextView phoneView;
    private MyEditText nameEdit;
    private EditText idNumberEdit;
    private TextView categoryView;
    private ImageView frontImage;
    private ImageView versoImage;
    private ImageView handImage;
    private ImageView evidenceImage;
    private PortraitMenuWindow photoDialog;
    /**
     * Read by showImage and saveImagePath at the moment they run, including inside the upload
     * callback, so an upload result lands in whichever slot was chosen most recently; 0 until the
     * first assignment, which both switches ignore.
     */
    private int imageType;      //1身份证正面, 2身份证反面, 3手持身份证, 4相关证明
    private MessageWindow exitDialog;
    private MessageWindow auditDialog;
    private ProgressDialogHelper progressHelper;
    /**
     * Index is imageType minus one; holds the server-side path from an upload or the URL restored
     * from preferences, and entries 0 to 2 must be non-empty before submitting while entry 3 is
     * optional.
     */
    private String[] imagePaths;    //0身份证正面, 1身份证反面, 2手持身份证, 3相关证明

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_certification_person);
        progressHelper = new ProgressDialogHelper(this);
        // All four entries start null, which TextUtils.isEmpty treats as empty, so a fresh form
        // fails the photo check until uploads succeed.
        imagePaths = new String[4];
        // Views must be looked up before loadUserInfo writes the saved values into them.
        initViews();
        loadUserInfo();
    }

    @Override
    public void onClick(View v) {
        // The login check runs before every click, including the back arrow, so a logged-out user
        // is sent to the login screen and this activity finishes without the exit dialog.
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        if (!isLogin) {
            Intent intent = new Intent(this, PersonLoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                showExitDialog();
                break;
            case R.id.ll_certification_person_category:
                Intent intent = new Intent(this, PersonCertificationCategoryActivity.class);
                startActivityForResult(intent, CERTIFICATION_CATEGORY_REQUEST_CODE);
                break;
            case R.id.ll_certification_person_front:
                // The slot is fixed before the menu opens so the later upload result is stored and
                // shown for this photo.
                imageType = 1;
                showPhotoDialog();
                break;
            case R.id.ll_certification_person_verso:
                imageType = 2;
                showPhotoDialog();
                break;
            case R.id.ll_certification_person_hand:
                imageType = 3;
                showPhotoDialog();
                break;
            case R.id.ll_certification_person_bg:
                imageType = 4;
                showPhotoDialog();
                break;
            case R.id.tv_person_certification_person_phone:
                showCallDialog();
                break;
            case R.id.tv_certification_person_sure:
                // Checks run in order (name, ID number, category, three required photos) and the
                // first failure shows a toast and stops without sending anything.
                if (TextUtils.isEmpty(nameEdit.getStringNoNewline())) {
                    AppUtils.showToast("请填写姓名");
                    return;
                }

                String id = idNumberEdit.getText().toString();
                if (TextUtils.isEmpty(id)) {
                    AppUtils.showToast("请填写身份证号码");
                    return;
                } else if (id.length() != 18) {
                    AppUtils.showToast("请填写18位身份证号码");
                    return;
                }

                if (TextUtils.isEmpty(categoryView.getText().toString())) {
                    AppUtils.showToast("请选择类别");
                    return;
                }

                // Slot 3 (related proof) is not required here; submitAuthentication sends it only
                // when present.
                if(imagePaths == null || TextUtils.isEmpty(imagePaths[0]) || TextUtils.isEmpty(imagePaths[1]) || TextUtils.isEmpty(imagePaths[2])) {
                    AppUtils.showToast("请上传证件照片");
                    return;
                }

                submitAuthentication();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key with true keeps the activity open; it finishes only through the
        // exit dialog's "确定" button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 200 marks a chosen category; data is read without a null check in this
        // branch.
        if (requestCode == CERTIFICATION_CATEGORY_REQUEST_CODE && resultCode == 200) {
            categoryView.setText(data.getStringExtra("data"));
        }else if (resultCode == 1004 && data != null && requestCode == 103) {
            //添加图片返回
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            // This branch is the image-picker result, recognised by result code 1004 and request
            // code 103; the menu is closed before the upload starts.
            photoDialog.dismiss();

            // Only the first picked item is used; if its path cannot be resolved to a non-empty
            // string nothing is uploaded and the slot keeps its previous value.
            String path = AppUtils.getPathFromUri(this, images.get(0).path);
            if (!TextUtils.isEmpty(path)) {
                uploadImage(path);
            }
        }
    }

    /*
     * 初始化界面
     */
    private void initViews() {
        // This root layout is handed to every MessageWindow and to the PortraitMenuWindow when
        // they are created.
        contentLayout = (LinearLayout) findViewById(R.id.activity_person_certification_person);
        //返回
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        //标题
        TextView titleView = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleView.setText("个人认证");
        //电话
        phoneView = (TextView) findViewById(R.id.tv_person_certification_person_phone);
        // Underlined to mark the number as tappable; the tap opens the call dialog.
        phoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        phoneView.setOnClickListener(this);
        //姓名
        nameEdit = (MyEditText) findViewById(R.id.et_certification_person_name);
        // Single-line mode pairs with getStringNoNewline, which validation and submission both use
        // to read the name.
        nameEdit.setMultiLineMode(false);
        //身份证号码
        idNumberEdit = (EditText) findViewById(R.id.et_certification_person_id);
        //认证类别
        categoryView = (TextView) findViewById(R.id.tv_certification_person_category);
        findViewById(R.id.ll_certification_person_category).setOnClickListener(this);
        //身份证正面
        frontImage = (ImageView) findViewById(R.id.ll_certification_person_front);
        frontImage.setOnClickListener(this);
        //身份证反面
        versoImage = (ImageView) findViewById(R.id.ll_certification_person_verso);
        versoImage.setOnClickListener(this);
        //手持身份证
        handImage = (ImageView) findViewById(R.id.ll_certification_person_hand);
        handImage.setOnClickListener(this);
        //相关证明
        evidenceImage = (ImageView) findViewById(R.id.ll_certification_person_bg);
        evidenceImage.setOnClickListener(this);
        //确定
        TextView sureView = (TextView) findViewById(R.id.tv_certification_person_sure);
        sureView.setText("确定");
        // The background is cast to GradientDrawable and recoloured in place: a 1-pixel gray
        // stroke around a green fill.
        GradientDrawable drawable = (GradientDrawable) sureView.getBackground();
        drawable.setStroke(1, getResources().getColor(R.color.gray_background));
        drawable.setColor(getResources().getColor(R.color.green));
        sureView.setOnClickListener(this);
    }

    /*
     * 加载用户原有信息
     */
    private void loadUserInfo() {
        // The preference key is "user_attestation_info" followed by the stored "to_phone" value,
        // so saved details are kept per phone number; if nothing parses, the bean is null and the
        // form stays empty.
        String jsonString = (String) PreferenceHelper.getInstance().get("user_attestation_info" + PreferenceHelper.getInstance().get("to_phone", ""), "");
        AuthenticateModel.UserAuthenticateBean authenticateBean = AppUtils.fromJsonOrNull(jsonString, AuthenticateModel.UserAuthenticateBean.class);
        if (authenticateBean != null) {
            nameEdit.setText(authenticateBean.name);
            idNumberEdit.setText(authenticateBean.id_number);
            categoryView.setText(authenticateBean.label);

            if (!TextUtils.isEmpty(authenticateBean.id_image)) {
                // imageType is set before each showImage and saveImagePath pair because both
                // switch on it; the saved URL goes straight into imagePaths, so a prefilled photo
                // counts as uploaded without being sent again. After this block imageType keeps
                // the last slot that was filled.
                imageType = 1;
                showImage(authenticateBean.id_image);
                saveImagePath(authenticateBean.id_image);
            }

            if (!TextUtils.isEmpty(authenticateBean.id_back_image)) {
                imageType = 2;
                showImage(authenticateBean.id_back_image);
                saveImagePath(authenticateBean.id_back_image);
            }

            if (!TextUtils.isEmpty(authenticateBean.handheld_image)) {
                imageType = 3;
                showImage(authenticateBean.handheld_image);
                saveImagePath(authenticateBean.handheld_image);
            }

            if (!TextUtils.isEmpty(authenticateBean.evidence_image)) {
                imageType = 4;
                showImage(authenticateBean.evidence_image);
                saveImagePath(authenticateBean.evidence_image);
            }
        }
    }

    /**
     * 显示图片
     */
    private void showImage(String url) {
        // Maps imageType 1 to 4 onto the four ImageViews; any other value shows nothing.
        switch (imageType) {
            case 1:
                ImageLoader.loadImage(this, url, frontImage, -1);
                break;
            case 2:
                ImageLoader.loadImage(this, url, versoImage, -1);
                break;
            case 3:
                ImageLoader.loadImage(this, url, handImage, -1);
                break;
            case 4:
                ImageLoader.loadImage(this, url, evidenceImage, -1);
                break;
            default:
                break;
        }
    }

    /**
     * 保存图片路径
     */
    private void saveImagePath(String path) {
        // Stores into index imageType minus one, e.g. imageType 3 writes imagePaths[2]; any other
        // value, such as the initial 0, is ignored.
        switch (imageType) {
            case 1:
                imagePaths[0] = path;
                break;
            case 2:
                imagePaths[1] = path;
                break;
            case 3:
                imagePaths[2] = path;
                break;
            case 4:
                imagePaths[3] = path;
                break;
            default:
                break;
        }
    }

    /*
     * 拨打电话对话框
     */
    private void showCallDialog() {
        // Each dialog is built once on first use and reused; its sink receives the label of the
        // pressed button and dismisses the window before acting.
        if (callDialog == null) {
            callDialog = new MessageWindow(this, contentLayout, new MessageSink() {
                @Override
                public void send(String body) {
                    callDialog.dismissWindow();
                    // Only the "拨打" label dials, using the text currently in phoneView; "取消" just
                    // closes the dialog.
                    if ("拨打".equals(body)) {
                        AppUtils.dialPhone(PersonCertificationPersonActivity.this, phoneView.getText().toString());
                    }
                }
            });
        }
        callDialog.show("是否拨打该电话?", phoneView.getText().toString(), "拨打", "取消");
    }

    /*
     * 照片上传框
     */
    private void showPhotoDialog() {
        // The menu window is created once and reused for all four photo slots.
        if (photoDialog == null) {
            photoDialog = new PortraitMenuWindow(this, contentLayout);
        }
        photoDialog.show("上传证照");
        // The 16:9 crop ratio is applied after every show.
        photoDialog.setCropSize(16, 9, false);
    }

    /*
     * 显示审核框
     */
    private void showAuditDialog() {
        if (auditDialog == null) {
            auditDialog = new MessageWindow(this, contentLayout, new MessageSink() {
                @Override
                public void send(String body) {
                    auditDialog.dismissWindow();
                    // Unlike the other dialogs, this sink acts on the "onDismiss" message rather
                    // than a button label: it refreshes the app-wide person authentication, opens
                    // OrganizationEditActivity and finishes this screen.
                    if ("onDismiss".equals(body)) {
                        AppApplication.getInstance().refreshPersonAuthentication();
                        Intent intent = new Intent(PersonCertificationPersonActivity.this, OrganizationEditActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
        // Only one button label is given; the second is null.
        auditDialog.show("审核信息提交成功", "我们将尽快审核,请耐心等待", "完善信息", null);
    }

    /*
     * 退出对话框
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new MessageWindow(this, contentLayout, new MessageSink() {
                @Override
                public void send(String body) {
                    exitDialog.dismissWindow();
                    // Only "确定" finishes the activity, discarding unsubmitted input; "取消" keeps
                    // the form as it is.
                    if ("确定".equals(body)) {
                        finish();
                    }
                }
            });
        }
        exitDialog.show("是否退出", "认证资料未提交,真的退出吗?", "确定", "取消");
    }

    /**
     * 图片上传
     */
    private void uploadImage(final String imagePath) {
        // The progress dialog stays up until the callback reports onError or onSuccess;
        // uploadProgress messages only change its text.
        progressHelper.show();
        GatewayActions.uploadImages(this, imagePath, new MessageSink() {
            @Override
            public void send(String body) {
                // Each message is an event name and an optional payload joined by a fixed
                // separator: contents[0] is the event, and contents[1] is the progress text or, on
                // success, the stored path.
                String[] contents = body.split("@!BSL@if!e!@");
                String method = contents[0];
                if ("onError".equals(method)) {
                    //上传图片失败
                    progressHelper.dismiss();
                    // A failed upload clears the current slot to "", so a required photo that
                    // failed makes the submit check show "请上传证件照片".
                    saveImagePath("");
                } else if ("uploadProgress".equals(method)) {
                    //上传图片进度
                    progressHelper.setMessage(contents[1]);
                } else if ("onSuccess".equals(method)) {
                    //上传图片成功, 显示图片
                    progressHelper.dismiss();
                    // The preview uses the local file path, while the slot stores the value the
                    // server returned, which is what submitAuthentication sends.
                    showImage(imagePath);
                    saveImagePath(contents[1]);
                }
            }
        });
    }

    /**
     * 提交认证
     */
    private void submitAuthentication() {
        // Dismissed in the onFinish() override below.
        progressHelper.show();

        // Starts from the shared common parameters, then names the gateway event "shop" and method
        // "set_authenticate".
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "shop", new boolean[0]);
        params.put("method", "set_authenticate", new boolean[0]);
        //个人认证
        params.put("type", "1", new boolean[0]);
        //姓名
        params.put("name", nameEdit.getStringNoNewline(), new boolean[0]);
        //认证类别
        params.put("label", categoryView.getText().toString(), new boolean[0]);
        //身份证号码
        params.put("id_number", idNumberEdit.getText().toString(), new boolean[0]);
        //身份证正面
        params.put("id_image", imagePaths[0], new boolean[0]);
        //身份证反面
        params.put("id_back_image", imagePaths[1], new boolean[0]);
        //手持身份证
        params.put("handheld_image", imagePaths[2], new boolean[0]);
        //相关证明
        if(!TextUtils.isEmpty(imagePaths[3])) {
            // Related proof is optional, so the key is sent only when that slot holds a non-empty
            // path.
            params.put("evidence_image", imagePaths[3], new boolean[0]);
        }

        // Only success is handled here; on failure no dialog opens, the form stays editable, and
        // onFinish still closes the progress dialog.
        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                // The request counts as submitted once onSuccess fires; moving on happens only
                // after the audit dialog is dismissed.
                showAuditDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressHelper.dismiss();
            }
        });
    }
}

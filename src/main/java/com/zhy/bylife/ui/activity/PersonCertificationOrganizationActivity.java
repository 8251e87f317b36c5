/*
 * Collects an organization's certification form (company name, legal person, licence number,
 * category and up to three photos) and posts it to the gateway. Each photo is uploaded on its own
 * once picked: pickType records which slot the picker was opened for, and the upload callback
 * stores the returned server path in imagePaths at that slot. The category comes back from
 * PersonCertificationCategoryActivity through onActivityResult. Submitting checks each field in
 * turn, sends the request and, on success, shows a dialog that leads to OrganizationEditActivity.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.ui.widget.MessageWindow;
import com.zhy.bylife.ui.widget.MyEditText;
import com.zhy.bylife.ui.widget.PortraitMenuWindow;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.ImageLoader;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ProgressDialogHelper;

import java.util.ArrayList;

public class PersonCertificationOrganizationActivity extends BaseActivity implements View.OnClickListener {
    //  1 = 执照照片 ; 2 = 手持照片 ; 3 = 证明照片
    private int pickType;
    private LinearLayout rootLayout;
    private TextView categoryView, phoneView;
    private MyEditText companyNameEdit, legalNameEdit;
    private EditText licenseNumberEdit;
    private ImageView licenseView, handView, backgroundView;
    private MessageWindow callDialog, auditDialog;
    private ProgressDialogHelper loadingDialog;
    private PortraitMenuWindow photoPicker;
    /**
     * Server paths of the uploaded photos: index 0 licence, 1 hand-held, 2 evidence; null until
     * the picker is first opened.
     */
    private String[] imagePaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_certification_organization);
        loadingDialog = new ProgressDialogHelper(this);
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Every click, including back, first requires a login; without one the login screen opens
        // and this screen closes.
        boolean isLogin = (Boolean) PreferenceHelper.getInstance().get("is_login", false);
        if (!isLogin) {
            startActivity(new Intent(this, PersonLoginActivity.class));
            finish();
            return;
        }

        switch (view.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.tv_person_certification_phone:
                showCallDialog();
                break;
            case R.id.ll_certification_organization_category:
                // Request code 100 is matched in onActivityResult to fill the category text.
                startActivityForResult(new Intent(this, PersonCertificationCategoryActivity.class), 100);
                break;
            case R.id.ll_certification_organization_license:
                pickType = 1;
                showPhotoPicker();
                // The crop ratio is set after show on the shared picker: 9:16 for the licence,
                // 16:9 for the other two photos.
                photoPicker.setCropSize(9, 16, false);
                break;
            case R.id.ll_certification_organization_hand:
                pickType = 2;
                showPhotoPicker();
                photoPicker.setCropSize(16, 9, false);
                break;
            case R.id.ll_certification_organization_bg:
                pickType = 3;
                showPhotoPicker();
                photoPicker.setCropSize(16, 9, false);
                break;
            case R.id.tv_certification_organization_sure:
                // Fields are checked in form order and the first empty one stops submission with a
                // toast.
                if (TextUtils.isEmpty(companyNameEdit.getStringNoNewline())) {
                    AppUtils.showToast("请填写公司名称");
                    return;
                }
                if (TextUtils.isEmpty(legalNameEdit.getStringNoNewline())) {
                    AppUtils.showToast("请填写法人姓名");
                    return;
                }
                if (TextUtils.isEmpty(licenseNumberEdit.getText().toString())) {
                    AppUtils.showToast("请填写营业执照号");
                    return;
                }
                if (TextUtils.isEmpty(categoryView.getText().toString())) {
                    AppUtils.showToast("请选择类别");
                    return;
                }
                // imagePaths stays null if no photo was ever picked; only the licence and
                // hand-held photos are required, the evidence photo is optional.
                if (imagePaths == null || TextUtils.isEmpty(imagePaths[0]) || TextUtils.isEmpty(imagePaths[1])) {
                    AppUtils.showToast("请上传证件照片");
                    return;
                }
                submitAuthentication();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 200) {
            // Receives the "group-subcategory" text that the category screen returns with result
            // code 200.
            categoryView.setText(data.getStringExtra("data"));
        } else if (resultCode == 1004) {
            //添加图片返回
            if (data != null && requestCode == 103) {
                // Only the first selected image is used; its path is converted before uploading,
                // and an empty conversion result skips the upload.
                ArrayList<ImageItem> imageList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                photoPicker.dismiss();
                String imagePath = AppUtils.getPathFromUri(this, imageList.get(0).path);
                if (!TextUtils.isEmpty(imagePath)) {
                    uploadImage(imagePath);
                }
            }
        }
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.activity_person_certification_organization);

        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("机构认证");

        phoneView = (TextView) findViewById(R.id.tv_person_certification_phone);
        phoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        phoneView.setOnClickListener(this);

        companyNameEdit = (MyEditText) findViewById(R.id.et_certification_organization_designation);
        companyNameEdit.setMultiLineMode(false);

        legalNameEdit = (MyEditText) findViewById(R.id.et_certification_organization_name);
        legalNameEdit.setMultiLineMode(false);

        licenseNumberEdit = (EditText) findViewById(R.id.et_certification_organization_id);
        categoryView = (TextView) findViewById(R.id.tv_certification_organization_category);
        findViewById(R.id.ll_certification_organization_category).setOnClickListener(this);

        licenseView = (ImageView) findViewById(R.id.ll_certification_organization_license);
        licenseView.setOnClickListener(this);
        handView = (ImageView) findViewById(R.id.ll_certification_organization_hand);
        handView.setOnClickListener(this);
        backgroundView = (ImageView) findViewById(R.id.ll_certification_organization_bg);
        backgroundView.setOnClickListener(this);

        TextView sure = (TextView) findViewById(R.id.tv_certification_organization_sure);
        sure.setText("确定");
        // The button background must be a shape drawable, otherwise this cast throws
        // ClassCastException.
        GradientDrawable drawable = (GradientDrawable) sure.getBackground();
        drawable.setStroke(1, getResources().getColor(R.color.gray_background));
        drawable.setColor(getResources().getColor(R.color.green));
        sure.setOnClickListener(this);
    }

    private void showCallDialog() {
        // Created once and reused on later taps.
        if (callDialog == null) {
            callDialog = new MessageWindow(this, rootLayout,
                    new MessageSink() {
                        @Override
                        public void send(String msg) {
                            callDialog.dismissWindow();
                            // Dials only when the message equals "拨打", the same text passed as the
                            // first button label below; any other message just closes the window.
                            if ("拨打".equals(msg)) {
                                AppUtils.dialPhone(PersonCertificationOrganizationActivity.this, phoneView.getText().toString());
                            }
                        }
                    });
        }
        callDialog.show("是否拨打该电话?", phoneView.getText().toString(), "拨打", "取消");
    }

    private void showAuditDialog() {
        if (auditDialog == null) {
            auditDialog = new MessageWindow(this, rootLayout,
                    new MessageSink() {
                        @Override
                        public void send(String msg) {
                            auditDialog.dismissWindow();
                            // Only the "onDismiss" message moves on: it opens the edit screen with
                            // the company name and closes this form.
                            if ("onDismiss".equals(msg)) {
                                Intent intent = new Intent(PersonCertificationOrganizationActivity.this, OrganizationEditActivity.class);
                                intent.putExtra("name", companyNameEdit.getStringNoNewline());
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
        }
        auditDialog.show("审核信息提交成功", "我们将尽快审核,请耐心等待", "完善信息", null);
    }

    /**
     * Shows the local file in the view for the slot chosen by the last picker tap; any other
     * pickType is ignored.
     */
    private void showImage(String path) {
        switch (pickType) {
            case 1:
                ImageLoader.loadImage(this, path, licenseView, -1);
                break;
            case 2:
                ImageLoader.loadImage(this, path, handView, -1);
                break;
            case 3:
                ImageLoader.loadImage(this, path, backgroundView, -1);
                break;
        }
    }

    /**
     * Writes the upload result into the slot for the current pickType, so pickType must still be
     * the same when the upload callback arrives.
     */
    private void savePath(String path) {
        switch (pickType) {
            case 1:
                imagePaths[0] = path;
                break;
            case 2:
                imagePaths[1] = path;
                break;
            case 3:
                imagePaths[2] = path;
                break;
        }
    }

    private void showPhotoPicker() {
        if (photoPicker == null) {
            // The array is created together with the picker, once, so paths from earlier uploads
            // survive later picks.
            imagePaths = new String[3];
            photoPicker = new PortraitMenuWindow(this, rootLayout);
        }
        photoPicker.show("上传证照");
    }

    private void uploadImage(final String path) {
        loadingDialog.show();
        GatewayActions.uploadImages(this, path, new MessageSink() {
            @Override
            public void send(String msg) {
                // Each message is a key optionally followed by a payload after the separator; for
                // example, for "onSuccess" split[1] is the server path and for "uploadProgress" it
                // is the text shown in the loading dialog.
                String[] split = msg.split("@!BSL@if!e!@");
                String key = split[0];
                if ("onError".equals(key)) {
                    loadingDialog.dismiss();
                    // A failed upload empties the slot, so the submit check blocks until the photo
                    // is uploaded again.
                    savePath("");
                } else if ("uploadProgress".equals(key)) {
                    loadingDialog.setMessage(split[1]);
                } else if ("onSuccess".equals(key)) {
                    loadingDialog.dismiss();
                    // The preview uses the local file, while the stored value is the path returned
                    // by the server.
                    showImage(path);
                    savePath(split[1]);
                }
            }
        });
    }

    private void submitAuthentication() {
        loadingDialog.show();
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "shop");
        params.put("method", "set_authenticate");
        // Type "2" is sent with every request from this screen.
        params.put("type", "2");

        params.put("name", companyNameEdit.getStringNoNewline());
        params.put("leagal", legalNameEdit.getStringNoNewline());
        params.put("label", categoryView.getText().toString());
        params.put("id_number", licenseNumberEdit.getText().toString());
        params.put("id_image", imagePaths[0]);
        params.put("handheld_image", imagePaths[1]);

        // The evidence image is sent only when it was uploaded.
        if (!TextUtils.isEmpty(imagePaths[2])) {
            params.put("evidence_image", imagePaths[2]);
        }

        ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                //机构认证请求成功
                AppApplication.getInstance().refreshPersonAuthentication();
                showAuditDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the loading dialog closes
                // either way.
                loadingDialog.dismiss();
            }
        });
    }
}

/*
 * Scans QR codes from the camera preview and acts on the first decoded text. The camera opens only
 * when the surface exists and camera permission is granted, so it is tried from surfaceCreated and
 * again from the permission result. Each preview frame goes to decodeFrame; the first success sets
 * handled, releases the camera and passes the text to handleResult, which opens a program page,
 * starts a TV login flow or toasts, then closes the screen. The static ottCode keeps the scanned
 * TV code after this screen closes, so later screens can call ottLogin or loginWithPassword.
 */
package com.zhy.bylife.zxing.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.R;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.model.UserModel;
import com.zhy.bylife.ui.activity.BaseActivity;
import com.zhy.bylife.ui.activity.PersonForgetActivity;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.activity.PersonPasswordActivity;
import com.zhy.bylife.ui.activity.PersonRegisterActivity;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;

/**
 * 扫一扫: 相机预览, 每帧交给 zxing 识别二维码
 * 节目码: ...?source=..&program_code=..&scan_book=.. 打开节目详情
 * 电视码: ...?ott_code=..&type=login|register|forget_pwd|change_pwd 已登录则直接登录电视, 否则先去登录/注册/找回密码页
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {

    /**
     * 最近扫到的电视码, 登录页完成后 ottLogin 用它登录电视
     */
    private static String ottCode;

    private SurfaceHolder holder;
    /**
     * Null whenever no camera is held; openCamera and releaseCamera both depend on this.
     */
    private Camera camera;
    /**
     * Once true, decodeFrame returns null at once, so a code is acted on at most once per screen.
     */
    private boolean handled;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CaptureActivity.class));
    }

    /**
     * 用新密码登录手机, 再登录电视 (找回密码后)
     */
    public static void loginWithPassword(final String userName, final String md5Password, final Context context) {
        // Logs the phone in first, saves the login state and refreshes person data, and only then
        // logs the TV in with the same name and password.
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("user_name", userName);
        params.put("password", md5Password);
        ApiRequest.postRequestDirect(context, "userLogin", params, new JsonCallback<UserModel>() {
            @Override
            public void onSuccess(Response<UserModel> response) {
                UserModel bean = response.body();
                // An empty body ends the chain: nothing is saved and the TV is not logged in.
                if (bean == null) return;
                PersonLoginActivity.saveLoginState(bean.token, userName, md5Password, bean.token_tencent_im);
                AppApplication.getInstance().refreshPersonData();
                ottLogin(userName, md5Password, context);
            }
        });
    }

    /**
     * 以该账号登录扫到的电视
     */
    public static void ottLogin(String userName, String md5Password, Context context) {
        // Sends the ottCode kept from the last scan with this account's name and password through
        // the gateway call; only success is handled here, with a toast.
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "ott");
        params.put("method", "qr_login");
        params.put("ott_code", ottCode);
        params.put("user_name", userName);
        params.put("password", md5Password);
        ApiRequest.postRequestDirect(context, "gatewayAction", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                AppUtils.showToast("电视登录成功");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_capture);
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleView.setText("扫一扫");
        holder = ((SurfaceView) findViewById(R.id.sv_capture)).getHolder();
        holder.addCallback(this);
        // Without permission the camera is not opened yet: openCamera returns early from
        // surfaceCreated, and onRequestPermissionsResult opens it once granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_back_include_left) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any refusal closes the screen, since there is nothing to scan without the camera.
        if (AppUtils.isPermissionGranted(grantResults)) {
            openCamera();
        } else {
            AppUtils.showToast("相机权限被禁止,无法扫码");
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Preview must stop before the surface goes away; releaseCamera does nothing when no
        // camera is held, so the later call in onDestroy does no harm.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    private void openCamera() {
        // These guards let openCamera be called from both surfaceCreated and the permission result
        // in either order: a held camera, a missing or invalid surface, or no permission all
        // return without change.
        if (camera != null || holder.getSurface() == null || !holder.getSurface().isValid()
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Rotates only what is displayed by 90 degrees; the frame bytes passed to
            // onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure while opening or starting frees whatever was acquired, then tells the
            // user and closes.
            releaseCamera();
            AppUtils.showToast("相机打开失败");
            finish();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is removed before stopping so no further frame reaches decodeFrame;
            // camera is set to null so openCamera can open again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Reads the current preview size for each frame, since the frame's layout follows it.
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    /**
     * 识别一帧 (YUV 预览数据), 识别到二维码后处理并返回其内容, 否则返回 null
     */
    public String decodeFrame(byte[] yuv, int width, int height) {
        if (handled) return null;
        // Uses the whole frame as the crop area with no horizontal flip; only the luminance plane
        // at the front of the YUV data is read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        String text;
        try {
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
        // Order matters: handled is set and the camera released before handling, because
        // handleResult finishes the screen and may start another.
        handled = true;
        releaseCamera();
        handleResult(text);
        return text;
    }

    private void handleResult(String text) {
        // A text that parses to an opaque URI, such as tel:123, gives no query parameters and
        // falls through to the toast branch.
        Uri uri = Uri.parse(text);
        String programCode = uri.isHierarchical() ? uri.getQueryParameter("program_code") : null;
        String code = uri.isHierarchical() ? uri.getQueryParameter("ott_code") : null;
        // A program code wins when both parameters are present. Example: ?source=a&program_code=p1
        // opens the detail page with source a, program_code p1 and scan_book as an empty string.
        if (programCode != null) {
            Intent intent = new Intent(this, ShowDetailActivity.class);
            intent.putExtra("source", valueOf(uri, "source"));
            intent.putExtra("program_code", programCode);
            intent.putExtra("scan_book", valueOf(uri, "scan_book"));
            startActivity(intent);
        } else if (code != null) {
            // Stored statically before branching so whichever screen opens next can log the TV in
            // when its own flow ends.
            ottCode = code;
            String type = valueOf(uri, "type");
            boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
            String phone = (String) PreferenceHelper.getInstance().get("to_phone", "");
            // Logged-in users skip the login screens: change_pwd opens the password page with the
            // stored phone, and any other type logs the TV in directly with the stored name and
            // password. Logged-out users go to the register or forget-password pages for those
            // types, and to login for anything else, including a missing type, which valueOf turns
            // into an empty string.
            if (isLogin && "change_pwd".equals(type)) {
                startActivity(new Intent(this, PersonPasswordActivity.class)
                        .putExtra("tag", "ott_scan_change_pwd").putExtra("id", phone));
            } else if (isLogin) {
                ottLogin(phone, (String) PreferenceHelper.getInstance().get("to_wd", ""), this);
            } else if ("register".equals(type)) {
                startActivity(new Intent(this, PersonRegisterActivity.class).putExtra("tag", "ott_scan_register"));
            } else if ("forget_pwd".equals(type)) {
                startActivity(new Intent(this, PersonForgetActivity.class).putExtra("tag", "ott_scan_forget_pwd"));
            } else {
                startActivity(new Intent(this, PersonLoginActivity.class).putExtra("tag", "ott_scan_login"));
            }
        } else {
            AppUtils.showToast("无法识别该二维码");
        }
        // Every branch closes the scanner, including the unrecognized one, so scanning again means
        // reopening this screen.
        finish();
    }

    /**
     * Returns an empty string for a missing key, so intent extras and type comparisons never see
     * null.
     */
    private static String valueOf(Uri uri, String key) {
        String value = uri.getQueryParameter(key);
        return value == null ? "" : value;
    }
}

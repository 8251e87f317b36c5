/*
 * Static helpers shared across the app that use the Application instance as context wherever none
 * is passed, so they depend on AppApplication.onCreate having run. The user helpers read login
 * state and stored JSON from PreferenceHelper. The navigation helpers turn server-given type codes
 * into page intents and go through startPage, which adds NEW_TASK when the context is not an
 * Activity. The parsers return 0, gray or null instead of throwing.
 */
package com.zhy.bylife.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zhy.bylife.AppApplication;
import com.zhy.bylife.AppConstants;
import com.zhy.bylife.model.AuthorInfoModel;
import com.zhy.bylife.model.UserInfoModel;
import com.zhy.bylife.ui.activity.CircleArticleActivity;
import com.zhy.bylife.ui.activity.CirclePostActivity;
import com.zhy.bylife.ui.activity.CircleVideoActivity;
import com.zhy.bylife.ui.activity.HotActivity;
import com.zhy.bylife.ui.activity.MainActivity;
import com.zhy.bylife.ui.activity.OrderActivity;
import com.zhy.bylife.ui.activity.OrganizationActivity;
import com.zhy.bylife.ui.activity.PersonBeanActivity;
import com.zhy.bylife.ui.activity.PersonCommentGetActivity;
import com.zhy.bylife.ui.activity.PersonConversationListActivity;
import com.zhy.bylife.ui.activity.PersonCouponActivity;
import com.zhy.bylife.ui.activity.PersonCourseActivity;
import com.zhy.bylife.ui.activity.PersonFriendLoveActivity;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.activity.PersonPraiseGetActivity;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.ui.activity.SpecialInfoActivity;
import com.zhy.bylife.ui.activity.SquareActivity;
import com.zhy.bylife.ui.activity.SystemSettingActivity;
import com.zhy.bylife.ui.activity.ThemeActivity;
import com.zhy.bylife.ui.activity.UserActivity;
import com.zhy.bylife.ui.activity.VideoPlayActivity;
import com.zhy.bylife.ui.activity.WebViewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 应用工具类: 提示, 日志, 当前用户, 设备与网络, 文件与图片, JSON, 解析与格式化, 页面跳转
 */
public final class AppUtils {

    private static final String TAG = "BSLife";
    /**
     * One Gson instance is reused for every JSON conversion.
     */
    private static final Gson GSON = new Gson();

    private AppUtils() {
    }

    /**
     * Null before AppApplication.onCreate has set the instance.
     */
    private static Context app() {
        return AppApplication.getInstance();
    }

    // ---------------- 提示与日志 ----------------

    /**
     * 吐司提示, 任意线程可调用, 空内容不提示
     */
    public static void showToast(final String text) {
        if (TextUtils.isEmpty(text)) return;
        // Toasts need a thread with a Looper, so calls from other threads are posted to the main
        // thread; that is why text is final.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showNetworkError() {
        showToast("网络不可用,请检查网络设置");
    }

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * 错误日志追加到应用目录下的 log.txt
     */
    public static void writeLogFile(String msg) {
        Log.e(TAG, msg);
        // The true flag appends, so the file grows across runs; a failed write is only logged.
        try (FileWriter writer = new FileWriter(new File(app().getFilesDir(), "log.txt"), true)) {
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "日志写入失败", e);
        }
    }

    public static String stackTraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    // ---------------- 当前用户 ----------------

    /**
     * 当前用户信息: 登录后存于 "user_info", 游客存于 "user_info_no"; 没有时返回空的对象, 从不为 null
     */
    public static UserInfoModel getCurrentUserInfo() {
        // Login state picks which stored JSON is read, so guests and logged-in users keep separate
        // records.
        boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
        String json = (String) PreferenceHelper.getInstance().get(isLogin ? "user_info" : "user_info_no", "");
        UserInfoModel model = fromJsonOrNull(json, UserInfoModel.class);
        if (model == null) model = new UserInfoModel();
        // Nested objects are filled in too, so callers can read user_info.shop_info fields without
        // null checks.
        if (model.user_info == null) model.user_info = new UserInfoModel.UserInfoBean();
        if (model.user_info.shop_info == null) model.user_info.shop_info = new UserInfoModel.UserInfoBean.ShopInfoBean();
        return model;
    }

    /**
     * is_teacher: 0 非专业人士 1 专业人士
     */
    public static boolean isTeacherRole(String isTeacher) {
        return "1".equals(isTeacher);
    }

    /**
     * 专业人士显示认证标志, 其他用户显示等级
     */
    public static void bindStatusViews(String isTeacher, View levelView, TextView levelText, String level, View logoView) {
        boolean teacher = isTeacherRole(isTeacher);
        logoView.setVisibility(teacher ? View.VISIBLE : View.GONE);
        levelView.setVisibility(teacher ? View.GONE : View.VISIBLE);
        // The level text is set even when hidden; a level that does not parse shows VIP0.
        levelText.setText("VIP" + parseIntSafe(level));
    }

    /**
     * 最多三个标签, 多余的控件隐藏
     */
    public static void showColumnLabels(Context context, TextView one, TextView two, TextView three, List<AuthorInfoModel.ColumnLabelsBean> labels) {
        TextView[] views = {one, two, three};
        for (int i = 0; i < views.length; i++) {
            // A null list hides all three views; labels past the third are ignored.
            if (labels != null && i < labels.size()) {
                GradientDrawable background = new GradientDrawable();
                // A 2 dp corner radius converted to pixels, e.g. 6 px at density 3.
                background.setCornerRadius(2 * context.getResources().getDisplayMetrics().density);
                // An unparseable background color falls back to gray.
                background.setColor(parseColorSafe(labels.get(i).column_bg));
                views[i].setBackground(background);
                views[i].setText(labels.get(i).column_name);
                views[i].setVisibility(View.VISIBLE);
            } else {
                views[i].setVisibility(View.GONE);
            }
        }
    }

    // ---------------- 设备与网络 ----------------

    public static String getDeviceId() {
        return Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    private static PackageInfo packageInfo() {
        try {
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Wraps the checked exception so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode() {
        return packageInfo().versionCode;
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    public static int getNavigationBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // 0 when the platform defines no such dimension.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    private static NetworkInfo activeNetwork() {
        // Null when there is no active network; both checks below treat that as disconnected.
        return ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isPermissionGranted(int[] grantResults) {
        // An interrupted permission request delivers an empty array, which counts as not granted.
        if (grantResults == null || grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * 存储可用且有写权限; 没有权限时申请 (请求码 2), 返回 false
     */
    public static boolean hasStorageReady(Activity activity) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            showToast("存储卡不可用");
            return false;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in the activity's onRequestPermissionsResult with request code 2,
            // which the caller has to handle to continue.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return false;
        }
        return true;
    }

    public static void dialPhone(Context context, String phone) {
        startPage(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void installApk(String path) {
        Context context = app();
        // The authority must match a FileProvider declared as package name plus .fileprovider; a
        // content URI lets the installer open a file private to this app.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK because the application context has no task; the grant lets the installer read
        // the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * 桌面图标角标 (支持该广播的桌面)
     */
    public static void setBadgeCount(int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // Negative counts are sent as 0; the broadcast has an effect only on launchers that listen
        // for it.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", app().getPackageName());
        intent.putExtra("badge_count_class_name", MainActivity.class.getName());
        app().sendBroadcast(intent);
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        showToast("已复制到剪贴板");
    }

    public static String pasteFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return "";
        // coerceToText also turns URI and intent items into text.
        return clip.getItemAt(0).coerceToText(app()).toString();
    }

    // ---------------- 文件与图片 ----------------

    public static long getFileAvailableSize(File file) {
        // Returns the file's length in bytes, 0 for a missing file.
        return file.length();
    }

    public static void deleteRecursively(String path) {
        File file = new File(path);
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion; children go first because a folder must be empty to be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child.getPath());
            }
        }
        // The result of delete is not checked, so an entry that cannot be removed stays without
        // notice.
        file.delete();
    }

    /**
     * content:// 或 file:// 地址转为文件路径, 普通路径原样返回
     */
    public static String getPathFromUri(Context context, String path) {
        Uri uri = Uri.parse(path);
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if (!"content".equals(uri.getScheme())) return path;
        // Queries the media DATA column; the result is null when the provider returns no cursor or
        // no row.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 图片复制到临时资源目录, 大于 200K 的 (copyOnly 为 false 时) 缩到长边 1280 内并压成 jpg;
     * 返回新路径, 失败时返回原路径
     */
    public static String copyOrCompressImage(Context context, String path, boolean copyOnly) {
        File src = new File(path);
        if (!src.isFile()) return path;
        File dir = new File(AppConstants.RESOURCE_DIR);
        dir.mkdirs();
        // Hashing path and modification time gives a stable name for an unchanged file and a new
        // one after it is edited, so repeated calls overwrite the same copy.
        String name = md5String(path + src.lastModified());
        try {
            // Small files and copyOnly requests are copied byte for byte, keeping the original
            // name after the hash.
            if (copyOnly || src.length() <= 200 * 1024) {
                File out = new File(dir, name + "_" + src.getName());
                try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) os.write(buffer, 0, len);
                }
                return out.getPath();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass reads only the size, without allocating pixels.
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits in 1280: 4000×3000 tries 1 (4000)
            // and 2 (2000), stops at 4 (1000) and decodes 1000×750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // An undecodable file leaves the original path in use.
            if (bitmap == null) return path;
            File out = new File(dir, name + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                // Always written as JPEG at quality 80, whatever the source format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
            bitmap.recycle();
            return out.getPath();
        } catch (IOException e) {
            logDebug("图片处理失败:" + e);
            return path;
        }
    }

    /**
     * 上传前处理单张图片; 图片不存在时返回 ""
     */
    public static String prepareImageFile(Context context, String path) {
        // A missing file is reported to the user and returns an empty path, which callers must
        // take as a stop.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            showToast("图片不存在,请重新选择");
            return "";
        }
        return copyOrCompressImage(context, path, false);
    }

    /**
     * 打开相册选图; single 为 true 时单选并按 width:height 的比例 (crop 为 true 时) 裁剪, 否则多选
     */
    public static void pickImageForResult(Activity activity, int requestCode, boolean single, boolean crop, int width, int height) {
        activity.startActivityForResult(imagePickerIntent(activity, single, crop, width, height), requestCode);
    }

    public static void takePhotoForResult(Activity activity, int requestCode, boolean single, boolean crop, int width, int height) {
        Intent intent = imagePickerIntent(activity, single, crop, width, height);
        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true);
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent imagePickerIntent(Activity activity, boolean single, boolean crop, int width, int height) {
        // The picker is a shared singleton, so these settings stay in effect for the next pick;
        // multi mode and crop are reset on each call, focus and output sizes only when cropping.
        ImagePicker picker = ImagePicker.getInstance();
        picker.setMultiMode(!single);
        picker.setCrop(single && crop);
        if (single && crop) {
            // 裁剪框占屏宽的 80%, 输出图片宽 800
            int focusWidth = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
            picker.setFocusWidth(focusWidth);
            // Keeps the width:height ratio: on a 1080-pixel-wide screen with 16:9 the box is
            // 864×486 and the output 800×450.
            picker.setFocusHeight(focusWidth * height / width);
            picker.setOutPutX(800);
            picker.setOutPutY(800 * height / width);
        }
        return new Intent(activity, ImageGridActivity.class);
    }

    // ---------------- JSON ----------------

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * null 转为 ""
     */
    public static String toJsonOrEmpty(Object object) {
        return object == null ? "" : GSON.toJson(object);
    }

    /**
     * 解析失败或内容为空时返回 null
     */
    public static <T> T fromJsonOrNull(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            logDebug("JSON解析失败:" + e);
            return null;
        }
    }

    // ---------------- 解析 ----------------

    public static int parseIntSafe(String text) {
        try {
            // trim lets " 12 " parse as 12; null or bad text gives 0, and the two methods below
            // behave the same way.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLongSafe(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double parseDoubleSafe(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 颜色解析失败时为灰色
     */
    public static int parseColorSafe(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.GRAY;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd" 转为毫秒, 失败为 0
     */
    public static long parseDate(String date) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                // The full pattern is tried first; a date-only text fails it and matches the
                // second. A new formatter per call avoids sharing a SimpleDateFormat, which is not
                // thread-safe.
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    public static String md5String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking and %02x keep leading zeros, giving 32 lowercase hex characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getQueryParam(Uri uri, String key) {
        return uri.getQueryParameter(key);
    }

    /**
     * 服务端时间 (秒) 所在的日期与上次打开时不同即为当天第一次打开
     */
    public static boolean checkFirstOpenToday(String systemTime) {
        // Server time is in seconds; a missing or unparseable value falls back to the device
        // clock.
        long time = parseLongSafe(systemTime) * 1000;
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time > 0 ? time : System.currentTimeMillis()));
        boolean isFirst = !day.equals(PreferenceHelper.getInstance().get("open_day", ""));
        if (isFirst) {
            // The day is stored on the first call, so every later call on the same day returns
            // false and only the first caller sees true.
            PreferenceHelper.getInstance().put("open_day", day);
        }
        return isFirst;
    }

    /**
     * 栏目名称; 客户端没有栏目名称表, 未知时为 ""
     */
    public static String getCategoryName(String columnId) {
        return "";
    }

    /**
     * 产品 id 对应的栏目 id (点击记录 "theme_hits" 按栏目 id 保存); 产品 id 即其栏目 id
     */
    public static String mapCategoryId(String productId) {
        return productId;
    }

    // ---------------- 格式化 ----------------

    /**
     * 12345 -> "1.2万", 超过一亿用 "亿"
     */
    public static String formatCountWithUnit(String count) {
        long number = parseLongSafe(count);
        // One optional decimal: 12345 gives 1.2万, 10000 gives 1万, 150000000 gives 1.5亿; values
        // below 10000, negatives included, are shown as they are.
        DecimalFormat format = new DecimalFormat("0.#");
        if (number < 10000) return String.valueOf(number);
        if (number < 100000000) return format.format(number / 10000.0) + "万";
        return format.format(number / 100000000.0) + "亿";
    }

    /**
     * 秒 -> "mm:ss", 超过一小时 "HH:mm:ss"
     */
    public static String formatSeconds(int seconds) {
        int hours = seconds / 3600;
        if (hours > 0) {
            // 3725 seconds gives 01:02:05; 125 gives 02:05.
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatDurationMillis(long millis) {
        return formatSeconds((int) (millis / 1000));
    }

    /**
     * 秒数转分钟, 不足一分钟按一分钟
     */
    public static long toMinutes(long seconds) {
        // Rounds up: 61 gives 2, 60 gives 1, 0 gives 0.
        return (seconds + 59) / 60;
    }

    public static String formatFileSize(long size) {
        DecimalFormat format = new DecimalFormat("0.0");
        // Steps of 1024 with one decimal: 1536 gives 1.5KB; 1024³ still fits in an int.
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return format.format(size / 1024.0) + "KB";
        if (size < 1024 * 1024 * 1024) return format.format(size / 1024.0 / 1024) + "MB";
        return format.format(size / 1024.0 / 1024 / 1024) + "GB";
    }

    /**
     * 出生日期 -> 周岁, 日期为空时为 ""
     */
    public static String calcAgeFromBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) return "";
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(parseDate(birthday));
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year less if this year's birthday has not come yet, e.g. born on the 15th of the
        // current month when today is the 10th.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) age--;
        // A birthday later than today gives 0, not a negative age.
        return String.valueOf(Math.max(age, 0));
    }

    /**
     * 服务端文字中的 <br> 换成换行
     */
    public static String cleanHtmlBreaks(String text) {
        if (text == null) return "";
        // Matches <br>, <br/> and <BR /> in any case, then turns \r\n line ends into plain
        // newlines.
        return text.replaceAll("(?i)<br\\s*/?>", "\n").replace("\r\n", "\n");
    }

    /**
     * 搜索结果中的高亮标签 (<em>) 显示为主题色
     */
    public static Spanned toHighlightHtml(String text) {
        if (text == null) text = "";
        // Newlines become <br> first because Html.fromHtml folds plain line breaks into spaces.
        return Html.fromHtml(text.replace("\n", "<br>").replace("<em>", "<font color=\"#18C3CC\">").replace("</em>", "</font>"));
    }

    public static String stripHighlightTags(String text) {
        // Removes every tag, not only <em>; null stays null.
        return text == null ? null : text.replaceAll("<[^>]*>", "");
    }

    public static CharSequence buildColorSpan(String text, int start, int end, int color) {
        SpannableString span = new SpannableString(text);
        // The end is capped at the text length; start is used as given.
        span.setSpan(new ForegroundColorSpan(color), start, Math.min(end, text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    // ---------------- 页面跳转 ----------------

    private static void startPage(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context without NEW_TASK throws, so the
            // flag is added only in that case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 专业人士打开其店铺页, 其他用户打开用户页
     */
    public static void openUserPage(Context context, String isTeacher, String authorId, String shopId) {
        Intent intent;
        if (isTeacherRole(isTeacher)) {
            intent = new Intent(context, OrganizationActivity.class);
            // Organization pages get both ids; user pages get only the author id.
            intent.putExtra("shop_id", shopId);
            intent.putExtra("author_id", authorId);
        } else {
            intent = new Intent(context, UserActivity.class);
            intent.putExtra("author_id", authorId);
        }
        startPage(context, intent);
    }

    /**
     * 按推荐位的类型打开页面 (轮播, 推荐位, 广告, 网页, 任务, H5 链接共用):
     * 0/1 栏目 (ext 为子栏目名), 2 节目, 3 网页 (id 为地址), 4 专题, 5 店铺, 6 用户,
     * 7 圈子 (ext 为圈子类型 1 视频 2 帖子 3 文章), 8 视频 (id 为地址, ext 为封面),
     * 9 订购 (id 为产品), 10 七日热播, 11 栏目广场, 18 直播 (id 为地址)
     */
    public static void openTargetPage(Context context, String type, String id, String ext) {
        Intent intent;
        // String.valueOf turns a null type into "null", which falls to default instead of
        // throwing.
        switch (String.valueOf(type)) {
            case "0":
            case "1":
                intent = new Intent(context, ThemeActivity.class);
                intent.putExtra("column_id", id);
                intent.putExtra("column_inner_name", ext);
                break;
            case "2":
                intent = new Intent(context, ShowDetailActivity.class);
                intent.putExtra("program_id", id);
                break;
            case "3":
                // Web pages open through WebViewActivity's own helper and skip startPage.
                WebViewActivity.open(context, id);
                return;
            case "4":
                intent = new Intent(context, SpecialInfoActivity.class);
                intent.putExtra("id", id);
                break;
            case "5":
                intent = new Intent(context, OrganizationActivity.class);
                intent.putExtra("shop_id", id);
                break;
            case "6":
                intent = new Intent(context, UserActivity.class);
                intent.putExtra("author_id", id);
                break;
            case "7":
                // Any ext other than 1 or 3, null included, opens the post page.
                intent = new Intent(context, "1".equals(ext) ? CircleVideoActivity.class
                        : "3".equals(ext) ? CircleArticleActivity.class : CirclePostActivity.class);
                intent.putExtra("id", id);
                break;
            case "8":
            case "18":
                intent = new Intent(context, VideoPlayActivity.class);
                intent.putExtra("urls", id);
                intent.putExtra("cover", ext);
                // Types 8 and 18 share the player; only 18 marks the stream as live.
                intent.putExtra("isLive", "18".equals(type));
                break;
            case "9":
                intent = new Intent(context, OrderActivity.class);
                intent.putExtra("product_id", id);
                break;
            case "10":
                intent = new Intent(context, HotActivity.class);
                break;
            case "11":
                intent = new Intent(context, SquareActivity.class);
                break;
            default:
                // An unknown type that carries an http address still opens as a web page; without
                // one the user is asked to upgrade.
                if (id != null && id.startsWith("http")) {
                    WebViewActivity.open(context, id);
                } else {
                    showToast("当前版本不支持该内容,请升级到最新版本");
                }
                return;
        }
        startPage(context, intent);
    }

    /**
     * 打开推送对应的页面. fromPush 为 true 且应用未运行时先打开主页面, 由主页面 (tag "BSLife_Push") 再打开.
     * 1 收到的评论, 2 收到的赞, 3/4/8 系统消息, 5 金豆, 6 卡券, 7 我的课程, 9 聊天列表, 10 关注我的;
     * 除系统消息外未登录时打开登录页
     */
    public static void openPushPage(Context context, boolean fromPush, String pushType) {
        // With no main page registered, the app goes through MainActivity first and passes the
        // type along as push_type.
        if (fromPush && !AppApplication.getInstance().hasActiveSession()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("tag", "BSLife_Push");
            intent.putExtra("push_type", pushType);
            startPage(context, intent);
            return;
        }
        Class<?> page;
        switch (String.valueOf(pushType)) {
            case "1":
                page = PersonCommentGetActivity.class;
                break;
            case "2":
                page = PersonPraiseGetActivity.class;
                break;
            case "3":
            case "4":
            case "8":
                page = SystemSettingActivity.class;
                break;
            case "5":
                page = PersonBeanActivity.class;
                break;
            case "6":
                page = PersonCouponActivity.class;
                break;
            case "7":
                page = PersonCourseActivity.class;
                break;
            case "9":
                page = PersonConversationListActivity.class;
                break;
            case "10":
                page = PersonFriendLoveActivity.class;
                break;
            default:
                // Unknown push types open nothing.
                return;
        }
        // Login is read from preferences when this runs; system message pages open without it.
        if (page != SystemSettingActivity.class && !(boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            page = PersonLoginActivity.class;
        }
        startPage(context, new Intent(context, page));
    }
}

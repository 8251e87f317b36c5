/*
 * Hosts a web page in a WebView and links it to native screens in both directions. openWithParams
 * appends device, version and login-token parameters to the address and starts the activity;
 * onCreate configures the view in initWebView and loads that address. Pages call into JsBridge
 * under the name BestinWebView to open order, login, register, detail, player and account screens,
 * or to share. Screens started for a result report back in onActivityResult, which passes the
 * outcome to the page by running a named JavaScript function. The type extra travels with the
 * intent and steers the sharing path.
 */
package com.zhy.bylife.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.umeng.socialize.UMShareAPI;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ShareUtils;
import com.zhy.bylife.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity{

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Optional tag from openWithParams. "share_reg" makes sharing require login, and the value is
     * also passed to the share helpers.
     */
    private String type;
    /**
     * Global name under which the page sees JsBridge.
     */
    private static final String JS_BRIDGE_NAME = "BestinWebView";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        setContentView(R.layout.bs_activity_web_view);
        progressBar = (ProgressBar) findViewById(R.id.pb_web_view_bar);
        webView = (WebView) findViewById(R.id.wv_web_view);
        initWebView();

        type = intent.getStringExtra("type");

        // The address already carries the common parameters when the activity was started through
        // openWithParams.
        webView.loadUrl(url);

    }

    /**
     * 打开网页，并在地址后追加公共参数
     *
     * @param context 上下文
     * @param url     地址
     */
    public static void open(Context context, String url) {
        // Same as openWithParams with no type, so sharing skips the login check.
        openWithParams(context, url, null);

    }

    public static void openWithParams(Context context, String url, @Nullable String type) {
        if (TextUtils.isEmpty(url)) {
            AppUtils.showToast("地址不存在,请检查");
            return;
        }

        AppUtils.logDebug("加载时的地址:"+url);

        String connectSymbol = url.contains("?") ? "&" : "?";
        url += connectSymbol;
        // The token is read from stored preferences and defaults to an empty string, in which case
        // the address ends in "token=" with no value. build_version carries the SDK level followed
        // by ";Android".
        url += "channel_id=2001&app_version=" + AppUtils.getVersionCode() + "&device_id=" + AppUtils.getDeviceId()
                + "&category_id=30&device_manufacturer=" + AppUtils.getDeviceManufacturer()
                + "&device_model=" + AppUtils.getDeviceModel() + "&build_version=" + AppUtils.getSdkInt() + ";Android"
                + "&token=" + PreferenceHelper.getInstance().get("token", "");

        // Only the logged copy is masked; the intent receives the full address with the token.
        AppUtils.logDebug("追加参数后加载时的地址:"+maskToken(url));
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        context.startActivity(intent);

    }

    /**
     * 日志中隐藏地址里的 token 值
     */
    private static String maskToken(String url) {
        // The match runs up to the next ampersand, e.g. "p?x=1&token=abc&y=2" logs as
        // "p?x=1&token=***&y=2".
        return url == null ? null : url.replaceAll("token=[^&]*", "token=***");
    }

    public static void openInBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            AppUtils.showToast("地址不存在,请检查");
            return;
        }
        AppUtils.logDebug("加载时的地址:"+url);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        // When no installed app can view the address, the chooser is skipped and a toast is shown
        // instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            AppUtils.showToast("浏览器查找失败,请下载浏览器");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Request codes match those used by JsBridge: 101 for ordering, 103 for login and 104 for
        // register. Order success is expected with result 201 and the others with 200. The page
        // receives a JSON object such as {"return_code":0,"return_msg":...} through the matching
        // function.
        if (requestCode == 101 && resultCode == 201) {
            try {
                JSONObject json = new JSONObject();
                json.put("return_code", 0);
                json.put("return_msg", "订购成功");
                webView.loadUrl("javascript:orderProductSuccess(" + json.toString() + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 103 && resultCode == 200) {
            try {
                JSONObject json = new JSONObject();
                json.put("return_code", 0);
                json.put("return_msg", "登录成功");
                webView.loadUrl("javascript:userLoginSuccess(" + json.toString() + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (requestCode == 104 && resultCode == 200) {
            try {
                JSONObject json = new JSONObject();
                json.put("return_code", 0);
                json.put("return_msg", "注册成功");
                webView.loadUrl("javascript:userRegisterSuccess(" + json.toString() + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first; the activity closes only when there is nothing left
        // to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The view is emptied and taken out of its layout before destroy is called, and the
            // field is cleared afterwards.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        // Share SDK resources are released before super.onDestroy.
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Pages are loaded from the network without using the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // File access and cross-origin access from file pages are turned off, and passwords are
        // not saved.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSavePassword(false);
        // JavaScript itself is not switched on here; onPageStarted sets it for each page.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // file 协议的页面禁用 JavaScript
                if (url.startsWith("file://")) {
                    // The setting is reapplied at every page start, so a later non-file page turns
                    // JavaScript back on.
                    view.getSettings().setJavaScriptEnabled(false);
                } else {
                    view.getSettings().setJavaScriptEnabled(true);
                }
                // Shown at each start; onProgressChanged fills it and onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AppUtils.logDebug("加载完成后的地址:"+maskToken(url));
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only values below 100 are applied; hiding at completion is left to
                // onPageFinished.
                if (newProgress < 100) {
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public final void onReceivedTitle(WebView webView, String webTitle) {
                AppUtils.logDebug("WebTitle:"+webTitle);
                if(TextUtils.isEmpty(webTitle)){
                    return;
                }

                // A page titled EMP ends an authorization flow: the address is read for its
                // result. The finally block finishes the activity in every case, including the
                // early return and any exception.
                if ("EMP".equals(webTitle)) {
                    try {
                        Uri parse = Uri.parse(webView.getUrl());
                        String nestUrl = webView.getUrl();
                        String[] split = nestUrl.split("=");
                        String endPoint = "Success";
                        // The text after the last '=' must be exactly Success; otherwise a toast
                        // is shown and the activity finishes without a result.
                        if (!endPoint.equals(split[split.length - 1])) {
                            AppUtils.showToast("授权失败，请重试");
                            return;
                        }
                        Intent intent = new Intent();
                        // In the example, split[2] up to '&' gives open_id "xyz" and split[1]
                        // gives code "abc". This depends on the code parameter coming first and
                        // the open id second.
                        String[] openIds = split[2].split("&");
                        String openId = openIds[0];
                        String[] codes = split[1].split("&");
                        String code = codes[0];
                        intent.putExtra("open_id", openId);
                        intent.putExtra("code", code);
                        // -1 is RESULT_OK, handing code and open_id to the caller.
                        setResult(-1, intent);

                    } catch (Exception e) {
                        // An address with too few parts, or a null address, lands here, and no
                        // result is set.
                        AppUtils.showToast("授权失败，请重试");
                    } finally {
                        finish();
                    }

                }
            }
        });

        // The bridge is registered only on API 17 and up, where only methods marked
        // @JavascriptInterface are reachable from the page.
        if (Build.VERSION.SDK_INT >= 17) {
            webView.addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
        }
        // Runs after registration; on the versions it affects, no bridge was added.
        removeUnsafeJsInterfaces();
    }


    private boolean isApi11() {
        return Build.VERSION.SDK_INT >= 11;
    }

    private boolean isApi17() {
        return Build.VERSION.SDK_INT >= 17;
    }

    @SuppressLint("NewApi")
    private void removeUnsafeJsInterfaces() {
        // Only on API 11 through 16, since removeJavascriptInterface needs API 11; it removes
        // three built-in interface names.
        if (isApi11() && !isApi17()) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    /**
     * Each method runs when the page calls it on BestinWebView. Screens started for a result use
     * the request codes handled in onActivityResult.
     */
    private class JsBridge {

        // 类型为 9 时打开订购页，其余类型交由 AppUtils 跳转
        @JavascriptInterface
        public void commonRecClick(String programType, String itemContentUrl, String programId) {
            String targetPage = "9";
            // For type "9", itemContentUrl is sent as the product id and programId is not used.
            if (targetPage.equals(programType)) {
                Intent intent = new Intent(WebViewActivity.this, OrderActivity.class);
                intent.putExtra("product_id", itemContentUrl);
                startActivityForResult(intent, 101);
            } else {
                AppUtils.openTargetPage(WebViewActivity.this, programType, itemContentUrl, programId);

            }
        }


        @JavascriptInterface
        public void Exit() {

            // Closes the activity at the page's request, whatever its web history.
            finish();
        }

        @JavascriptInterface
        public void orderProduct(String product_id, String column_id, String program_id
        ) {
            Intent intent = new Intent(WebViewActivity.this, OrderActivity.class);
            intent.putExtra("product_id", product_id);
            intent.putExtra("column_id", column_id);
            intent.putExtra("program_id", program_id);
            // Request 101 lets onActivityResult call orderProductSuccess when the order screen
            // returns 201.
            startActivityForResult(intent, 101);
        }
        /*
         * <p>description: 订购产品，isVip 为 false 时不包含全部</p>
         */
        @JavascriptInterface
        public void orderProduct(String product_id,boolean isVip ) {
            Intent intent = new Intent(WebViewActivity.this, OrderActivity.class);
            intent.putExtra("product_id", product_id);
            if(!isVip){
                // A VIP call sends no include_all extra at all.
                intent.putExtra("include_all", "0");
            }
            startActivityForResult(intent, 101);
        }

        @JavascriptInterface
        public void onProgramItemClicked(String program_id) {
            Intent intent = new Intent(WebViewActivity.this, ShowDetailActivity.class);

            intent.putExtra("program_id", program_id);
            startActivity(intent);
        }
        /*
         * <p>description: 播放视频地址</p>
         */
        @JavascriptInterface
        public void onVideoUrlItemClicked(String mpd_urls) {
            Intent intent = new Intent(WebViewActivity.this, VideoPlayActivity.class);
            // The string goes straight into the urls extra. VideoPlayActivity splits it on
            // semicolons and treats a single value that neither starts with http nor ends in .mp4
            // as a video id.
            intent.putExtra("urls", mpd_urls);
            startActivity(intent);
        }

        @JavascriptInterface
        public void onProgramListClicked(String column_id) {
            Intent intent = new Intent(WebViewActivity.this, ThemeActivity.class);
            intent.putExtra("column_id", column_id);
            startActivity(intent);
        }

        /*
         * <p>description: 登录入口</p>
         */
        @JavascriptInterface
        public void userLogin() {
            Intent intent = new Intent(WebViewActivity.this, PersonLoginActivity.class);
            // Request 103 leads to userLoginSuccess in onActivityResult when login returns 200.
            startActivityForResult(intent, 103);
        }
        /*
         * <p>description: 注册入口</p>
         */
        @JavascriptInterface
        public void userRegister() {
            Intent intent = new Intent(WebViewActivity.this, PersonRegisterActivity.class);
            // Request 104 leads to userRegisterSuccess when registration returns 200.
            startActivityForResult(intent, 104);
        }
        /*
         * <p>description: 跳转到账户信息页</p>
         */
        @JavascriptInterface
        public void userAccountInfo() {
            // Logged-out users get the login screen instead, started without a result, so this
            // path sends the page no login callback.
            if ((boolean)PreferenceHelper.getInstance().get("is_login", false)) {
                startActivity(new Intent(WebViewActivity.this, PersonBeanActivity.class));
            } else {
                startActivity(new Intent(WebViewActivity.this, PersonLoginActivity.class));
            }

        }

        /*
         * <p>description:  查看收藏</p>
         */
        @JavascriptInterface
        public void userFavorite() {
            // Same is_login gate as userAccountInfo.
            if ((boolean)PreferenceHelper.getInstance().get("is_login", false)) {
                startActivity(new Intent(WebViewActivity.this, PersonCollectionActivity.class));
            } else {
                startActivity(new Intent(WebViewActivity.this, PersonLoginActivity.class));
            }
        }

        /*
         * <p>description: 最近播放</p>
         */

        @JavascriptInterface
        public void userPlay() {
            // Same is_login gate; logged-out users land on login.
            if ((boolean)PreferenceHelper.getInstance().get("is_login", false)) {
                startActivity(new Intent(WebViewActivity.this, PersonBrowseActivity.class));
            } else {
                startActivity(new Intent(WebViewActivity.this, PersonLoginActivity.class));

            }
        }

        /*
         * <p>description: 已订购专辑</p>
         */
        @JavascriptInterface
        public void userOrderHistory() {
            if ((boolean)PreferenceHelper.getInstance().get("is_login", false)) {
                startActivity(new Intent(WebViewActivity.this, PersonCourseActivity.class));
            } else {
                startActivity(new Intent(WebViewActivity.this, PersonLoginActivity.class));
            }
        }


        /*
         * <p>description:跳转至 专辑订购页</p>
         */
        @JavascriptInterface
        public void userToOrder() {
            // Opened without a login check, unlike the account pages around it.
            Intent intent = new Intent(WebViewActivity.this, PersonCourseOrderActivity.class);
            startActivity(intent);
        }
        /*
         * <p>description: 跳转个人信息页</p>
         */
        @JavascriptInterface
        public void userInfo() {
            if ((boolean)PreferenceHelper.getInstance().get("is_login", false)) {
                startActivity(new Intent(WebViewActivity.this, PersonInfoActivity.class));
            } else {
                startActivity(new Intent(WebViewActivity.this, PersonLoginActivity.class));
            }
        }

        /**
         * @param content 弹出toast
         */
        @JavascriptInterface
        public void showToast(String content) {
            AppUtils.showToast(content);
        }

        /**
         * @param isShow 控制进度条显示隐藏
         */
        @JavascriptInterface
        public void showProgessBar(final boolean isShow) {
            // Bridge calls come on the WebView's own thread; the view is changed on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShow) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * @param shareInfo 分享信息 JSON，包含链接地址 url、图片 img、标题 title；
         *                  分享成功后回调 javascript:fenXiangSuccess
         */
        @JavascriptInterface
        public void toFenXiang(String shareInfo) {
            // With type share_reg, a logged-out user is sent to login and nothing is shared.
            if ("share_reg".equals(type)) {

                boolean is_login = (boolean) PreferenceHelper.getInstance().get("is_login", false);
                if (!is_login) {
                    startActivity(new Intent(WebViewActivity.this, PersonLoginActivity.class));
                    return;
                }
            }
            try {
                JSONObject json = new JSONObject(shareInfo);

                // optString yields an empty string for a missing key, so absent fields still lead
                // to a share.
                String shareUrl = json.optString("url");
                String imageUrl = json.optString("img");
                String shareTitle = json.optString("title");
                boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
                // The share address is a fixed base, then the page's url, then an id parameter
                // holding the user id when logged in or nothing otherwise.
                String endUrl ="https://www.videoapp.example/"+ shareUrl + "&id=" + (isLogin ? AppUtils.getCurrentUserInfo().user_info.id : "");
                // The share popup and its callback, which loads into the page, belong on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The title is passed twice, as title and as text. The page's
                        // fenXiangSuccess runs only when the share helper reports the success
                        // message.
                        ShareUtils.openShare(WebViewActivity.this, new MessageSink() {
                            @Override
                            public void send(String message) {
                                if("成功".equals(message)){
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("return_code", 0);
                                        json.put("return_msg", "分享成功");
                                        webView.loadUrl("javascript:fenXiangSuccess(" + json.toString() + ")");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }, type, null, shareTitle, shareTitle, imageUrl, endUrl);
                    }
                });

            } catch (JSONException e) {
                // Invalid JSON shows a toast and nothing is shared.
                AppUtils.showToast("数据解析异常1");
            }

        }

        @JavascriptInterface
        public void toFenXiang(String programType, String shareInfo) {
            if ("share_reg".equals(type)) {

                boolean is_login = (boolean) PreferenceHelper.getInstance().get("is_login", false);
                if (!is_login) {
                    startActivity(new Intent(WebViewActivity.this, PersonLoginActivity.class));
                    return;
                }
            }
            try {
                JSONObject json = new JSONObject(shareInfo);

                String shareUrl = json.optString("url");
                String imageUrl = json.optString("img");
                String shareTitle = json.optString("title");
                boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
                // Built the same way as in the one-argument form.
                String shareEndUrl = "https://www.videoapp.example/"+ shareUrl + "&id=" + (isLogin ? AppUtils.getCurrentUserInfo().user_info.id : "");
                // The share popup and its callback, which loads into the page, belong on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareUtils.shareToPlatform(WebViewActivity.this, new MessageSink() {
                            @Override
                            public void send(String message) {
                                if("成功".equals(message)){
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("return_code", 0);
                                        json.put("return_msg", "分享成功");
                                        webView.loadUrl("javascript:fenXiangSuccess(" + json.toString() + ")");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }, programType, type, null, shareTitle, shareTitle, imageUrl, shareEndUrl);
                    }
                });
            } catch (JSONException e) {
                // A parse failure shows its own toast, different from the one-argument form's.
                AppUtils.showToast("数据解析异常2");
            }
        }

    }
}

/*
 * Shows a bottom popup of share targets, runs Umeng link shares and forwards activity and page
 * events to Umeng analytics. openShare and shareToPlatform both end in share, either directly or
 * after the user taps a row in the popup. share builds a web link card and reports the outcome to
 * the caller's MessageSink as one of three fixed words. The popup's rows come from two arrays
 * matched by index, and its dismiss listener reports separately to an optional second sink. The
 * analytics methods are pass-throughs with no state of their own.
 */
package com.zhy.bylife.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.bylife.callback.MessageSink;

/**
 * 友盟分享与统计. 分享结果向 sink 发送 "成功" / "失败" / "取消"
 */
public final class ShareUtils {

    /**
     * NAMES and PLATFORMS must stay the same length and in the same order, since row i shares to
     * PLATFORMS[i]. The final null pairs with the cancel row, which only closes the popup.
     */
    private static final String[] NAMES = {"微信好友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博", "取消"};
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, null};

    private ShareUtils() {
    }

    /**
     * 在页面底部弹出分享平台选择
     */
    public static void openShare(Activity activity, MessageSink sink, String type, String id, String text,
                                 String title, String image, String url) {
        // The decor view anchors the bottom-aligned popup, and no dismiss sink is passed, so
        // nothing learns when the picker closes.
        showSharePopup(activity, activity.getWindow().getDecorView(), sink, null, type, id, text, title, image, url);
    }

    /**
     * 分享弹窗; 弹窗关闭时向 popupSink 发送 "dismiss"
     */
    public static void showSharePopup(final Activity activity, View parent, final MessageSink sink, final MessageSink popupSink,
                                      final String type, final String id, final String text, final String title,
                                      final String image, final String url) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The last argument makes the popup focusable; its width spans the parent and its height
        // wraps the rows.
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Converts 14 dp to pixels for the vertical row padding; at density 2.0 that is 28 px,
        // with any fraction cut off by the int cast.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < NAMES.length; i++) {
            final SHARE_MEDIA platform = PLATFORMS[i];
            TextView item = new TextView(activity);
            item.setText(NAMES[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding, 0, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before sharing fires the dismiss listener, so popupSink gets
                    // "dismiss" before any share result reaches sink.
                    popup.dismiss();
                    if (platform != null) {
                        share(activity, sink, platform, type, id, text, title, image, url);
                    }
                }
            });
            layout.addView(item);
        }
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Runs on every dismissal, including after a platform row is tapped, so "dismiss" alone
        // does not tell popupSink whether a share was started.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupSink != null) {
                    popupSink.send("dismiss");
                }
            }
        });
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 分享到网页指定的平台 (SHARE_MEDIA 名称, 如 "WEIXIN"); 名称不认识时弹出平台选择
     */
    public static void shareToPlatform(Activity activity, MessageSink sink, String platformName, String type, String id,
                                       String text, String title, String image, String url) {
        SHARE_MEDIA platform;
        try {
            // Upper-casing lets "weixin" match WEIXIN. An unknown name throws
            // IllegalArgumentException and a null name throws NullPointerException, and both fall
            // back to the picker.
            platform = SHARE_MEDIA.valueOf(platformName.toUpperCase());
        } catch (Exception e) {
            openShare(activity, sink, type, id, text, title, image, url);
            return;
        }
        share(activity, sink, platform, type, id, text, title, image, url);
    }

    private static void share(Activity activity, final MessageSink sink, SHARE_MEDIA platform, final String type,
                              final String id, String text, String title, String image, String url) {
        // Content is always shared as a web link: url is the target, title the heading, text the
        // description and image the thumbnail.
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(text);
        web.setThumb(new UMImage(activity, image));
        new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                // type and id are used only in this debug log line.
                AppUtils.logDebug("分享成功:" + type + "," + id + "," + platform);
                AppUtils.showToast("分享成功");
                if (sink != null) sink.send("成功");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                // The toast shows the throwable's message, while the sink only gets the fixed
                // failure word.
                AppUtils.showToast("分享失败:" + t.getMessage());
                if (sink != null) sink.send("失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                AppUtils.showToast("分享已取消");
                if (sink != null) sink.send("取消");
            }
        }).share();
    }

    /**
     * Forwards to MobclickAgent unchanged; this class keeps no session state, so pairing onResume
     * with onPause, and onPageStart with onPageEnd, is left to the caller.
     */
    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    public static void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }
}

/*
 * Checks how outside entry points reach pages: launch-intent extras on the main screen, JPush
 * broadcasts, notification taps, and the unread-chat check when main starts. Each route is
 * confirmed by popping started intents until the expected page class appears. Red-dot counters are
 * read from PushUtils and notifications from the shadow NotificationManager. Login, the push
 * switch and seeded chats are set up before the broadcast or start they affect, so the order of
 * steps inside each test matters.
 */
package com.zhy.bylife;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Switch;

import com.zhy.bylife.ui.activity.MainActivity;
import com.zhy.bylife.ui.activity.PersonBeanActivity;
import com.zhy.bylife.ui.activity.PersonCommentGetActivity;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.activity.PersonSettingActivity;
import com.zhy.bylife.ui.activity.PushIntentActivity;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.ui.activity.SystemSettingActivity;
import com.zhy.bylife.ui.activity.ThemeActivity;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.PushUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import stubserver.Call;

import static com.zhy.bylife.HomeTest.assertStarted;
import static com.zhy.bylife.HomeTest.drainStarted;
import static com.zhy.bylife.HomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open a target from the launch intent, push and the unread chat alert. */
public class PushTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits until the app starts the page, skipping other started activities. */
    private static Intent waitStarted(final Class<?> page) throws Exception {
        // A one-element array carries the match out of the lambda. Each poll pops started() until
        // it is empty, so pages started before the target are thrown away.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent intent = started(); intent != null; intent = started()) {
                if (intent.getComponent() != null && page.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static MainActivity startMain(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** A push as the JPush service broadcasts it. */
    private static void push(String action, String pushType) {
        // The message text goes in the MESSAGE extra and push_type inside a JSON EXTRA. The
        // broadcast is limited to the app's package, and the looper is idled so receivers have run
        // before any assertion.
        Intent intent = new Intent(action).setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.MESSAGE", "你收到一条新评论")
                .putExtra("cn.jpush.android.EXTRA", "{\"push_type\":\"" + pushType + "\"}");
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void launchIntentOpensAdH5AndPushTargets() throws Exception {
        // 广告: 创建时即打开
        startMain(new Intent(app(), MainActivity.class).putExtra("go", "ad").putExtra("type", "1")
                .putExtra("item_id", "12").putExtra("ext", "太极"));
        // type 1 with item_id 12 opens the column page, and ext becomes its column_inner_name.
        Intent column = waitStarted(ThemeActivity.class);
        assertEquals("12", column.getStringExtra("column_id"));
        assertEquals("太极", column.getStringExtra("column_inner_name"));

        // H5 链接: 配置返回后打开
        startMain(new Intent(app(), MainActivity.class).putExtra("H5_URI", Uri.parse("bylife://open?type=2&id=201&source=h5")));
        // type=2 with id=201 maps to the program detail page for program 201.
        assertEquals("201", waitStarted(ShowDetailActivity.class).getStringExtra("program_id"));

        // 推送标记: 系统消息不需登录, 评论需登录
        startMain(new Intent(app(), MainActivity.class).putExtra("tag", "BSLife_Push").putExtra("push_type", "3"));
        // No user has been logged in in this test, so the login-free push type reaches its page
        // while the comment type goes to login.
        waitStarted(SystemSettingActivity.class);
        startMain(new Intent(app(), MainActivity.class).putExtra("tag", "BSLife_Push").putExtra("push_type", "1"));
        waitStarted(PersonLoginActivity.class);

        // 不认识的类型
        startMain(new Intent(app(), MainActivity.class).putExtra("H5_URI", Uri.parse("bylife://open?type=20&id=abc")));
        // type 20 starts nothing and only shows the upgrade toast.
        waitFor(() -> "当前版本不支持该内容,请升级到最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pushRaisesRedDotsAndNotificationWhoseTapOpensThePage() throws Exception {
        loggedInUser("13800000401");
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "1");
        // One comment push for a logged-in member raises three separate counters to 1 each. It
        // also posts a notification with the push message as its text.
        assertEquals(1L, PushUtils.getRedDotCount("s_d_d_p_l"));
        assertEquals(1L, PushUtils.getRedDotCount("x_x_z_x"));
        assertEquals(1L, PushUtils.getRedDotCount("g_r"));
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("你收到一条新评论", shadowOf(notification).getContentText().toString());

        // 点通知: 应用未运行时先开主页面, 由主页面打开收到的评论
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushIntentActivity.class.getName(), tap.getComponent().getClassName());
        // drainStarted clears earlier starts so that started() next returns what
        // PushIntentActivity launches. PushIntentActivity finishes right after passing on a main
        // intent tagged BSLife_Push.
        drainStarted();
        assertTrue(Robolectric.buildActivity(PushIntentActivity.class, tap).setup().get().isFinishing());
        Intent main = started();
        assertEquals("BSLife_Push", main.getStringExtra("tag"));
        MainActivity running = startMain(main);
        waitStarted(PersonCommentGetActivity.class);
        // 个人 tab 的红点
        View tab = ((TabLayout) running.findViewById(R.id.tl_main)).getTabAt(3).getCustomView();
        // Tab index 3 is the person tab. Its dot is visible because of the counters raised above.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.include_home_custom_tab_point).getVisibility());

        // 应用在运行: 打开通知直接打开页面
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "5");
        // An opened-notification broadcast of type 5 while main runs starts the bean page
        // directly.
        assertStarted(PersonBeanActivity.class, null, null);
    }

    @Test
    public void pushesOffClearNotificationsButForcedLogoutStillApplies() throws Exception {
        loggedInUser("13800000402");
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "2");
        assertEquals(1, shadowOf(notifications()).size());
        // 设置页关闭推送
        ((Switch) Robolectric.buildActivity(PersonSettingActivity.class).setup().get().findViewById(R.id.sw_person_setting_push)).setChecked(false);
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "10");
        // With the switch off, the next message leaves no notification, and its type 10 counter
        // stays at 0.
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(0L, PushUtils.getRedDotCount("f_s"));

        startMain(new Intent(app(), MainActivity.class));
        // Main is started and drained so that the login page seen later is the one caused by the
        // type 99 push.
        drainStarted();
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "99");
        assertEquals("账户在其他平台上登录,您被迫下线,请重新登录", ShadowToast.getTextOfLatestToast());
        // The forced logout applies even with pushes off: it shows the toast, sets is_login to
        // false and opens login.
        assertFalse((Boolean) PreferenceHelper.getInstance().get("is_login", true));
        waitStarted(PersonLoginActivity.class);

        // 游客收到评论推送: 不亮红点
        ((Switch) Robolectric.buildActivity(PersonSettingActivity.class).setup().get().findViewById(R.id.sw_person_setting_push)).setChecked(true);
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "1");
        // The user is now a guest, so a comment push leaves its counter at 0 even with pushes back
        // on.
        assertEquals(0L, PushUtils.getRedDotCount("s_d_d_p_l"));
    }

    /** A chat message as the chat screen stores it on the server. */
    private static Map<String, Object> chat(Map<String, Object> from, Map<String, Object> to, String content, String isRead) {
        // deleted_by starts as an empty list. isRead is given as "0" or "1".
        return Call.map("id", server.store.nextId(), "from", from.get("id"), "to", to.get("id"), "content", content,
                "is_read", isRead, "time", "2026-12-01 10:00:00", "deleted_by", new ArrayList<Object>());
    }

    @Test
    public void unreadChatOnStartAlertsAndRaisesTheChatDot() throws Exception {
        Map<String, Object> me = loggedInUser("13800000403");
        Map<String, Object> friend = server.store.addUser("13800000404", "x");
        server.store.table("chats").add(chat(me, friend, "在吗", "0"));
        server.store.table("chats").add(chat(friend, me, "在", "1"));
        // 自己发出的未读、对方已读的都不提醒; 检查与首页列表同时发出
        MainActivity main = HomeTest.startMain();
        // The sleep and idle give the start-up check time to answer, so the missing alert is a
        // real result and not a check that has not run yet.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("你当前有消息未读,请注意查收", ShadowToast.getTextOfLatestToast());

        // A message from the friend with is_read 0 is the only kind that counts as unread for me.
        server.store.table("chats").add(chat(friend, me, "明天见", "0"));
        // 重新进入 (加载失败时的重试同样再发 enter)
        main.perform();
        waitFor(() -> "你当前有消息未读,请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1L, PushUtils.getRedDotCount("l_t_j_l"));
    }
}

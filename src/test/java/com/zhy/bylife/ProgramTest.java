/*
 * Drives the program detail screen, the URL player and the cast device search with Robolectric
 * against the shared test server, checking both what each screen shows and which rows land in
 * server.store tables. open() starts a detail page and returns once its lesson list has more than
 * one item. tall() lays a list out large enough that every row has a view holder. play() advances
 * the main looper clock so the player reports elapsed seconds. Tests that save progress, favourite
 * or comment first store a member, then read back play_records, favorites, comments and reports.
 */
package com.zhy.bylife;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceManager;
import com.zhy.bylife.ui.activity.ProjectionSearchActivity;
import com.zhy.bylife.ui.activity.OrganizationActivity;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.ui.activity.VideoPlayActivity;
import com.zhy.bylife.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.Call;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watch a program, progress and points, praise / favourite / share, related, comments, cast, play a URL. */
public class ProgramTest extends AppTestBase {

    /** A logged-in user whose info the app keeps, as after the login screen. */
    static Map<String, Object> member(String phone) {
        Map<String, Object> user = loggedInUser(phone);
        // A copy is made so that removing the password affects only the stored info. The returned
        // map still has every field, and tests later compare its id and points.
        Map<String, Object> info = new LinkedHashMap<>(user);
        info.remove("password");
        // Stored as JSON shaped {"user_info": {...}} under the user_info preference key, as the
        // login screen would leave it.
        PreferenceHelper.getInstance().put("user_info", new Gson().toJson(Collections.singletonMap("user_info", info)));
        return user;
    }

    /**
     * Builds the page through setup() with the program and column as extras. It returns only after
     * the lesson list has loaded, so callers can click rows and player controls right away.
     */
    static ShowDetailActivity open(String programId, String columnId) throws Exception {
        Intent intent = new Intent().putExtra("program_id", programId).putExtra("column_id", columnId);
        final ShowDetailActivity activity = Robolectric.buildActivity(ShowDetailActivity.class, intent).setup().get();
        // 清单里播放页固定竖屏 (tools/manifest/jobs-program.xml)
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The count must be above one, not just above zero. Row 0 is not a lesson: the second
        // lesson is clicked at adapter position 2 further down.
        waitFor(() -> lessons(activity) > 1);
        return activity;
    }

    static int lessons(ShowDetailActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_detail_fragment);
        // Returns 0 while the list or its adapter does not exist yet, so polling before the
        // fragment inflates gives 0 instead of a NullPointerException.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static String text(ShowDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the list out tall enough to hold every item. */
    static void tall(RecyclerView list) {
        // Exact 1080×6000 specs make the RecyclerView bind a holder for every row. Without them
        // findViewHolderForAdapterPosition returns null for unlaid rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
    }

    /** Lets the player stand-in report the given seconds of play (a started video begins first). */
    static void play(long seconds) {
        // idle() first runs queued work such as the start that was just requested. The timed
        // idleFor then counts from that point: play(5) after tapping start reads 00:05.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void watchFreeProgramWithLessonsTeachersDefinitionSeekAndFullScreen() throws Exception {
        ShowDetailActivity activity = open("201", "11");
        assertTrue(visibleTexts(activity).containsAll(Arrays.asList("家常菜入门", "共2节课，1分钟", "王师傅")));

        // 老师一行打开老师的店铺
        RecyclerView teachers = (RecyclerView) activity.findViewById(R.id.rv_detail_foot);
        // The teacher list must be laid out before clicking, or its row 0 has no holder.
        tall(teachers);
        teachers.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Pops the intent recorded by the click. The shop page is then built from that same intent
        // to check that it loads the organisation.
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrganizationActivity.class.getName(), shop.getComponent().getClassName());
        final OrganizationActivity page = Robolectric.buildActivity(OrganizationActivity.class, shop).setup().get();
        waitFor(() -> visibleTexts(page).contains("麦香烘焙坊"));

        activity.findViewById(R.id.iv_player_include_start).performClick();
        play(5);
        // After five seconds the current time reads 00:05, against the first lesson's total of
        // 00:30.
        assertEquals("00:05", text(activity, R.id.tv_player_include_ct));
        assertEquals("00:30", text(activity, R.id.tv_player_include_tt));

        // 拖动进度条到 20 秒
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.sb_player_include_progress);
        // Progress is in milliseconds, so 20000 is 20 s. Setting it from code does not end a drag,
        // so the stop-tracking callback is called directly to make the player seek. One more
        // second then reads 00:21.
        seekBar.setProgress(20000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        play(1);
        assertEquals("00:21", text(activity, R.id.tv_player_include_ct));

        // 全屏后切换到标清, 从原进度继续
        activity.findViewById(R.id.iv_player_include_stretch).performClick();
        // The stretch button requests landscape as full screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.findViewById(R.id.tv_player_include_definition).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_player_include_definition).getVisibility());
        activity.findViewById(R.id.tv_player_include_low).performClick();
        assertTrue(ShadowToast.showedToast("正在切换为[标清]分辨率"));
        // Picking the low definition stores 0 under default_definition (1 is only the read
        // default). Playback goes on from 21 s, so two more seconds read 00:23.
        assertEquals(0, PreferenceHelper.getInstance().get("default_definition", 1));
        play(2);
        assertEquals("00:23", text(activity, R.id.tv_player_include_ct));
        // In full screen, back only returns to portrait. The page stays open for the lesson click
        // below.
        back(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // 点第二课
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_detail_fragment);
        tall(list);
        assertTrue(visibleTexts(activity).containsAll(Arrays.asList("第一课 刀工", "第二课 火候")));
        // Position 2 is the second lesson row. The new lesson starts from zero, so three seconds
        // read 00:03.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        play(3);
        assertEquals("00:03", text(activity, R.id.tv_player_include_ct));
    }

    static void back(ShowDetailActivity activity) {
        // Only a key-down is sent, straight to onKeyDown. This is what the page acts on here; no
        // key-up follows.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void leavingSavesProgressAndEarnsPoints() throws Exception {
        Map<String, Object> user = member("13800000218");
        final ShowDetailActivity activity = open("201", "11");
        activity.findViewById(R.id.iv_player_include_start).performClick();
        // 33 s runs through the 30 s first lesson into the second one. The record written on
        // leaving names index 2 and video 2012. The next test plays 32 s and stores 1000 instead
        // of 2000, one unit less per second less watched.
        play(33);   // 第一课 30 秒放完, 接着第二课
        back(activity);
        // The page does not finish at once on back, so the test waits for it before reading the
        // record and the toast.
        waitFor(activity::isFinishing);
        assertTrue(ShadowToast.showedToast("积分赠送成功"));
        Map<String, Object> record = server.store.table("play_records").get(0);
        assertEquals(user.get("id"), record.get("user_id"));
        assertEquals("2", record.get("video_index"));
        assertEquals("2012", record.get("video_id"));
        assertEquals("2000", record.get("play_time"));
        // The first qualifying watch of the day gives 10 points.
        assertEquals("10", user.get("points"));
        // The page also sets is_refresh_person to true.
        assertTrue((Boolean) PreferenceHelper.getInstance().get("is_refresh_person", false));
    }

    @Test
    public void pointsOnceADayAndShortWatchOrGuestSavesNothing() throws Exception {
        Map<String, Object> user = member("13800000219");
        ShowDetailActivity activity = open("201", "11");
        activity.findViewById(R.id.iv_player_include_start).performClick();
        play(33);
        back(activity);
        waitFor(activity::isFinishing);
        // 同一天再看: 进度照存, 积分不再给
        final ShowDetailActivity again = open("201", "11");
        again.findViewById(R.id.iv_player_include_start).performClick();
        play(32);
        back(again);
        waitFor(again::isFinishing);
        assertTrue(ShadowToast.showedToast("今天已领取过该节目的积分"));
        assertEquals("10", user.get("points"));
        assertEquals("1000", server.store.table("play_records").get(0).get("play_time"));

        // 不到一秒直接退出, 不存记录
        int records = server.store.table("play_records").size();
        // Program 202 is left with no play at all. back() finishes the page at once and the record
        // count does not change.
        final ShowDetailActivity brief = open("202", "12");
        back(brief);
        assertTrue(brief.isFinishing());
        assertEquals(records, server.store.table("play_records").size());

        // 游客: 服务器不收记录, 页面照常退出
        PreferenceHelper.getInstance().put("is_login", false);
        PreferenceHelper.getInstance().put("token", "");
        final ShowDetailActivity guest = open("201", "11");
        guest.findViewById(R.id.iv_player_include_start).performClick();
        play(5);
        back(guest);
        waitFor(guest::isFinishing);
        assertTrue(ShadowToast.showedToast("请先登录"));
        assertEquals(records, server.store.table("play_records").size());
    }

    @Test
    public void praiseFavouriteAndShareAProgram() throws Exception {
        Map<String, Object> user = member("13800000220");
        ShowDetailActivity activity = open("203", "11");
        final TextView praise = (TextView) activity.findViewById(R.id.tv_detail_head_praise);
        // The praise count is read as a number from the label. After a successful praise it is one
        // higher and equals total_good in program 203's seed row.
        String before = praise.getText().toString();
        praise.performClick();
        waitFor(() -> ShadowToast.showedToast("点赞成功"));
        assertEquals(String.valueOf(Integer.parseInt(before) + 1), praise.getText().toString());
        assertEquals(praise.getText().toString(), Store.find(server.store.seedList("programs"), "id", "203").get("total_good"));
        // 每人只能赞一次
        praise.performClick();
        waitFor(() -> ShadowToast.showedToast("您已经赞过了"));

        activity.findViewById(R.id.tv_detail_head_collect).performClick();
        waitFor(() -> ShadowToast.showedToast("收藏成功"));
        // Each favourites row keeps the user, the program and the column the page was opened from,
        // which is 11 here.
        Map<String, Object> favourite = server.store.table("favorites").get(0);
        assertEquals(user.get("id"), favourite.get("user_id"));
        assertEquals("203", favourite.get("program_id"));
        assertEquals("11", favourite.get("from_column_id"));
        activity.findViewById(R.id.tv_detail_head_collect).performClick();
        waitFor(() -> ShadowToast.showedToast("已取消收藏"));
        // The second tap removes the favourite, so no row for this user is left.
        assertTrue(server.store.table("favorites").stream().noneMatch(f -> f.get("user_id").equals(user.get("id"))));

        // 分享到微信好友: 没装微信时失败, 装了就交给微信
        share(activity, "微信好友");
        // Before any package is installed, the share fails with the no-app toast.
        assertTrue(ShadowToast.showedToast("分享失败:没有安装应用"));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering the platform's package with the shadow package manager is enough for the
        // same share to report success.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        share(activity, "微信好友");
        assertTrue(ShadowToast.showedToast("分享成功"));
    }

    /**
     * Opens the share popup and clicks every child whose label equals the platform name. It then
     * idles the looper so the share result and its toast are delivered. Each child of the popup's
     * content view is cast to TextView.
     */
    private static void share(ShowDetailActivity activity, String platform) {
        activity.findViewById(R.id.tv_detail_head_share).performClick();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (platform.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void relatedProgramsOpenTheirDetail() throws Exception {
        final ShowDetailActivity activity = open("201", "11");
        ((TabLayout) activity.findViewById(R.id.tl_show_detail)).getTabAt(2).select();
        final RecyclerView related = (RecyclerView) activity.findViewById(R.id.rv_correlation_fragment);
        waitFor(() -> related.getAdapter() != null && related.getAdapter().getItemCount() > 0);
        tall(related);
        // 只列本栏目的节目, 打开时带的栏目就是它自己的
        assertEquals(1, related.getAdapter().getItemCount());
        assertTrue(visibleTexts(activity).contains("会员专属"));
        related.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("203", next.getStringExtra("program_id"));
        assertEquals("11", next.getStringExtra("column_id"));
        // No member() is stored in this test, so opening 203 shows the members-only sign-up
        // prompt.
        assertEquals("会员专属节目,免费注册看全集", text(open("203", "11"), R.id.tv_show_detail_login));
    }

    /**
     * Idles first so a popup requested by the last click is shown. It then returns the content of
     * the most recent popup window only, so an older popup is reached only through a view saved
     * earlier.
     */
    private static View popup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Types into the comment input popup and taps send. */
    private static void send(String content) {
        // Works on the latest popup, so the comment input popup must have been opened just before.
        View input = popup();
        ((EditText) input.findViewById(R.id.et_comment_window_content)).setText(content);
        input.findViewById(R.id.tv_comment_window_send).performClick();
    }

    private static View row(final ShowDetailActivity activity, final String content) throws Exception {
        // Each wait attempt lays the list out again so newly loaded rows get holders. The scan
        // from position 0 ends only on a match; the wait has made sure the text is on a bound row.
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_comment_fragment);
        waitFor(() -> {
            tall(list);
            return visibleTexts(activity).contains(content);
        });
        for (int i = 0; ; i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (content.equals(text(item, R.id.tv_comment_item_content))) {
                return item;
            }
        }
    }

    private static Map<String, Object> last(List<Map<String, Object>> table) {
        // Returns the newest row by insertion order. It throws on an empty table.
        return table.get(table.size() - 1);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void programCommentsPostReplyLikeCopyReportAndDelete() throws Exception {
        // Another user's top-level comment on item 202 (item_type 1) is seeded straight into the
        // table. The member then praises, reports and replies to a comment they did not write.
        Map<String, Object> other = server.store.addUser("13800000221", "x");
        server.store.table("comments").add(Call.map("id", server.store.nextId(), "item_type", "1", "item_id", "202",
                "user_id", other.get("id"), "content", "试看了一下, 不错", "parent_id", "", "original_comment_id", "",
                "original_user_id", "", "time", "2026-12-01 10:00:00", "is_delete", "0"));
        Map<String, Object> user = member("13800000222");
        final ShowDetailActivity activity = open("202", "12");
        ((TabLayout) activity.findViewById(R.id.tl_show_detail)).getTabAt(1).select();

        // 点赞别人的评论
        tap(row(activity, "试看了一下, 不错").findViewById(R.id.ll_comment_item_praise));
        waitFor(() -> ShadowToast.showedToast("点赞成功"));
        // row() is looked up again after praising, and the count on it reads 1.
        assertEquals("1", text(row(activity, "试看了一下, 不错"), R.id.tv_comment_item_praise));

        // 复制, 举报
        row(activity, "试看了一下, 不错").findViewById(R.id.iv_comment_item_menu).performClick();
        // Copy puts the comment text on the system clipboard. On another user's comment the delete
        // entry is GONE.
        popup().findViewById(R.id.ll_comment_menu_window_cope).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("试看了一下, 不错", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.GONE, popup().findViewById(R.id.tv_comment_menu_window_delete).getVisibility());
        popup().findViewById(R.id.ll_comment_menu_window_report).performClick();
        waitFor(() -> ShadowToast.showedToast("已举报，谢谢您的关注"));
        // Reporting adds a reports row whose reported_user_id is the comment's author.
        assertEquals(other.get("id"), last(server.store.table("reports")).get("reported_user_id"));

        // 回复: 评论详情窗口里发
        row(activity, "试看了一下, 不错").performClick();
        final View info = popup();
        info.findViewById(R.id.ll_comment_info_window_send).performClick();
        send("谢谢分享");
        waitFor(() -> ShadowToast.showedToast("回复评论成功"));
        // Position 0 of the replies list is the original comment, so the first reply is expected
        // at position 1.
        final RecyclerView replies = (RecyclerView) info.findViewById(R.id.rv_comment_info_window);
        waitFor(() -> {
            tall(replies);
            return replies.findViewHolderForAdapterPosition(1) != null
                    && "谢谢分享".equals(text(replies.findViewHolderForAdapterPosition(1).itemView, R.id.tv_comment_info_item_content));
        });
        // 回复那条回复: 内容前写上被回复的人, 先回复的在前
        replies.findViewHolderForAdapterPosition(1).itemView.performClick();
        send("同感");
        waitFor(() -> {
            tall(replies);
            return replies.findViewHolderForAdapterPosition(2) != null
                    && "回复用户0222: 同感".equals(text(replies.findViewHolderForAdapterPosition(2).itemView, R.id.tv_comment_info_item_content));
        });
        info.findViewById(R.id.tv_comment_info_window_back).performClick();
        // After closing the detail window, the row's comment count reads 2, one per reply.
        waitFor(() -> "2".equals(text(row(activity, "试看了一下, 不错"), R.id.tv_comment_item_comment)));

        // 发评论: 空的不发
        int comments = server.store.table("comments").size();
        activity.findViewById(R.id.ll_comment_fragment_send).performClick();
        // An empty send adds no row. The looper is idled before counting so any queued post would
        // already have run.
        send("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(comments, server.store.table("comments").size());
        send("节奏刚好");
        waitFor(() -> ShadowToast.showedToast("评论成功"));
        // The new comment's user_id is the member's id.
        assertEquals(user.get("id"), last(server.store.table("comments")).get("user_id"));

        // 删除自己的评论
        row(activity, "节奏刚好").findViewById(R.id.iv_comment_item_menu).performClick();
        // Delete asks for confirmation in a message popup first. The right button confirms.
        popup().findViewById(R.id.tv_comment_menu_window_delete).performClick();
        tap(popup().findViewById(R.id.btn_message_window_right));
        waitFor(() -> ShadowToast.showedToast("删除成功"));
        // Deletion sets is_delete to 1 on the row rather than removing it, and the list then stops
        // showing the text.
        assertEquals("1", last(server.store.table("comments")).get("is_delete"));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_comment_fragment);
        waitFor(() -> {
            tall(list);
            return !visibleTexts(activity).contains("节奏刚好");
        });
    }

    /** Taps the middle of the video, which shows the player's controls. */
    private static void tapVideo(ShowDetailActivity activity) {
        // A down and an up 50 ms apart at (300, 200) form a tap. Idling 400 ms lets any delayed
        // tap handling run before the controls' visibility is read.
        View control = activity.findViewById(R.id.fl_player_include_control);
        long now = SystemClock.uptimeMillis();
        control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
    }

    @Test
    public void castAFreeProgramToAFoundTv() throws Exception {
        LelinkServiceInfo tv = new LelinkServiceInfo("客厅电视");
        // The device is registered before the page opens so the search lists it. It is cleared at
        // the end so later tests start with no device.
        LelinkServiceManager.addDevice(tv);
        ShowDetailActivity activity = open("201", "11");
        activity.findViewById(R.id.iv_player_include_start).performClick();
        play(3);
        tapVideo(activity);
        View projection = activity.findViewById(R.id.ll_player_include_projection);
        assertEquals(View.VISIBLE, projection.getVisibility());
        projection.performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        ProjectionSearchActivity searchActivity = Robolectric.buildActivity(ProjectionSearchActivity.class, search).setup().get();
        RecyclerView devices = (RecyclerView) searchActivity.findViewById(R.id.rv_projection_search);
        tall(devices);
        assertTrue(visibleTexts(searchActivity).contains("客厅电视"));
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(searchActivity.isFinishing());
        // Picking a device finishes the search page with result code 200.
        assertEquals(200, shadowOf(searchActivity).getResultCode());

        // The result is handed back to the detail page by hand, since the two activities were
        // built separately.
        shadowOf(activity).receiveResult(search, 200, null);
        assertTrue(ShadowToast.showedToast("已开始投屏"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_player_include_hint).getVisibility());
        activity.findViewById(R.id.tv_player_include_exit).performClick();
        // Exit hides the casting hint again.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_player_include_hint).getVisibility());
        LelinkServiceManager.clearDevices();
    }

    @Test
    public void castNeedsAFoundTvAndTheRightToWatch() throws Exception {
        LelinkServiceManager.clearDevices();
        ProjectionSearchActivity search = Robolectric.buildActivity(ProjectionSearchActivity.class).setup().get();
        // With no devices, the search page shows the none-found toast as soon as it is created.
        assertTrue(ShadowToast.showedToast("没有搜索到相关设备,请检查条件是否符合"));
        // 打开电视后点重新搜索
        LelinkServiceManager.addDevice(new LelinkServiceInfo("卧室电视"));
        // The title's right button runs the search again and lists the newly added device.
        search.findViewById(R.id.iv_title_back2_include_right).performClick();
        tall((RecyclerView) search.findViewById(R.id.rv_projection_search));
        assertTrue(visibleTexts(search).contains("卧室电视"));
        LelinkServiceManager.clearDevices();

        // 试看中的付费节目不能投屏
        ShowDetailActivity activity = open("202", "12");
        activity.findViewById(R.id.iv_player_include_start).performClick();
        play(2);
        tapVideo(activity);
        // Drains every start made earlier in the test, so the null check below sees only a start
        // caused by the cast tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // 之前打开的页面不算
        }
        activity.findViewById(R.id.ll_player_include_projection).performClick();
        // Program 202 is playing as a trial, so casting is refused with the need-permission toast
        // and nothing is started.
        assertTrue(ShadowToast.showedToast("请先获取观看权限"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void playAVideoUrlOrAVideoId() throws Exception {
        Intent byUrl = new Intent().putExtra("urls", "http://video.invalid/clip.mp4?duration=8");
        VideoPlayActivity url = Robolectric.buildActivity(VideoPlayActivity.class, byUrl).setup().get();
        play(3);
        assertEquals("00:03", ((TextView) url.findViewById(R.id.tv_player_include_ct)).getText().toString());
        // The total of 00:08 matches duration=8 in the URL.
        assertEquals("00:08", ((TextView) url.findViewById(R.id.tv_player_include_tt)).getText().toString());

        // 阿里云视频 id 先换成地址
        Intent byId = new Intent().putExtra("urls", "a1b2c3d4e5f6");
        final VideoPlayActivity id = Robolectric.buildActivity(VideoPlayActivity.class, byId).setup().get();
        final TextView total = (TextView) id.findViewById(R.id.tv_player_include_tt);
        // A value that is not a URL is resolved first, so play(1) is repeated inside the wait
        // until the total reads 00:20.
        waitFor(() -> {
            play(1);
            return "00:20".equals(total.getText().toString());
        });

        // 不认识的 id: 提示后退出
        final VideoPlayActivity unknown = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("urls", "nosuchvideo")).setup().get();
        // An id that cannot be resolved ends with the not-found toast, and the page finishes.
        waitFor(unknown::isFinishing);
        assertTrue(ShadowToast.showedToast("视频不存在"));
    }

    @Test
    public void unknownProgramOffersReload() throws Exception {
        final ShowDetailActivity activity = Robolectric.buildActivity(ShowDetailActivity.class,
                new Intent().putExtra("program_id", "999")).setup().get();
        final TextView reload = (TextView) activity.findViewById(R.id.tv_player_include_reload);
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.showedToast("节目不存在"));
        assertEquals("重新加载", reload.getText().toString());
        reload.performClick();
        // Tapping reload switches the label to loading at once. It returns to reload once the
        // fetch for the unknown program fails again.
        assertEquals("加载中", reload.getText().toString());
        waitFor(() -> "重新加载".equals(reload.getText().toString()));
    }
}

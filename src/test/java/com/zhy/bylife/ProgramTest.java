package com.zhy.bylife;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.bylife.ui.activity.OrderActivity;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17-J23: watch a program, progress and points, praise / favourite / share, related, comments, cast, play a URL. */
public class ProgramTest extends AppTestBase {

    /** A logged-in user whose info the app keeps, as after the login screen. */
    static Map<String, Object> member(String phone) {
        Map<String, Object> user = loggedInUser(phone);
        Map<String, Object> info = new LinkedHashMap<>(user);
        info.remove("password");
        PreferenceHelper.getInstance().put("user_info", new Gson().toJson(Collections.singletonMap("user_info", info)));
        return user;
    }

    static ShowDetailActivity open(String programId, String columnId) throws Exception {
        Intent intent = new Intent().putExtra("program_id", programId).putExtra("column_id", columnId);
        final ShowDetailActivity activity = Robolectric.buildActivity(ShowDetailActivity.class, intent).setup().get();
        // 清单里播放页固定竖屏 (tools/manifest/jobs-program.xml)
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        waitFor(() -> lessons(activity) > 1);
        return activity;
    }

    static int lessons(ShowDetailActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_detail_fragment);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static String text(ShowDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the list out tall enough to hold every item. */
    static void tall(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
    }

    /** Lets the player stand-in report the given seconds of play (a started video begins first). */
    static void play(long seconds) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void watchFreeProgramWithLessonsTeachersDefinitionSeekAndFullScreen() throws Exception {
        ShowDetailActivity activity = open("201", "11");
        assertTrue(visibleTexts(activity).containsAll(Arrays.asList("家常菜入门", "共2节课，1分钟", "王师傅")));

        activity.findViewById(R.id.iv_player_include_start).performClick();
        play(5);
        assertEquals("00:05", text(activity, R.id.tv_player_include_ct));
        assertEquals("00:30", text(activity, R.id.tv_player_include_tt));

        // 拖动进度条到 20 秒
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.sb_player_include_progress);
        seekBar.setProgress(20000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        play(1);
        assertEquals("00:21", text(activity, R.id.tv_player_include_ct));

        // 全屏后切换到标清, 从原进度继续
        activity.findViewById(R.id.iv_player_include_stretch).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.findViewById(R.id.tv_player_include_definition).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_player_include_definition).getVisibility());
        activity.findViewById(R.id.tv_player_include_low).performClick();
        assertTrue(ShadowToast.showedToast("正在切换为[标清]分辨率"));
        assertEquals(0, PreferenceHelper.getInstance().get("default_definition", 1));
        play(2);
        assertEquals("00:23", text(activity, R.id.tv_player_include_ct));
        back(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // 点第二课
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_detail_fragment);
        tall(list);
        assertTrue(visibleTexts(activity).containsAll(Arrays.asList("第一课 刀工", "第二课 火候")));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        play(3);
        assertEquals("00:03", text(activity, R.id.tv_player_include_ct));
    }

    static void back(ShowDetailActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void leavingSavesProgressAndEarnsPoints() throws Exception {
        Map<String, Object> user = member("13800000218");
        final ShowDetailActivity activity = open("201", "11");
        activity.findViewById(R.id.iv_player_include_start).performClick();
        play(33);   // 第一课 30 秒放完, 接着第二课
        back(activity);
        waitFor(activity::isFinishing);
        assertEquals("积分赠送成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> record = server.store.table("play_records").get(0);
        assertEquals(user.get("id"), record.get("user_id"));
        assertEquals("2", record.get("video_index"));
        assertEquals("2012", record.get("video_id"));
        assertEquals("2000", record.get("play_time"));
        assertEquals("10", user.get("points"));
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
        assertEquals("今天已领取过该节目的积分", ShadowToast.getTextOfLatestToast());
        assertEquals("10", user.get("points"));
        assertEquals("1000", server.store.table("play_records").get(0).get("play_time"));

        // 不到一秒直接退出, 不存记录
        int records = server.store.table("play_records").size();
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
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(records, server.store.table("play_records").size());
    }

    @Test
    public void praiseFavouriteAndShareAProgram() throws Exception {
        Map<String, Object> user = member("13800000220");
        ShowDetailActivity activity = open("203", "11");
        final TextView praise = (TextView) activity.findViewById(R.id.tv_detail_head_praise);
        String before = praise.getText().toString();
        praise.performClick();
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(Integer.parseInt(before) + 1), praise.getText().toString());
        assertEquals(praise.getText().toString(), Store.find(server.store.seedList("programs"), "id", "203").get("total_good"));
        // 每人只能赞一次
        praise.performClick();
        waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.tv_detail_head_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> favourite = server.store.table("favorites").get(0);
        assertEquals(user.get("id"), favourite.get("user_id"));
        assertEquals("203", favourite.get("program_id"));
        assertEquals("11", favourite.get("from_column_id"));
        activity.findViewById(R.id.tv_detail_head_collect).performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store.table("favorites").stream().noneMatch(f -> f.get("user_id").equals(user.get("id"))));

        // 分享到微信好友: 没装微信时失败, 装了就交给微信
        share(activity, "微信好友");
        assertEquals("分享失败:没有安装应用", ShadowToast.getTextOfLatestToast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        share(activity, "微信好友");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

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
}

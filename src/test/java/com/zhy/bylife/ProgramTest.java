package com.zhy.bylife;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.bylife.ui.activity.OrderActivity;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // 点第二课
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_detail_fragment);
        tall(list);
        assertTrue(visibleTexts(activity).containsAll(Arrays.asList("第一课 刀工", "第二课 火候")));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        play(3);
        assertEquals("00:03", text(activity, R.id.tv_player_include_ct));
    }
}

package com.zhy.bylife;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.zhy.bylife.ui.activity.HotActivity;
import com.zhy.bylife.ui.activity.MainActivity;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.ui.activity.SquareActivity;
import com.zhy.bylife.ui.activity.ThemeActivity;
import com.zhy.bylife.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 app update, J6 home tab, J7 column page and column square, J8 discover tab. */
public class HomeTest extends AppTestBase {

    /** The next activity that the app started, or null. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void drainStarted() {
        while (started() != null) {
        }
    }

    static void assertStarted(Class<?> page, String extra, String value) {
        Intent intent = started();
        assertNotNull(intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        if (extra != null) {
            assertEquals(value, intent.getStringExtra(extra));
        }
    }

    /** Shown views with the id under root. */
    static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    static MainActivity startMain() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView homeList = (RecyclerView) activity.findViewById(R.id.rv_home_fragment);
        waitFor(() -> homeList.getAdapter() != null && homeList.getAdapter().getItemCount() > 2);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    @Test
    public void homeTabShowsBannerTickerColumnsAndOpensTheirTargets() throws Exception {
        MainActivity activity = startMain();
        List<String> texts = visibleTexts(activity);
        assertTrue(texts.contains("美食课堂"));
        assertTrue(texts.contains("新课上线: 家常菜入门"));
        drainStarted();

        // 轮播: 节目 201, 栏目 11 的子栏目 烘焙
        List<String> targets = new ArrayList<>();
        for (View cover : views(activity.findViewById(R.id.uvp_home_head_banner), R.id.iv_banner_item_cover)) {
            cover.performClick();
            Intent intent = started();
            targets.add(intent.getComponent().getShortClassName() + " " + intent.getStringExtra("program_id")
                    + " " + intent.getStringExtra("column_id") + " " + intent.getStringExtra("column_inner_name"));
        }
        assertTrue(targets.toString(), targets.contains(".ui.activity.ShowDetailActivity 201 null null"));
        assertTrue(targets.toString(), targets.contains(".ui.activity.ThemeActivity null 11 烘焙"));

        // 快讯每 3 秒换一条, 点击打开当前一条
        TextSwitcher ticker = (TextSwitcher) activity.findViewById(R.id.ts_home_head_text);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        drainStarted();
        ticker.performClick();
        assertStarted(ShowDetailActivity.class, "program_id", "202");

        // 栏目行
        views(activity.findViewById(R.id.rv_home_fragment), R.id.ll_home_item_column).get(0).performClick();
        assertStarted(ThemeActivity.class, "column_id", "11");

        // 入口栏: 栏目广场, 七日热播 (红点点过即消失)
        activity.findViewById(R.id.iv_home_head_hp).performClick();
        assertStarted(SquareActivity.class, null, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_home_head_point).getVisibility());
        activity.findViewById(R.id.iv_home_head_live).performClick();
        assertStarted(HotActivity.class, null, null);
        assertEquals(View.GONE, activity.findViewById(R.id.include_home_head_point).getVisibility());
        assertFalse((Boolean) PreferenceHelper.getInstance().get("home_label_3", true));
    }
}

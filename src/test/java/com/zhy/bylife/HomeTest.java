/*
 * Robolectric tests drive the app's home tab, discover tab, column square, column page and update
 * dialog against a stub server whose seed data they read and sometimes edit. Each test builds an
 * activity, waits for asynchronous loads with waitFor, and advances the main looper so timers and
 * posted work run. It then clicks views and checks which activity was started next and with which
 * string extras. Started intents pile up in the application shadow, so tests drain that queue
 * before a click whose intent they mean to inspect. Tests that change seed data put it back in
 * finally blocks so later tests see the original store.
 */
package com.zhy.bylife;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.tmall.ultraviewpager.UltraViewPager;
import com.zhy.bylife.ui.activity.HotActivity;
import com.zhy.bylife.ui.activity.MainActivity;
import com.zhy.bylife.ui.activity.OrganizationActivity;
import com.zhy.bylife.ui.activity.PersonSettingActivity;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.ui.activity.SpecialInfoActivity;
import com.zhy.bylife.ui.activity.SquareActivity;
import com.zhy.bylife.ui.activity.ThemeActivity;
import com.zhy.bylife.ui.activity.ThemeListActivity;
import com.zhy.bylife.ui.fragment.HomeFragment;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.PushUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.Call;
import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App update, home tab, column page and column square, discover tab. */
public class HomeTest extends AppTestBase {

    /** The next activity that the app started, or null. */
    static Intent started() {
        // Robolectric removes the intent it returns from the queue, so each call yields the next
        // one and null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Empties the started-activity queue so the next started() call sees only an intent caused by
     * a later click; the loop body is empty because started() itself consumes each entry.
     */
    static void drainStarted() {
        while (started() != null) {
        }
    }

    /**
     * Consumes one started intent and compares its target by full class name; pass a null extra to
     * skip the extra check, as the calls for the square and hot pages do.
     */
    static void assertStarted(Class<?> page, String extra, String value) {
        Intent intent = started();
        assertNotNull(intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        if (extra != null) {
            assertEquals(value, intent.getStringExtra(extra));
        }
    }

    /** The views with the id under root. */
    static List<View> views(View root, int id) {
        // Depth-first walk that, unlike findViewById, collects every match, root included, in
        // child order; banner pages and list rows repeat the same ids, so a single lookup would
        // find only the first.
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

    /**
     * Waits until the home list has an adapter holding more than two items, then idles the main
     * looper 100 ms so work posted after binding runs before the caller inspects views.
     */
    static MainActivity startMain() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView homeList = (RecyclerView) activity.findViewById(R.id.rv_home_fragment);
        waitFor(() -> homeList.getAdapter() != null && homeList.getAdapter().getItemCount() > 2);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void homeRefreshedWithAnotherBannerShowsAndTurnsAllBanners() throws Exception {
        MainActivity activity = startMain();
        UltraViewPager banner = (UltraViewPager) activity.findViewById(R.id.uvp_home_head_banner);
        assertEquals(2, banner.getAdapter().getCount());
        // The seed list is edited in place, so the next response from the server carries the extra
        // banner; the finally block removes index 2 so other tests see two banners again.
        List<Object> banners = (List<Object>) ((Map<String, Object>) server.store.seed.get("recommend_0")).get("rec_program_list");
        // A new HashMap gives the third banner its own map with the same entries as the first.
        banners.add(new HashMap<>((Map<String, Object>) banners.get(0)));
        try {
            // refreshData is called on every HomeFragment the fragment manager holds.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).refreshData();
                }
            }
            waitFor(() -> banner.getAdapter().getCount() == 3);
            // 自动轮播照常翻页
            shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);
            // Seven idle seconds let the auto-scroll timer turn pages; the count must still be
            // three afterwards.
            assertEquals(3, banner.getAdapter().getCount());
        } finally {
            banners.remove(2);
        }
    }

    @Test
    public void homeTabShowsBannerTickerColumnsAndOpensTheirTargets() throws Exception {
        MainActivity activity = startMain();
        List<String> texts = visibleTexts(activity);
        assertTrue(texts.contains("美食课堂"));
        assertTrue(texts.contains("新课上线: 家常菜入门"));
        // Drains intents started during setup so the banner loop reads only the results of its own
        // clicks.
        drainStarted();

        // 轮播: 节目 201, 栏目 11 的子栏目 烘焙
        List<String> targets = new ArrayList<>();
        // Each cover click is expected to start one activity; its descriptor joins the short class
        // name and three extras, with null for any extra not set, e.g. the program banner gives
        // ".ui.activity.ShowDetailActivity 201 null null".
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
        // Drained again so the asserted intent comes from the ticker click alone.
        drainStarted();
        ticker.performClick();
        assertStarted(ShowDetailActivity.class, "program_id", "202");

        // 栏目行
        views(activity.findViewById(R.id.rv_home_fragment), R.id.ll_home_item_column).get(0).performClick();
        assertStarted(ThemeActivity.class, "column_id", "11");

        // 入口栏: 栏目广场, 七日热播 (红点点过即消失)
        activity.findViewById(R.id.iv_home_head_hp).performClick();
        assertStarted(SquareActivity.class, null, null);
        // The red dot stays visible after the square opens; only the hot-list click hides it and
        // stores false under home_label_3, which is read here with default true, so a missing key
        // would fail the check.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_home_head_point).getVisibility());
        activity.findViewById(R.id.iv_home_head_live).performClick();
        assertStarted(HotActivity.class, null, null);
        assertEquals(View.GONE, activity.findViewById(R.id.include_home_head_point).getVisibility());
        assertFalse((Boolean) PreferenceHelper.getInstance().get("home_label_3", true));
    }

    /** Clicks item i of a RecyclerView. */
    static void clickItem(RecyclerView list, int i) {
        // findViewHolderForAdapterPosition finds only holders created by a layout pass, so the
        // list is measured and laid out at a fixed 1080x1920 first; an item beyond that area would
        // give null and a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /**
     * Waits only until the pager has an adapter, then idles 100 ms; lists inside the pages may
     * still be loading when this returns.
     */
    static ThemeActivity openColumn(Intent intent) throws Exception {
        final ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_theme);
        waitFor(() -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    @Test
    public void columnSquareOpensAColumnPageOnItsChildTabThenAProgram() throws Exception {
        final SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) square.findViewById(R.id.rv_square);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // The first row click's intents are drained, so the intent read afterwards comes from
        // clicking item 1 of that row's inner list.
        clickItem(rows, 0);
        drainStarted();
        clickItem((RecyclerView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_square_item), 1);
        assertTrue(visibleTexts(square).containsAll(Arrays.asList("美食课堂", "健康养生", "烘焙", "太极")));
        Intent intent = started();
        assertEquals("11", intent.getStringExtra("column_id"));
        assertEquals("烘焙", intent.getStringExtra("column_inner_name"));

        ThemeActivity column = openColumn(intent);
        assertEquals("美食课堂", ((TextView) column.findViewById(R.id.tv_title_back2_include_middle)).getText().toString());
        ViewPager pager = (ViewPager) column.findViewById(R.id.vp_theme);
        // Three tabs with item 2 current shows the page opened on the child named by
        // column_inner_name rather than on the first tab.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertTrue(visibleTexts(column).containsAll(Arrays.asList("全部", "家常菜", "烘焙", "烘焙基础")));
        drainStarted();
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        clickItem((RecyclerView) page.findViewById(R.id.rv_theme_fragment), 0);
        Intent watch = started();
        assertEquals(ShowDetailActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("203", watch.getStringExtra("program_id"));

        // 看过的节目, 栏目页上的观看数随之增加
        final String before = visits("203");
        Robolectric.buildActivity(ShowDetailActivity.class, watch).setup();
        waitFor(() -> !before.equals(visits("203")));
        // The column is opened afresh so its list loads the new count; clickItem lays the list out
        // so row 0 can be read.
        ViewPager again = (ViewPager) openColumn(intent).findViewById(R.id.vp_theme);
        RecyclerView programs = (RecyclerView) ((FragmentPagerAdapter) again.getAdapter()).getItem(2).getView().findViewById(R.id.rv_theme_fragment);
        clickItem(programs, 0);
        assertEquals(visits("203"), text(programs.findViewHolderForAdapterPosition(0).itemView, R.id.tv_course_item_number));
    }

    private static String visits(String programId) {
        // Reads total_visit straight from the seed programs list, so the page is compared with
        // server state rather than a fixed number; the cast expects the stored value to be a
        // String.
        return (String) Store.find(server.store.seedList("programs"), "id", programId).get("total_visit");
    }

    @Test
    public void lastVisitedColumnComesFirstOnHomeAndUnknownColumnShowsError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class).putExtra("column_id", "12");
        // Opening column 12 before main starts is what the row 1 assertion below depends on.
        openColumn(intent);
        MainActivity main = startMain();
        RecyclerView homeList = (RecyclerView) main.findViewById(R.id.rv_home_fragment);
        // 位置 0 是轮播头
        assertEquals("健康养生", ((TextView) homeList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_home_item_title1)).getText().toString());

        // putExtra overwrites column_id on the same intent object, so this build asks for column
        // 99.
        ThemeActivity unknown = Robolectric.buildActivity(ThemeActivity.class, intent.putExtra("column_id", "99")).setup().get();
        waitFor(() -> "栏目不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, unknown.findViewById(R.id.fl_theme).getVisibility());
    }

    @Test
    public void discoverTabShowsItsSectionsAndOpensTheirTargets() throws Exception {
        MainActivity main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
        final RecyclerView sections = (RecyclerView) main.findViewById(R.id.rv_find_fragment);
        // Six sections must be bound before any of them is clicked.
        waitFor(() -> sections.getAdapter().getItemCount() == 6);
        drainStarted();
        // 0 顶图, 1 发现附近, 2 良师推荐, 3 海报, 4 专题推荐, 5 好物推荐
        clickItem(sections, 0);
        main.findViewById(R.id.iv_find_head_cover).performClick();
        assertStarted(ShowDetailActivity.class, "program_id", "202");
        assertTrue(visibleTexts(main).containsAll(Arrays.asList("发现附近", "健康养生", "全部", "良师推荐", "西湖太极馆", "太极 养生",
                "专题推荐", "春季养生专题", "厨房新手专题", "好物推荐", "烘焙工具套装")));

        // Section 3 holds an inner list with id rv_find_item; its item 0 opens program 203 and
        // item 1 opens the square.
        RecyclerView posters = (RecyclerView) sections.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rv_find_item);
        clickItem(posters, 0);
        assertStarted(ShowDetailActivity.class, "program_id", "203");
        clickItem(posters, 1);
        assertStarted(SquareActivity.class, null, null);
        clickItem((RecyclerView) sections.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.rv_find_item), 0);
        assertStarted(SpecialInfoActivity.class, "id", "61");
        clickItem((RecyclerView) sections.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rv_find_item), 0);
        assertStarted(OrganizationActivity.class, "shop_id", "501");
        clickItem((RecyclerView) sections.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rv_find_item), 0);
        assertStarted(ThemeListActivity.class, "name", "健康养生");
    }

    /** Runs body while the server offers version 2 of the app at url. */
    static void withNewVersion(String url, boolean force, Callable<Void> body) throws Exception {
        // The previous app_version value, even a null one, is put back in finally so a failing
        // body cannot leak version 2 into other tests.
        Object old = server.store.seed.get("app_version");
        // The comment holds a br tag; the update test expects the dialog to show it as a line
        // break.
        server.store.seed.put("app_version", Call.map("version_number", "2", "url", url, "comment", "新增栏目广场<br>修复已知问题", "is_force", force));
        try {
            body.call();
        } finally {
            server.store.seed.put("app_version", old);
        }
    }

    static View updateDialog() {
        // Uses the latest popup recorded by the application shadow and fails unless it is still
        // showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void updateOnStartDownloadsTheServedPackageAndInstallsIt() throws Exception {
        withNewVersion("{base}files/bylife.apk", false, () -> {
            startMain();
            final View dialog = updateDialog();
            assertEquals("有新的版本更新", text(dialog, R.id.tv_message_window_title));
            assertEquals("新增栏目广场\n修复已知问题", text(dialog, R.id.tv_message_window_content));
            // Showing the dialog must leave the red dot count under b_b_g_x at 1.
            assertEquals(1L, PushUtils.getRedDotCount("b_b_g_x"));
            // The first tap on the left button starts the download and relabels the button; a
            // later tap after completion starts the install intent.
            tap(dialog.findViewById(R.id.btn_message_window_lift));
            assertEquals("下载中", text(dialog, R.id.btn_message_window_lift));
            waitFor(() -> "下载完成,请点击安装".equals(text(dialog, R.id.tv_message_window_content)));
            // The file at ApiRequest's path must equal the stub package byte for byte, with the
            // stub path resolved against the working directory.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/stubserver/files/bylife.apk")), Files.readAllBytes(Paths.get(ApiRequest.getApkPath())));
            drainStarted();
            tap(dialog.findViewById(R.id.btn_message_window_lift));
            Intent install = started();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            return null;
        });
    }

    @Test
    public void settingsCheckUpdateSaysLatestOrOffersItAndAFailedDownloadOffersRetry() throws Exception {
        final PersonSettingActivity settings = Robolectric.buildActivity(PersonSettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_person_setting_update).performClick();
        // With the seeded version the check gives only a toast.
        waitFor(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        withNewVersion("{base}files/missing.apk", false, () -> {
            settings.findViewById(R.id.ll_person_setting_update).performClick();
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            final View dialog = updateDialog();
            assertEquals("下载", text(dialog, R.id.btn_message_window_lift));
            tap(dialog.findViewById(R.id.btn_message_window_lift));
            // The missing file makes the download fail; the dialog then offers a retry and
            // isApkDownloaded must stay false.
            waitFor(() -> "下载失败\n请重试".equals(text(dialog, R.id.tv_message_window_content)));
            assertEquals("重试", text(dialog, R.id.btn_message_window_lift));
            assertFalse(ApiRequest.isApkDownloaded());
            return null;
        });
        // 强制更新: 不显示登录窗, 放弃即退出
        withNewVersion("{base}files/bylife.apk", true, () -> {
            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> "需要更新应用才能继续使用哦".equals(ShadowToast.getTextOfLatestToast()));
            // Idles the looper so work posted after the toast runs before updateDialog reads the
            // latest popup.
            shadowOf(Looper.getMainLooper()).idle();
            // On a forced update, tapping the right button must finish MainActivity.
            tap(updateDialog().findViewById(R.id.btn_message_window_right));
            assertTrue(main.isFinishing());
            return null;
        });
    }
}

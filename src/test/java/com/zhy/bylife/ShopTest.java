/*
 * Covers city choice, shop lists by category and by name, special topics, teachers, goods and the
 * hot list. Each test drives activities in Robolectric against the stub server and checks the
 * texts they show and the Intents they start. Screens are chained by building the next activity
 * from the Intent the previous one started. The static helpers here are shared with SearchTest:
 * texts forces a fixed layout before reading visible texts, so newly loaded rows exist as views,
 * and click climbs from the view showing a text to one that takes the click.
 */
package com.zhy.bylife;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.baidu.location.LocationClient;
import com.zhy.bylife.ui.activity.CitySelectActivity;
import com.zhy.bylife.ui.activity.HotActivity;
import com.zhy.bylife.ui.activity.NearbyListActivity;
import com.zhy.bylife.ui.activity.RecommendListActivity;
import com.zhy.bylife.ui.activity.SearchActivity;
import com.zhy.bylife.ui.activity.SpecialActivity;
import com.zhy.bylife.ui.activity.SpecialInfoActivity;
import com.zhy.bylife.ui.activity.TeacherListActivity;
import com.zhy.bylife.ui.activity.ThemeChildListActivity;
import com.zhy.bylife.ui.activity.ThemeListActivity;
import com.zhy.bylife.util.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose city, shops by category, special topics, famous teachers, goods, hot list. */
public class ShopTest extends AppTestBase {

    /** The shown view under root whose text is the given text (highlight tags aside). */
    static View viewWithText(View root, String text) {
        // A hidden or gone view is skipped with its whole subtree, so hidden copies of a text
        // never match.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The full text must be equal, not just contain the text; toString drops any styling
        // spans, which is why highlighted text still matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Depth-first in child order, so when a text is shown twice the first in layout order
            // wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays the activity out and clicks the view showing the text. */
    static void click(Activity activity, String text) {
        // Searches the activity's window from its decor view; popups in other windows are not
        // reached.
        click(activity, activity.getWindow().getDecorView(), text);
    }

    /** Lays the activity out and clicks the view under root showing the text. */
    static void click(Activity activity, View root, String text) {
        // Called for its layout side effect: rows a RecyclerView has just received only become
        // child views after measure and layout.
        texts(activity);
        View view = viewWithText(root, text);
        // Fails the test naming the text when nothing shown matches.
        assertTrue("no view shows " + text, view != null);
        // Climbs to the nearest clickable ancestor, but stops at a direct child of a RecyclerView
        // so item clicks land on the item view where the adapter's listener is; a TextView inside
        // a clickable row reaches the row.
        while (!view.isClickable() && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The items of a list's BaseQuickAdapter, headers and footers aside. */
    static int count(RecyclerView list) {
        // A null adapter means nothing has loaded and counts as 0; otherwise the cast requires a
        // BaseQuickAdapter, whose getData leaves out header and footer rows.
        return list.getAdapter() == null ? 0 : ((BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    /**
     * Lays the window out at a fixed 1080 by 5000 pixels so lists render rows well below a phone
     * screen's height, then reads the texts through visibleTexts.
     */
    static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 5000);
        return visibleTexts(activity);
    }

    @Test
    public void chooseCityFromLocatedHotHistoryAndList() throws Exception {
        // Granting location permission lets the screen ask for a fix, and setTestLocation supplies
        // it; the finally block clears it so later tests get no fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BDLocation fix = new BDLocation();
        fix.setProvince("浙江省");
        fix.setCity("杭州市");
        LocationClient.setTestLocation(fix);
        try {
            final CitySelectActivity activity = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
            final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_city_select_city);
            waitFor(() -> count(list) > 1);
            List<String> shown = texts(activity);
            // The fix's city is shown without its 市 suffix, and choosing it stores that short name
            // as the province in LocationManager.
            assertTrue(shown.toString(), shown.contains("当前定位城市:杭州"));
            // The letters are section headers placed between city rows.
            assertTrue(shown.containsAll(Arrays.asList("B", "H", "S", "W", "苏州", "武汉")));
            click(activity, "当前定位城市:杭州");
            // Choosing a city finishes the screen.
            assertTrue(activity.isFinishing());
            assertEquals("杭州", LocationManager.getInstance().getProvince());
            // 热门城市
            final CitySelectActivity again = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
            // A second screen shows hot cities; picking one replaces the stored choice.
            waitFor(() -> texts(again).contains("上海"));
            click(again, "上海");
            assertTrue(again.isFinishing());
            assertEquals("上海", LocationManager.getInstance().getProvince());
        } finally {
            LocationClient.setTestLocation(null);
        }
    }

    @Test
    public void cityRulesNoFixListHistoryAndSearchByInitials() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CitySelectActivity activity = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_city_select_city);
        waitFor(() -> count(list) > 1);
        // 没有定位结果: 不能选当前城市
        click(activity, "当前定位城市:");
        assertEquals("等待定位完成后选择", ShadowToast.getTextOfLatestToast());
        click(activity, "武汉");
        assertTrue(activity.isFinishing());
        assertEquals("武汉", LocationManager.getInstance().getProvince());

        activity = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
        final RecyclerView list2 = (RecyclerView) activity.findViewById(R.id.rv_city_select_city);
        waitFor(() -> count(list2) > 1);
        // The city just chosen heads the history row of a newly built screen.
        View history = activity.findViewById(R.id.fl_city_select_history);
        assertEquals("武汉", ((TextView) ((ViewGroup) history).getChildAt(0)).getText().toString());

        // 搜索城市: 首字母缩写, 分组字母, 无结果
        activity.findViewById(R.id.ll_search_include).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(texts(search).containsAll(Arrays.asList("北京", "杭州", "上海", "武汉")));
        EditText input = (EditText) search.findViewById(R.id.tv_search_bar_top_include_content);
        // Lowercase initials of a city's pinyin match it: sz finds 苏州 and leaves out other cities.
        input.setText("sz");
        assertTrue(texts(search).contains("苏州"));
        assertFalse(texts(search).contains("上海"));
        // A single capital letter matches by group letter, listing the cities under H.
        input.setText("H");
        assertTrue(texts(search).containsAll(Arrays.asList("杭州", "合肥")));
        // Input that matches no city gives a toast.
        input.setText("xx");
        assertEquals("没有搜索到该位置", ShadowToast.getTextOfLatestToast());
        input.setText("苏");
        click(search, "苏州");
        assertTrue(search.isFinishing());
        assertEquals("苏州", LocationManager.getInstance().getProvince());
        // City history, kind 2, is newest first: the pick from search comes before the pick from
        // the first screen.
        assertEquals(Arrays.asList("苏州", "武汉"), SearchActivity.getHistory(2));
    }

    @Test
    public void shopsByCategoryAndByName() throws Exception {
        NearbyListActivity nearby = Robolectric.buildActivity(NearbyListActivity.class).setup().get();
        final RecyclerView right = (RecyclerView) nearby.findViewById(R.id.rv_nearby_list_right);
        // The right list shows the first category's entries; the stub data gives two.
        waitFor(() -> count(right) == 2);
        assertTrue(texts(nearby).containsAll(Arrays.asList("健康养生", "Cooking", "烘焙坊")));
        // 点左侧另一个分类: 滚动时图片照常加载, 不停在暂停上
        ((RecyclerView) nearby.findViewById(R.id.rv_nearby_list_lift)).getChildAt(1).performClick();
        assertFalse(Glide.with(nearby).isPaused());
        click(nearby, "太极馆");
        Intent next = shadowOf(nearby).getNextStartedActivity();
        // The child list is titled with its parent category's name.
        assertEquals("健康养生", next.getStringExtra("title"));
        ThemeChildListActivity child = Robolectric.buildActivity(ThemeChildListActivity.class, next).setup().get();
        final RecyclerView childList = (RecyclerView) child.findViewById(R.id.rv_theme_child_list);
        waitFor(() -> count(childList) == 2);
        assertTrue(texts(child).containsAll(Arrays.asList("西湖太极馆", "京城太极会馆", "杭州西湖区北山路1号")));

        // 一级分类: 子分类条与定位城市的商铺
        locate("杭州", 30.2741, 120.1551);
        // Looks for the text only inside the right list, so the same text elsewhere on screen
        // can't be clicked first.
        click(nearby, right, "健康养生");
        ThemeListActivity theme = Robolectric.buildActivity(ThemeListActivity.class, shadowOf(nearby).getNextStartedActivity()).setup().get();
        final RecyclerView themeList = (RecyclerView) theme.findViewById(R.id.rv_theme_list);
        waitFor(() -> count(themeList) == 2);
        List<String> shown = texts(theme);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("太极馆", "推拿", "西湖太极馆", "百草推拿")));
        // A shop of the same category in another city is left out.
        assertFalse(shown.contains("京城太极会馆"));
        click(theme, "西湖太极馆");
        assertEquals("501", shadowOf(theme).getNextStartedActivity().getStringExtra("shop_id"));

        // 按店名找: 带定位时给出距离
        theme.findViewById(R.id.ll_theme_list_head).performClick();
        Intent searchIntent = shadowOf(theme).getNextStartedActivity();
        assertEquals(1, searchIntent.getIntExtra("type", 0));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.tv_search_bar_top_include_content)).setText("推拿");
        search.findViewById(R.id.tv_search_bar_top_include_do).performClick();
        ThemeChildListActivity found = Robolectric.buildActivity(ThemeChildListActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        final RecyclerView foundList = (RecyclerView) found.findViewById(R.id.rv_theme_child_list);
        waitFor(() -> count(foundList) == 1);
        // The distance comes from the located coordinates and the shop's; 1.8km is what the stub
        // data gives.
        assertTrue(texts(found).containsAll(Arrays.asList("百草推拿", "1.8km")));
        assertEquals(Arrays.asList("推拿"), SearchActivity.getHistory(1));

        // 没有这家店
        ThemeChildListActivity none = Robolectric.buildActivity(ThemeChildListActivity.class, new Intent().putExtra("name", "烘焙")).setup().get();
        waitFor(() -> none.getString(R.string.bs_search_no).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void specialTopicsOpenTheirPrograms() throws Exception {
        SpecialActivity special = Robolectric.buildActivity(SpecialActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) special.findViewById(R.id.rv_special);
        waitFor(() -> count(list) == 2);
        // Clicking a topic passes its id, and the info screen loads that topic's programs.
        click(special, "厨房新手专题");
        Intent next = shadowOf(special).getNextStartedActivity();
        assertEquals("62", next.getStringExtra("id"));
        SpecialInfoActivity info = Robolectric.buildActivity(SpecialInfoActivity.class, next).setup().get();
        final RecyclerView joins = (RecyclerView) info.findViewById(R.id.rv_special_info);
        waitFor(() -> count(joins) == 2);
        assertTrue(texts(info).containsAll(Arrays.asList("家常菜入门", "烘焙基础", "第一只戚风蛋糕")));
        click(info, "烘焙基础");
        next = shadowOf(info).getNextStartedActivity();
        assertEquals("203", next.getStringExtra("program_id"));
        // A program item carries both its program id and its column id.
        assertEquals("11", next.getStringExtra("column_id"));

        // For an unknown id only the toast is awaited; the activity itself is not kept.
        Robolectric.buildActivity(SpecialInfoActivity.class, new Intent().putExtra("id", "69")).setup();
        waitFor(() -> "该专题不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void famousTeachersGoodsAndHotList() throws Exception {
        TeacherListActivity teachers = Robolectric.buildActivity(TeacherListActivity.class).setup().get();
        final RecyclerView teacherList = (RecyclerView) teachers.findViewById(R.id.rv_teacher_list);
        waitFor(() -> count(teacherList) >= 2);
        // 名师: 节目老师的店铺, 带其所教的节目
        assertTrue(texts(teachers).containsAll(Arrays.asList("西湖太极馆", "太极 养生", "太极拳基础", "麦香烘焙坊", "家常菜入门")));
        click(teachers, "麦香烘焙坊");
        assertEquals("504", shadowOf(teachers).getNextStartedActivity().getStringExtra("shop_id"));

        RecommendListActivity goods = Robolectric.buildActivity(RecommendListActivity.class).setup().get();
        final RecyclerView goodsList = (RecyclerView) goods.findViewById(R.id.rv_recommend_list);
        waitFor(() -> count(goodsList) >= 2);
        // Clicked through its view holder rather than by text; the holder only exists after setup
        // laid the list out.
        goodsList.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The url points at the stub server's file path for this item with more query parameters
        // after id, so only the prefix is compared.
        assertTrue(shadowOf(goods).getNextStartedActivity().getStringExtra("url").startsWith(server.baseUrl() + "files/cover.png?id=72&"));

        HotActivity hot = Robolectric.buildActivity(HotActivity.class).setup().get();
        final RecyclerView hotList = (RecyclerView) hot.findViewById(R.id.rv_hot);
        waitFor(() -> count(hotList) == 3);
        List<String> shown = texts(hot);
        // The three hot programs must appear in the rank order the server returns.
        assertTrue(shown.indexOf("太极拳基础") < shown.indexOf("家常菜入门"));
        assertTrue(shown.indexOf("家常菜入门") < shown.indexOf("烘焙基础"));
        click(hot, "太极拳基础");
        Intent next = shadowOf(hot).getNextStartedActivity();
        assertEquals("202", next.getStringExtra("program_id"));
        assertEquals("12", next.getStringExtra("column_id"));
    }
}

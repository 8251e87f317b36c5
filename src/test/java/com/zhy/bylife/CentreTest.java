/*
 * Drives the personal-centre screens under Robolectric against the stub server. Each test seeds or
 * reads the server's store tables, builds an activity with setup(), and waits for its RecyclerView
 * to fill. It then clicks rows and buttons and checks toasts, started intents and the rows left in
 * the store. The two static helpers serve every test: row forces a layout so that a holder exists
 * for a position, and count reads the adapter size, which needs no layout.
 */
package com.zhy.bylife;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zhy.bylife.ui.activity.OrderActivity;
import com.zhy.bylife.ui.activity.PersonCourseActivity;
import com.zhy.bylife.ui.activity.PersonCourseOrderActivity;
import com.zhy.bylife.ui.activity.SystemSettingActivity;

import com.zhy.bylife.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import stubserver.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My courses, system messages. */
public class CentreTest extends AppTestBase {

    /** The item view of a list row, laid out. */
    static View row(RecyclerView list, int position) {
        // A RecyclerView only creates view holders during layout, so the list is measured and laid
        // out at a fixed 1080 by 4000 pixel size first; without this,
        // findViewHolderForAdapterPosition returns null and itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(RecyclerView list) {
        // Counts whatever the adapter's getItemCount reports, and gives 0 while the screen has not
        // yet set an adapter, so waitFor can poll it from the first frame.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void myCoursesListRenewsAndDeletesExpiredOrder() throws Exception {
        Map<String, Object> user = loggedInUser("13800005401");
        // Two orders for one user: 7001 is a package (item_type 4, item_id 12) that finishes far
        // in the future, and 7002 is a single item whose finish time is long past; the clicks
        // below expect 7002 at row 0 and 7001 at row 1.
        server.store.table("orders").add(Call.map("id", "7001", "user_id", user.get("id"), "item_type", "4", "item_id", "12",
                "item_time", "一年", "status", "1", "price", "99.00", "order_type", "1", "order_type_name", "畅享包",
                "content", "畅享包年卡", "time_add", "2026-01-01 10:00:00", "time_finish", "2099-01-01 00:00:00"));
        server.store.table("orders").add(Call.map("id", "7002", "user_id", user.get("id"), "item_type", "1", "item_id", "201",
                "item_time", "一月", "status", "0", "price", "9.00", "order_type", "1", "order_type_name", "单节目",
                "content", "家常菜入门", "time_add", "2016-01-01 10:00:00", "time_finish", "2016-02-01 00:00:00"));
        PersonCourseActivity activity = Robolectric.buildActivity(PersonCourseActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_person_course);
        // Both orders arrive from the server asynchronously, so rows exist only after this wait.
        waitFor(() -> count(list) == 2);
        // Laying out row 0 lays out all rows, so visibleTexts can see each row's price joined to
        // its period, e.g. 9.00 followed by the one-month text.
        row(list, 0);
        assertTrue(visibleTexts(activity).containsAll(Arrays.asList("家常菜入门", "9.00一月", "畅享包年卡", "99.00一年")));

        // 续订: 产品包 (item_type 4) 以 product_id 打开订购页
        row(list, 1).findViewById(R.id.i_person_course2_item).performClick();
        // Renewal is started for a result, and the package's item_id 12 travels as product_id
        // together with the is_renew flag.
        ShadowActivity.IntentForResult renew = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OrderActivity.class.getName(), renew.intent.getComponent().getClassName());
        assertEquals("12", renew.intent.getStringExtra("product_id"));
        assertTrue(renew.intent.getBooleanExtra("is_renew", false));
        // Result code 201 is the one that this test expects to produce the renewal toast; the
        // screen then refreshes, so the spinner is awaited before rows are touched again.
        shadowOf(activity).receiveResult(renew.intent, 201, null);
        assertEquals("节目续订成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) activity.findViewById(R.id.srl_person_course)).isRefreshing());

        // 已过期的订单可删除
        row(list, 0).findViewById(R.id.tv_person_course2_item).performClick();
        // Deletion needs a server round trip, so the toast is awaited; afterwards only 7001
        // remains in the list and 7002 is gone from the orders table.
        waitFor(() -> "订单删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count(list));
        assertTrue(server.store.find(server.store.table("orders"), "id", "7002") == null);
    }

    @Test
    public void courseOrderListKeepsFirstProductAndSortsRestByHits() throws Exception {
        loggedInUser("13800005402");
        // The hit count is stored under theme_hits plus a product id; 5 hits for product 11 should
        // move it just behind the first product, which keeps its place.
        PreferenceHelper.getInstance().put("theme_hits11", 5L);
        PersonCourseOrderActivity activity = Robolectric.buildActivity(PersonCourseOrderActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_person_course_order);
        // The three products come from the server's seed data, not from this test.
        waitFor(() -> count(list) == 3);
        View second = row(list, 1);
        assertEquals("美食课堂包", ((TextView) second.findViewById(R.id.tv_person_course_order_item_title)).getText().toString());
        assertEquals("畅享包", ((TextView) row(list, 0).findViewById(R.id.tv_person_course_order_item_title)).getText().toString());
        // The second row, the product given the hits, opens the order screen with product_id 11.
        second.performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("11", order.getStringExtra("product_id"));
    }

    @Test
    public void systemMessagesDeleteSelectedOnlyAfterChoosing() throws Exception {
        loggedInUser("13800005501");
        SystemSettingActivity activity = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_system_setting);
        // Two system messages per user come from the server's seed data.
        waitFor(() -> count(list) == 2);
        assertTrue(visibleTexts(activity).contains("系统升级通知"));

        TextView manage = (TextView) activity.findViewById(R.id.iv_title_back_include_right);
        // Entering manage mode switches the title button's text to cancel; a successful delete
        // later restores the manage text.
        manage.performClick();
        assertEquals("取消", manage.getText().toString());
        // check: 未选择时不删除
        activity.findViewById(R.id.tv_system_delete).performClick();
        assertEquals("请先选择", ShadowToast.getTextOfLatestToast());

        // In manage mode a row click selects the message rather than opening it.
        row(list, 0).performClick();
        activity.findViewById(R.id.tv_system_delete).performClick();
        // The toast and the list refresh can land at different times, so the wait needs both.
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && count(list) == 1);
        assertFalse(visibleTexts(activity).contains("系统升级通知"));
        assertEquals("管理", manage.getText().toString());

        // 删除的是这个用户的: 别的用户仍看到两条
        loggedInUser("13800005502");
        // A fresh activity after switching users loads that user's messages from the server.
        SystemSettingActivity other = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        RecyclerView otherList = (RecyclerView) other.findViewById(R.id.rv_system_setting);
        waitFor(() -> count(otherList) == 2);
    }
}

/*
 * Drives buying a program end to end against the stub server. A member plays a paid program past
 * its trial, and the detail screen starts the order screen. The test then picks an item and pays
 * by Alipay, WeChat and beans in turn. The second test checks the order screen's checks in
 * sequence (item, then payment method, then balance), a server refusal when the cached balance is
 * stale, and the guest path to login. Screens are chained by building each Robolectric activity
 * from the Intent the previous one started. Users and orders added to the shared server store stay
 * visible to later assertions.
 */
package com.zhy.bylife;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zhy.bylife.ui.activity.OrderActivity;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trial end and buying a program; Alipay answers unpaid, WeChat is not installed, beans unlock. */
public class OrderTest extends AppTestBase {

    /** Taps the pay button; it answers one tap a second. */
    private static void pay(OrderActivity activity) throws InterruptedException {
        tap(activity.findViewById(R.id.tv_order_pay));
    }

    /** The "预览" label of the first lesson. */
    private static View previewLabel(RecyclerView lessons) {
        // The list must be laid out first so that view holders exist; without it,
        // findViewHolderForAdapterPosition returns null. Adapter position 1 is where this lookup
        // expects the first lesson.
        ProgramTest.tall(lessons);
        return lessons.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.include_detail_item_label);
    }

    @Test
    public void trialEndsThenBeansBuyTheProgramAndUnlockIt() throws Exception {
        // The store keeps the md5 of the password, computed with the app's own AppUtils.md5String,
        // and keeps the balance as a string.
        Map<String, Object> user = server.store.addUser("13800000241", AppUtils.md5String("secret1"));
        user.put("available_points", "2000");
        ProgramTest.member("13800000241");
        final ShowDetailActivity detail = ProgramTest.open("202", "12");
        final RecyclerView lessons = (RecyclerView) detail.findViewById(R.id.rv_detail_fragment);
        // Before purchase, the first lesson of program 202 in column 12 carries the preview label.
        assertEquals(View.VISIBLE, previewLabel(lessons).getVisibility());
        detail.findViewById(R.id.iv_player_include_start).performClick();
        // Ten seconds of play reaches the trial limit. The player then shows the trial-end text
        // and the detail screen starts OrderActivity. getNextStartedActivity takes that intent off
        // the queue so it can be replayed below.
        ProgramTest.play(10);
        assertEquals("试播结束", ProgramTest.text(detail, R.id.iv_player_include_text));
        ShadowActivity shadowDetail = shadowOf(detail);
        Intent orderIntent = shadowDetail.getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), orderIntent.getComponent().getClassName());

        // Building from the captured intent gives the order screen the same extras the detail
        // screen sent.
        final OrderActivity order = Robolectric.buildActivity(OrderActivity.class, orderIntent).setup().get();
        final RecyclerView normal = (RecyclerView) order.findViewById(R.id.rv_order_normal);
        // Items come from the stub server asynchronously, so texts are read only once the adapter
        // has rows.
        waitFor(() -> normal.getAdapter().getItemCount() > 0);
        assertTrue(visibleTexts(order).contains("健康养生包"));
        assertTrue(visibleTexts(order).contains("（可用金豆2000）"));
        ProgramTest.tall(normal);
        normal.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Selecting the first item shows its 990-bean price as a deduction at once, before any
        // payment method is chosen.
        assertEquals("-990金豆", ((TextView) order.findViewById(R.id.tv_order_nb)).getText().toString());

        // 支付宝下单后收银台答未支付, 订单留在未支付
        order.findViewById(R.id.ll_order_alipay).performClick();
        pay(order);
        // The Alipay order is created on the server, but the cashier answers unpaid. The screen
        // stays open and the newest orders row keeps status 0 and order_type 9.
        waitFor(() -> ShadowToast.showedToast("支付宝不可用,订单未支付"));
        assertFalse(order.isFinishing());
        List<Map<String, Object>> orders = server.store.table("orders");
        // The store appends rows, so the last row of the shared orders table is the one just
        // created.
        Map<String, Object> alipayOrder = orders.get(orders.size() - 1);
        assertEquals("0", alipayOrder.get("status"));
        assertEquals("9", alipayOrder.get("order_type"));

        // 没装微信
        order.findViewById(R.id.ll_order_wechat).performClick();
        pay(order);
        // There is no wait here: the WeChat refusal toast is already shown when the tap returns.
        assertTrue(ShadowToast.showedToast("微信不支持，请先安装或更新"));

        // 金豆: 服务器按余额扣 990
        order.findViewById(R.id.ll_order_bean).performClick();
        pay(order);
        waitFor(order::isFinishing);
        assertTrue(ShadowToast.showedToast("金豆支付成功"));
        // The server deducts 990 from the stored 2000, leaving 1010, and the screen finishes with
        // result code 201.
        assertEquals("1010", user.get("available_points"));
        assertEquals(201, shadowOf(order).getResultCode());

        // Separately built activities are not linked, so the 201 result is handed back to the
        // detail screen explicitly. The detail screen then reloads its lessons until the preview
        // label is gone.
        shadowDetail.receiveResult(orderIntent, 201, null);
        assertTrue(ShadowToast.showedToast("节目购买成功！"));
        waitFor(() -> previewLabel(lessons).getVisibility() == View.GONE);
        detail.findViewById(R.id.iv_player_include_start).performClick();
        // Playback now resumes from the 10 s where the trial stopped. 15 more seconds gives 00:25,
        // which shows the trial stop no longer applies.
        ProgramTest.play(15);
        // 从试看停下的 10 秒接着放, 不再到 10 秒就停
        assertEquals("00:25", ProgramTest.text(detail, R.id.tv_player_include_ct));
    }

    /**
     * Builds an order screen, waits for its items and lays the list out so rows can be clicked. It
     * is reused for each pass of the second test.
     */
    private static OrderActivity orderFor(Intent intent) throws Exception {
        final OrderActivity order = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        final RecyclerView normal = (RecyclerView) order.findViewById(R.id.rv_order_normal);
        waitFor(() -> normal.getAdapter().getItemCount() > 0);
        ProgramTest.tall(normal);
        return order;
    }

    @Test
    public void payNeedsItemMethodAndBeansTheServerCountsAndTrialStaysInForce() throws Exception {
        Map<String, Object> user = server.store.addUser("13800000242", AppUtils.md5String("secret1"));
        // 500 beans is below the 990-bean item, so the bean payment must be refused.
        user.put("available_points", "500");
        ProgramTest.member("13800000242");
        ShowDetailActivity detail = ProgramTest.open("202", "12");
        // 没买的节目: 第二课不能试看
        RecyclerView lessons = (RecyclerView) detail.findViewById(R.id.rv_detail_fragment);
        ProgramTest.tall(lessons);
        // Tapping lesson 2 of an unbought program ends the trial immediately and opens ordering
        // for column 12.
        lessons.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("试播结束", ProgramTest.text(detail, R.id.iv_player_include_text));
        Intent orderIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals("12", orderIntent.getStringExtra("column_id"));

        OrderActivity order = orderFor(orderIntent);
        // With nothing chosen, the item check fires first. With an item but no method, the method
        // check fires. With beans chosen, 500 < 990 is refused on the device.
        pay(order);
        assertTrue(ShadowToast.showedToast("请先选择订单类型"));
        RecyclerView normal = (RecyclerView) order.findViewById(R.id.rv_order_normal);
        normal.findViewHolderForAdapterPosition(0).itemView.performClick();
        pay(order);
        assertTrue(ShadowToast.showedToast("请先选择支付方式"));
        order.findViewById(R.id.ll_order_bean).performClick();
        pay(order);
        assertTrue(ShadowToast.showedToast("你的金豆余额不足"));

        // 本地记的余额过时了: 服务器按账上的 500 拒绝
        user.put("available_points", "5000");
        // The user is reloaded while the store says 5000, so the app caches that balance. Putting
        // 500 back afterwards lets the local check pass while the server still refuses.
        ProgramTest.member("13800000242");
        user.put("available_points", "500");
        order = orderFor(orderIntent);
        ((RecyclerView) order.findViewById(R.id.rv_order_normal)).findViewHolderForAdapterPosition(0).itemView.performClick();
        order.findViewById(R.id.ll_order_bean).performClick();
        pay(order);
        // On a server refusal, the screen stays open, the stored balance is untouched, and no
        // orders row exists for this user.
        waitFor(() -> ShadowToast.showedToast("金豆余额不足"));
        assertFalse(order.isFinishing());
        assertEquals("500", user.get("available_points"));
        assertTrue(server.store.table("orders").stream().noneMatch(o -> o.get("user_id").equals(user.get("id"))));

        // 游客看会员节目: 试看完去登录
        PreferenceHelper.getInstance().put("is_login", false);
        // With is_login cleared, program 203 in column 11 plays its trial and then sends the guest
        // to login instead of ordering.
        ShowDetailActivity guest = ProgramTest.open("203", "11");
        guest.findViewById(R.id.iv_player_include_start).performClick();
        ProgramTest.play(10);
        assertEquals(PersonLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        // 游客在订购页登录后回到节目: 不当作投屏
        ShowDetailActivity paid = ProgramTest.open("202", "12");
        paid.findViewById(R.id.iv_player_include_start).performClick();
        ProgramTest.play(10);
        Intent guestOrder = shadowOf(paid).getNextStartedActivity();
        order = orderFor(guestOrder);
        // The title bar's right button starts login from the order screen. Feeding result 200 back
        // makes the order screen end with 200, which is then passed on to the detail screen.
        order.findViewById(R.id.iv_title_back_include_right).performClick();
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivity(), 200, null);
        assertEquals(200, shadowOf(order).getResultCode());
        shadowOf(paid).receiveResult(guestOrder, 200, null);
        // A 200 result must not be taken as a return from screen casting: no cast toast appears
        // and the hint bar stays hidden.
        assertFalse(ShadowToast.showedToast("已开始投屏"));
        assertEquals(View.GONE, paid.findViewById(R.id.ll_player_include_hint).getVisibility());
    }
}

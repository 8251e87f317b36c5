/*
 * Exercises the person tab and related screens against the stub server: login and logout on the
 * tab, daily sign-in with a card draw, daily tasks, bean records and exchange, coupon codes, a
 * retry after a failed page of bean records, and the member centre. loggedIn, item and popup are
 * shared helpers that other tests use as well. loggedIn signs a user in and waits for the app's
 * info load, and item lays a list out at a fixed size so a row's view holder exists. Balances are
 * strings in the store, so available_points is compared with string values. Most checks wait for
 * asynchronous replies before reading views.
 */
package com.zhy.bylife;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.bylife.callback.UserInfoView;
import com.zhy.bylife.model.PersonCourseOrderModel;
import com.zhy.bylife.model.UserInfoModel;
import com.zhy.bylife.ui.activity.BeanConvertActivity;
import com.zhy.bylife.ui.activity.DailyQuestActivity;
import com.zhy.bylife.ui.activity.MainActivity;
import com.zhy.bylife.ui.activity.OrganizationEditActivity;
import com.zhy.bylife.ui.activity.PersonBeanActivity;
import com.zhy.bylife.ui.activity.PersonCouponActivity;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.activity.PersonMemberActivity;
import com.zhy.bylife.ui.activity.PersonSettingActivity;
import com.zhy.bylife.ui.activity.WebViewActivity;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubserver.Call;
import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Person tab, sign-in and prize card, daily tasks, beans, coupons, member centre. */
public class PersonTest extends AppTestBase {

    /** A logged-in user whose info the app has loaded, as the login screen does on success. */
    static Map<String, Object> loggedIn(String phone) throws Exception {
        Map<String, Object> user = loggedInUser(phone);
        // The flag is set only in showLoading, and waitFor polls it. The helper therefore returns
        // only after loadUserInfo has reached that callback; the other two callbacks ignore the
        // info.
        final boolean[] done = {false};
        GatewayActions.loadUserInfo(RuntimeEnvironment.getApplication(), new UserInfoView() {
            @Override
            public void showUserInfo(UserInfoModel info) {
            }

            @Override
            public void updateUserInfo(UserInfoModel info) {
            }

            @Override
            public void showLoading() {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return user;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View item(RecyclerView list, int position) {
        // The list is measured 1080 wide and up to 4000 high, then laid out there, so rows within
        // that area get view holders. A position beyond it returns null, and the itemView call
        // then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int buttonColor(View row) {
        // Reads the solid colour of the row button's background. The cast fails if that background
        // is not a GradientDrawable.
        return ((GradientDrawable) row.findViewById(R.id.tv_daily_quest_item_button).getBackground()).getColor().getDefaultColor();
    }

    static PopupWindow popup() {
        // Returns null until a popup has been shown, which is why callers check for null first.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void personTabShowsNameBeansAndCertificationUnderReviewAfterLoginAndGuestAfterLogout() throws Exception {
        Map<String, Object> user = server.store.addUser("13900000043", AppUtils.md5String("pass43"));
        // A pending certification row (status 0) is added next, so the tab should later show the
        // account as under review.
        user.put("available_points", "120");
        // 个人认证提交后的记录
        server.store.table("authenticate").add(Call.map("user_id", user.get("id"), "status", "0"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tl_main)).getTabAt(3).select();
        // Tab index 3 is the person tab, and before login it shows the login prompt.
        assertEquals("登录/注册", text(activity, R.id.tv_person_fragment_login));
        // 从个人页登录, 回到个人页即显示账户
        activity.findViewById(R.id.iv_person_fragment_portrait).performClick();
        // The portrait click starts login. The intent is kept so the login result can be handed
        // back to the same request.
        Intent request = shadowOf(activity).getNextStartedActivity();
        PersonLoginActivity login = Robolectric.buildActivity(PersonLoginActivity.class, request).setup().get();
        ((EditText) login.findViewById(R.id.et_person_login_id)).setText("13900000043");
        ((EditText) login.findViewById(R.id.et_person_login_pwd)).setText("pass43");
        login.findViewById(R.id.btn_person_login_login).performClick();
        // The tab shows the user's name and 120 beans as soon as login succeeds, before any result
        // is delivered.
        waitFor(() -> "用户0043".equals(text(activity, R.id.tv_person_fragment_login)));
        assertEquals("120", text(activity, R.id.tv_person_fragment_beans));
        // 登录页的结果回到个人页: 查询认证状态
        shadowOf(activity).receiveResult(request, shadowOf(login).getResultCode(), null);
        // Only after the login result reaches the tab does it query certification, which shows the
        // under-review tag and a toast.
        waitFor(() -> "审核中".equals(text(activity, R.id.tv_person_fragment_tag)));
        assertTrue(ShadowToast.showedToast("认证信息未完善,请完善认证信息"));
        // 审核中且还没有行家主页: 去完善
        activity.findViewById(R.id.ll_person_fragment_certification).performClick();
        // While under review and with no expert page yet, the certification entry leads to
        // OrganizationEditActivity.
        assertEquals(OrganizationEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // 设置里退出登录, 个人页回到游客
        activity.findViewById(R.id.iv_person_fragment_setting).performClick();
        // The settings exit button logs out, and the tab returns to the guest prompt with -- for
        // beans.
        Robolectric.buildActivity(PersonSettingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get()
                .findViewById(R.id.tv_person_setting_exit).performClick();
        waitFor(() -> "登录/注册".equals(text(activity, R.id.tv_person_fragment_login)));
        assertEquals("--", text(activity, R.id.tv_person_fragment_beans));
    }

    @Test
    public void signInEarnsBeansAndDrawnCardGivesItsPrizeOncePerDay() throws Exception {
        Map<String, Object> user = loggedIn("13900000044");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tl_main)).getTabAt(3).select();
        tap(activity.findViewById(R.id.tv_person_fragment_get));
        waitFor(() -> popup() != null && popup().isShowing());
        PopupWindow signWindow = popup();
        View sign = signWindow.getContentView();
        // Opening the sign window signs in at once: 10 beans and sign_count 1 are stored before
        // any card is picked.
        assertEquals("每天可翻牌一次", ((TextView) sign.findViewById(R.id.tv_sign_window_number)).getText().toString());
        assertEquals("10", user.get("available_points"));
        assertEquals("1", user.get("sign_count"));

        sign.findViewById(R.id.fl_sign_window_cover3).performClick();
        // Drawing card 3 replaces the popup with a prize window, which is detected by a different
        // content view.
        waitFor(() -> popup() != null && popup().getContentView() != sign);
        // The prize is random, so the test reads it from the stored sign record. A gift_type 1
        // prize adds its amount to the 10 beans, so an amount of 20 gives 30. Any other type adds
        // one card and leaves the beans at 10.
        Map<String, Object> drawn = server.store.table("signs").stream().filter(s -> user.get("id").equals(s.get("user_id")))
                .findFirst().get();
        @SuppressWarnings("unchecked")
        Map<String, Object> lucky = (Map<String, Object>) drawn.get("lucky_info");
        long cards = server.store.table("cards").stream().filter(c -> user.get("id").equals(c.get("user_id"))).count();
        int beans = Integer.parseInt((String) user.get("available_points"));
        // 金豆奖直接到账, 券放入我的卡券
        assertTrue((Integer) lucky.get("gift_type") == 1 ? beans == 10 + (Integer) lucky.get("amount") : cards == 1 && beans == 10);
        popup().getContentView().findViewById(R.id.tv_prize_window_over).performClick();
        // Closing the prize window leaves the sign window open, now marked as already drawn today.
        waitFor(() -> "今日已翻牌".equals(((TextView) sign.findViewById(R.id.tv_sign_window_number)).getText().toString()));
        assertTrue(signWindow.isShowing());

        // 关掉签到窗: 我的页重新取用户信息, 显示新的金豆数
        signWindow.dismiss();
        // Dismissing the sign window makes the tab fetch user info again, so it shows the new
        // total.
        waitFor(() -> String.valueOf(beans).equals(text(activity, R.id.tv_person_fragment_beans)));

        // 再签到: 不再加金豆, 显示已翻的牌
        tap(activity.findViewById(R.id.tv_person_fragment_get));
        // A second sign-in on the same day shows the drawn state and leaves the balance unchanged.
        waitFor(() -> popup().isShowing() && "今日已翻牌".equals(((TextView) popup().getContentView().findViewById(R.id.tv_sign_window_number)).getText().toString()));
        assertEquals(String.valueOf(beans), user.get("available_points"));
    }

    @Test
    public void dailyTasksShowProgressAndPayBeansOnceWhenDone() throws Exception {
        Map<String, Object> user = loggedIn("13900000045");
        // The comment is stamped with the current time, so it counts toward today's comment task.
        server.store.table("comments").add(Call.map("id", server.store.nextId(), "user_id", user.get("id"), "item_type", "1",
                "item_id", "201", "content", "好课", "time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
        DailyQuestActivity activity = Robolectric.buildActivity(DailyQuestActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_daily_quest);
        // Four tasks are listed. The comment task reads 1/1 and the account already holds 15
        // beans, while sign-in reads 0/1.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertTrue(visibleTexts(activity).contains("发表评论(1/1)"));
        assertTrue(visibleTexts(activity).contains("每日签到(0/1)"));
        assertEquals("15", user.get("available_points"));
        // 未完成的按钮绿, 完成的灰, 每行各是各的
        assertEquals(activity.getResources().getColor(R.color.green), buttonColor(item(list, 1)));
        assertEquals(activity.getResources().getColor(R.color.gray), buttonColor(item(list, 3)));

        // 签到任务: 弹出签到, 成功后任务列表刷新
        tap(item(list, 1).findViewById(R.id.tv_daily_quest_item_button));
        // Tapping the sign-in task signs in for 10 beans, 15 to 25, and the list refreshes to 1/1.
        waitFor(() -> visibleTexts(activity).contains("每日签到(1/1)"));
        assertEquals("25", user.get("available_points"));
        // 已完成的任务不能再做
        tap(item(list, 3).findViewById(R.id.tv_daily_quest_item_button));
        // A finished task only answers with a toast when tapped, shown at once.
        assertTrue(ShadowToast.showedToast("\u8be5\u4efb\u52a1\u5df2\u7ecf\u5b8c\u6210"));
    }

    @Test
    public void beansListRecordsAndExchangeSpendsThemUntilTooFew() throws Exception {
        // The account is reused if one already exists. Its 3000 beans and a matching +3000 record
        // are set before login, so the app caches 3000.
        Map<String, Object> user = server.store.userByPhone("13900000046");
        if (user == null) {
            user = server.store.addUser("13900000046", "x");
        }
        user.put("available_points", "3000");
        server.store.table("point_records").add(Call.map("id", "1", "user_id", user.get("id"), "give_point", "3000",
                "comment", "每日签到", "last_time", "2026-12-16 08:00:00", "program_id", "", "order_id", ""));
        loggedIn("13900000046");
        PersonBeanActivity beans = Robolectric.buildActivity(PersonBeanActivity.class).setup().get();
        RecyclerView records = (RecyclerView) beans.findViewById(R.id.rv_person_bean);
        waitFor(() -> records.getAdapter().getItemCount() > 0);
        assertEquals("+3000", ((TextView) item(records, 0).findViewById(R.id.tv_info_item_income)).getText().toString());

        beans.findViewById(R.id.tv_person_bean_convert).performClick();
        Intent next = shadowOf(beans).getNextStartedActivity();
        // The bean screen hands its balance to the exchange screen as an int extra.
        assertEquals(3000, next.getIntExtra("beans", 0));
        BeanConvertActivity convert = Robolectric.buildActivity(BeanConvertActivity.class, next).setup().get();
        RecyclerView products = (RecyclerView) convert.findViewById(R.id.rv_bean_convert);
        waitFor(() -> products.getAdapter().getItemCount() == 3);
        PersonCourseOrderModel.ProductListBean first = (PersonCourseOrderModel.ProductListBean) ((BaseQuickAdapter<?, ?>) products.getAdapter()).getItem(0);
        assertEquals("29.9", first.price);
        // 19.9 元折 1990 金豆, 不少算一个
        assertEquals("19.9", ((PersonCourseOrderModel.ProductListBean) ((BaseQuickAdapter<?, ?>) products.getAdapter()).getItem(2)).price);
        // Price converts to beans at 100 per unit, so 19.9 must show 1990 and not a unit less.
        assertEquals("1990", ((TextView) item(products, 2).findViewById(R.id.tv_person_course_order_item_money)).getText().toString());
        // 兑换先确认; 取消了的不兑换, 之后确认的是后点的那个
        item(products, 2).performClick();
        // Exchanging asks for confirmation. The right button cancels, leaving the balance alone,
        // so only the later left-button confirmation counts.
        waitFor(() -> popup() != null && popup().isShowing());
        tap(popup().getContentView().findViewById(R.id.btn_message_window_right));
        // 2990 金豆的畅享包月卡: 3000 -> 10
        item(products, 0).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        tap(popup().getContentView().findViewById(R.id.btn_message_window_lift));
        waitFor(() -> ShadowToast.showedToast("兑换成功"));
        // Confirming the first product costs 2990: 3000 - 2990 leaves 10, both in the store and in
        // the result extra.
        assertEquals("10", user.get("available_points"));
        assertEquals(10, shadowOf(convert).getResultIntent().getIntExtra("beans", 0));
        // 再兑换: 余额不足, 不发请求
        item(products, 0).performClick();
        // With 10 beans the device refuses at once, with no popup and no request.
        assertTrue(ShadowToast.showedToast("您的金豆不足以抵扣，请努力赚金豆吧!"));
        assertEquals("10", user.get("available_points"));
        // 屏上余额过时: 服务器按 available_points 拒绝
        Intent stale = new Intent(RuntimeEnvironment.getApplication(), BeanConvertActivity.class).putExtra("beans", 1000);
        // A screen started with a stale 1000 passes the local check for product 1, but the server
        // checks the stored 10 and refuses.
        BeanConvertActivity again = Robolectric.buildActivity(BeanConvertActivity.class, stale).setup().get();
        RecyclerView more = (RecyclerView) again.findViewById(R.id.rv_bean_convert);
        waitFor(() -> more.getAdapter().getItemCount() == 3);
        item(more, 1).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        tap(popup().getContentView().findViewById(R.id.btn_message_window_lift));
        waitFor(() -> ShadowToast.showedToast("金豆余额不足"));
        assertEquals("10", user.get("available_points"));
        List<Map<String, Object>> orders = server.store.table("orders");
        // The first order found for this user is for the first product, the exchange that
        // succeeded.
        assertEquals(first.id, Store.find(orders, "user_id", (String) user.get("id")).get("item_id"));
    }

    @Test
    public void couponCodeIsRedeemedOnceAndEmptyCodeIsRefused() throws Exception {
        Map<String, Object> user = loggedIn("13900000047");
        PersonCouponActivity activity = Robolectric.buildActivity(PersonCouponActivity.class).setup().get();
        activity.findViewById(R.id.tv_person_coupon).performClick();
        // An empty code is refused on the device before any request.
        assertTrue(ShadowToast.showedToast("请先输入兑换码"));

        ((EditText) activity.findViewById(R.id.et_person_coupon)).setText("BYLIFE100");
        activity.findViewById(R.id.tv_person_coupon).performClick();
        waitFor(() -> ShadowToast.showedToast("卡券兑换成功"));
        // The code's reward brings the stored balance to 100.
        assertEquals("100", user.get("available_points"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_person_coupon);
        popup().dismiss();
        // 卡券本身, 不是空列表的占位 (它也占一行)
        waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 1);
        assertEquals("新人金豆卡", ((TextView) item(list, 0).findViewById(R.id.tv_coupon_item_title)).getText().toString());

        // 同一兑换码不能再用, 已用的卡券不发请求
        activity.findViewById(R.id.tv_person_coupon).performClick();
        // The same code again is reported as used, and an unknown code as invalid; neither changes
        // the 100 beans.
        waitFor(() -> ShadowToast.showedToast("该卡券已使用"));
        ((EditText) activity.findViewById(R.id.et_person_coupon)).setText("NOPE");
        activity.findViewById(R.id.tv_person_coupon).performClick();
        waitFor(() -> ShadowToast.showedToast("兑换码无效"));
        assertEquals("100", user.get("available_points"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void beanRecordsPageThatFailedIsAskedAgainOnRetry() throws Exception {
        Map<String, Object> user = loggedIn("13900000041");
        for (int i = 1; i <= 15; i++) {
            server.store.table("point_records").add(Call.map("id", "41" + i, "user_id", user.get("id"), "give_point", "" + i,
                    "comment", "每日签到", "last_time", "2026-12-16 08:00:00", "program_id", "", "order_id", ""));
        }
        // The bean-record search handler is read from StubServer's private actions map. The
        // replacement below can then delegate to it, and the finally block can restore it for
        // other tests.
        Field field = StubServer.class.getDeclaredField("actions");
        field.setAccessible(true);
        String key = "gatewayAction/search_user_point/search";
        StubServer.Action records = ((Map<String, StubServer.Action>) field.get(server)).get(key);
        final boolean[] failed = {false};
        // 第二页第一次请求失败
        server.on(key, call -> {
            // Only the first request for page 2 fails, with a 500. Every other call, including the
            // retry, goes to the original handler.
            if (call.integer("page", 1) == 2 && !failed[0]) {
                failed[0] = true;
                throw new StubServer.Fail("500", "网络异常");
            }
            return records.handle(call);
        });
        try {
            PersonBeanActivity beans = Robolectric.buildActivity(PersonBeanActivity.class).setup().get();
            RecyclerView list = (RecyclerView) beans.findViewById(R.id.rv_person_bean);
            // 15 records make a first page of 10 and a second page of 5. Scrolling to position 10
            // brings the load-more row into view, and after the failure it shows the retry text.
            waitFor(() -> ShopTest.count(list) == 10);
            list.scrollToPosition(10);
            waitFor(() -> failed[0] && list.findViewHolderForAdapterPosition(10) != null
                    && "加载失败,点击重试".equals(((TextView) list.findViewHolderForAdapterPosition(10).itemView).getText().toString()));
            // Tapping that row asks for page 2 again, which now succeeds, giving 15 rows.
            list.findViewHolderForAdapterPosition(10).itemView.performClick();
            waitFor(() -> ShopTest.count(list) == 15);
        } finally {
            // The original handler is restored even if the test fails, since the server is shared
            // across tests.
            server.on(key, records);
        }
    }

    @Test
    public void memberCentreShowsLevelProgressAndOpensEquityPage() throws Exception {
        Map<String, Object> user = server.store.userByPhone("13900000048");
        if (user == null) {
            user = server.store.addUser("13900000048", "x");
        }
        // 已赚 300 金豆: VIP2 (100 起), 到 VIP3 要 500
        user.putAll(Call.map("points", "300", "level", "2", "level_current", "300", "level_all", "500", "level_rate", "50"));
        loggedIn("13900000048");
        PersonMemberActivity activity = Robolectric.buildActivity(PersonMemberActivity.class).setup().get();
        assertEquals("VIP2", text(activity, R.id.tv_person_member_level));
        assertEquals("300/500金豆", text(activity, R.id.tv_person_member_beans));
        assertEquals("VIP3", text(activity, R.id.tv_person_member_right));

        activity.findViewById(R.id.ll_person_member_equity).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The equity page opens in WebViewActivity with a url extra huiYuanQuanYi, checked through
        // the extras' string form.
        assertTrue(String.valueOf(web.getExtras()).contains("url=huiYuanQuanYi"));
        activity.findViewById(R.id.ll_person_member_task).performClick();
        assertEquals(DailyQuestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The person fragment's member block is not shown on this screen.
        assertFalse(activity.findViewById(R.id.include_person_fragment_member).isShown());
    }
}

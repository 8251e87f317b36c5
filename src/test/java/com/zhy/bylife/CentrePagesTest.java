/*
 * Drives the shop page, the teacher centre and a user's page against the stub server and checks
 * their effects on its tables. Screens opened by a click are taken from the Robolectric queue of
 * started intents and built from that intent, so each test follows the app's real navigation.
 * Login state comes from loggedInUser() and, where a screen reads the cached profile, from
 * loadUserInfo(), which waits until the app holds that user's data. Guest behaviour is tested by
 * turning the stored login flag off.
 */
package com.zhy.bylife;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zhy.bylife.callback.UserInfoView;
import com.zhy.bylife.model.GeneralModel;
import com.zhy.bylife.model.UserInfoModel;
import com.zhy.bylife.ui.activity.ChatActivity;
import com.zhy.bylife.ui.activity.MainActivity;
import com.zhy.bylife.ui.activity.MapActivity;
import com.zhy.bylife.ui.activity.OrganizationActivity;
import com.zhy.bylife.ui.activity.OrganizationEditActivity;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.ui.activity.TeacherCenterActivity;
import com.zhy.bylife.ui.activity.TeacherVideoActivity;
import com.zhy.bylife.ui.activity.UserActivity;
import com.zhy.bylife.ui.activity.VideoListActivity;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.GatewayActions;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Call;
import stubserver.Store;

import static com.zhy.bylife.CentreTest.count;
import static com.zhy.bylife.CentreTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop page, teacher centre, a user's page. */
public class CentrePagesTest extends AppTestBase {

    /**
     * Each call takes an intent off the queue, so two calls in a row return two different started
     * screens, or null once the queue is empty.
     */
    private static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Fetches and keeps the user's info, as the login screen does after logging in. */
    static void loadUserInfo(Map<String, Object> user) throws Exception {
        // The view callbacks do nothing; the only sign that loading finished is the cached user
        // info changing to this user's id, which the wait polls.
        GatewayActions.loadUserInfo(RuntimeEnvironment.getApplication(), new UserInfoView() {
            public void showLoading() {
            }

            public void showUserInfo(UserInfoModel info) {
            }

            public void updateUserInfo(UserInfoModel info) {
            }
        });
        waitFor(() -> user.get("id").equals(AppUtils.getCurrentUserInfo().user_info.id));
    }

    /**
     * Opening a shop by id: the name text staying empty means the detail has not arrived yet, so
     * the page is returned only after it fills.
     */
    private static OrganizationActivity shop(String shopId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrganizationActivity.class).putExtra("shop_id", shopId);
        OrganizationActivity activity = Robolectric.buildActivity(OrganizationActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.tv_organization_name);
        waitFor(() -> name.getText().length() > 0);
        return activity;
    }

    /**
     * Uses stub shops 511 and 504: favouriting and unfavouriting 511, the program list and map of
     * 504, and the chat opened from 511.
     */
    @Test
    public void shopPageShowsDetailFavouritesAndOpensVideosMapAndChat() throws Exception {
        Map<String, Object> user = loggedInUser("13800005901");
        OrganizationActivity activity = shop("511");
        assertTrue(visibleTexts(activity).contains("悦动瑜伽馆"));

        activity.findViewById(R.id.iv_organization_attention).performClick();
        waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        // The favourite is stored as a row keyed by the user; its shop_id must be the opened shop.
        Map<String, Object> favourite = Store.find(server.store.table("shop_favorites"), "user_id", (String) user.get("id"));
        assertEquals("511", favourite.get("shop_id"));
        // 再次进入仍是已收藏, 点击取消
        OrganizationActivity again = shop("511");
        again.findViewById(R.id.iv_organization_attention).performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        // Removal deletes the row rather than marking it, so the lookup by user finds nothing.
        assertNull(Store.find(server.store.table("shop_favorites"), "user_id", (String) user.get("id")));

        // 老师的店铺: 列出店主所教的节目
        OrganizationActivity teacherShop = shop("504");
        assertTrue(visibleTexts(teacherShop).contains("家常菜入门"));
        teacherShop.findViewById(R.id.tv_organization_video_more).performClick();
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, next(teacherShop)).setup().get();
        RecyclerView list = (RecyclerView) videos.findViewById(R.id.rv_video_list);
        // Two programs are expected for this shop's owner; index 1 picks the second, whose id is
        // 203.
        waitFor(() -> count(list) == 2);
        row(list, 1).performClick();
        Intent program = next(videos);
        assertOpens(ShowDetailActivity.class, program);
        assertEquals("203", program.getStringExtra("program_id"));

        teacherShop.findViewById(R.id.tv_organization_address).performClick();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, next(teacherShop)).setup().get();
        // The map screen shows the shop address passed in the intent from the address click.
        assertEquals("上海静安区南京西路6号", ((TextView) map.findViewById(R.id.tv_map)).getText().toString());

        // The consult button belongs to the first shop page, which is still alive; the chat goes
        // to user 900 for shop 511.
        activity.findViewById(R.id.ll_organization_consult).performClick();
        Intent chat = next(activity);
        assertOpens(ChatActivity.class, chat);
        assertEquals("900", chat.getStringExtra("user_id"));
        assertEquals("511", chat.getStringExtra("shop_id"));
    }

    @Test
    public void shopPageRefusesMissingIdAndPhoneAndSendsGuestToLogin() throws Exception {
        // With no shop_id extra the page refuses at once and finishes.
        OrganizationActivity none = Robolectric.buildActivity(OrganizationActivity.class).setup().get();
        assertEquals("目标id不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());

        // Clearing the stored login flag turns the same app into a guest for the rest of this
        // test.
        PreferenceHelper.getInstance().put("is_login", false);
        OrganizationActivity activity = shop("512");
        // Shop 512 has no phone number, so the phone click only shows a toast.
        activity.findViewById(R.id.tv_organization_phone).performClick();
        assertEquals("电话不存在", ShadowToast.getTextOfLatestToast());
        // A guest cannot favourite; the click sends them to the login screen instead.
        activity.findViewById(R.id.iv_organization_attention).performClick();
        assertOpens(PersonLoginActivity.class, next(activity));
    }

    /**
     * Sets up a teacher by saving a shop page through the same gateway request the editing screen
     * sends, adding an approved personal certification and reloading the profile, then follows the
     * teacher-centre links; it ends with an organisation owner's personal page.
     */
    @Test
    public void teacherCentreOpensOwnShopPageAndHomepageEditing() throws Exception {
        Map<String, Object> teacher = loggedInUser("13800006001");
        // 店主自己保存行家主页 (OrganizationEditActivity 的请求)
        HttpParams params = ApiRequest.buildCommonParams();
        params.put("event", "shop");
        params.put("method", "set_shop_info");
        params.put("shop_name", "晨光舞蹈室");
        // A one-element array because the anonymous callback can only change a final variable's
        // contents; the wait ends when onSuccess sets it.
        final boolean[] saved = {false};
        ApiRequest.postRequest(RuntimeEnvironment.getApplication(), "gatewayAction", params, new JsonCallback<GeneralModel>() {
            @Override
            public void onSuccess(Response<GeneralModel> response) {
                saved[0] = true;
            }
        });
        waitFor(() -> saved[0]);
        // 运营审核通过个人认证
        server.store.table("authenticate").add(Call.map("user_id", teacher.get("id"), "type", "1", "status", "1"));
        // This changes the user map that loggedInUser() took from the store, and the reload below
        // then brings the new state into the app.
        teacher.put("is_teacher", "1");
        loadUserInfo(teacher);

        // 个人页: 已认证, 点击进入乐师中心
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tl_main)).getTabAt(3).select();
        waitFor(() -> "已认证".equals(((TextView) main.findViewById(R.id.tv_person_fragment_tag)).getText().toString()));
        // Once the tag reads certified, the certification row leads to the teacher centre instead
        // of the certification forms.
        main.findViewById(R.id.ll_person_fragment_certification).performClick();
        TeacherCenterActivity activity = Robolectric.buildActivity(TeacherCenterActivity.class, next(main)).setup().get();
        activity.findViewById(R.id.ll_teacher_center_home).performClick();
        Intent home = next(activity);
        assertOpens(OrganizationActivity.class, home);
        // The home link carries the teacher's own shop id, and that page shows the shop name saved
        // at the start.
        assertTrue(visibleTexts(shop(home.getStringExtra("shop_id"))).contains("晨光舞蹈室"));
        activity.findViewById(R.id.ll_teacher_center_info).performClick();
        assertOpens(OrganizationEditActivity.class, next(activity));

        PreferenceHelper.getInstance().put("is_login", false);
        activity.findViewById(R.id.ll_teacher_center_home).performClick();
        assertOpens(PersonLoginActivity.class, next(activity));
        // Only checks that the teacher video screen builds with a content view.
        assertNotNull(Robolectric.buildActivity(TeacherVideoActivity.class).setup().get().findViewById(android.R.id.content));

        // 机构认证的店主: 个人页为乐师视图, 显示店名, 没有认证入口
        loadUserInfo(loggedInUser("13900000900"));
        MainActivity organisation = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) organisation.findViewById(R.id.tl_main)).getTabAt(3).select();
        waitFor(() -> "悦动瑜伽馆".equals(((TextView) organisation.findViewById(R.id.tv_person_fragment_login)).getText().toString()));
        assertFalse(organisation.findViewById(R.id.ll_person_fragment_certification).isShown());
    }

    /**
     * Opens another user's page, follows and unfollows them, opens a chat, and then checks a page
     * for an id the server does not know.
     */
    @Test
    public void userPageShowsInfoFollowsUnfollowsAndOpensChat() throws Exception {
        // The author is created directly in the store and never logs in; only the viewer does.
        Map<String, Object> author = server.store.addUser("13800006102", AppUtils.md5String("secret2"));
        Map<String, Object> viewer = loggedInUser("13800006101");
        loadUserInfo(viewer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("author_id", (String) author.get("id"));
        UserActivity activity = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        TextView attention = (TextView) activity.findViewById(R.id.tv_user_attention);
        // The follow button shows its text only after the page data arrives, so this wait also
        // marks the end of loading.
        waitFor(() -> "关注".equals(attention.getText().toString()));
        // The expected name ends in 6102, the last four digits of the author's phone number.
        assertEquals("用户6102", ((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("关注0 / 粉丝0", ((TextView) activity.findViewById(R.id.tv_user_content)).getText().toString());

        activity.findViewById(R.id.ll_user_attention).performClick();
        waitFor(() -> "已关注".equals(attention.getText().toString()));
        // Following stores a row keyed by author whose user_id is the viewer; unfollowing below
        // deletes it.
        assertEquals(viewer.get("id"), Store.find(server.store.table("follows"), "author_id", (String) author.get("id")).get("user_id"));
        activity.findViewById(R.id.ll_user_attention).performClick();
        waitFor(() -> "关注".equals(attention.getText().toString()));
        assertNull(Store.find(server.store.table("follows"), "author_id", (String) author.get("id")));

        activity.findViewById(R.id.ll_user_chat).performClick();
        Intent chat = next(activity);
        assertOpens(ChatActivity.class, chat);
        assertEquals(author.get("id"), chat.getStringExtra("user_id"));

        // 不存在的用户: 服务器的提示, 关注按钮拒绝
        UserActivity missing = Robolectric.buildActivity(UserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("author_id", "999999")).setup().get();
        // The page shows the server's message for the unknown id, and with no data loaded the
        // follow button refuses with its own toast.
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        missing.findViewById(R.id.ll_user_attention).performClick();
        assertEquals("数据获取失败，请重新获取数据", ShadowToast.getTextOfLatestToast());
    }
}

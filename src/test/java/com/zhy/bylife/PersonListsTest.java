/*
 * Checks the person-area list screens against records written straight into the stub server's
 * store. They cover notices of comments and likes received, my own likes, comments and posts,
 * viewing history, favourites, and follows. Each test logs a user in with PersonTest.loggedIn,
 * adds rows to named tables, and opens a screen, often by clicking an entry on a hub activity and
 * rebuilding the started intent with next. It then waits until the list has data and reads texts
 * from laid-out rows. Rows flagged is_delete 1 are added to show that deleted comments stay out of
 * the lists.
 */
package com.zhy.bylife;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.bylife.ui.activity.PersonAttentionActivity;
import com.zhy.bylife.ui.activity.PersonBrowseActivity;
import com.zhy.bylife.ui.activity.PersonCollectionActivity;
import com.zhy.bylife.ui.activity.PersonCommentActivity;
import com.zhy.bylife.ui.activity.PersonCommentGetActivity;
import com.zhy.bylife.ui.activity.PersonDynamicActivity;
import com.zhy.bylife.ui.activity.PersonFriendActivity;
import com.zhy.bylife.ui.activity.PersonFriendLoveActivity;
import com.zhy.bylife.ui.activity.PersonMessageActivity;
import com.zhy.bylife.ui.activity.PersonPostedActivity;
import com.zhy.bylife.ui.activity.PersonPraiseActivity;
import com.zhy.bylife.ui.activity.PersonPraiseGetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Call;
import stubserver.Store;

import static com.zhy.bylife.PersonTest.item;
import static com.zhy.bylife.PersonTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Received comments and likes, my likes / comments / posts, history, favourites, follows. */
public class PersonListsTest extends AppTestBase {

    private static Store store() {
        return server.store;
    }

    /** A user of the server who is not the one logged in. */
    private static Map<String, Object> other(String phone) {
        // The phone is looked up first, so asking for the same phone twice returns the same record
        // instead of adding a second user. The password is a placeholder because these users are
        // never logged in here.
        Map<String, Object> user = store().userByPhone(phone);
        return user != null ? user : store().addUser(phone, "x");
    }

    /** Records the circle and program areas write, made here through the store. */
    private static Map<String, Object> add(String table, Object... pairs) {
        // Call.map turns alternating key/value arguments into one record. The record is appended
        // to the live table list, so the server sees it on the next request and the caller can
        // still read it.
        Map<String, Object> record = Call.map(pairs);
        store().table(table).add(record);
        return record;
    }

    /** The next screen the activity started, built as the app would. */
    private static <T extends AppCompatActivity> T next(AppCompatActivity from, Class<T> type) {
        // The started screen's class is asserted before it is built, so a click that opened the
        // wrong screen fails here rather than on a missing view. The intent is taken off the
        // queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView list(AppCompatActivity activity, int id) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Waits for an adapter, which may only be attached after a reply, and for at least one
        // data row. Tests that expect an empty list therefore wait on the adapter themselves.
        waitFor(() -> list.getAdapter() != null && size(list) > 0);
        return list;
    }

    /** Rows of a list's data, without header, empty and load-more views. */
    private static int size(RecyclerView list) {
        // The cast means every list passed here must use a BaseQuickAdapter.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    private static String text(RecyclerView list, int position, int id) {
        // Goes through PersonTest.item, which measures and lays out the list before fetching the
        // row.
        return ((TextView) item(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void receivedCommentsAndLikesListAndDeletedNoticesStayGone() throws Exception {
        Map<String, Object> me = loggedIn("13900000049");
        Map<String, Object> fan = other("13900001049");
        add("posts", "id", "p49", "user_id", me.get("id"), "type", "2", "title", "我的早餐", "introduction", "燕麦粥");
        // Of the three comments on my post, only c49 belongs in the received list: c49b is my own
        // and c49c is flagged deleted. That is why exactly one row is expected.
        add("comments", "id", "c49", "user_id", fan.get("id"), "item_type", "2", "item_id", "p49", "content", "看着好吃", "time", "2026-12-16 09:00:00");
        add("comments", "id", "c49b", "user_id", me.get("id"), "item_type", "2", "item_id", "p49", "content", "自己的评论", "time", "2026-12-16 09:01:00");
        // 评论者自己删掉的评论 (delete_comments 留下的记录)
        add("comments", "id", "c49c", "user_id", fan.get("id"), "item_type", "2", "item_id", "p49", "content", "删掉了", "time", "2026-12-16 09:01:30", "is_delete", "1");
        // The like uses item_type quan_zi for the same post, so it appears as a received like.
        add("likes", "user_id", fan.get("id"), "item_type", "quan_zi", "item_id", "p49", "time", "2026-12-16 09:02:00");

        PersonMessageActivity message = Robolectric.buildActivity(PersonMessageActivity.class).setup().get();
        // Each notice screen opens from the message hub; next checks the class and builds it.
        message.findViewById(R.id.ll_person_message_comment).performClick();
        PersonCommentGetActivity comments = next(message, PersonCommentGetActivity.class);
        RecyclerView commentList = list(comments, R.id.rv_person_comment_get);
        assertEquals(1, size(commentList));
        assertEquals("看着好吃", text(commentList, 0, R.id.tv_person_comment_item_title));
        // The row shows the comment text as its title and the commented post's title as its second
        // line.
        assertEquals("我的早餐", text(commentList, 0, R.id.tv_person_comment_item_ct));
        // 点一条: 删除这条通知
        item(commentList, 0).findViewById(R.id.ll_person_comment2_item).performClick();
        // Tapping a notice deletes it, and the row leaves the list once the server answers.
        waitFor(() -> size(commentList) == 0);

        message.findViewById(R.id.ll_person_message_praise).performClick();
        PersonPraiseGetActivity likes = next(message, PersonPraiseGetActivity.class);
        RecyclerView likeList = list(likes, R.id.rv_person_praise_get);
        // A received-like row is labelled with the liker's nike_name.
        assertEquals(fan.get("nike_name"), text(likeList, 0, R.id.tv_person_comment_item_name));
        item(likeList, 0).findViewById(R.id.ll_person_comment2_item).performClick();
        waitFor(() -> size(likeList) == 0);

        // 重新打开: 删掉的通知不再出现, 评论和赞本身还在
        PersonCommentGetActivity reopened = Robolectric.buildActivity(PersonCommentGetActivity.class).setup().get();
        // A freshly opened screen must show its empty view with no data. Yet the comment and like
        // records are still in the store, because deleting a notice leaves the comment or like
        // itself in place.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) reopened.findViewById(R.id.rv_person_comment_get)).getAdapter();
        waitFor(() -> adapter.getEmptyView().getVisibility() == android.view.View.VISIBLE);
        assertEquals(0, adapter.getData().size());
        assertTrue(Store.find(store().table("comments"), "id", "c49") != null && Store.find(store().table("likes"), "item_id", "p49") != null);
    }

    @Test
    public void myLikesCommentsAndPostsListWhatIDid() throws Exception {
        Map<String, Object> me = loggedIn("13900000050");
        Map<String, Object> author = other("13900001050");
        add("posts", "id", "p50", "user_id", author.get("id"), "type", "2", "title", "太极心得", "introduction", "每天半小时");
        add("posts", "id", "p50b", "user_id", me.get("id"), "type", "2", "title", "我的第一帖", "introduction", "大家好");
        add("likes", "user_id", me.get("id"), "item_type", "quan_zi", "item_id", "p50", "time", "2026-12-16 10:00:00");
        add("comments", "id", "c50", "user_id", me.get("id"), "item_type", "2", "item_id", "p50", "content", "学到了", "time", "2026-12-16 10:01:00");
        add("comments", "id", "c50b", "user_id", me.get("id"), "item_type", "2", "item_id", "p50", "content", "删掉了", "time", "2026-12-16 10:02:00", "is_delete", "1");

        PersonDynamicActivity dynamic = Robolectric.buildActivity(PersonDynamicActivity.class).setup().get();
        dynamic.findViewById(R.id.ll_person_dynamic_praise).performClick();
        RecyclerView likes = list(next(dynamic, PersonPraiseActivity.class), R.id.rv_person_praise);
        // The liked row shows the title of the post that was liked.
        assertEquals("太极心得", text(likes, 0, R.id.tv_person_comment_item_ct));

        dynamic.findViewById(R.id.ll_person_dynamic_comment).performClick();
        RecyclerView comments = list(next(dynamic, PersonCommentActivity.class), R.id.rv_person_comment);
        // Exactly one row shows that the is_delete comment is filtered out.
        assertEquals(1, size(comments));
        assertEquals("学到了", text(comments, 0, R.id.tv_person_comment_item_title));

        dynamic.findViewById(R.id.ll_person_dynamic_posted).performClick();
        RecyclerView posts = list(next(dynamic, PersonPostedActivity.class), R.id.rv_person_posted);
        assertEquals(1, size(posts));
        // Posted rows carry the author's name, which here is the logged-in user's.
        assertEquals(me.get("nike_name"), text(posts, 0, R.id.tv_person_include_name));
    }

    @Test
    public void browseHistoryListsPlaysAndDeletesOne() throws Exception {
        Map<String, Object> me = loggedIn("13900000051");
        // The two records are 45 of 120 seconds for program 201 and 60 of 60 seconds for program
        // 202, which was played later.
        add("play_records", "user_id", me.get("id"), "program_id", "201", "from_column_id", "11", "video_index", "0",
                "play_time", "45", "video_time", "120", "last_play_time", "2026-12-16 11:00:00");
        add("play_records", "user_id", me.get("id"), "program_id", "202", "from_column_id", "12", "video_index", "1",
                "play_time", "60", "video_time", "60", "last_play_time", "2026-12-16 11:30:00");
        PersonBrowseActivity activity = Robolectric.buildActivity(PersonBrowseActivity.class).setup().get();
        RecyclerView history = list(activity, R.id.rv_person_browse);
        assertEquals(2, size(history));
        // The later record comes first. Progress is play_time over video_time: 60/60 shows 100%,
        // and 45/120 = 37.5 shows 37%, so the fraction is cut rather than rounded.
        assertEquals("观看至  100%", text(history, 0, R.id.tv_person_browse2_item_time));
        assertEquals("观看至  37%", text(history, 1, R.id.tv_person_browse2_item_time));

        // Deleting the first row (program 202) removes it from the list and from the store,
        // leaving one play record for this user.
        item(history, 0).findViewById(R.id.tv_person_browse2_item).performClick();
        waitFor(() -> ShadowToast.showedToast("删除成功"));
        assertEquals(1, size(history));
        assertEquals(1, store().table("play_records").stream().filter(p -> me.get("id").equals(p.get("user_id"))).count());

        // 点记录: 从看到的地方接着播
        item(history, 0).findViewById(R.id.ll_person_browse2_item).performClick();
        // Tapping the remaining record starts playback with program 201 and its saved play_time 45
        // as string extras, so it resumes from there.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("201", play.getStringExtra("program_id"));
        assertEquals("45", play.getStringExtra("play_time"));
    }

    @Test
    public void favouritesShowCoursesAndPosts() throws Exception {
        Map<String, Object> me = loggedIn("13900000052");
        add("posts", "id", "p52", "user_id", other("13900001052").get("id"), "type", "2", "title", "养生汤", "introduction", "冬季养生汤做法");
        // Besides the course and post favourites, an unpaid order (status 0) exists for the same
        // program 203. The course row's buy view must still not be shown.
        add("favorites", "user_id", me.get("id"), "program_id", "203", "from_column_id", "11", "time", "2026-12-16 12:00:00");
        // 支付宝下单未支付 (orderServlet/create 存下的订单)
        add("orders", "id", "o52", "user_id", me.get("id"), "item_type", "1", "item_id", "203", "item_time", "30", "price", "0",
                "status", "0", "order_type", "9", "time_add", "2026-12-16 12:02:00", "time_finish", "2099-01-01 00:00:00");
        add("favorites", "user_id", me.get("id"), "item_type", "quan_zi", "item_id", "p52", "time", "2026-12-16 12:01:00");
        // Program 203 is added to the seed only when it is missing and the list is put back. The
        // test therefore works whether or not the seed already holds it.
        java.util.List<Map<String, Object>> programs = store().seedList("programs");
        if (Store.find(programs, "id", "203") == null) {
            // 节目由节目区的 seed 提供; 这里只在没有时补一条
            programs.add(Call.map("id", "203", "name", "烘焙基础", "description", "从零学烘焙", "detail_image", ""));
            store().seed.put("programs", programs);
        }
        PersonCollectionActivity activity = Robolectric.buildActivity(PersonCollectionActivity.class).setup().get();
        // Course favourites sit on the first tab, and the single row is only the program. The
        // expected title is read from the seed, so either source of 203 matches.
        RecyclerView courses = list(activity, R.id.rv_search_fragment_course);
        assertEquals(1, size(courses));
        assertEquals(Store.find(programs, "id", "203").get("name"), text(courses, 0, R.id.tv_collection_course_item_title));
        assertFalse(item(courses, 0).findViewById(R.id.tv_collection_course_item_buy).isShown());

        ((android.support.design.widget.TabLayout) activity.findViewById(R.id.tl_person_collection)).getTabAt(1).select();
        // Selecting tab 1 shows post favourites. The row is labelled with the author, whom other
        // returns again for the same phone.
        RecyclerView posts = list(activity, R.id.rv_search_fragment_circle);
        assertEquals(1, size(posts));
        assertEquals(other("13900001052").get("nike_name"), text(posts, 0, R.id.tv_person_include_name));
    }

    @Test
    public void followersAndFollowingListUsersAndShops() throws Exception {
        Map<String, Object> me = loggedIn("13900000053");
        Map<String, Object> fan = other("13900001053");
        Map<String, Object> star = other("13900002053");
        add("follows", "user_id", fan.get("id"), "author_id", me.get("id"), "time", "2026-12-16 13:00:00");
        add("follows", "user_id", me.get("id"), "author_id", star.get("id"), "time", "2026-12-16 13:01:00");

        PersonFriendActivity friends = Robolectric.buildActivity(PersonFriendActivity.class).setup().get();
        friends.findViewById(R.id.ll_person_friend_love).performClick();
        RecyclerView fans = list(next(friends, PersonFriendLoveActivity.class), R.id.rv_person_friend_love);
        assertEquals(1, size(fans));
        assertEquals(fan.get("nike_name"), text(fans, 0, R.id.tv_person_include_name));

        friends.findViewById(R.id.ll_person_friend_star).performClick();
        PersonAttentionActivity attention = next(friends, PersonAttentionActivity.class);
        // The users tab is fragment 0 of PersonAttentionActivity. Its RecyclerView is found
        // through the fragment's own view, and the rows are polled directly, since list() searches
        // the activity.
        Fragment users = attention.getSupportFragmentManager().getFragments().get(0);
        RecyclerView following = (RecyclerView) users.getView().findViewById(R.id.rv_search_fragment_circle);
        waitFor(() -> size(following) > 0);
        assertEquals(star.get("nike_name"), text(following, 0, R.id.tv_person_include_name));
        // 行家页: 收藏的店铺 (店铺由发现区的 seed 提供; 这里只在没有时补一条)
        java.util.List<Map<String, Object>> shops = store().seedList("shops");
        // A shop is added to the seed only if it has none, so the test works with or without
        // seeded shops.
        if (shops.isEmpty()) {
            shops.add(Call.map("id", "501", "shop_name", "老李烘焙坊", "address", "线上门店", "star", "4.5", "image", ""));
            store().seed.put("shops", shops);
        }
        // The first seeded shop, whichever it is, becomes a favourite. Fragment 1, the tab
        // selected next, must then list exactly that shop.
        add("shop_favorites", "user_id", me.get("id"), "shop_id", shops.get(0).get("id"));
        ((android.support.design.widget.TabLayout) attention.findViewById(R.id.tl_person_attention)).getTabAt(1).select();
        RecyclerView shopList = (RecyclerView) attention.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.rv_search_fragment_circle);
        waitFor(() -> size(shopList) == 1);
        assertEquals(shops.get(0).get("shop_name"), text(shopList, 0, R.id.tv_theme_list_item_title));
    }
}

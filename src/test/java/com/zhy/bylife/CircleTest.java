/*
 * Covers the circle features end to end under Robolectric: publishing novelties, articles and
 * recorded short videos, browsing the feed and the label lists, and following users. It also
 * covers reading posts, commenting and replying, liking, collecting, reporting, deleting and
 * viewing images full screen. Shared static helpers stand in for the login screen, the image
 * picker and the label screen that ends each publish, and read popups and list rows; ChatTest
 * reuses them. Each flow is checked on screen and in the stub server's tables, and publishes are
 * read back as the newest row in the posts table.
 */
package com.zhy.bylife;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aliyun.demo.recorder.AliyunVideoRecorder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lzy.imagepicker.bean.ImageItem;
import com.tmall.ultraviewpager.UltraViewPager;
import com.zhy.bylife.ui.activity.ChooseLabelActivity;
import com.zhy.bylife.ui.activity.CircleArticleActivity;
import com.zhy.bylife.ui.activity.CirclePostActivity;
import com.zhy.bylife.ui.activity.CircleVideoActivity;
import com.zhy.bylife.ui.activity.CircleListActivity;
import com.zhy.bylife.ui.activity.CommonListActivity;
import com.zhy.bylife.ui.activity.ImageActivity;
import com.zhy.bylife.ui.activity.MainActivity;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.activity.SendArticleActivity;
import com.zhy.bylife.ui.activity.SendNoveltyActivity;
import com.zhy.bylife.ui.activity.SendVideoActivity;
import com.zhy.bylife.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The circle tab, like-minded users, publishing, reading and acting on posts, images. */
public class CircleTest extends AppTestBase {

    /** Clicks within a second of the last one (a static time) are dropped: each test starts as after a pause. */
    /** A PNG file as the picker returns it, in the result the picker sends for request 103. */
    static Intent pickedImage(String name) throws Exception {
        // The file is real and sits in the app's cache directory, so the returned path can be
        // uploaded; its 40 by 30 size later shows up in the post URL as width=40&height=30.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The picker's answer is a list of ImageItem under extra_result_items, with only path
        // filled.
        return new Intent().putExtra("extra_result_items", items);
    }

    /** Opens the picker through the screen's popup and answers it with an image. */
    static void pickImage(Activity activity, String name) throws Exception {
        // The popup's photo entry starts the picker for a result, and the reply with code 1004 and
        // that item list is how the screen receives the pick.
        popup().findViewById(R.id.tv_portrait_window_photo).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, 1004, pickedImage(name));
    }

    /** The rows of a list's adapter (without headers, footers and the empty view). */
    static int count(View list) {
        // Reads the adapter's backing data list, so a header at position 0 is not counted; the
        // feed's first post is therefore row(feed, 1), and count(replies) == 1 means one reply
        // under its comment header.
        BaseQuickAdapter adapter = (BaseQuickAdapter) ((RecyclerView) list).getAdapter();
        return adapter == null ? 0 : adapter.getData().size();
    }

    /** ChooseLabelActivity from the sending screen: picks the label and publishes. */
    static ChooseLabelActivity chooseLabelAndPublish(Activity sender, String label) throws Exception {
        // The sending screen starts the label screen for a result, and building
        // ChooseLabelActivity from that exact intent keeps whatever the sender passed on.
        Intent next = shadowOf(sender).getNextStartedActivityForResult().intent;
        final ChooseLabelActivity choose = Robolectric.buildActivity(ChooseLabelActivity.class, next).setup().get();
        final ViewGroup labels = (ViewGroup) choose.findViewById(R.id.fl_choose_label);
        // Tags load from the server, so the wait ensures there is something to match.
        waitFor(() -> labels.getChildCount() > 0);
        choose.findViewById(R.id.iv_title_back_include_right).performClick();
        // Confirming before a tag is chosen must only toast, and each publish checks this.
        assertEquals("请先选择标签", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < labels.getChildCount(); i++) {
            View tag = labels.getChildAt(i);
            // Tags show the label wrapped in #, e.g. 美食 as #美食#; each matching tag is clicked, and
            // a label with no match leaves nothing selected.
            if (("#" + label + "#").equals(((android.widget.TextView) tag).getText().toString())) {
                tag.performClick();
            }
        }
        choose.findViewById(R.id.iv_title_back_include_right).performClick();
        // The upload finishes asynchronously, so its success toast is awaited.
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        return choose;
    }

    /** The newest post on the server. */
    static Map<String, Object> lastPost() {
        List<Map<String, Object>> posts = server.store.table("posts");
        // Posts are appended, so the last row is the newest; on an empty table get(-1) throws.
        return posts.get(posts.size() - 1);
    }

    @Test
    public void postNoveltyWithImageThenShare() throws Exception {
        Map<String, Object> user = loggedInUser("13800002701");
        SendNoveltyActivity send = Robolectric.buildActivity(SendNoveltyActivity.class).setup().get();
        send.findViewById(R.id.iv_title_back_include_right).performClick();
        // A novelty with neither text nor image is refused before anything is sent.
        assertEquals("请先添加描述、图片", ShadowToast.getTextOfLatestToast());

        ((EditText) send.findViewById(R.id.et_send_novelty)).setText("今天包了饺子");
        send.findViewById(R.id.iv_send_novelty_add).performClick();
        pickImage(send, "dumpling");
        final View grid = send.findViewById(R.id.rv_send_novelty);
        // The picked image appears as one grid cell before the publish goes on.
        waitFor(() -> count(grid) == 1);
        send.findViewById(R.id.iv_title_back_include_right).performClick();

        ChooseLabelActivity choose = chooseLabelAndPublish(send, "美食");
        Map<String, Object> post = lastPost();
        assertEquals(user.get("id"), post.get("user_id"));
        // Type 2 is how a novelty is stored; the article and video tests expect 3 and 1.
        assertEquals("2", post.get("type"));
        assertEquals("今天包了饺子", post.get("introduction"));
        assertEquals("美食", post.get("column_label"));
        String url = (String) ((List<Map<String, Object>>) post.get("content")).get(0).get("url");
        // The stored URL is expected to carry the size of the PNG from pickedImage.
        assertTrue(url, url.contains("dumpling.png?width=40&height=30"));

        // After the upload a share popup is showing; dismissing it leaves the label screen
        // finishing with result code 200.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.dismiss();
        assertTrue(choose.isFinishing());
        assertEquals(200, shadowOf(choose).getResultCode());
    }

    /** A logged-in user whose info the app keeps as the login screen stores it. */
    static Map<String, Object> signIn(String phone) {
        // The user is copied without the password and wrapped as a user_info object inside JSON
        // stored under the user_info key, so screens reading stored user info see this user.
        Map<String, Object> user = loggedInUser(phone);
        Map<String, Object> info = new java.util.HashMap<>(user);
        info.remove("password");
        PreferenceHelper.getInstance().put("user_info", new Gson().toJson(java.util.Collections.singletonMap("user_info", info)));
        return user;
    }

    /** Publishes a text novelty through the app as the logged-in user. */
    static Map<String, Object> publishNovelty(String text, String label) throws Exception {
        SendNoveltyActivity send = Robolectric.buildActivity(SendNoveltyActivity.class).setup().get();
        ((EditText) send.findViewById(R.id.et_send_novelty)).setText(text);
        send.findViewById(R.id.iv_title_back_include_right).performClick();
        chooseLabelAndPublish(send, label);
        return lastPost();
    }

    static View row(View list, int position) {
        RecyclerView recycler = (RecyclerView) list;
        // Unlike CentreTest.row, the height is AT_MOST 20000 pixels, so tall lists such as the
        // feed with its header lay out enough rows; list must be a RecyclerView.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, 1080, 20000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        // Assumes id names a TextView inside view, or the cast throws.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void circleTabShowsFeedLikeMindedAndLabelList() throws Exception {
        loggedInUser("13800002501");
        // A post is published first so the feed and the travel label have content.
        publishNovelty("第一次发圈子,请多关照", "旅行");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tl_main)).getTabAt(2).select();
        final View feed = main.findViewById(R.id.rv_circle_fragment);
        final View friends = main.findViewById(R.id.rv_find_item);
        final TabLayout labels = (TabLayout) main.findViewById(R.id.tl_find2_item);
        // The feed, the like-minded users and the label tabs load separately, so all three are
        // awaited.
        waitFor(() -> count(feed) > 0 && count(friends) > 0 && labels.getTabCount() > 0);
        // 新的在前, 在头部之后
        assertEquals("#旅行#第一次发圈子,请多关照", text(row(feed, 1), R.id.tv_circle_item));
        // Two label tabs come from the server's data.
        assertEquals(2, labels.getTabCount());

        // Runs queued main-thread work so the label entry is in place before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.i_post_fragment_3).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The label entry passes the label as name, and a CircleListActivity built from that
        // intent lists the post under it.
        assertEquals("旅行", next.getStringExtra("name"));
        CircleListActivity list = Robolectric.buildActivity(CircleListActivity.class, next).setup().get();
        final View rows = list.findViewById(R.id.rv_circle_list);
        waitFor(() -> count(rows) > 0);
        assertEquals("#旅行#第一次发圈子,请多关照", text(row(rows, 0), R.id.tv_circle_item));
    }

    @Test
    public void followAndUnfollowLikeMindedUser() throws Exception {
        // me is read after the follow, and its focus_count is expected to follow the server's
        // update.
        Map<String, Object> me = signIn("13800002601");
        CommonListActivity activity = Robolectric.buildActivity(CommonListActivity.class).setup().get();
        final View list = activity.findViewById(R.id.rv_common_list);
        waitFor(() -> count(list) > 1);
        assertEquals("王师傅", text(row(list, 0), R.id.tv_person_include_name));
        row(list, 0).findViewById(R.id.include_person_include_attention).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // User 501 is the first like-minded user, and counts are stored as strings.
        assertEquals("1", server.store.user("501").get("fans_count"));
        assertEquals("1", me.get("focus_count"));

        // The same attention button undoes the follow.
        row(list, 0).findViewById(R.id.include_person_include_attention).performClick();
        waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", server.store.user("501").get("fans_count"));
    }

    @Test
    public void writeArticleWithCover() throws Exception {
        loggedInUser("13800002801");
        SendArticleActivity send = Robolectric.buildActivity(SendArticleActivity.class).setup().get();
        send.findViewById(R.id.iv_title_back_include_right).performClick();
        // Checks run in a fixed order: cover, then title, then content of at least 15 characters,
        // and each failing check only toasts.
        assertEquals("请添加封面", ShadowToast.getTextOfLatestToast());

        send.findViewById(R.id.fl_send_article_cover).performClick();
        pickImage(send, "pork");
        final View placeholder = send.findViewById(R.id.iv_send_article_cover);
        // The cover placeholder hides once the picked image is shown.
        waitFor(() -> placeholder.getVisibility() == View.GONE);
        send.findViewById(R.id.iv_title_back_include_right).performClick();
        assertEquals("请添加标题", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.et_send_article_title)).setText("家常红烧肉做法");
        // The article body is a list of paragraph EditTexts, and only the first is used.
        EditText paragraph = (EditText) row(send.findViewById(R.id.rv_send_article_content), 0).findViewById(R.id.et_content_item);
        // The paragraph is focused before each setText, as when a user types into it.
        paragraph.requestFocus();
        paragraph.setText("太短了");
        send.findViewById(R.id.iv_title_back_include_right).performClick();
        assertEquals("请添加内容,不少于15字", ShadowToast.getTextOfLatestToast());
        paragraph.requestFocus();
        paragraph.setText("五花肉切块焯水, 冰糖炒色后加酱油慢炖一小时。");
        send.findViewById(R.id.iv_title_back_include_right).performClick();
        chooseLabelAndPublish(send, "美食");

        Map<String, Object> post = lastPost();
        // Type 3 marks an article; the first content item holds the paragraph as desc.
        assertEquals("3", post.get("type"));
        assertEquals("家常红烧肉做法", post.get("title"));
        assertTrue(((String) post.get("cover")).contains("pork.png?width=40"));
        assertEquals("五花肉切块焯水, 冰糖炒色后加酱油慢炖一小时。", ((List<Map<String, Object>>) post.get("content")).get(0).get("desc"));
    }

    @Test
    public void publishShortVideoRecordedFromCircleTab() throws Exception {
        // Not logged in yet, so the publish button leads to the login screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tl_main)).getTabAt(2).select();
        main.findViewById(R.id.iv_circle_fragment_issue).performClick();
        assertEquals(PersonLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        loggedInUser("13800002901");
        main.findViewById(R.id.iv_circle_fragment_issue).performClick();
        // The issue popup's snapshot entry opens a second popup whose photograph entry starts the
        // recorder, and camera and storage permissions are granted before that click.
        popup().findViewById(R.id.ll_issue_window_snapshot).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
        popup().findViewById(R.id.tv_portrait_window_photograph).performClick();
        Intent record = shadowOf(main).getNextStartedActivityForResult().intent;
        AliyunVideoRecorder recorder = Robolectric.buildActivity(AliyunVideoRecorder.class, record).setup().get();
        ((ViewGroup) ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(main).receiveResult(record, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        SendVideoActivity send = Robolectric.buildActivity(SendVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        send.findViewById(R.id.iv_title_back_include_right).performClick();
        // The cover check comes before the description check.
        assertEquals("请添加视频封面", ShadowToast.getTextOfLatestToast());
        send.findViewById(R.id.iv_send_video_cover).performClick();
        pickImage(send, "clipcover");
        send.findViewById(R.id.iv_title_back_include_right).performClick();
        assertEquals("请添加视频描述", ShadowToast.getTextOfLatestToast());

        ((EditText) send.findViewById(R.id.et_send_video)).setText("院子里的太极晨练");
        send.findViewById(R.id.iv_title_back_include_right).performClick();
        // 非 WiFi: 先提示流量, 再继续
        popup().findViewById(R.id.btn_message_window_right).performClick();
        // Publishing goes on only after the circle_model preference holds a path ending in .mp4.
        waitFor(() -> ((String) PreferenceHelper.getInstance().get("circle_model", "")).contains(".mp4"));
        chooseLabelAndPublish(send, "养生");

        Map<String, Object> post = lastPost();
        // Type 1 is a video post, and its first content item is type 3 with an .mp4 url.
        assertEquals("1", post.get("type"));
        assertEquals("院子里的太极晨练", post.get("introduction"));
        Map<String, Object> clip = ((List<Map<String, Object>>) post.get("content")).get(0);
        assertEquals("3", clip.get("type"));
        assertTrue(((String) clip.get("url")).endsWith(".mp4"));
    }

    @Test
    public void readPostArticleAndVideoPost() throws Exception {
        loggedInUser("13800003001");
        Map<String, Object> mine = publishNovelty("窗外的晚霞", "摄影");
        // The label list is opened directly by name, without the circle tab.
        CircleListActivity list = Robolectric.buildActivity(CircleListActivity.class, new Intent().putExtra("name", "摄影")).setup().get();
        final View rows = list.findViewById(R.id.rv_circle_list);
        waitFor(() -> count(rows) > 0);
        row(rows, 0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // Opening a row passes the post's id as the id extra.
        assertEquals(mine.get("id"), open.getStringExtra("id"));
        final CirclePostActivity post = Robolectric.buildActivity(CirclePostActivity.class, open).setup().get();
        waitFor(() -> visibleTexts(post).contains("用户3001"));
        assertTrue(visibleTexts(post).contains("摄影#窗外的晚霞"));

        final CircleArticleActivity article = Robolectric.buildActivity(CircleArticleActivity.class, new Intent().putExtra("id", "602")).setup().get();
        final View comments = article.findViewById(R.id.rv_circle_article);
        waitFor(() -> visibleTexts(article).contains("太极入门三要点") && count(comments) > 0);
        assertEquals("学到了, 明天就试试", text(row(comments, 0), R.id.tv_comment_item_content));
        // The article body is itself a list, read row by row.
        assertEquals("第一要放松肩膀,让气下沉。", text(row(article.findViewById(R.id.tv_circle_article_content), 0), R.id.tv_circle_content_item));

        final CircleVideoActivity video = Robolectric.buildActivity(CircleVideoActivity.class, new Intent().putExtra("id", "603")).setup().get();
        waitFor(() -> visibleTexts(video).contains("李老师"));
        // The video text ends with the description, after whatever the screen puts in front of it.
        assertTrue(text(video.getWindow().getDecorView(), R.id.tv_circle_video_text).endsWith("清晨公园里的一段云手"));

        // 另一类的帖子 (601 是图文, 602 是文章): 详情答复后加载框不留在屏上
        Robolectric.buildActivity(CircleArticleActivity.class, new Intent().putExtra("id", "601")).setup();
        // Each screen is given a post of another type, and only the loading dialog closing is
        // required.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Robolectric.buildActivity(CirclePostActivity.class, new Intent().putExtra("id", "602")).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Robolectric.buildActivity(CircleVideoActivity.class, new Intent().putExtra("id", "601")).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void replyToAReplyAfterACommentAnswersThatReplyInArticleAndVideo() throws Exception {
        loggedInUser("13800003201");
        final CircleArticleActivity article = Robolectric.buildActivity(CircleArticleActivity.class, new Intent().putExtra("id", "602")).setup().get();
        final View articleComments = article.findViewById(R.id.rv_circle_article);
        waitFor(() -> count(articleComments) > 0);
        commentThenReplyToAReply(article.findViewById(R.id.ll_circle_message), articleComments);

        final CircleVideoActivity video = Robolectric.buildActivity(CircleVideoActivity.class, new Intent().putExtra("id", "603")).setup().get();
        waitFor(() -> visibleTexts(video).contains("李老师"));
        commentThenReplyToAReply(video.findViewById(R.id.ll_circle_video_message), video.findViewById(R.id.rv_circle_video));
    }

    /** Comments, replies to the comment, then replies to that reply, which is what it answers. */
    private static void commentThenReplyToAReply(View message, View comments) throws Exception {
        // The seeded article and video already have comments, so the count is taken relative to
        // before.
        final int before = count(comments);
        tap(message);
        sendInput("好看");
        waitFor(() -> count(comments) == before + 1);
        // The new comment sits at position 0, and clicking it opens its reply popup.
        row(comments, 0).performClick();
        final View replies = popup().findViewById(R.id.rv_comment_info_window);
        // The popup's send row opens the input popup, which popup() then returns as the latest
        // one.
        popup().findViewById(R.id.ll_comment_info_window_send).performClick();
        sendInput("谢谢");
        waitFor(() -> count(replies) == 1);
        List<Map<String, Object>> all = server.store.table("comments");
        // The newest comment row is the first reply, and its id is kept for the check below.
        Object reply = all.get(all.size() - 1).get("id");
        // Row 0 of the replies list is the comment itself as a header, so row 1 is the first
        // reply.
        row(replies, 1).performClick();
        sendInput("同感");
        waitFor(() -> count(replies) == 2);
        // A reply to a reply must name that reply as original_comment_id, not the top comment.
        assertEquals(reply, all.get(all.size() - 1).get("original_comment_id"));
    }

    static View popup() {
        // Idles the main looper so a popup posted by the last click is shown, then returns the
        // latest popup; callers must use it before another one opens.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static CirclePostActivity openPost(Object id) throws Exception {
        final CirclePostActivity post = Robolectric.buildActivity(CirclePostActivity.class, new Intent().putExtra("id", (String) id)).setup().get();
        // Waits for the label and text of the post published in
        // commentReplyLikeFollowCollectReportAndDelete, so it fits only that post.
        waitFor(() -> visibleTexts(post).contains("书法#挥毫"));
        return post;
    }

    static void sendInput(String text) {
        // The comment input is itself the latest popup, opened by the caller's click.
        View input = popup();
        ((EditText) input.findViewById(R.id.et_comment_window_content)).setText(text);
        input.findViewById(R.id.tv_comment_window_send).performClick();
    }

    @Test
    public void commentReplyLikeFollowCollectReportAndDelete() throws Exception {
        final Map<String, Object> author = signIn("13800003101");
        final Object id = publishNovelty("挥毫", "书法").get("id");
        CirclePostActivity own = openPost(id);
        own.findViewById(R.id.include_person_include_attention).performClick();
        // The author cannot follow themselves.
        assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());

        // Switching to a second user makes the rest of the test act as the reader.
        final Map<String, Object> reader = signIn("13800003102");
        final CirclePostActivity post = openPost(id);
        post.findViewById(R.id.ll_circle_post_message).performClick();
        sendInput("好字");
        final View comments = post.findViewById(R.id.rv_circle_post);
        waitFor(() -> count(comments) == 1);
        assertEquals("好字", text(row(comments, 0), R.id.tv_comment_item_content));
        row(comments, 0).findViewById(R.id.ll_comment_item_praise).performClick();
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        row(comments, 0).performClick();
        final View replies = popup().findViewById(R.id.rv_comment_info_window);
        popup().findViewById(R.id.ll_comment_info_window_send).performClick();
        sendInput("谢谢");
        waitFor(() -> count(replies) == 1);
        assertEquals("回复评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("谢谢", text(row(replies, 1), R.id.tv_comment_info_item_content));
        Map<String, Object> reply = server.store.table("comments").get(server.store.table("comments").size() - 1);
        assertEquals("谢谢", reply.get("content"));
        // A reply to a comment records the commenter, here the reader, as original_user_id.
        assertEquals(reader.get("id"), reply.get("original_user_id"));

        post.findViewById(R.id.ll_circle_post_praise).performClick();
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        post.findViewById(R.id.include_person_include_attention).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The author's map is expected to follow the new follower count.
        assertEquals("1", author.get("fans_count"));
        post.findViewById(R.id.iv_title_back2_include_right).performClick();
        // The menu on someone else's post hides delete.
        assertEquals(View.GONE, popup().findViewById(R.id.tv_comment_menu_window_delete).getVisibility());
        popup().findViewById(R.id.ll_comment_menu_window_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        post.findViewById(R.id.iv_title_back2_include_right).performClick();
        popup().findViewById(R.id.ll_comment_menu_window_report).performClick();
        waitFor(() -> "已举报，谢谢您的关注".equals(ShadowToast.getTextOfLatestToast()));
        // Report, like and favorite rows all point at the post's id.
        assertEquals(id, server.store.table("reports").get(server.store.table("reports").size() - 1).get("item_id"));
        assertEquals(id, server.store.table("likes").get(server.store.table("likes").size() - 1).get("item_id"));
        assertEquals(id, server.store.table("favorites").get(server.store.table("favorites").size() - 1).get("item_id"));

        signIn("13800003101");
        // Back as the author, the menu shows delete.
        final CirclePostActivity mine = openPost(id);
        mine.findViewById(R.id.iv_title_back2_include_right).performClick();
        popup().findViewById(R.id.tv_comment_menu_window_delete).performClick();
        waitFor(mine::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The post is gone from the store, so opening it again by id only toasts that it was
        // deleted.
        assertEquals(null, server.store.find(server.store.table("posts"), "id", (String) id));
        Robolectric.buildActivity(CirclePostActivity.class, new Intent().putExtra("id", (String) id)).setup();
        waitFor(() -> "该帖子已删除".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void viewPostImagesFullScreen() throws Exception {
        final CirclePostActivity post = Robolectric.buildActivity(CirclePostActivity.class, new Intent().putExtra("id", "601")).setup().get();
        final View grid = post.findViewById(R.id.rv_circle_post_img);
        waitFor(() -> count(grid) == 1);
        row(grid, 0).findViewById(R.id.iv_photos_view_item).performClick();
        Intent open = shadowOf(post).getNextStartedActivity();
        // Image paths are joined with a comma after each, so one image ends in one trailing comma.
        assertEquals(server.baseUrl() + "files/cover.png,", open.getStringExtra("path"));
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, open).setup().get();
        assertEquals(1, ((UltraViewPager) image.findViewById(R.id.uvp_image)).getAdapter().getCount());
        // Tapping the image closes the viewer.
        image.findViewById(R.id.pv_banner2_item).performClick();
        assertTrue(image.isFinishing());

        // A path of only commas holds no image, so the viewer toasts and finishes.
        ImageActivity none = Robolectric.buildActivity(ImageActivity.class, new Intent().putExtra("path", ",,")).setup().get();
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}

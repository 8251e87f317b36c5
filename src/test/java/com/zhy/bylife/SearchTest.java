/*
 * Drives the search screens end to end in Robolectric against the stub server held by AppTestBase:
 * each test builds an activity, acts on its views, then waits on or asserts the texts it shows and
 * the Intent it starts. When one screen launches another, the Intent from getNextStartedActivity
 * is passed to buildActivity for the next screen, so a flow crosses activities without a real
 * system. The helpers click, count and texts come from ShopTest. The QR test renders codes into
 * raw luminance frames with ZXing and hands them to CaptureActivity.decodeFrame.
 */
package com.zhy.bylife;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zhy.bylife.ui.activity.MainActivity;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.activity.SearchActivity;
import com.zhy.bylife.ui.activity.SearchResultActivity;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.Call;

import static com.zhy.bylife.ShopTest.click;
import static com.zhy.bylife.ShopTest.count;
import static com.zhy.bylife.ShopTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search courses, users and circles; scan a QR code. */
public class SearchTest extends AppTestBase {

    @Test
    public void searchShowsCoursesUsersAndCircles() throws Exception {
        // Users go into the stub store before any activity starts, so the user tab has a nickname
        // that matches the word; the second nickname is only used later to prove results are
        // replaced after a new query.
        server.store.addUser("13800000151", "x").put("nike_name", "太极爱好者");
        server.store.addUser("13800000153", "x").put("nike_name", "烘焙新手");
        // This author has no nickname; its generated id ties the post below to a user so the
        // circle tab can list it.
        Map<String, Object> author = server.store.addUser("13800000152", "x");
        // A post whose title holds the searched word, so the circle tab, the third page, has a
        // hit.
        server.store.table("posts").add(Call.map("id", "9151", "title", "太极晨练打卡", "introduction", "第一天", "type", "3",
                "user_id", author.get("id"), "cover", "", "column_label", "手工"));

        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Waiting for a word from the opening screen makes sure its server reply is rendered
        // before typing; texts lays the window out again on each poll.
        waitFor(() -> texts(search).contains("家常菜"));
        // 输入联想
        ((EditText) search.findViewById(R.id.tv_search_bar_top_include_content)).setText("太");
        // Setting the text alone brings up suggestions, with no button press; the wait passes once
        // a suggestion from the server is shown.
        waitFor(() -> texts(search).contains("太极拳基础"));
        click(search, "太极");
        // Clicking a suggestion starts the result screen with the word in the hotWord extra; this
        // Intent is reused to build that screen.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals("太极", next.getStringExtra("hotWord"));

        final SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        final RecyclerView courses = (RecyclerView) result.findViewById(R.id.rv_search_fragment_course);
        // The course tab loads first; count reads the adapter's data, so header and footer rows
        // are not counted.
        waitFor(() -> count(courses) >= 1);
        TabLayout tabs = (TabLayout) result.findViewById(R.id.tl_search_result);
        assertEquals("用户", tabs.getTabAt(1).getText().toString());
        assertTrue(texts(result).contains("太极拳基础"));
        click(result, "太极拳基础");
        // The detail screen must get the clicked course's id in program_id.
        assertEquals("202", shadowOf(result).getNextStartedActivity().getStringExtra("program_id"));

        ViewPager pager = (ViewPager) result.findViewById(R.id.vp_search_result);
        // Paging to the user tab makes its fragment query the server, which answers
        // asynchronously, hence the wait.
        pager.setCurrentItem(1);
        final RecyclerView users = (RecyclerView) result.findViewById(R.id.rv_search_fragment_user);
        waitFor(() -> count(users) > 0);
        assertTrue(texts(result).contains("太极爱好者"));
        pager.setCurrentItem(2);
        final RecyclerView circles = (RecyclerView) result.findViewById(R.id.rv_search_fragment_circle);
        waitFor(() -> count(circles) > 0);
        assertTrue(texts(result).contains("太极晨练打卡"));
        // 在课程页再搜一次: 已加载的用户页也换成新词的结果
        pager.setCurrentItem(0);
        ((EditText) result.findViewById(R.id.tv_search_bar_top_include_content)).setText("烘焙");
        // The search is run while the course page is current; the user page, already loaded with
        // the old word, must load again for the new one.
        result.findViewById(R.id.tv_search_bar_top_include_do).performClick();
        pager.setCurrentItem(1);
        waitFor(() -> texts(result).contains("烘焙新手"));
        // No row from the old word may be left beside the new results.
        assertFalse(texts(result).contains("太极爱好者"));
    }

    @Test
    public void emptySearchIsRefusedAndSearchedWordsBecomeHistoryAndHotWords() throws Exception {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = (EditText) search.findViewById(R.id.tv_search_bar_top_include_content);
        input.setText("八");
        // Cancel empties the input, as the next assertion checks.
        search.findViewById(R.id.tv_search_bar_top_include_cancel).performClick();
        assertEquals("", input.getText().toString());
        // An empty query gives a toast instead of starting the result screen.
        search.findViewById(R.id.tv_search_bar_top_include_do).performClick();
        assertEquals("请先输入搜索内容", ShadowToast.getTextOfLatestToast());

        input.setText("八段锦");
        search.findViewById(R.id.tv_search_bar_top_include_do).performClick();
        final SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        // For a word with no matches the result screen toasts the bs_search_no string; the wait
        // polls the latest toast.
        waitFor(() -> result.getString(R.string.bs_search_no).equals(ShadowToast.getTextOfLatestToast()));
        // 结果页里再搜一次
        ((EditText) result.findViewById(R.id.tv_search_bar_top_include_content)).setText("烘焙");
        result.findViewById(R.id.tv_search_bar_top_include_do).performClick();
        final RecyclerView courses = (RecyclerView) result.findViewById(R.id.rv_search_fragment_course);
        waitFor(() -> count(courses) >= 1);
        // History kind 0, the one this search uses, is newest first: the word searched from the
        // result screen comes before the first word.
        assertEquals(Arrays.asList("烘焙", "八段锦"), SearchActivity.getHistory(0));

        final SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // 历史即刻显示, 热词等服务器回复
        waitFor(() -> texts(again).contains("太极"));
        List<String> shown = texts(again);
        // The word must appear twice, once in history and once among hot words; indexOf below
        // lastIndexOf proves both copies are shown.
        assertTrue(shown.toString(), shown.indexOf("八段锦") < shown.lastIndexOf("八段锦"));
        again.findViewById(R.id.tv_search_clear).performClick();
        // After clearing, getHistory returns null rather than an empty list.
        assertNull(SearchActivity.getHistory(0));
    }

    /** A camera frame's luminance plane holding the QR code of the text. */
    private static byte[] frame(String text, int size) throws Exception {
        // ZXing scales the code to fill the requested size, giving a size by size matrix of dark
        // and light modules.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] y = new byte[size * size];
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                // Dark modules become luminance 0 and light ones 255, stored row-major with stride
                // size like a camera's Y plane; BitMatrix.get takes the column first. For size
                // 300, row 2 and column 5 land at index 2 * 300 + 5 = 605.
                y[row * size + col] = (byte) (matrix.get(col, row) ? 0 : 255);
            }
        }
        return y;
    }

    @Test
    public void scanFromHomeOpensProgramAndTvCodeLeadsToLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home scan button must open CaptureActivity; only the target class is checked.
        main.findViewById(R.id.iv_home_fragment_scan).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, next).setup().get();
        // A frame of one flat shade holds no code, so decodeFrame returns null.
        assertNull(capture.decodeFrame(new byte[300 * 300], 300, 300));
        String code = "https://tv.example/scan?source=tv&program_code=P202&scan_book=B7";
        // A program link decodes to its full text and is acted on at once: the detail screen
        // starts and the capture screen finishes.
        assertEquals(code, capture.decodeFrame(frame(code, 300), 300, 300));
        next = shadowOf(capture).getNextStartedActivity();
        assertEquals(ShowDetailActivity.class.getName(), next.getComponent().getClassName());
        // Each query parameter of the link becomes an extra of the same name.
        assertEquals("tv", next.getStringExtra("source"));
        assertEquals("P202", next.getStringExtra("program_code"));
        assertEquals("B7", next.getStringExtra("scan_book"));
        assertTrue(capture.isFinishing());

        // 电视登录码: 未登录先去登录, 登录后再扫即登录电视
        capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // A TV login code scanned while logged out leads to the login screen, tagged so login
        // knows to return to scanning.
        capture.decodeFrame(frame("https://tv.example/ott?ott_code=TV16&type=login", 300), 300, 300);
        next = shadowOf(capture).getNextStartedActivity();
        assertEquals("ott_scan_login", next.getStringExtra("tag"));
        // The store keeps the password hashed with AppUtils.md5String, while the form below is
        // given the plain text.
        server.store.addUser("13800000160", AppUtils.md5String("pass16"));
        PersonLoginActivity login = Robolectric.buildActivity(PersonLoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_person_login_id)).setText("13800000160");
        ((EditText) login.findViewById(R.id.et_person_login_pwd)).setText("pass16");
        login.findViewById(R.id.btn_person_login_login).performClick();
        // Login answers asynchronously; once it finishes it has started CaptureActivity again
        // because of the tag.
        waitFor(login::isFinishing);
        next = shadowOf(login).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        capture = Robolectric.buildActivity(CaptureActivity.class, next).setup().get();
        capture.decodeFrame(frame("https://tv.example/ott?ott_code=TV16&type=login", 300), 300, 300);
        // Scanned while logged in, the same code is sent to the server; the toast, then an
        // ott_logins row tying the code to this user's id, confirm it.
        waitFor(() -> "电视登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(server.store.userByPhone("13800000160").get("id"),
                server.store.find(server.store.table("ott_logins"), "ott_code", "TV16").get("user_id"));

        capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Text that is neither a program link nor a TV code only gives the unrecognised-code
        // toast.
        capture.decodeFrame(frame("hello", 300), 300, 300);
        assertEquals("无法识别该二维码", ShadowToast.getTextOfLatestToast());
    }
}

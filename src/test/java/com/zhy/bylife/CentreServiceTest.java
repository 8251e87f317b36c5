/*
 * Drives the help, feedback, settings, about and web-page screens and checks what they store,
 * start or show. Screens reached by clicks are built from the next started intent with open().
 * Values kept by the app are read back through PreferenceHelper, and rows sent to the server are
 * read from the stub store. The web test loads a stub server page and calls its JavaScript bridge
 * object by reflection, some calls on a separate thread the way a page's script would, then runs
 * the main looper so the UI changes become visible.
 */
package com.zhy.bylife;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.zhy.bylife.ui.activity.AboutActivity;
import com.zhy.bylife.ui.activity.OrderActivity;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.activity.PersonServiceActivity;
import com.zhy.bylife.ui.activity.PersonServiceReportActivity;
import com.zhy.bylife.ui.activity.PersonSettingActivity;
import com.zhy.bylife.ui.activity.ShowDetailActivity;
import com.zhy.bylife.ui.activity.WebViewActivity;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.Store;

import static com.zhy.bylife.CentreTest.count;
import static com.zhy.bylife.CentreTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help, feedback, settings and about, web pages with the JS bridge. */
public class CentreServiceTest extends AppTestBase {

    /**
     * The screen class comes from the intent's component, and the generic type is whatever the
     * caller assigns to, so a wrong assignment only fails when the result is used.
     */
    private static <T extends Activity> T open(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static PopupWindow popup() {
        // The looper is idled first so a popup posted from another thread has been shown before
        // the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Walks help from product and question choice through a question list and its answer to the
     * manual report, then checks the stored bug row.
     */
    @Test
    public void helpLeadsFromQuestionToAnswerToManualReport() throws Exception {
        PersonServiceActivity service = Robolectric.buildActivity(PersonServiceActivity.class).setup().get();
        service.findViewById(R.id.ll_person_service_issue).performClick();
        Activity issue = open(service);
        issue.findViewById(R.id.tv_service_issue_sure).performClick();
        assertEquals("请先选择产品和问题", ShadowToast.getTextOfLatestToast());
        issue.findViewById(R.id.ll_service_issue_tv).performClick();
        issue.findViewById(R.id.ll_service_issue_video).performClick();
        issue.findViewById(R.id.tv_service_issue_sure).performClick();

        Activity questions = open(issue);
        assertEquals("观看问题", ((TextView) questions.findViewById(R.id.tv_title_back_include_middle)).getText().toString());
        RecyclerView list = (RecyclerView) questions.findViewById(R.id.rv_question);
        // Five questions for the chosen product and issue; index 1 opens the second, whose answer
        // text is checked.
        assertEquals(5, count(list));
        row(list, 1).performClick();
        Activity answer = open(questions);
        assertEquals("无法选集播放", ((TextView) answer.findViewById(R.id.tv_answer_question)).getText().toString());
        assertEquals("请确定该节目是否已购买，并在有效期内。", ((TextView) answer.findViewById(R.id.tv_answer_content)).getText().toString());
        answer.findViewById(R.id.tv_answer_artificial).performClick();

        // 人工客服: 游客没有预填电话; check 请先完善必要信息
        Activity manual = open(answer);
        // The manual form opens empty for a guest, so the first submit is refused with the
        // missing-information toast.
        manual.findViewById(R.id.tv_artificial_do).performClick();
        assertEquals("请先完善必要信息", ShadowToast.getTextOfLatestToast());
        type(manual, R.id.et_artificial_name, "王五");
        type(manual, R.id.et_artificial_phone, "13800006201");
        type(manual, R.id.et_artificial_version, "1.0");
        type(manual, R.id.et_artificial_content, "选集后一直转圈");
        manual.findViewById(R.id.tv_artificial_do).performClick();
        waitFor(() -> "问题提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(manual.isFinishing());
        Map<String, Object> bug = Store.find(server.store.table("bugs"), "contact", "13800006201");
        assertEquals("王五", bug.get("name"));
        // question_code and question_type come from the product and issue chosen at the start, not
        // from anything typed into the form.
        assertEquals("20002", bug.get("question_code"));
        assertEquals("2", bug.get("question_type"));
        assertEquals("选集后一直转圈", bug.get("content"));
    }

    @Test
    public void feedbackNeedsContentAndIsStored() throws Exception {
        Map<String, Object> user = loggedInUser("13800006301");
        PersonServiceReportActivity activity = Robolectric.buildActivity(PersonServiceReportActivity.class).setup().get();
        TextView send = (TextView) activity.findViewById(R.id.iv_title_back_include_right);
        // A lone newline counts as no content, so the send is refused.
        type(activity, R.id.et_service_report_content, "\n");
        send.performClick();
        assertEquals("请先输入内容", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_service_report_content, "希望增加夜间模式");
        send.performClick();
        waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        // The feedback row is found by its text and must carry the logged-in user's id.
        assertEquals(user.get("id"), Store.find(server.store.table("feedbacks"), "content", "希望增加夜间模式").get("user_id"));
    }

    @Test
    public void settingsKeepPushSwitchShowAboutCallAndLogOut() throws Exception {
        loggedInUser("13800006401");
        PersonSettingActivity settings = Robolectric.buildActivity(PersonSettingActivity.class).setup().get();
        Switch push = (Switch) settings.findViewById(R.id.sw_person_setting_push);
        // The switch starts checked when no push setting has been saved yet.
        assertTrue(push.isChecked());
        push.performClick();
        // The default passed is true, so reading false proves a value was stored rather than
        // missing.
        assertFalse((Boolean) PreferenceHelper.getInstance().get("is_push", true));
        // A fresh settings screen reads the stored value, so the switch comes up unchecked.
        assertFalse(((Switch) Robolectric.buildActivity(PersonSettingActivity.class).setup().get()
                .findViewById(R.id.sw_person_setting_push)).isChecked());

        settings.findViewById(R.id.ll_person_setting_about).performClick();
        AboutActivity about = open(settings);
        assertEquals(AppUtils.getVersionName(), ((TextView) about.findViewById(R.id.tv_about)).getText().toString());
        String phone = ((TextView) about.findViewById(R.id.tv_about_phone)).getText().toString();
        about.findViewById(R.id.tv_about_phone).performClick();
        // The phone click asks for confirmation in a popup showing the same number as the about
        // page.
        PopupWindow call = popup();
        assertEquals(phone, ((TextView) call.getContentView().findViewById(R.id.tv_message_window_content)).getText().toString());
        // tap() waits out the click guard; the confirm button then starts a dial intent with a
        // tel: URI for that number.
        tap(call.getContentView().findViewById(R.id.btn_message_window_lift));
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());

        // Logging out sets result code 200 and clears the stored login flag and token; the
        // defaults true and "x" ensure stored values are what get read.
        settings.findViewById(R.id.tv_person_setting_exit).performClick();
        assertEquals(200, shadowOf(settings).getResultCode());
        assertFalse((Boolean) PreferenceHelper.getInstance().get("is_login", true));
        assertEquals("", PreferenceHelper.getInstance().get("token", "x"));
    }

    /**
     * Loads a member page from the stub server in the web screen and uses its JavaScript bridge
     * for ordering, login, opening a program, the progress bar and sharing.
     */
    @Test
    public void webPageFromServerDrivesOrderLoginProgramAndShare() throws Exception {
        loggedInUser("13800006501");
        String page = server.baseUrl() + "files/pages/member.html";
        // The "\\A" delimiter makes next() return the whole page, which must contain the bridge
        // call repeated below, so the direct call matches what the page's button does.
        try (InputStream in = new URL(page).openStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            assertTrue(scanner.useDelimiter("\\A").next().contains("BestinWebView.orderProduct('12', '', '')"));
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.open(host, page);
        Intent intent = shadowOf(host).getNextStartedActivity();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.wv_web_view);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The web screen adds a query to the page URL: it begins with channel_id=2001 and ends
        // with the stored token.
        assertTrue(loaded.startsWith(page + "?channel_id=2001"));
        assertTrue(loaded.endsWith("&token=" + PreferenceHelper.getInstance().get("token", "")));

        // 页面的按钮调用的桥接方法
        Object bridge = shadowOf(webView).getJavascriptInterface("BestinWebView");
        call(bridge, "orderProduct", "12", "", "");
        ShadowActivity.IntentForResult order = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OrderActivity.class.getName(), order.intent.getComponent().getClassName());
        assertEquals("12", order.intent.getStringExtra("product_id"));
        // Returning result code 201 from the order screen makes the web screen call
        // orderProductSuccess in the page.
        shadowOf(activity).receiveResult(order.intent, 201, null);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:orderProductSuccess("));

        call(bridge, "userLogin");
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PersonLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // After a login result with code 200 the page is called with a message containing the
        // login-success text.
        shadowOf(activity).receiveResult(login.intent, 200, null);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("登录成功"));

        call(bridge, "onProgramItemClicked", "201");
        Intent program = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowDetailActivity.class.getName(), program.getComponent().getClassName());
        assertEquals("201", program.getStringExtra("program_id"));

        // 页面脚本在 WebView 自己的线程上调用桥接方法: 进度条和分享弹窗仍在主线程上
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.pb_web_view_bar);
        // The target is the opposite of the current visibility, so the check below sees a change
        // whichever state the bar starts in.
        boolean show = bar.getVisibility() != View.VISIBLE;
        // The method is looked up by its declared name and made accessible because call() only
        // handles String arguments.
        Method progress = bridge.getClass().getDeclaredMethod("showProgessBar", boolean.class);
        progress.setAccessible(true);
        onBridgeThread(() -> progress.invoke(bridge, show));
        assertEquals(show ? View.VISIBLE : View.GONE, bar.getVisibility());
        onBridgeThread(() -> {
            call(bridge, "toFenXiang", "{\"url\":\"pageServlet?url=share_reg\",\"img\":\"\",\"title\":\"会员权益\"}");
            return null;
        });
        assertTrue(popup().isShowing());
        // Malformed share data is reported with a parse-error toast instead of a popup; this call
        // runs on the test thread.
        call(bridge, "toFenXiang", "not json");
        assertEquals("数据解析异常1", ShadowToast.getTextOfLatestToast());
    }

    /** Runs a bridge call on a thread of its own, as the WebView does, then lets the main thread run. */
    private static void onBridgeThread(Callable<?> bridgeCall) throws Exception {
        // A thread cannot throw into its caller, so anything the bridge call throws is kept here
        // and checked after join().
        Throwable[] thrown = new Throwable[1];
        Thread page = new Thread(() -> {
            try {
                bridgeCall.call();
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        page.start();
        // Joining before idling means any UI work the bridge call posted is already queued when
        // the main looper runs.
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(thrown[0]);
    }

    /** Calls a bridge method as the page's JavaScript does. */
    private static void call(Object bridge, String name, String... args) throws Exception {
        // The first declared method with this name and argument count whose last parameter is a
        // String is used; a zero-argument call matches on name and count alone.
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && (args.length == 0 || method.getParameterTypes()[args.length - 1] == String.class)) {
                method.setAccessible(true);
                // The cast passes the strings as separate arguments instead of as one array
                // argument.
                method.invoke(bridge, (Object[]) args);
                return;
            }
        }
        // No match means the page's bridge name does not exist on the object, which fails the
        // test.
        throw new AssertionError("no bridge method " + name);
    }
}

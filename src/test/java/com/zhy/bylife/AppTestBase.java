package com.zhy.bylife;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.lzy.okgo.OkGo;
import com.zhy.bylife.callback.SafeClickListener;
import com.zhy.bylife.ui.activity.MainActivity;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the stub server, started once in this JVM on a free
 * loopback port; the app's base URL points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StubServer(0);
        }
        System.setProperty("bylife.api.base", server.baseUrl());
    }

    /** Singletons that hold the previous test's application. */
    @Before
    public void resetSingletons() throws Exception {
        for (String name : new String[]{"util.PreferenceHelper", "util.LocationManager", "util.WxApiManager",
                "callback.SettingsStore", "video.VideoUploader"}) {
            Field field = Class.forName("com.zhy.bylife." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The app ignores a tap within a second of the last one; a test starts with none. */
    @Before
    public void resetClickTime() throws Exception {
        Field field = SafeClickListener.class.getDeclaredField("lastClickTime");
        field.setAccessible(true);
        field.set(null, 0L);
    }

    /** Answers still on their way would arrive in the next test. */
    @After
    public void finishRequests() throws Exception {
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a SafeClickListener view: the app ignores taps within a second of the last one. */
    protected static void tap(View view) throws InterruptedException {
        Thread.sleep(1100);
        view.performClick();
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** A user registered on the server, logged in on the app as the login screen saves it. */
    protected static Map<String, Object> loggedInUser(String phone) {
        String password = AppUtils.md5String("secret1");
        Map<String, Object> user = server.store.userByPhone(phone);
        if (user == null) {
            user = server.store.addUser(phone, password);
        }
        PersonLoginActivity.saveLoginState(server.store.login(user), phone, password, "");
        return user;
    }

    /** A location fix in the city ("杭州" for 杭州市), taken as the app takes it on start. */
    protected static void locate(String city, double latitude, double longitude) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BDLocation fix = new BDLocation();
        fix.setCity(city + "市");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationClient.setTestLocation(fix);
        try {
            final TextView shown = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tv_find_fragment_city);
            waitFor(() -> city.equals(shown.getText().toString()));
        } finally {
            LocationClient.setTestLocation(null);
        }
    }

    /** The texts of every shown TextView under the activity's window. */
    protected static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

/*
 * Robolectric tests of the phone-and-password login screen against the stub server's user store.
 * Each test seeds a user whose stored password is the app's md5 of the plain one, then fills both
 * fields and clicks login through enter. It then waits on a toast or on the activity finishing
 * before checking the login state the app saved in preferences.
 */
package com.zhy.bylife;

import android.widget.EditText;

import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in with phone and password. */
public class LoginTest extends AppTestBase {

    /**
     * Builds a new activity on each call, so a second call within a test works on a fresh screen.
     */
    private PersonLoginActivity enter(String phone, String password) {
        ActivityController<PersonLoginActivity> controller = Robolectric.buildActivity(PersonLoginActivity.class).setup();
        PersonLoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_person_login_id)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_person_login_pwd)).setText(password);
        activity.findViewById(R.id.btn_person_login_login).performClick();
        return activity;
    }

    @Test
    public void registeredUserLogsInAndKeepsTokenAndUserInfo() throws Exception {
        server.store.addUser("13800000035", AppUtils.md5String("pass35"));
        final PersonLoginActivity activity = enter("13800000035", "pass35");
        waitFor(activity::isFinishing);

        PreferenceHelper preferences = PreferenceHelper.getInstance();
        assertTrue((Boolean) preferences.get("is_login", false));
        // The token saved in preferences must resolve to the same store user that the phone number
        // finds.
        assertEquals(server.store.userByPhone("13800000035"), server.store.userByToken((String) preferences.get("token", "")));
        assertEquals("用户0035", AppUtils.getCurrentUserInfo().user_info.nike_name);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldsAreRefused() throws Exception {
        server.store.addUser("13800000036", AppUtils.md5String("pass36"));
        final PersonLoginActivity activity = enter("13800000036", "wrong");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong-password toast the screen stays open and is_login stays false.
        assertFalse(activity.isFinishing());
        assertFalse((Boolean) PreferenceHelper.getInstance().get("is_login", false));

        // The empty-password toast is checked at once with no waitFor, so the refusal must happen
        // before any request is sent.
        enter("13800000036", "");
        assertEquals("请先完善页面信息...", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the account screens end to end under Robolectric against the test server from
 * AppTestBase, whose store holds users and sent SMS codes. Each test opens screens with open,
 * fills fields with type, clicks, then waits for a toast or for the screen to finish, because
 * requests answer asynchronously. Screens are linked by hand: the intent one screen starts is read
 * back with getNextStartedActivity and passed to open, and activity results are fed back with
 * receiveResult. Checks look at both the server store and the stored login preferences, and most
 * flows end by logging in again.
 */
package com.zhy.bylife;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.zhy.bylife.ui.activity.PersonBoundActivity;
import com.zhy.bylife.ui.activity.PersonForgetActivity;
import com.zhy.bylife.ui.activity.PersonInfoActivity;
import com.zhy.bylife.ui.activity.PersonLogin2Activity;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.ui.activity.PersonNameActivity;
import com.zhy.bylife.ui.activity.PersonPasswordActivity;
import com.zhy.bylife.ui.activity.PersonPerfectInformationActivity;
import com.zhy.bylife.ui.activity.PersonRegisterActivity;
import com.zhy.bylife.ui.activity.PersonSettingActivity;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS log-in, register, reset and change password, rebind phone, log out, edit profile. */
public class AccountTest extends AppTestBase {

    /** Lets answers still on their way (the unread check after a log-in) arrive in this test. */
    /** Opens a screen; the main page restart that a screen asks for without one is dropped. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so the views exist as soon as this returns.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Clears anything started during creation, so getNextStartedActivity later returns only
        // what the test's own clicks start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks and waits for the toast (other answers, such as the unread check, may toast too). */
    private static void clickFor(Activity activity, int id, String toast) throws Exception {
        // Resets first so a toast from an earlier step cannot satisfy the wait; showedToast then
        // finds this text among any other toasts shown meanwhile.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        waitFor(() -> ShadowToast.showedToast(toast));
    }

    /** Asks for an SMS code with the screen's button and answers the code the server sent. */
    private static String smsCode(Activity activity, int button, String phone) throws Exception {
        clickFor(activity, button, "短信发送成功");
        // Reads the code straight from the store, keyed by phone; the wait in clickFor ensures the
        // server has already stored it.
        return server.store.smsCodes.get(phone);
    }

    private static PopupWindow popup() {
        // Runs pending main-thread work so a popup shown by a click is registered before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks an image file from the album through the portrait menu. */
    private static void pickImage(Activity activity, int portrait) throws Exception {
        // Opens the portrait menu, picks the album entry, then answers the picker it started with
        // one temporary image, as if the user chose it.
        activity.findViewById(portrait).performClick();
        popup().getContentView().findViewById(R.id.tv_portrait_window_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        ImageItem item = new ImageItem();
        item.path = File.createTempFile("head", ".png").getPath();
        // The file must exist and hold some bytes; the three bytes themselves are arbitrary.
        Files.write(new File(item.path).toPath(), new byte[]{1, 2, 3});
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The request code and the extra key must match what the screen's result handler reads.
        shadowOf(activity).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", items));
    }

    /** Logs in on the password screen as LoginTest does until the toast shows; answers whether it closed. */
    private static boolean logIn(String phone, String password, String toast) throws Exception {
        // Opens a fresh login screen on each call, so repeated calls in one test share no field
        // state.
        PersonLoginActivity login = open(PersonLoginActivity.class, null);
        type(login, R.id.et_person_login_id, phone);
        type(login, R.id.et_person_login_pwd, password);
        clickFor(login, R.id.btn_person_login_login, toast);
        // A screen that stays open means the login was refused; the expected toast tells which
        // refusal it was.
        return login.isFinishing();
    }

    private static boolean isLogin() {
        // Reads the same preference the screens set on login and clear on logout, password change
        // or rebind.
        return (Boolean) PreferenceHelper.getInstance().get("is_login", false);
    }

    @Test
    public void smsCodeLogsInRegisteredUser() throws Exception {
        String phone = "13970000361";
        // The store keeps the MD5 hash of the password, the same form the register test reads
        // back.
        Map<String, Object> user = server.store.addUser(phone, AppUtils.md5String("pass36"));
        PersonLoginActivity login = open(PersonLoginActivity.class, null);
        // The SMS entry on the password screen starts the SMS screen; that started intent is then
        // opened by hand.
        login.findViewById(R.id.tv_person_login_note).performClick();
        Intent note = shadowOf(login).getNextStartedActivity();
        PersonLogin2Activity screen = open(PersonLogin2Activity.class, note);
        type(screen, R.id.et_person_login2_id, phone);
        type(screen, R.id.et_person_login2_code, smsCode(screen, R.id.tv_person_login2_code, phone));
        screen.findViewById(R.id.btn_person_login2_sure).performClick();
        waitFor(screen::isFinishing);
        // The SMS screen ends with result code 200, which is then delivered to the password
        // screen.
        assertEquals(200, shadowOf(screen).getResultCode());

        // Delivering that result makes the password screen finish and toast success, and the saved
        // token must resolve to the same server user.
        shadowOf(login).receiveResult(note, 200, null);
        waitFor(login::isFinishing);
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertEquals(user, server.store.userByToken((String) PreferenceHelper.getInstance().get("token", "")));
    }

    @Test
    public void smsCodeRegistersNewPhoneWithInitialPassword() throws Exception {
        String phone = "13970000362";
        PersonLogin2Activity screen = open(PersonLogin2Activity.class, null);
        type(screen, R.id.et_person_login2_id, phone);
        type(screen, R.id.et_person_login2_code, smsCode(screen, R.id.tv_person_login2_code, phone));
        screen.findViewById(R.id.btn_person_login2_sure).performClick();
        // An unknown phone is registered on the spot, and a popup shows the initial password.
        waitFor(() -> popup() != null && popup().isShowing());
        TextView content = popup().getContentView().findViewById(R.id.tv_message_window_content);
        assertEquals("你的初始密码:1111", content.getText().toString());
        // Confirming the popup moves on to the profile page; by then the user is logged in, and
        // the shown password works for a fresh login.
        popup().getContentView().findViewById(R.id.btn_message_window_right).performClick();
        assertEquals(PersonPerfectInformationActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(isLogin());
        assertTrue(logIn(phone, "1111", "登录成功"));
    }

    @Test
    public void registerThenCompleteProfile() throws Exception {
        String phone = "13970000370";
        PersonRegisterActivity register = open(PersonRegisterActivity.class, null);
        type(register, R.id.et_person_register_id, phone);
        type(register, R.id.et_person_register_code, smsCode(register, R.id.tv_person_register_code, phone));
        type(register, R.id.et_person_register_pwd, "pass37");
        register.findViewById(R.id.btn_person_register_register).performClick();
        // Registration ends by starting the next screen, which is the signal that the server has
        // answered.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Map<String, Object> user = server.store.userByPhone(phone);
        assertEquals(AppUtils.md5String("pass37"), user.get("password"));
        // The locally cached user info must already point at the new server user.
        assertEquals(user.get("id"), AppUtils.getCurrentUserInfo().user_info.id);

        PersonPerfectInformationActivity perfect = open(PersonPerfectInformationActivity.class,
                shadowOf(register).getNextStartedActivity());
        pickImage(perfect, R.id.iv_person_perfect_head);
        type(perfect, R.id.et_person_perfect_content, "小明");
        // The title's right icon saves; the nickname and the uploaded portrait URL must reach both
        // the server record and the local cache.
        perfect.findViewById(R.id.iv_title_back_include_right).performClick();
        waitFor(perfect::isFinishing);
        assertTrue(ShadowToast.showedToast("保存成功"));
        assertEquals("小明", user.get("nike_name"));
        assertTrue(((String) user.get("head_portrait")).startsWith(server.baseUrl()));
        assertEquals("小明", AppUtils.getCurrentUserInfo().user_info.nike_name);
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        String phone = "13970000380";
        server.store.addUser(phone, AppUtils.md5String("old38"));
        PersonLoginActivity login = open(PersonLoginActivity.class, null);
        login.findViewById(R.id.tv_person_login_forget).performClick();
        PersonForgetActivity forget = open(PersonForgetActivity.class, shadowOf(login).getNextStartedActivity());
        type(forget, R.id.et_person_forget_id, phone);
        type(forget, R.id.et_person_forget_code, smsCode(forget, R.id.tv_person_forget_code, phone));
        type(forget, R.id.et_person_forget_pwd, "new38");
        forget.findViewById(R.id.btn_person_forget_sure).performClick();
        waitFor(forget::isFinishing);
        assertTrue(ShadowToast.showedToast("密码重置成功"));

        // After a reset the old password must fail and the new one succeed.
        assertFalse(logIn(phone, "old38", "密码错误"));
        assertTrue(logIn(phone, "new38", "登录成功"));
    }

    @Test
    public void changedPasswordIsNeededAtNextLogin() throws Exception {
        String phone = "13970000390";
        loggedInUser(phone);
        PersonInfoActivity info = open(PersonInfoActivity.class, null);
        info.findViewById(R.id.ll_person_info_modification).performClick();
        PersonPasswordActivity screen = open(PersonPasswordActivity.class, shadowOf(info).getNextStartedActivity());
        // The phone field is filled from the logged-in account, so only the code and the new
        // password are typed.
        assertEquals(phone, ((EditText) screen.findViewById(R.id.et_person_password_phone)).getText().toString());
        type(screen, R.id.et_person_password_code, smsCode(screen, R.id.tv_person_password_code, phone));
        type(screen, R.id.et_person_password_pwd, "new39");
        screen.findViewById(R.id.tv_person_password_save).performClick();
        waitFor(screen::isFinishing);
        assertTrue(ShadowToast.showedToast("密码修改成功"));
        assertEquals(200, shadowOf(screen).getResultCode());
        // Changing the password also logs the phone out, so the next login needs the new password.
        assertFalse(isLogin());

        assertFalse(logIn(phone, "secret1", "密码错误"));
        assertTrue(logIn(phone, "new39", "登录成功"));
    }

    @Test
    public void boundPhoneIsChangedBySmsCodeToNewPhone() throws Exception {
        String phone = "13970000400";
        String newPhone = "13970000401";
        Map<String, Object> user = loggedInUser(phone);
        PersonBoundActivity bound = open(PersonBoundActivity.class, null);
        type(bound, R.id.et_person_bound_phone, newPhone);
        type(bound, R.id.et_person_bound_pwd, "secret1");
        // The SMS code is sent to the new phone, and the account password is entered alongside it.
        type(bound, R.id.et_person_bound_code, smsCode(bound, R.id.tv_person_bound_code, newPhone));
        bound.findViewById(R.id.tv_person_bound_save).performClick();
        waitFor(bound::isFinishing);
        assertTrue(ShadowToast.showedToast("换绑成功"));
        // The existing user record is renamed rather than a new one added, and the old phone then
        // counts as unregistered.
        assertEquals(newPhone, user.get("user_name"));
        assertFalse(isLogin());

        assertFalse(logIn(phone, "secret1", "该手机号尚未注册"));
        assertTrue(logIn(newPhone, "secret1", "登录成功"));
    }

    @Test
    public void logOutClearsTheStoredLogin() throws Exception {
        loggedInUser("13970000410");
        PersonSettingActivity setting = open(PersonSettingActivity.class, null);
        TextView exit = setting.findViewById(R.id.tv_person_setting_exit);
        assertEquals("退出登录", exit.getText().toString());
        exit.performClick();
        // Logout needs no server answer: the screen finishes, toasts and clears the stored login
        // at once, so there is no wait.
        assertTrue(setting.isFinishing());
        assertEquals(200, shadowOf(setting).getResultCode());
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(isLogin());
        // The default x would be returned for a missing key, so getting an empty string shows the
        // token was stored as empty.
        assertEquals("", PreferenceHelper.getInstance().get("token", "x"));
    }

    @Test
    public void editAvatarNicknameGenderAndBirthday() throws Exception {
        Map<String, Object> user = loggedInUser("13970000420");
        PersonInfoActivity info = open(PersonInfoActivity.class, null);

        info.findViewById(R.id.ll_person_info_name).performClick();
        Intent nameIntent = shadowOf(info).getNextStartedActivity();
        PersonNameActivity name = open(PersonNameActivity.class, nameIntent);
        type(name, R.id.et_person_name_content, "新昵称");
        name.findViewById(R.id.iv_title_back_include_right).performClick();
        // The name screen's result code and intent are handed back by hand, which makes the info
        // screen send the new name.
        shadowOf(info).receiveResult(nameIntent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        waitFor(() -> "新昵称".equals(user.get("nike_name")));
        assertEquals("新昵称", ((TextView) info.findViewById(R.id.tv_person_info_name)).getText().toString());

        info.findViewById(R.id.ll_person_info_sex).performClick();
        popup().getContentView().findViewById(R.id.ll_sex_window_girl).performClick();
        // Choosing girl stores gender 2 on the server and shows the female label.
        waitFor(() -> "2".equals(user.get("gender")));
        assertEquals("女", ((TextView) info.findViewById(R.id.tv_person_info_sex)).getText().toString());

        info.findViewById(R.id.ll_person_info_age).performClick();
        ((NumberPicker) popup().getContentView().findViewById(R.id.np_date_window_year)).setValue(80);
        popup().getContentView().findViewById(R.id.tv_date_window_sure).performClick();
        waitFor(() -> ((String) user.get("birthday")).endsWith("-1-1"));
        assertEquals(AppUtils.calcAgeFromBirthday((String) user.get("birthday")),
                ((TextView) info.findViewById(R.id.tv_person_info_age)).getText().toString());

        pickImage(info, R.id.iv_person_info_portrait);
        // The portrait upload ends with a URL on the test server stored and a success toast.
        waitFor(() -> ((String) user.get("head_portrait")).startsWith(server.baseUrl()));
        waitFor(() -> ShadowToast.showedToast("更新成功"));
    }

    @Test
    public void wrongSmsCodeOrTakenPhoneIsRefused() throws Exception {
        String phone = "13970000430";
        PersonLogin2Activity screen = open(PersonLogin2Activity.class, null);
        // An empty phone is refused locally before any request is made.
        screen.findViewById(R.id.tv_person_login2_code).performClick();
        assertEquals("请先输入手机号", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_person_login2_id, phone);
        smsCode(screen, R.id.tv_person_login2_code, phone);
        // A real code is sent but a different one is typed, so the server refuses it and no user
        // is created.
        type(screen, R.id.et_person_login2_code, "000000");
        clickFor(screen, R.id.btn_person_login2_sure, "验证码错误");
        assertFalse(isLogin());
        assertNull(server.store.userByPhone(phone));

        PersonRegisterActivity register = open(PersonRegisterActivity.class, null);
        type(register, R.id.et_person_register_id, phone);
        register.findViewById(R.id.btn_person_register_register).performClick();
        // A missing code or password is refused locally with no request, so the toast shows
        // without waiting.
        assertEquals("请先完善页面信息...", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_person_register_code, "000000");
        type(register, R.id.et_person_register_pwd, "pass43");
        clickFor(register, R.id.btn_person_register_register, "验证码错误");
        assertNull(server.store.userByPhone(phone));

        // Once the phone is taken, even a correct code is refused and the stored password stays
        // the old one.
        server.store.addUser(phone, AppUtils.md5String("old43"));
        type(register, R.id.et_person_register_code, smsCode(register, R.id.tv_person_register_code, phone));
        clickFor(register, R.id.btn_person_register_register, "该手机号已注册");
        // 倒计时中重开注册页: 接着倒计时, 不能再发
        assertFalse(open(PersonRegisterActivity.class, null).findViewById(R.id.tv_person_register_code).isClickable());
        assertEquals(AppUtils.md5String("old43"), server.store.userByPhone(phone).get("password"));

        PersonForgetActivity forget = open(PersonForgetActivity.class, null);
        type(forget, R.id.et_person_forget_id, phone);
        type(forget, R.id.et_person_forget_code, "000000");
        type(forget, R.id.et_person_forget_pwd, "new43");
        clickFor(forget, R.id.btn_person_forget_sure, "验证码错误");
        // A wrong code leaves the forget screen open and the password unchanged.
        assertFalse(forget.isFinishing());
        assertEquals(AppUtils.md5String("old43"), server.store.userByPhone(phone).get("password"));
    }

    @Test
    public void rebindNeedsTheAccountPassword() throws Exception {
        loggedInUser("13970000440");
        PersonBoundActivity bound = open(PersonBoundActivity.class, null);
        type(bound, R.id.et_person_bound_phone, "13970000441");
        type(bound, R.id.et_person_bound_pwd, "wrong");
        // A wrong account password stops the rebind before any SMS code is sent to the new phone.
        clickFor(bound, R.id.tv_person_bound_code, "密码错误");
        assertFalse(server.store.smsCodes.containsKey("13970000441"));
    }

    @Test
    public void nicknameIsOneToSixCharacters() throws Exception {
        loggedInUser("13970000450");
        PersonNameActivity name = open(PersonNameActivity.class, new Intent().putExtra("name", "旧名"));
        // An empty nickname is refused with a toast and the screen stays open; a seven-character
        // input is cut to six by the field itself.
        type(name, R.id.et_person_name_content, "");
        name.findViewById(R.id.iv_title_back_include_right).performClick();
        assertEquals("昵称为1-6个字", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        type(name, R.id.et_person_name_content, "一二三四五六七");
        assertEquals("一二三四五六", ((EditText) name.findViewById(R.id.et_person_name_content)).getText().toString());

        PersonPerfectInformationActivity perfect = open(PersonPerfectInformationActivity.class, null);
        pickImage(perfect, R.id.iv_person_perfect_head);
        type(perfect, R.id.et_person_perfect_content, "一二三四五六七");
        // The profile completion page refuses the seven-character name on save and stays open.
        clickFor(perfect, R.id.iv_title_back_include_right, "昵称为1-6个字");
        assertFalse(perfect.isFinishing());
    }
}

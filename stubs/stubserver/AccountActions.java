/*
 * Registers handlers for log-in by password or SMS code, SMS codes, registration, password reset,
 * phone rebinding and the session user's info. They read fields through Call, change user records
 * held by Store and reject bad input with StubServer.Fail. An SMS code that userValidation only
 * checks is kept. The register, code log-in or reset call that follows can then spend it, which
 * removes it.
 */
package stubserver;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Account actions of the stub server: log-in (password or SMS code), SMS codes, register,
 * password reset, phone rebind and the user's own info.
 */
final class AccountActions {

    /** md5 of 1111, the initial password of a user registered by SMS code log-in. */
    private static final String INITIAL_PASSWORD = "b5aac561971e001cf5fc9bf6e531be17";

    private AccountActions() {
    }

    static void register(StubServer server) {
        final Store store = server.store;
        // 手机号 + md5 密码登录
        server.on("userLogin", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> user = store.userByPhone(call.required("user_name"));
                if (user == null) {
                    throw new StubServer.Fail("41004", "该手机号尚未注册");
                }
                if (!call.str("password").equals(user.get("password"))) {
                    throw new StubServer.Fail("41001", "密码错误");
                }
                return session(user, store.login(user));
            }
        });
        // 用户信息: 游客也有一份默认信息; 有店铺 (行家主页) 的带上 shop_info
        server.on("userInfoServlet/get", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> user = call.user();
                Map<String, Object> info = new LinkedHashMap<>();
                boolean organisation = false;
                if (user != null) {
                    PersonActions.summary(store, user);
                    info.putAll(user);
                    info.remove("password");
                    Map<String, Object> shop = Store.find(CentreActions.shops(store), "user_id", (String) user.get("id"));
                    if (shop != null) {
                        info.put("shop_info", map("shop_id", shop.get("id"), "shop_name", shop.get("shop_name"), "shop_poster", shop.get("image")));
                        Map<String, Object> auth = Store.find(store.table("authenticate"), "user_id", (String) user.get("id"));
                        organisation = auth != null && "2".equals(auth.get("type")) && "1".equals(auth.get("status"));
                    }
                }
                // enter_type: 机构 (认证 type 2 已通过) 且有店铺, 个人页显示乐师视图
                return map("available_points", user == null ? "0" : user.get("available_points"),
                        "enter_type", organisation,
                        "user_info", info);
            }
        });
        // 修改昵称、性别、生日或头像 (上传文件)
        server.on("userInfoServlet/set", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> user = call.requireUser();
                String name = call.str("nike_name");
                if (call.params.containsKey("nike_name") && (name.isEmpty() || name.length() > 6)) {
                    throw new StubServer.Fail("40002", "昵称为1-6个字");
                }
                for (String field : new String[]{"nike_name", "gender", "birthday"}) {
                    if (call.params.containsKey(field)) {
                        user.put(field, call.str(field));
                    }
                }
                List<File> head = call.files.get("head_portrait");
                if (head != null) {
                    user.put("head_portrait", call.server.fileUrl(head.get(0)));
                }
                return map();
            }
        });
        // 发送或校验短信验证码; 带 new_user_name 时为换绑手机: 先验密码发码, 再凭码换绑
        server.on("userValidation", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                String phone = call.required("user_name");
                String code = call.str("validation_code");
                String newPhone = call.str("new_user_name");
                if (!newPhone.isEmpty()) {
                    Map<String, Object> user = call.requireUser();
                    if (!phone.equals(user.get("user_name")) || !call.str("password").equals(user.get("password"))) {
                        throw new StubServer.Fail("41001", "密码错误");
                    }
                    if (store.userByPhone(newPhone) != null) {
                        throw new StubServer.Fail("41006", "该手机号已注册");
                    }
                    if (code.isEmpty()) {
                        store.newSmsCode(newPhone);
                    } else {
                        useSmsCode(store, newPhone, code, false);
                        user.put("user_name", newPhone);
                    }
                } else if (code.isEmpty()) {
                    store.newSmsCode(phone);
                } else {
                    // 仅校验: 随后的注册、登录或重置再用这个码
                    useSmsCode(store, phone, code, true);
                }
                return map();
            }
        });
        // 验证码登录, 未注册的手机号以初始密码 1111 注册
        server.on("gatewayAction/user/login_by_code", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                String phone = call.required("user_name");
                useSmsCode(store, phone, call.str("validation_code"), false);
                Map<String, Object> user = store.userByPhone(phone);
                boolean exists = user != null;
                if (!exists) {
                    user = store.addUser(phone, INITIAL_PASSWORD);
                }
                Map<String, Object> answer = session(user, store.login(user));
                answer.put("is_exists", exists);
                return answer;
            }
        });
        server.on("userRegister", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                String phone = call.required("user_name");
                if (store.userByPhone(phone) != null) {
                    throw new StubServer.Fail("41006", "该手机号已注册");
                }
                useSmsCode(store, phone, call.str("validation_code"), false);
                Map<String, Object> user = store.addUser(phone, call.required("password"));
                return map("user_id", Integer.parseInt((String) user.get("id")), "token", store.login(user),
                        "token_tencent_im", "");
            }
        });
        // 凭验证码重置密码 (找回密码与修改密码)
        server.on("userResetPassword", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                String phone = call.required("user_name");
                Map<String, Object> user = store.userByPhone(phone);
                if (user == null) {
                    throw new StubServer.Fail("41004", "该手机号尚未注册");
                }
                useSmsCode(store, phone, call.str("validation_code"), false);
                user.put("password", call.required("new_password"));
                return map();
            }
        });
    }

    /** Checks the SMS code last sent to the phone; a used code is gone. */
    static void useSmsCode(Store store, String phone, String code, boolean keep) {
        if (code.isEmpty() || !code.equals(store.smsCodes.get(phone))) {
            throw new StubServer.Fail("41005", "验证码错误");
        }
        if (!keep) {
            store.smsCodes.remove(phone);
        }
    }

    /** The login answer (UserModel) for a user and its new token. */
    static Map<String, Object> session(Map<String, Object> user, String token) {
        // token_tencent_im is the empty string here and in userRegister, so no Tencent IM
        // signature comes with a session.
        return map("token", token, "user_id", user.get("id"), "nike_name", user.get("nike_name"),
                "head_portrait", user.get("head_portrait"), "available_points", Integer.parseInt((String) user.get("available_points")),
                "sign_count", Integer.parseInt((String) user.get("sign_count")), "balance", user.get("balance"),
                "token_tencent_im", "", "is_exists", true);
    }
}

package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Account actions of the stub server: log-in and the user's own info.
 */
final class AccountActions {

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
        // 用户信息: 游客也有一份默认信息
        server.on("userInfoServlet/get", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> user = call.user();
                Map<String, Object> info = new LinkedHashMap<>();
                if (user != null) {
                    info.putAll(user);
                    info.remove("password");
                }
                return map("available_points", user == null ? "0" : user.get("available_points"),
                        "enter_type", user != null && "1".equals(user.get("is_teacher")),
                        "user_info", info);
            }
        });
    }

    /** The login answer (UserModel) for a user and its new token. */
    static Map<String, Object> session(Map<String, Object> user, String token) {
        return map("token", token, "user_id", user.get("id"), "nike_name", user.get("nike_name"),
                "head_portrait", user.get("head_portrait"), "available_points", Integer.parseInt((String) user.get("available_points")),
                "sign_count", Integer.parseInt((String) user.get("sign_count")), "balance", user.get("balance"),
                "token_tencent_im", "", "is_exists", true);
    }
}

package stubserver;

import java.util.Map;

import static stubserver.Call.map;

/**
 * Start and home actions of the stub server: the config on entering, the recommended lists.
 */
final class HomeActions {

    private HomeActions() {
    }

    static void register(StubServer server) {
        final Store store = server.store;
        // 进入应用: 版本信息和登录状态
        server.on("gatewayAction/enter", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> user = call.user();
                // 只有带来的 token 过期才算失效, 游客没有 token
                Map<String, Object> login = map("is_token_valid", user != null || call.str("token").isEmpty(), "is_reg_user", user != null);
                if (user != null) {
                    login.putAll(map("token", call.str("token"), "user_id", user.get("id"), "nike_name", user.get("nike_name"),
                            "head_portrait", user.get("head_portrait"), "available_points", user.get("available_points"),
                            "sign_count", user.get("sign_count"), "balance", user.get("balance")));
                }
                return map("info_version", store.seed.get("app_version"), "info_login", login);
            }
        });
        // 推荐列表: page_type 0 首页, 4 发现
        server.on("getRecommendProgramList", new StubServer.Action() {
            @Override
            @SuppressWarnings("unchecked")
            public Map<String, Object> handle(Call call) {
                Object page = store.seed.get("recommend_" + call.integer("page_type", 0));
                if (page == null) {
                    throw new StubServer.Fail("40004", "没有该推荐页");
                }
                return (Map<String, Object>) page;
            }
        });
    }
}

package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Start and home actions of the stub server: the config on entering, the recommended lists, the
 * columns and their programs, the latest version.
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
        // 设置页检查更新
        server.on("getLastAppVersion", new StubServer.Action() {
            @Override
            @SuppressWarnings("unchecked")
            public Map<String, Object> handle(Call call) {
                return (Map<String, Object>) store.seed.get("app_version");
            }
        });
        // 栏目广场: 全部栏目及子栏目
        server.on("getColumnList", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                List<Map<String, Object>> columns = new ArrayList<>();
                for (Map<String, Object> column : store.seedList("columns")) {
                    columns.add(map("id", column.get("id"), "name", column.get("name"), "image", column.get("image"),
                            "description", column.get("description"), "total_visit", column.get("total_visit"),
                            "child_column", column.get("child_column")));
                }
                return map("column_list", columns);
            }
        });
        // 栏目页: 子栏目, 轮播, 节目
        server.on("getProgramListByColumnId", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> column = Store.find(store.seedList("columns"), "id", call.required("column_id"));
                if (column == null) {
                    throw new StubServer.Fail("40004", "栏目不存在");
                }
                return map("column_name", column.get("name"), "column_childs", column.get("child_column"),
                        "recommend_list", column.get("recommend_list"), "program_list", column.get("programs"));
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

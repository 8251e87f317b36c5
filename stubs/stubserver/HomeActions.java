package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Start and home actions of the stub server: the config on entering, the recommended lists, the
 * columns and their programs, the latest version, the unread check of the recent chats.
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
        // 最近联系人 (表 chats: from, to, content, time, is_read, deleted_by), 每个联系人一条最新消息
        server.on("gatewayAction/user_chat/get_recent_contact_list", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Object me = call.requireUser().get("id");
                Map<Object, Map<String, Object>> contacts = new LinkedHashMap<>();
                for (Map<String, Object> chat : store.table("chats")) {
                    boolean sent = me.equals(chat.get("from"));
                    if (!sent && !me.equals(chat.get("to")) || ((List<?>) chat.get("deleted_by")).contains(me)) {
                        continue;
                    }
                    Object other = chat.get(sent ? "to" : "from");
                    Map<String, Object> old = contacts.remove(other);
                    boolean unread = !sent && "0".equals(chat.get("is_read")) || old != null && "0".equals(old.get("is_read"));
                    Map<String, Object> user = store.user(String.valueOf(other));
                    contacts.put(other, map("id", chat.get("id"), "content", chat.get("content"), "time", chat.get("time"),
                            "is_read", unread ? "0" : "1", "user_info", map("id", other, "nike_name", user.get("nike_name"),
                                    "head_portrait", user.get("head_portrait"))));
                }
                List<Map<String, Object>> list = new ArrayList<>(contacts.values());
                Collections.reverse(list);
                return map("recent_contact_list", list);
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

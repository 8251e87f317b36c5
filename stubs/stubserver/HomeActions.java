package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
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
                            "description", column.get("description"), "total_visit", String.valueOf(visits(store, column)),
                            "child_column", column.get("child_column")));
                }
                return map("column_list", columns);
            }
        });
        // 栏目页: 子栏目, 轮播, 节目 (节目按所在栏目和子栏目)
        server.on("getProgramListByColumnId", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> column = Store.find(store.seedList("columns"), "id", call.required("column_id"));
                if (column == null) {
                    throw new StubServer.Fail("40004", "栏目不存在");
                }
                List<Map<String, Object>> programs = new ArrayList<>();
                for (Map<String, Object> program : programs(store, column)) {
                    programs.add(map("id", program.get("id"), "name", program.get("name"), "description", program.get("small_description"),
                            "child_ids", program.get("child_ids"), "type", program.get("type"), "star", program.get("star"),
                            "total_visit", program.get("total_visit"), "image_web", program.get("detail_image_web")));
                }
                return map("column_name", column.get("name"), "column_childs", column.get("child_column"),
                        "recommend_list", column.get("recommend_list"), "program_list", programs);
            }
        });
        // 推荐列表: page_type 0 首页, 4 发现. 运营选的轮播、快讯、海报等之外, 各列表取自栏目、节目、店铺分类、名师、专题和商品
        server.on("getRecommendProgramList", new StubServer.Action() {
            @Override
            @SuppressWarnings("unchecked")
            public Map<String, Object> handle(Call call) {
                Map<String, Object> picks = (Map<String, Object>) store.seed.get("recommend_" + call.integer("page_type", 0));
                if (picks == null) {
                    throw new StubServer.Fail("40004", "没有该推荐页");
                }
                Map<String, Object> page = new LinkedHashMap<>(picks);
                if (call.integer("page_type", 0) == 0) {
                    List<Map<String, Object>> columns = new ArrayList<>();
                    for (Map<String, Object> column : store.seedList("columns")) {
                        List<Map<String, Object>> recommends = new ArrayList<>();
                        for (Map<String, Object> program : programs(store, column)) {
                            recommends.add(map("recommend_type", "1", "recommend_id", program.get("id"), "column_id", column.get("id"),
                                    "recommend_name", program.get("name"), "recommend_image", program.get("detail_image")));
                        }
                        columns.add(map("id", column.get("id"), "name", column.get("name"), "description", column.get("description"),
                                "clickNum", visits(store, column), "child_column", column.get("child_column"), "recommend_list", recommends));
                    }
                    page.put("column_list", columns);
                } else {
                    List<Map<String, Object>> shopColumns = new ArrayList<>();
                    for (Map<String, Object> column : store.seedList("shop_columns")) {
                        shopColumns.add(map("id", column.get("id"), "name", column.get("name"), "image", column.get("image")));
                    }
                    shopColumns.addAll((List<Map<String, Object>>) picks.get("shop_column"));
                    List<Map<String, Object>> teachers = new ArrayList<>();
                    for (Map<String, Object> teacher : ShopActions.teachers(store)) {
                        teachers.add(map("id", teacher.get("shop_id"), "shop_name", teacher.get("shop_name"), "label", teacher.get("label"),
                                "image", teacher.get("image")));
                    }
                    List<Map<String, Object>> themes = new ArrayList<>();
                    for (Map<String, Object> theme : store.seedList("special_topics")) {
                        themes.add(map("id", theme.get("id"), "name", theme.get("name"), "column_id", theme.get("column_id"),
                                "rec_image", theme.get("rec_image")));
                    }
                    page.putAll(map("shop_column", shopColumns, "teacher_list", teachers, "program_theme_list", themes,
                            "commodity_list", store.seedList("commodities")));
                }
                return page;
            }
        });
    }

    /** The programs of a column, in the seed's order. */
    private static List<Map<String, Object>> programs(Store store, Map<String, Object> column) {
        List<Map<String, Object>> programs = new ArrayList<>();
        for (Map<String, Object> program : store.seedList("programs")) {
            if (column.get("id").equals(program.get("column_id"))) {
                programs.add(program);
            }
        }
        return programs;
    }

    /** A column's visits: those of its programs. */
    private static int visits(Store store, Map<String, Object> column) {
        int visits = 0;
        for (Map<String, Object> program : programs(store, column)) {
            visits += Integer.parseInt((String) program.get("total_visit"));
        }
        return visits;
    }
}

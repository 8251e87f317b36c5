package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.Call.map;

/**
 * Discovery actions of the stub server: cities, shops, special topics, teachers, goods, hot list, search.
 */
final class ShopActions {

    private ShopActions() {
    }

    static void register(StubServer server) {
        final Store store = server.store;
        // 城市列表: 按首字母分组, hot 为 1 的是热门城市
        server.on("gatewayAction/shop/city_list", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, List<String>> groups = new TreeMap<>();
                List<String> hot = new ArrayList<>();
                for (Map<String, Object> city : store.seedList("cities")) {
                    String initial = (String) city.get("initial");
                    if (!groups.containsKey(initial)) {
                        groups.put(initial, new ArrayList<String>());
                    }
                    groups.get(initial).add((String) city.get("name"));
                    if ("1".equals(city.get("hot"))) {
                        hot.add((String) city.get("name"));
                    }
                }
                List<Map<String, Object>> all = new ArrayList<>();
                for (Map.Entry<String, List<String>> group : groups.entrySet()) {
                    all.add(map("char", group.getKey(), "list", group.getValue()));
                }
                return map("city_all", all, "city_rec", hot);
            }
        });
        // 商铺分类 (一级带二级)
        server.on("gatewayAction/shop/shop_column", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                return map("shop_column", store.seedList("shop_columns"));
            }
        });
        // 商铺列表: 按分类, 二级分类, 店名关键字, 城市筛选; 带 geo 时给出有位置的店铺的距离, 由近到远, 没有位置的排在后面
        server.on("gatewayAction/shop/shop_list", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                String category = call.str("category");
                String geo = call.str("geo");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> shop : CentreActions.shops(store)) {
                    if ((category.isEmpty() || category.equals(shop.get("category")))
                            && (call.str("category_2nd").isEmpty() || call.str("category_2nd").equals(shop.get("category_2nd")))
                            && ((String) shop.get("shop_name")).contains(call.str("keyword"))
                            && (call.str("city").isEmpty() || call.str("city").equals(shop.get("city")))) {
                        Map<String, Object> row = new LinkedHashMap<>(shop);
                        String place = text(shop, "geo");
                        if (!geo.isEmpty() && !place.isEmpty()) {
                            String[] at = geo.split(",");
                            String[] shopAt = place.split(",");
                            row.put("geo_distance", String.format(Locale.US, "%.1fkm", distance(Double.parseDouble(at[0]),
                                    Double.parseDouble(at[1]), Double.parseDouble(shopAt[0]), Double.parseDouble(shopAt[1]))));
                        }
                        rows.add(row);
                    }
                }
                if (!geo.isEmpty()) {
                    Collections.sort(rows, new Comparator<Map<String, Object>>() {
                        @Override
                        public int compare(Map<String, Object> a, Map<String, Object> b) {
                            return Double.compare(km(a), km(b));
                        }
                    });
                }
                Map<String, Object> column = Store.find(store.seedList("shop_columns"), "name", category);
                return map("shop_list", map("count", rows.size(), "row", call.page(rows)),
                        "shop_column", column == null ? new ArrayList<>() : column.get("children"));
            }
        });
        // 专题列表: 每个专题带其节目的封面
        server.on("gatewayAction/program_theme/get_list", new StubServer.Action() {
            @Override
            @SuppressWarnings("unchecked")
            public Map<String, Object> handle(Call call) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> theme : store.seedList("special_topics")) {
                    if (call.str("theme_type").equals(theme.get("theme_type"))) {
                        List<Map<String, Object>> programs = new ArrayList<>();
                        for (Map<String, Object> join : (List<Map<String, Object>>) theme.get("join_list")) {
                            programs.add(map("id", join.get("program_id"), "image_thumb", join.get("image")));
                        }
                        Map<String, Object> row = new LinkedHashMap<>(theme);
                        row.remove("join_list");
                        row.put("program_list", programs);
                        rows.add(row);
                    }
                }
                return map("program_theme_list", map("count", rows.size(), "row", call.page(rows)));
            }
        });
        // 专题详情: 每次查看计一次访问
        server.on("gatewayAction/program_theme/get_program_theme_detail", new StubServer.Action() {
            @Override
            @SuppressWarnings("unchecked")
            public Map<String, Object> handle(Call call) {
                Map<String, Object> theme = Store.find(store.seedList("special_topics"), "id", call.required("id"));
                if (theme == null) {
                    throw new StubServer.Fail("40004", "该专题不存在");
                }
                theme.put("total_visit", String.valueOf(Integer.parseInt((String) theme.get("total_visit")) + 1));
                Map<String, Object> detail = new LinkedHashMap<>(theme);
                List<Map<String, Object>> joins = new ArrayList<>();
                for (Map<String, Object> join : (List<Map<String, Object>>) theme.get("join_list")) {
                    Map<String, Object> row = new LinkedHashMap<>(join);
                    row.put("ext_name", Store.find(store.seedList("programs"), "id", (String) join.get("program_id")).get("name"));
                    joins.add(row);
                }
                detail.put("join_list", joins);
                return detail;
            }
        });
        // 名师推荐 (带其节目)
        server.on("gatewayAction/teacher/get_famous_list_with_program", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                List<Map<String, Object>> teachers = teachers(store);
                return map("teacher_list", map("count", teachers.size(), "row", call.page(teachers)));
            }
        });
        // 推荐商品
        server.on("gatewayAction/ad/get_commodity_list", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                List<Map<String, Object>> goods = store.seedList("commodities");
                return map("commodity_list", map("count", goods.size(), "row", call.page(goods)));
            }
        });
        // 七日热播: 节目 (种子 "programs") 带其栏目色和七日访问量, 按七日访问量由高到低
        server.on("gatewayAction/search/total_visit_hot", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                List<Map<String, Object>> hot = new ArrayList<>();
                for (Map<String, Object> visits : store.seedList("hot_programs")) {
                    Map<String, Object> program = Store.find(store.seedList("programs"), "id", (String) visits.get("id"));
                    Map<String, Object> row = map("id", program.get("id"), "name", program.get("name"), "description", program.get("description"),
                            "star", program.get("star"), "type", program.get("type"), "column_id", program.get("column_id"),
                            "detail_image", program.get("detail_image"));
                    row.putAll(visits);
                    hot.add(row);
                }
                sortByCount(hot, "total_visit_hot");
                return map("program_list", map("count", hot.size(), "row", hot));
            }
        });
        // 热词: 运营设定的热词加上用户搜过的词, 按搜索次数排
        server.on("gatewayAction/search/get_hot_words", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                List<Map<String, Object>> words = hotWords(store);
                sortByCount(words, "count");
                words = words.subList(0, Math.min(words.size(), call.integer("page_size", 20)));
                return map("count", words.size(), "row", words);
            }
        });
        // 输入联想: 含输入内容的节目名和热词, 匹配部分以 <em> 标出
        server.on("gatewayAction/search/auto_compare", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                String query = call.required("query_term");
                List<Map<String, Object>> rows = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (Map<String, Object> program : store.seedList("programs")) {
                    names.add(text(program, "name"));
                }
                for (Map<String, Object> word : hotWords(store)) {
                    names.add(text(word, "name"));
                }
                for (String name : names) {
                    if (name.contains(query) && rows.size() < call.integer("page_size", 10)
                            && Store.find(rows, "name", em(name, query)) == null) {
                        rows.add(map("name", em(name, query), "count", "0"));
                    }
                }
                return map("count", rows.size(), "row", rows);
            }
        });
        // 搜课程: 名称或简介含关键字 (可限栏目); 每次搜索记入搜索词
        server.on("gatewayAction/search/search_program", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                String query = call.str("query_term");
                if (call.integer("page", 1) == 1 && !query.isEmpty()) {
                    Map<String, Object> word = Store.find(store.table("search_words"), "name", query);
                    if (word == null) {
                        word = map("name", query, "count", "0");
                        store.table("search_words").add(word);
                    }
                    word.put("count", String.valueOf(Integer.parseInt((String) word.get("count")) + 1));
                }
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> program : store.seedList("programs")) {
                    String description = text(program, "description");
                    if ((text(program, "name").contains(query) || description.contains(query))
                            && (call.str("column_id").isEmpty() || String.valueOf(program.get("column_id")).contains(call.str("column_id")))) {
                        rows.add(map("id", program.get("id"), "name", em(text(program, "name"), query),
                                "description", em(description, query), "star", program.get("star"),
                                "total_visit", program.get("total_visit"), "detail_image", program.get("detail_image")));
                    }
                }
                return map("list", map("count", rows.size(), "row", call.page(rows)));
            }
        });
        // 搜用户: 昵称含关键字
        server.on("gatewayAction/search/search_user", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                String query = call.str("query_term");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> user : store.table("users")) {
                    if (!query.isEmpty() && String.valueOf(user.get("nike_name")).contains(query)) {
                        rows.add(author(user, query));
                    }
                }
                return map("list", map("count", rows.size(), "row", call.page(rows)));
            }
        });
        // 搜圈子: 标题或简介含关键字的帖子, 带作者信息
        server.on("gatewayAction/quan_zi/search", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                String query = call.str("query_term");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> post : store.table("posts")) {
                    String title = text(post, "title");
                    Object intro = post.get("introduction") != null ? post.get("introduction") : post.get("content");
                    String introduction = intro instanceof String ? (String) intro : "";
                    if (!query.isEmpty() && (title.contains(query) || introduction.contains(query))) {
                        Map<String, Object> row = new LinkedHashMap<>(post);
                        for (String list : new String[]{"content", "content2"}) {
                            if (!(row.get(list) instanceof List)) {
                                row.remove(list);
                            }
                        }
                        row.put("title", em(title, query));
                        row.put("introduction", introduction);
                        Object authorId = post.get("user_id") != null ? post.get("user_id") : post.get("author_id");
                        Map<String, Object> user = store.user(String.valueOf(authorId));
                        row.put("author_info", user == null ? map("id", authorId) : author(user, ""));
                        rows.add(row);
                    }
                }
                return map("result_list", map("count", rows.size(), "row", call.page(rows)));
            }
        });
        // 电视扫码登录: 以手机上的账号登录该电视
        server.on("gatewayAction/ott/qr_login", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> user = store.userByPhone(call.str("user_name"));
                if (user == null || !call.str("password").equals(user.get("password"))) {
                    throw new StubServer.Fail("41001", "账号或密码错误");
                }
                store.table("ott_logins").add(map("ott_code", call.required("ott_code"), "user_id", user.get("id")));
                return null;
            }
        });
    }

    /** Famous teachers: the shops whose owner teaches programs, with the owner's profile and those programs. */
    static List<Map<String, Object>> teachers(Store store) {
        List<Map<String, Object>> teachers = new ArrayList<>();
        for (Map<String, Object> shop : CentreActions.shops(store)) {
            List<Map<String, Object>> programs = new ArrayList<>();
            for (Map<String, Object> program : ProgramActions.taughtBy(store, shop.get("user_id"))) {
                programs.add(map("program_id", program.get("id"), "program_name", program.get("name")));
            }
            if (!programs.isEmpty()) {
                teachers.add(map("shop_id", shop.get("id"), "shop_name", shop.get("shop_name"), "image", shop.get("image"),
                        "label", shop.get("label"), "description", store.user((String) shop.get("user_id")).get("profiles"),
                        "program_list", programs));
            }
        }
        return teachers;
    }

    /** The operator's hot words with the searched words' counts added. */
    private static List<Map<String, Object>> hotWords(Store store) {
        List<Map<String, Object>> words = new ArrayList<>();
        for (Map<String, Object> word : store.seedList("hot_words")) {
            words.add(new LinkedHashMap<>(word));
        }
        for (Map<String, Object> searched : store.table("search_words")) {
            Map<String, Object> word = Store.find(words, "name", (String) searched.get("name"));
            if (word == null) {
                words.add(new LinkedHashMap<>(searched));
            } else {
                word.put("count", String.valueOf(Integer.parseInt((String) word.get("count")) + Integer.parseInt((String) searched.get("count"))));
            }
        }
        return words;
    }

    private static void sortByCount(List<Map<String, Object>> list, final String field) {
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Integer.parseInt((String) b.get(field)) - Integer.parseInt((String) a.get(field));
            }
        });
    }

    /** A user as AuthorInfoModel, the matched part of the nickname marked. */
    private static Map<String, Object> author(Map<String, Object> user, String query) {
        return map("id", user.get("id"), "nike_name", em(String.valueOf(user.get("nike_name")), query), "head_portrait", user.get("head_portrait"),
                "level", user.get("level"), "is_teacher", user.get("is_teacher") == null ? "0" : user.get("is_teacher"));
    }

    /** A field as text, "" when absent. */
    private static String text(Map<String, Object> record, String field) {
        return record.get(field) == null ? "" : String.valueOf(record.get(field));
    }

    private static String em(String text, String query) {
        return query.isEmpty() ? text : text.replace(query, "<em>" + query + "</em>");
    }

    /** A list row's distance in km; a shop without a place comes last. */
    private static double km(Map<String, Object> row) {
        String distance = text(row, "geo_distance");
        return distance.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(distance.replace("km", ""));
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

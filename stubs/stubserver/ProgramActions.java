package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Program actions of the stub server: details, lessons, play records, favourites, orders (comments
 * of programs, item_type 1, are served by CircleActions). Tables: "play_records", "point_awards",
 * "favorites", "program_goods", "orders" (status "0" unpaid, "1" paid), "vod_videos".
 */
final class ProgramActions {

    /** Points given for watching a program, once a day per program. */
    private static final int WATCH_POINTS = 10;

    private ProgramActions() {
    }

    static void register(StubServer server) {
        final Store store = server.store;
        store.table("vod_videos").addAll(store.seedList("vod_videos"));
        // 节目详情 (按 id, 或扫码得到的 program_code): 课程、老师、是否购买、是否收藏
        server.on("getProgramById", call -> {
            Map<String, Object> program = call.str("program_id").isEmpty() && !call.str("program_code").isEmpty()
                    ? Store.find(store.seedList("programs"), "code", call.str("program_code")) : program(store, call.required("program_id"));
            if (program == null) {
                throw new StubServer.Fail("40004", "节目不存在");
            }
            program.put("total_visit", String.valueOf(Integer.parseInt((String) program.get("total_visit")) + 1));
            Map<String, Object> user = call.user();
            Map<String, Object> answer = new LinkedHashMap<>(program);
            List<Map<String, Object>> teachers = new ArrayList<>();
            for (String id : ((String) program.get("teacher_ids")).split(",")) {
                Map<String, Object> teacher = store.user(id);
                teachers.add(map("id", id, "nike_name", teacher.get("nike_name"), "head_portrait", teacher.get("head_portrait"),
                        "profiles", teacher.get("profiles"), "gender", teacher.get("gender")));
            }
            answer.put("teacher_list", teachers);
            answer.put("column_name", Store.find(store.seedList("columns"), "id", (String) program.get("column_id")).get("name"));
            answer.put("is_buy", user != null && bought(store, user, program));
            answer.put("is_favorite", user != null && mine(store.table("favorites"), user, "program_id", program.get("id")) != null);
            answer.put("has_related", !related(store, program).isEmpty());
            return map("program", answer);
        });
        // 相关节目: 同栏目的其它节目
        server.on("getProgramById/get_related", call -> {
            Map<String, Object> program = program(store, call.required("program_id"));
            List<Map<String, Object>> related = new ArrayList<>();
            for (Map<String, Object> other : related(store, program)) {
                related.add(map("id", other.get("id"), "name", other.get("name"), "description", other.get("small_description"),
                        "star", other.get("star"), "total_visit", other.get("total_visit"), "type", other.get("type"),
                        "image", other.get("detail_image"), "detail_image", other.get("detail_image")));
            }
            return map("related_list", related);
        });
        // 播放记录: 每个节目一条, 记最后看到的课和进度
        server.on("userPlayServlet/create", call -> {
            Map<String, Object> user = call.requireUser();
            Map<String, Object> program = program(store, call.required("program_id"));
            Map<String, Object> record = mine(store.table("play_records"), user, "program_id", program.get("id"));
            if (record == null) {
                record = map("user_id", user.get("id"), "program_id", program.get("id"));
                store.table("play_records").add(0, record);
            }
            record.putAll(map("from_column_id", call.str("from_column_id"), "video_id", call.str("video_id"),
                    "video_index", call.str("video_index"), "play_time", call.required("play_time"), "last_play_time", now()));
            return null;
        });
        // 观看积分: 看过的节目每天一次
        server.on("userPlayServlet/point", call -> {
            Map<String, Object> user = call.requireUser();
            String programId = call.required("program_id");
            if (mine(store.table("play_records"), user, "program_id", programId) == null) {
                throw new StubServer.Fail("40003", "没有该节目的播放记录");
            }
            String today = now().substring(0, 10);
            for (Map<String, Object> award : store.table("point_awards")) {
                if (award.get("user_id").equals(user.get("id")) && award.get("program_id").equals(programId) && award.get("date").equals(today)) {
                    throw new StubServer.Fail("40003", "今天已领取过该节目的积分");
                }
            }
            store.table("point_awards").add(map("user_id", user.get("id"), "program_id", programId, "date", today));
            user.put("points", String.valueOf(Integer.parseInt((String) user.get("points")) + WATCH_POINTS));
            return map("point", WATCH_POINTS);
        });
        // 收藏节目: status 0 收藏, 1 取消
        server.on("setFavoriteStatus", call -> {
            Map<String, Object> user = call.requireUser();
            Map<String, Object> program = program(store, call.required("program_id"));
            List<Map<String, Object>> favorites = store.table("favorites");
            favorites.remove(mine(favorites, user, "program_id", program.get("id")));
            if ("0".equals(call.str("status"))) {
                favorites.add(0, map("user_id", user.get("id"), "program_id", program.get("id"),
                        "from_column_id", call.str("from_column_id"), "time", now()));
            }
            return null;
        });
        // 节目点赞: 每人一次
        server.on("gatewayAction/search_comments/good_type_program", call -> {
            Map<String, Object> user = call.requireUser();
            Map<String, Object> program = program(store, call.required("id"));
            if (mine(store.table("program_goods"), user, "program_id", program.get("id")) != null) {
                throw new StubServer.Fail("40003", "您已经赞过了");
            }
            store.table("program_goods").add(map("user_id", user.get("id"), "program_id", program.get("id")));
            program.put("total_good", String.valueOf(Integer.parseInt((String) program.get("total_good")) + 1));
            return null;
        });
        registerOrders(server, store);
        // 阿里云视频 id 换播放地址
        server.on("gatewayAction/ali/get_play_info", call -> {
            Map<String, Object> video = Store.find(store.table("vod_videos"), "video_id", call.required("video_id"));
            if (video == null) {
                throw new StubServer.Fail("40004", "视频不存在");
            }
            return map("url", video.get("url"));
        });
    }

    /** Price bags, orders paid by Alipay / WeChat (answered unpaid by their stand-ins) or by beans. */
    private static void registerOrders(StubServer server, final Store store) {
        // 套餐 (OrderActivity 的 PriceBagModel, 增值服务和金豆兑换的 PersonCourseOrderModel): product_id 为该套餐及它所含的
        // 栏目套餐 (全站套餐含全部); 否则按节目所在栏目或 column_id 选, include_all 1 时带上全站套餐. price 为 30 天价格
        server.on("orderServlet/get_product", call -> {
            String columnId = call.str("column_id");
            if (!call.str("program_id").isEmpty()) {
                columnId = (String) program(store, call.str("program_id")).get("column_id");
            }
            Map<String, Object> wanted = Store.find(store.seedList("program_products"), "id", call.str("product_id"));
            List<?> wantedColumns = wanted == null ? null : (List<?>) wanted.get("column_ids");
            List<Map<String, Object>> products = new ArrayList<>();
            for (Map<String, Object> product : store.seedList("program_products")) {
                List<?> columns = (List<?>) product.get("column_ids");
                if (call.str("product_id").isEmpty() ? columns.contains(columnId) || columns.isEmpty() && "1".equals(call.str("include_all"))
                        : product == wanted || wanted != null && !columns.isEmpty() && (wantedColumns.isEmpty() || wantedColumns.containsAll(columns))) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> month = Store.find((List<Map<String, Object>>) product.get("price_array"), "time", "30");
                    Map<String, Object> row = new LinkedHashMap<>(product);
                    row.put("price", month == null ? "" : month.get("new_price"));
                    products.add(product == wanted ? 0 : products.size(), row);
                }
            }
            Map<String, Object> user = call.user();
            return map("product_list", products, "available_points", user == null ? 0 : Integer.parseInt((String) user.get("available_points")));
        });
        // 下单 (支付宝 order_type 9, 微信 10): 订单未支付, 等支付平台通知
        server.on("orderServlet/create", call -> {
            Map<String, Object> order = order(store, call, call.required("order_type"));
            String id = (String) order.get("id");
            // The WeChat fields here are fixed values or built from the order id, not a prepay id
            // from WeChat or a signature made with a merchant key, so the WeChat SDK would not
            // accept them as a real payment request. The Alipay branch likewise gives only
            // out_trade_no and total_amount, with no app id or signature as the Alipay SDK
            // requires, so the order stays unpaid.
            return "10".equals(order.get("order_type"))
                    ? map("order_id", id, "sign_content", map("appid", "wx-bylife", "partnerid", "bylife", "prepayid", "prepay" + id,
                    "noncestr", id, "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", id))
                    : map("order_id", id, "sign_content", "out_trade_no=" + id + "&total_amount=" + order.get("price"));
        });
        // 金豆支付 (OrderActivity, BeanConvertActivity): 每元 100 金豆, 余额不足不扣, 记入金豆流水
        server.on("orderServlet/pay_point", call -> {
            Map<String, Object> user = call.requireUser();
            Map<String, Object> order = order(store, call, "11");
            int beans = (int) Math.round(Double.parseDouble((String) order.get("price")) * 100);
            int available = Integer.parseInt((String) user.get("available_points"));
            if (available < beans) {
                store.table("orders").remove(order);
                throw new StubServer.Fail("40005", "金豆余额不足");
            }
            order.put("status", "1");
            PersonActions.earn(store, user, -beans, "兑换" + order.get("content"), (String) order.get("id"));
            return map("available_points", available - beans);
        });
    }

    /** A new unpaid order of the user for item_type 1 (program, price_real) or 4 (product, price by item_time). */
    private static Map<String, Object> order(Store store, Call call, String orderType) {
        Map<String, Object> user = call.requireUser();
        String itemType = call.required("item_type");
        String itemTime = call.required("item_time");
        String price = null;
        String name;
        if ("1".equals(itemType)) {
            Map<String, Object> program = program(store, call.required("item_id"));
            price = (String) program.get("price_real");
            name = (String) program.get("name");
        } else {
            Map<String, Object> product = Store.find(store.seedList("program_products"), "id", call.required("item_id"));
            if (product == null) {
                throw new StubServer.Fail("40004", "套餐不存在");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> bag = Store.find((List<Map<String, Object>>) product.get("price_array"), "time", itemTime);
            price = bag == null ? null : (String) bag.get("new_price");
            name = (String) product.get("name");
        }
        if (price == null) {
            throw new StubServer.Fail("40004", "没有该时长的价格");
        }
        long finish = System.currentTimeMillis() + Integer.parseInt(itemTime) * 86400000L;
        Map<String, Object> order = map("id", store.nextId(), "user_id", user.get("id"), "item_type", itemType,
                "item_id", call.str("item_id"), "item_time", itemTime, "price", price, "content", name, "status", "0",
                "order_type", orderType, "order_type_name", "9".equals(orderType) ? "支付宝" : "10".equals(orderType) ? "微信" : "金豆",
                "time_add", now(), "time_finish", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(finish)));
        store.table("orders").add(order);
        return order;
    }

    /** Whether a paid, unexpired order of the user covers the program (itself or a bag of its column). */
    static boolean bought(Store store, Map<String, Object> user, Map<String, Object> program) {
        for (Map<String, Object> order : store.table("orders")) {
            if (order.get("user_id").equals(user.get("id")) && "1".equals(order.get("status")) && now().compareTo((String) order.get("time_finish")) < 0) {
                if ("1".equals(order.get("item_type"))) {
                    if (order.get("item_id").equals(program.get("id"))) return true;
                } else {
                    Map<String, Object> product = Store.find(store.seedList("program_products"), "id", (String) order.get("item_id"));
                    List<?> columns = product == null ? null : (List<?>) product.get("column_ids");
                    if (columns != null && (columns.isEmpty() || columns.contains(program.get("column_id")))) return true;
                }
            }
        }
        return false;
    }

    /** The other programs of the program's column. */
    private static List<Map<String, Object>> related(Store store, Map<String, Object> program) {
        List<Map<String, Object>> related = new ArrayList<>();
        for (Map<String, Object> other : store.seedList("programs")) {
            if (other != program && other.get("column_id").equals(program.get("column_id"))) {
                related.add(other);
            }
        }
        return related;
    }

    /** The programs whose teachers include the user. */
    static List<Map<String, Object>> taughtBy(Store store, Object userId) {
        List<Map<String, Object>> programs = new ArrayList<>();
        for (Map<String, Object> program : store.seedList("programs")) {
            if (Arrays.asList(((String) program.get("teacher_ids")).split(",")).contains(String.valueOf(userId))) {
                programs.add(program);
            }
        }
        return programs;
    }

    private static Map<String, Object> program(Store store, String id) {
        Map<String, Object> program = Store.find(store.seedList("programs"), "id", id);
        if (program == null) {
            throw new StubServer.Fail("40004", "节目不存在");
        }
        return program;
    }

    /** The user's record in the table whose field has the value, or null. */
    private static Map<String, Object> mine(List<Map<String, Object>> table, Map<String, Object> user, String field, Object value) {
        for (Map<String, Object> record : table) {
            if (record.get("user_id").equals(user.get("id")) && String.valueOf(value).equals(record.get(field))) {
                return record;
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}

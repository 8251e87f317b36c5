/*
 * Registers handlers for the person centre: orders, notices, certification, the user's own shop,
 * shop details and favourites, user pages and feedback. Notices come from seed data, and a
 * per-user notice_deleted table hides them. shops() copies the seed shops into the shops table
 * whenever that table is empty, so later edits stay in Store. Certifications are seeded from
 * centre_authenticate at registration, and every submit sets the record back to status "0".
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Person centre actions of the stub server: courses, notices, certification, shop pages, help, feedback, settings.
 */
final class CentreActions {

    /** Fields of a shop that the owner edits (shop/set_shop_info). */
    private static final String[] SHOP_FIELDS = {"shop_name", "geo", "province", "city", "county", "address", "image", "phone",
            "open_daily", "description", "photos", "services"};
    /** Fields of a certification (shop/set_authenticate). */
    private static final String[] AUTH_FIELDS = {"type", "name", "leagal", "label", "id_number", "id_image", "id_back_image",
            "handheld_image", "evidence_image"};

    private CentreActions() {
    }

    static void register(StubServer server) {
        final Store store = server.store;
        // 已通过的认证 (运营审核的结果)
        for (Map<String, Object> record : store.seedList("centre_authenticate")) {
            store.table("authenticate").add(new LinkedHashMap<>(record));
        }
        // 我的课程: 不带 method 为列表, method=delete 删除一条订单
        server.on("getOrderList", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                String userId = (String) call.requireUser().get("id");
                List<Map<String, Object>> orders = store.table("orders");
                if ("delete".equals(call.str("method"))) {
                    Map<String, Object> order = Store.find(orders, "id", call.required("order_id"));
                    if (order == null || !userId.equals(order.get("user_id"))) {
                        throw new StubServer.Fail("40004", "订单不存在");
                    }
                    orders.remove(order);
                    return null;
                }
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> order : orders) {
                    if (userId.equals(order.get("user_id"))) {
                        Map<String, Object> item = new LinkedHashMap<>(order);
                        item.remove("user_id");
                        list.add(0, item);
                    }
                }
                return map("order_list", list);
            }
        });
        // 系统消息: 运营发布的通知, 用户删除的不再返回
        server.on("userInfoServlet/get_notice", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Object userId = call.requireUser().get("id");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> notice : store.seedList("centre_notices")) {
                    if (deletedNotice(store, userId, notice.get("id")) == null) {
                        list.add(notice);
                    }
                }
                return map("notice_list", list);
            }
        });
        server.on("userInfoServlet/delete_notice", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Object userId = call.requireUser().get("id");
                for (String id : call.required("ids").split(",")) {
                    if (Store.find(store.seedList("centre_notices"), "id", id) != null && deletedNotice(store, userId, id) == null) {
                        store.table("notice_deleted").add(map("user_id", userId, "notice_id", id));
                    }
                }
                return null;
            }
        });
        // 认证: 个人 type=1, 机构 type=2; 提交后状态 "0" (审核中), 重新提交覆盖原资料
        server.on("gatewayAction/shop/set_authenticate", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Object userId = call.requireUser().get("id");
                call.required("name");
                call.required("id_number");
                call.required("id_image");
                Map<String, Object> record = Store.find(store.table("authenticate"), "user_id", String.valueOf(userId));
                if (record == null) {
                    record = map("id", store.nextId(), "user_id", userId);
                    store.table("authenticate").add(record);
                }
                for (String field : AUTH_FIELDS) {
                    record.put(field, call.str(field));
                }
                record.put("status", "0");
                record.put("check_comment", "");
                return null;
            }
        });
        // 行家主页: 自己的店铺资料, 保存时没有则新建
        server.on("gatewayAction/shop/get_my_shop_info", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Object userId = call.requireUser().get("id");
                return map("shop_authenticate", Store.find(shops(store), "user_id", String.valueOf(userId)));
            }
        });
        server.on("gatewayAction/shop/set_shop_info", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Object userId = call.requireUser().get("id");
                Map<String, Object> shop = Store.find(shops(store), "user_id", String.valueOf(userId));
                if (shop == null) {
                    shop = map("id", store.nextId(), "user_id", userId, "star", "0", "authent_id", "0");
                    shops(store).add(shop);
                }
                for (String field : SHOP_FIELDS) {
                    if (call.params.containsKey(field)) {
                        shop.put(field, call.str(field));
                    }
                }
                return null;
            }
        });
        // 店铺详情: 按 author_id (店主) 或 shop_id, 带收藏状态和其它店铺
        server.on("gatewayAction/shop/shop_detail", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> shop = call.str("author_id").isEmpty() ? Store.find(shops(store), "id", call.str("shop_id"))
                        : Store.find(shops(store), "user_id", call.str("author_id"));
                if (shop == null) {
                    throw new StubServer.Fail("40004", "店铺不存在");
                }
                Map<String, Object> user = call.user();
                Map<String, Object> detail = new LinkedHashMap<>(shop);
                detail.put("has_favorite", user != null && favorite(store, user.get("id"), shop.get("id")) != null ? "1" : "0");
                List<Map<String, Object>> related = new ArrayList<>();
                for (Map<String, Object> other : shops(store)) {
                    if (other != shop && related.size() < 3) {
                        // geo_distance is always the empty string, and the related shops are
                        // simply the first three others in list order. No distance is worked out
                        // from geo.
                        related.add(map("id", other.get("id"), "shop_name", other.get("shop_name"), "image", other.get("image"),
                                "address", other.get("address"), "star", other.get("star"), "geo_distance", "", "is_default_cover", "0"));
                    }
                }
                detail.put("shop_related", related);
                detail.put("program_list", programs(store, shop));
                return map("shop_detail", detail);
            }
        });
        // 收藏店铺: status 1 收藏, 0 取消
        server.on("gatewayAction/shop/favorite_set", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Object userId = call.requireUser().get("id");
                String shopId = call.required("shop_id");
                if (Store.find(shops(store), "id", shopId) == null) {
                    throw new StubServer.Fail("40004", "店铺不存在");
                }
                Map<String, Object> favorite = favorite(store, userId, shopId);
                if ("1".equals(call.str("status")) && favorite == null) {
                    store.table("shop_favorites").add(map("user_id", userId, "shop_id", shopId));
                } else if ("0".equals(call.str("status"))) {
                    store.table("shop_favorites").remove(favorite);
                }
                return null;
            }
        });
        server.on("gatewayAction/shop/get_shop_program_list_by_id", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> shop = Store.find(shops(store), "id", call.required("shop_id"));
                return map("program_list", shop == null ? new ArrayList<>() : programs(store, shop));
            }
        });
        // 用户主页: 公开资料, 关注数和粉丝数, 当前用户是否已关注
        server.on("userInfoServlet/get_user_info", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> author = store.user(call.required("author_id"));
                if (author == null) {
                    throw new StubServer.Fail("40004", "用户不存在");
                }
                Map<String, Object> user = call.user();
                Map<String, Object> info = new LinkedHashMap<>(author);
                info.remove("password");
                info.remove("user_name");
                info.put("focus_count", String.valueOf(count(store.table("follows"), "user_id", author.get("id"))));
                info.put("fans_count", String.valueOf(count(store.table("follows"), "author_id", author.get("id"))));
                info.put("is_focus", user != null && follow(store, user.get("id"), author.get("id")) != null ? "1" : "0");
                return map("user_info", info);
            }
        });
        // 人工客服报错和意见反馈, 游客也可提交
        server.on("gatewayAction/feedback/bug_add", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                return feedback(call, "bugs", "name", "content", "contact", "question_code", "question_type",
                        "question_device_model", "question_app_version");
            }
        });
        server.on("gatewayAction/feedback/feedback_add", new StubServer.Action() {
            @Override
            public Map<String, Object> handle(Call call) {
                return feedback(call, "feedbacks", "content");
            }
        });
    }

    /** Stores a feedback record of the given fields; content is required. */
    private static Map<String, Object> feedback(Call call, String table, String... fields) {
        call.required("content");
        Map<String, Object> user = call.user();
        Map<String, Object> record = map("id", call.server.store.nextId(), "user_id", user == null ? "" : user.get("id"),
                "time_add", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        for (String field : fields) {
            record.put(field, call.str(field));
        }
        call.server.store.table(table).add(record);
        return null;
    }

    /** The one shop list: the seed "shops", copied once so edits stay; each shop's place is its geo "lat,lng". */
    static List<Map<String, Object>> shops(Store store) {
        List<Map<String, Object>> shops = store.table("shops");
        if (shops.isEmpty()) {
            for (Map<String, Object> shop : store.seedList("shops")) {
                shops.add(new LinkedHashMap<>(shop));
            }
        }
        return shops;
    }

    /** A shop's programs: those its owner teaches. */
    private static List<Map<String, Object>> programs(Store store, Map<String, Object> shop) {
        List<Map<String, Object>> programs = new ArrayList<>();
        for (Map<String, Object> program : ProgramActions.taughtBy(store, shop.get("user_id"))) {
            programs.add(map("id", program.get("id"), "name", program.get("name"), "description", program.get("small_description"),
                    "image", program.get("detail_image"), "image_web", program.get("detail_image_web"), "star", program.get("star")));
        }
        return programs;
    }

    private static Map<String, Object> deletedNotice(Store store, Object userId, Object noticeId) {
        return pair(store.table("notice_deleted"), "user_id", userId, "notice_id", noticeId);
    }

    private static Map<String, Object> favorite(Store store, Object userId, Object shopId) {
        return pair(store.table("shop_favorites"), "user_id", userId, "shop_id", shopId);
    }

    private static Map<String, Object> follow(Store store, Object userId, Object authorId) {
        return pair(store.table("follows"), "user_id", userId, "author_id", authorId);
    }

    /** The record whose two fields hold the two values, or null. */
    private static Map<String, Object> pair(List<Map<String, Object>> table, String field1, Object value1, String field2, Object value2) {
        for (Map<String, Object> record : table) {
            if (String.valueOf(value1).equals(String.valueOf(record.get(field1))) && String.valueOf(value2).equals(String.valueOf(record.get(field2)))) {
                return record;
            }
        }
        return null;
    }

    private static int count(List<Map<String, Object>> table, String field, Object value) {
        int count = 0;
        for (Map<String, Object> record : table) {
            if (String.valueOf(value).equals(String.valueOf(record.get(field)))) {
                count++;
            }
        }
        return count;
    }
}

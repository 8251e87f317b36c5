package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.Call.map;

/**
 * Person centre actions of the stub server: sign-in, tasks, beans, coupons, messages, history, favourites, follows.
 * <p>
 * Tables this area reads but other areas write (minimal record shape, values as strings):
 * posts {id, user_id, type (1 短视频 2 说说 3 文章), title, introduction, cover};
 * comments {id, user_id, item_type (1 节目 2 圈子), item_id, content, time, parent_id};
 * likes {user_id, item_type (comment / quan_zi), item_id, time}; follows {user_id, author_id, time};
 * favorites {user_id, program_id, from_column_id, time} of programs, {user_id, item_type quan_zi, item_id, time} of posts;
 * shop_favorites {user_id, shop_id}; play_records {user_id, program_id, from_column_id, video_index,
 * play_time, video_time, last_play_time}; authenticate {user_id, status (0 审核中 1 通过 2 不通过)}.
 * Programs come from the seed list "programs" (id, name ...), shops from CentreActions.shops.
 * Own tables: signs, point_records, cards, task_rewards, deleted_notices.
 */
final class PersonActions {

    private static final Random RANDOM = new Random();

    private PersonActions() {
    }

    static void register(StubServer server) {
        final Store store = server.store;
        // 认证状态: 没有认证记录时不带 user_authenticate
        server.on("gatewayAction/shop/get_authenticate", call -> {
            Map<String, Object> user = call.requireUser();
            Map<String, Object> auth = null;
            for (Map<String, Object> record : store.table("authenticate")) {
                if (user.get("id").equals(record.get("user_id"))) {
                    auth = record;
                }
            }
            return map("user_authenticate", auth,
                    "has_shop", Store.find(CentreActions.shops(store), "user_id", (String) user.get("id")) != null ? "1" : "0");
        });
        // 签到: 每天一次得 sign_point 金豆, 并排好当天六张牌
        server.on("gatewayAction/user_sign/add", call -> {
            Map<String, Object> user = call.requireUser();
            Map<String, Object> activity = activity(store);
            Map<String, Object> sign = todaySign(store, user);
            if (sign == null) {
                List<String> positions = new ArrayList<>();
                for (Map<String, Object> prize : prizes(activity)) {
                    positions.add(String.valueOf(prize.get("gift_id")));
                }
                Collections.shuffle(positions, RANDOM);
                sign = map("user_id", user.get("id"), "date", today(), "gift_positions", String.join(",", positions));
                store.table("signs").add(sign);
                user.put("sign_count", String.valueOf(Integer.parseInt((String) user.get("sign_count")) + 1));
                user.put("last_sign_time", now());
                earn(store, user, Integer.parseInt((String) activity.get("sign_point")), "每日签到", "");
            }
            return signAnswer(activity, sign, user, sign.get("lucky_info") != null ? (String) sign.get("message")
                    : "今日签到成功，获得" + activity.get("sign_point") + "金豆，翻一张牌试试手气吧");
        });
        // 翻牌: 签到后每天一次, 所翻位置上的奖品归用户
        server.on("gatewayAction/lottery/lucky", call -> {
            Map<String, Object> user = call.requireUser();
            Map<String, Object> activity = activity(store);
            Map<String, Object> sign = todaySign(store, user);
            if (sign == null) {
                throw new StubServer.Fail("41030", "请先签到");
            }
            if (sign.get("lucky_info") != null) {
                throw new StubServer.Fail("41031", "今日已翻牌");
            }
            int position = call.integer("position", 0);
            String[] positions = ((String) sign.get("gift_positions")).split(",");
            if (position < 1 || position > positions.length) {
                throw new StubServer.Fail("40001", "没有该位置");
            }
            Map<String, Object> prize = Store.find(prizes(activity), "gift_id", positions[position - 1]);
            int amount = Integer.parseInt((String) prize.get("amount"));
            String message;
            if ("1".equals(prize.get("gift_type"))) {
                message = amount == 0 ? "今日已翻牌，谢谢参与" : "今日已翻牌，恭喜您获得" + prize.get("name");
                earn(store, user, amount, "翻牌奖励", "");
            } else {
                message = "今日已翻牌，恭喜您获得" + prize.get("name") + "，已放入我的卡券";
                store.table("cards").add(map("user_id", user.get("id"), "gift_name", prize.get("name"), "amount", prize.get("amount"),
                        "time_finish", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 30L * 86400000)),
                        "is_used", "0", "verify_code", String.valueOf(10000000 + RANDOM.nextInt(90000000)),
                        "gift_type", prize.get("gift_type"), "image", prize.get("image")));
                summary(store, user);
            }
            sign.put("lucky_info", map("gift_type", Integer.parseInt((String) prize.get("gift_type")), "image", prize.get("image"),
                    "select_position", position, "name", prize.get("name"), "gift_id", Integer.parseInt((String) prize.get("gift_id")),
                    "amount", amount));
            sign.put("message", message);
            return signAnswer(activity, sign, user, message);
        });
        // 每日任务: 完成的任务在查询时结算金豆 (签到任务的金豆由签到发放)
        server.on("gatewayAction/point/daily_works", call -> {
            Map<String, Object> user = store.userByPhone(call.str("user_name"));
            return map("newbie_works", works(store, user, "newbie_works", "ever"), "daily_works", works(store, user, "daily_works", today()));
        });
        // 金豆流水, 新的在前
        server.on("gatewayAction/search_user_point/search", call -> {
            List<Map<String, Object>> records = mine(store.table("point_records"), call.requireUser());
            Collections.reverse(records);
            return map("count", records.size(), "row", call.page(records));
        });
        // 我的卡券
        server.on("userInfoServlet/get_cards", call -> map("user_card_list", mine(store.table("cards"), call.requireUser())));
        // 兑换码: 用户未用的卡券或运营发的兑换码 (每人一次); 金豆卡兑成金豆
        server.on("gatewayAction/lottery/cash", call -> {
            Map<String, Object> user = call.requireUser();
            String code = call.required("code");
            Map<String, Object> card = Store.find(mine(store.table("cards"), user), "verify_code", code);
            if (card == null) {
                Map<String, Object> seedCode = Store.find(store.seedList("person_coupon_codes"), "code", code);
                if (seedCode == null) {
                    throw new StubServer.Fail("41050", "兑换码无效");
                }
                card = map("user_id", user.get("id"), "gift_name", seedCode.get("gift_name"), "amount", seedCode.get("amount"),
                        "time_finish", seedCode.get("time_finish"), "is_used", "0", "verify_code", code, "gift_type", "3",
                        "image", seedCode.get("image"));
                store.table("cards").add(card);
            }
            if (!"0".equals(card.get("is_used"))) {
                throw new StubServer.Fail("41051", "该卡券已使用");
            }
            card.put("is_used", "1");
            String message = card.get("gift_name") + "兑换成功";
            if ("3".equals(card.get("gift_type"))) {
                earn(store, user, Integer.parseInt((String) card.get("amount")), "兑换" + card.get("gift_name"), "");
                message += "<br>获得" + card.get("amount") + "金豆";
            }
            summary(store, user);
            return map("message", message);
        });
        // 收到的评论: 评论我的圈子和回复我的评论 (不含自己的, 不含已删除的评论和通知)
        server.on("gatewayAction/search_comments/receive_comments", call -> {
            Map<String, Object> user = call.requireUser();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> comment : store.table("comments")) {
                Map<String, Object> parent = Store.find(store.table("comments"), "id", (String) comment.get("parent_id"));
                Map<String, Object> post = "2".equals(comment.get("item_type")) ? Store.find(store.table("posts"), "id", (String) comment.get("item_id")) : null;
                boolean toMe = parent != null ? user.get("id").equals(parent.get("user_id")) : post != null && user.get("id").equals(post.get("user_id"));
                if (toMe && !user.get("id").equals(comment.get("user_id")) && !"1".equals(comment.get("is_delete"))
                        && !deleted(store, user, "comment", comment.get("id"))) {
                    rows.add(commentRow(store, comment));
                }
            }
            Collections.reverse(rows);
            return map("result_list", map("count", rows.size(), "row", call.page(rows)));
        });
        // 收到的赞: 赞我的圈子和我的评论
        server.on("gatewayAction/search_comments/receive_goods", call -> {
            Map<String, Object> user = call.requireUser();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> like : store.table("likes")) {
                Map<String, Object> target = Store.find(store.table("comment".equals(like.get("item_type")) ? "comments" : "posts"), "id", String.valueOf(like.get("item_id")));
                if (target != null && user.get("id").equals(target.get("user_id")) && !user.get("id").equals(like.get("user_id"))
                        && !deleted(store, user, "good", likeId(like))) {
                    rows.add(likeRow(store, like));
                }
            }
            Collections.reverse(rows);
            return map("result_list", map("count", rows.size(), "row", call.page(rows)));
        });
        // 删除收到的评论 / 赞的通知 (评论和赞本身留着)
        server.on("gatewayAction/search_comments/delete_notice_comments", call -> deleteNotice(store, call, "comment"));
        server.on("gatewayAction/search_comments/delete_notice_good", call -> deleteNotice(store, call, "good"));
        // 我的点评 (不含已删除的)
        server.on("gatewayAction/search_comments/my_comments", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> comment : mine(store.table("comments"), call.requireUser())) {
                if (!"1".equals(comment.get("is_delete"))) {
                    rows.add(commentRow(store, comment));
                }
            }
            Collections.reverse(rows);
            return map("result_list", map("count", rows.size(), "row", call.page(rows)));
        });
        // 我的点赞
        server.on("gatewayAction/search_comments/get_author_good", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> like : mine(store.table("likes"), call.requireUser())) {
                rows.add(likeRow(store, like));
            }
            Collections.reverse(rows);
            return map("result_list", map("count", rows.size(), "row", call.page(rows)));
        });
        // 我发的圈子
        server.on("gatewayAction/quan_zi/get_author_list", call -> {
            Map<String, Object> user = call.requireUser();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> post : mine(store.table("posts"), user)) {
                rows.add(postRow(store, post, user));
            }
            Collections.reverse(rows);
            return map("result_list", map("count", rows.size(), "row", call.page(rows)));
        });
        // 收藏的圈子
        server.on("gatewayAction/quan_zi/get_favorite_list", call -> {
            Map<String, Object> user = call.requireUser();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> favorite : favorites(store, user, "quan_zi")) {
                Map<String, Object> post = Store.find(store.table("posts"), "id", (String) favorite.get("item_id"));
                if (post != null) {
                    rows.add(postRow(store, post, user));
                }
            }
            return map("result_list", map("count", rows.size(), "row", call.page(rows)));
        });
        // 收藏的课程
        server.on("getFavoriteList", call -> {
            Map<String, Object> user = call.requireUser();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> favorite : favorites(store, user, null)) {
                Map<String, Object> program = program(store, favorite.get("program_id"));
                rows.add(map("program_id", favorite.get("program_id"), "column_id", favorite.get("from_column_id"),
                        "from_column_id", favorite.get("from_column_id"), "time", favorite.get("time"),
                        "program_name", program.get("name"), "description", program.get("description"),
                        "program_image_hori", program.get("detail_image"), "program_image", program.get("detail_image"),
                        "price", program.get("price"), "is_buy", ProgramActions.bought(store, user, program) ? "1" : "0"));
            }
            return map("favorite_list", rows);
        });
        // 浏览记录: 自己的, 或 author_id 所指用户的
        server.on("userPlayServlet/get_program", call -> {
            Map<String, Object> user = call.str("author_id").isEmpty() ? call.requireUser() : store.user(call.str("author_id"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> play : mine(store.table("play_records"), user)) {
                Map<String, Object> row = new LinkedHashMap<>(play);
                Map<String, Object> program = program(store, play.get("program_id"));
                row.put("name", program.get("name"));
                row.put("description", program.get("description"));
                row.put("image", program.get("detail_image"));
                row.put("detail_image", program.get("detail_image"));
                row.putIfAbsent("video_time", program.get("video_time"));
                rows.add(row);
            }
            Collections.reverse(rows);
            return map("play_list", rows);
        });
        server.on("userPlayServlet/delete_program", call -> {
            Map<String, Object> user = call.requireUser();
            String programId = call.required("program_id");
            store.table("play_records").removeIf(play -> user.get("id").equals(play.get("user_id")) && programId.equals(play.get("program_id")));
            summary(store, user);
            return null;
        });
        // 我关注的用户 / 关注我的用户
        server.on("userInfoServlet/get_focus_list", call -> {
            Map<String, Object> user = call.requireUser();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> follow : store.table("follows")) {
                if (user.get("id").equals(follow.get("user_id"))) {
                    rows.add(author(store, String.valueOf(follow.get("author_id")), user));
                }
            }
            return map("user_focus_list", map("count", rows.size(), "row", call.page(rows)));
        });
        server.on("userInfoServlet/get_fans_list", call -> {
            Map<String, Object> user = call.requireUser();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> follow : store.table("follows")) {
                if (user.get("id").equals(follow.get("author_id"))) {
                    rows.add(author(store, (String) follow.get("user_id"), user));
                }
            }
            return map("user_fans_list", map("count", rows.size(), "row", call.page(rows)));
        });
        // 行家的粉丝: 收藏了该店铺的用户
        server.on("gatewayAction/shop/fans_get", call -> {
            Map<String, Object> user = call.requireUser();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> favorite : store.table("shop_favorites")) {
                if (call.required("shop_id").equals(favorite.get("shop_id"))) {
                    rows.add(author(store, (String) favorite.get("user_id"), user));
                }
            }
            return map("fans_list", map("count", rows.size(), "row", call.page(rows)));
        });
        // 收藏的行家
        server.on("gatewayAction/shop/favorite_get", call -> {
            Map<String, Object> user = call.requireUser();
            List<Map<String, Object>> shops = new ArrayList<>();
            for (Map<String, Object> favorite : mine(store.table("shop_favorites"), user)) {
                Map<String, Object> shop = Store.find(CentreActions.shops(store), "id", (String) favorite.get("shop_id"));
                if (shop != null) {
                    shops.add(shop);
                }
            }
            return map("shop_list", shops);
        });
    }

    /**
     * The person tab's derived fields of a user record: member level from the points earned (seed
     * person_member_levels, thresholds ascending), counts of unused cards, plays and favourites.
     * Kept in the record, so userInfoServlet/get answers them; it calls this first, as plays and
     * favourites are written by other areas.
     */
    static void summary(Store store, Map<String, Object> user) {
        int points = Integer.parseInt((String) user.get("points"));
        int level = 0;
        int from = 0;
        int to = 0;
        for (Map<String, Object> step : store.seedList("person_member_levels")) {
            int need = Integer.parseInt((String) step.get("points"));
            if (points >= need) {
                level = Integer.parseInt((String) step.get("level"));
                from = need;
                to = need;
            } else {
                to = need;
                break;
            }
        }
        user.put("level", String.valueOf(level));
        user.put("level_current", String.valueOf(points));
        user.put("level_all", String.valueOf(to));
        user.put("level_rate", String.valueOf(to > from ? (points - from) * 100 / (to - from) : 100));
        int cards = 0;
        for (Map<String, Object> card : mine(store.table("cards"), user)) {
            cards += "0".equals(card.get("is_used")) ? 1 : 0;
        }
        user.put("count_user_card", String.valueOf(cards));
        user.put("count_user_play", String.valueOf(mine(store.table("play_records"), user).size()));
        user.put("count_user_favorite", String.valueOf(mine(store.table("favorites"), user).size()));
    }

    /** Adds (or, negative, spends) beans with a record; earned beans also count towards the level. */
    static void earn(Store store, Map<String, Object> user, int amount, String comment, String orderId) {
        if (amount == 0) {
            return;
        }
        user.put("available_points", String.valueOf(Integer.parseInt((String) user.get("available_points")) + amount));
        if (amount > 0) {
            user.put("points", String.valueOf(Integer.parseInt((String) user.get("points")) + amount));
        }
        store.table("point_records").add(map("id", store.nextId(), "user_id", user.get("id"), "give_point", String.valueOf(amount),
                "comment", comment, "last_time", now(), "program_id", "", "order_id", orderId));
        summary(store, user);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> activity(Store store) {
        return (Map<String, Object>) store.seed.get("person_sign_activity");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> prizes(Map<String, Object> activity) {
        return (List<Map<String, Object>>) activity.get("prizes");
    }

    private static Map<String, Object> todaySign(Store store, Map<String, Object> user) {
        for (Map<String, Object> sign : mine(store.table("signs"), user)) {
            if (today().equals(sign.get("date"))) {
                return sign;
            }
        }
        return null;
    }

    /** SignModel: the activity, today's cover order, the drawn prize (null before the draw). */
    private static Map<String, Object> signAnswer(Map<String, Object> activity, Map<String, Object> sign, Map<String, Object> user, String message) {
        List<Map<String, Object>> prizes = new ArrayList<>();
        for (Map<String, Object> prize : prizes(activity)) {
            Map<String, Object> row = new LinkedHashMap<>(prize);
            row.put("gift_type", Integer.parseInt((String) prize.get("gift_type")));
            row.put("gift_id", Integer.parseInt((String) prize.get("gift_id")));
            row.put("activity_id", activity.get("activity_id"));
            row.put("activity_name", activity.get("name"));
            prizes.add(row);
        }
        return map("activity_id", Integer.parseInt((String) activity.get("activity_id")), "sign_point", Integer.parseInt((String) activity.get("sign_point")),
                "sign_count", Integer.parseInt((String) user.get("sign_count")), "gift_positions", sign.get("gift_positions"),
                "lucky_info_message", message, "lucky_info", sign.get("lucky_info"), "activity_prize_list", prizes);
    }

    /** The tasks of a list with the user's progress; a task done for the first time in its period pays its beans. */
    private static List<Map<String, Object>> works(Store store, Map<String, Object> user, String list, String period) {
        List<Map<String, Object>> works = new ArrayList<>();
        for (Map<String, Object> task : store.seedList("person_" + list)) {
            int total = Integer.parseInt((String) task.get("total_count"));
            int done = user == null ? 0 : Math.min(total, progress(store, user, (String) task.get("kind"), "ever".equals(period) ? "" : period));
            if (done >= total && !"sign".equals(task.get("kind"))) {
                boolean paid = false;
                for (Map<String, Object> reward : mine(store.table("task_rewards"), user)) {
                    paid |= task.get("name").equals(reward.get("task")) && period.equals(reward.get("period"));
                }
                if (!paid) {
                    store.table("task_rewards").add(map("user_id", user.get("id"), "task", task.get("name"), "period", period));
                    earn(store, user, Integer.parseInt((String) task.get("point")), (String) task.get("name"), "");
                }
            }
            works.add(map("name", task.get("name"), "ext", task.get("ext"), "point", Integer.parseInt((String) task.get("point")),
                    "do_count", done, "total_count", total, "item_content", task.get("item_content"),
                    "item_type", Integer.parseInt((String) task.get("item_type"))));
        }
        return works;
    }

    /** How often the user did what a task asks, on the day (yyyy-MM-dd) or ever (day ""). */
    private static int progress(Store store, Map<String, Object> user, String kind, String day) {
        String table;
        String field;
        switch (kind) {
            case "sign":
                table = "signs";
                field = "date";
                break;
            case "comment":
                table = "comments";
                field = "time";
                break;
            case "play":
                table = "play_records";
                field = "last_play_time";
                break;
            default:
                table = "follows";
                field = "time";
                break;
        }
        int count = 0;
        for (Map<String, Object> record : store.table(table)) {
            count += user.get("id").equals(record.get("user_id")) && String.valueOf(record.get(field)).startsWith(day) ? 1 : 0;
        }
        return count;
    }

    private static List<Map<String, Object>> mine(List<Map<String, Object>> table, Map<String, Object> user) {
        List<Map<String, Object>> records = new ArrayList<>();
        for (Map<String, Object> record : table) {
            if (user != null && user.get("id").equals(record.get("user_id"))) {
                records.add(record);
            }
        }
        return records;
    }

    /** The user's favourites of posts (item type quan_zi) or, for null, of programs; newest first. */
    private static List<Map<String, Object>> favorites(Store store, Map<String, Object> user, String itemType) {
        List<Map<String, Object>> favorites = new ArrayList<>();
        for (Map<String, Object> favorite : mine(store.table("favorites"), user)) {
            if (itemType == null ? favorite.containsKey("program_id") : itemType.equals(favorite.get("item_type"))) {
                favorites.add(0, favorite);
            }
        }
        return favorites;
    }

    private static Map<String, Object> program(Store store, Object id) {
        Map<String, Object> program = Store.find(store.seedList("programs"), "id", String.valueOf(id));
        return program == null ? map("id", id, "item_is_deleted", "1") : program;
    }

    private static Map<String, Object> deleteNotice(Store store, Call call, String kind) {
        Map<String, Object> user = call.requireUser();
        store.table("deleted_notices").add(map("user_id", user.get("id"), "kind", kind, "id", call.required("id")));
        return null;
    }

    private static boolean deleted(Store store, Map<String, Object> user, String kind, Object id) {
        for (Map<String, Object> notice : mine(store.table("deleted_notices"), user)) {
            if (kind.equals(notice.get("kind")) && String.valueOf(id).equals(notice.get("id"))) {
                return true;
            }
        }
        return false;
    }

    /** AuthorInfoModel of a user, is_focus as seen by the viewer. */
    private static Map<String, Object> author(Store store, String id, Map<String, Object> viewer) {
        Map<String, Object> user = store.user(id);
        boolean focus = false;
        for (Map<String, Object> follow : store.table("follows")) {
            focus |= viewer != null && viewer.get("id").equals(follow.get("user_id")) && id.equals(String.valueOf(follow.get("author_id")));
        }
        return map("id", id, "nike_name", user == null ? "" : user.get("nike_name"), "head_portrait", user == null ? "" : user.get("head_portrait"),
                "level", user == null ? "0" : user.get("level"), "is_teacher", user == null ? "0" : user.get("is_teacher"),
                "is_focus", focus ? "1" : "0");
    }

    /** The commented or liked item's fields of a notice row: a program, or a circle post. */
    private static void putItem(Store store, Map<String, Object> row, Object itemType, Object itemId) {
        row.put("item_type", itemType);
        row.put("item_id", itemId);
        if ("1".equals(itemType)) {
            Map<String, Object> program = program(store, itemId);
            row.put("item_name", program.get("name"));
            row.put("item_description", program.get("description"));
            row.put("item_image", program.get("detail_image"));
            row.put("item_is_deleted", program.containsKey("item_is_deleted") ? "1" : "0");
        } else {
            Map<String, Object> post = Store.find(store.table("posts"), "id", String.valueOf(itemId));
            row.put("item_is_deleted", post == null ? "1" : "0");
            if (post != null) {
                row.put("item_type_ext", post.get("type"));
                row.put("item_name", post.get("title"));
                row.put("item_description", post.get("introduction"));
                row.put("item_image", post.get("cover"));
            }
        }
    }

    /** PersonCommentModel row of a comment. */
    private static Map<String, Object> commentRow(Store store, Map<String, Object> comment) {
        Map<String, Object> row = map("id", comment.get("id"), "user_id", comment.get("user_id"),
                "author_info", author(store, (String) comment.get("user_id"), null), "content", comment.get("content"), "time", comment.get("time"));
        putItem(store, row, comment.get("item_type"), comment.get("item_id"));
        Map<String, Object> parent = Store.find(store.table("comments"), "id", (String) comment.get("parent_id"));
        row.put("parent_comments_status", parent == null ? "0" : "1");
        if (parent != null) {
            row.put("parent_content", parent.get("content"));
            row.put("parent_user_nick_name", author(store, (String) parent.get("user_id"), null).get("nike_name"));
        }
        return row;
    }

    /** A like's notice id: likes are kept without an id of their own. */
    private static String likeId(Map<String, Object> like) {
        return like.get("user_id") + "_" + like.get("item_type") + "_" + like.get("item_id");
    }

    /** PersonPraiseModel row of a like: of a comment (good_type 1) or of a post (good_type 2). */
    private static Map<String, Object> likeRow(Store store, Map<String, Object> like) {
        boolean ofComment = "comment".equals(like.get("item_type"));
        Map<String, Object> row = map("id", likeId(like), "user_id", like.get("user_id"), "good_type", ofComment ? "1" : "2",
                "author_info", author(store, (String) like.get("user_id"), null), "time", like.get("time"), "parent_comments_status", "0");
        Map<String, Object> comment = ofComment ? Store.find(store.table("comments"), "id", String.valueOf(like.get("item_id"))) : null;
        if (comment != null) {
            row.put("comments_id", comment.get("id"));
            row.put("content", "赞了你的评论: " + comment.get("content"));
            putItem(store, row, comment.get("item_type"), comment.get("item_id"));
        } else {
            row.put("content", "赞了你的圈子");
            putItem(store, row, "2", like.get("item_id"));
        }
        // 取消点赞按被赞的评论或圈子的 id
        row.put("item_id", like.get("item_id"));
        return row;
    }

    /** CircleModel of a post with its author and counts, is_good / is_favorite as seen by the viewer. */
    private static Map<String, Object> postRow(Store store, Map<String, Object> post, Map<String, Object> viewer) {
        Map<String, Object> row = new LinkedHashMap<>(post);
        int goods = 0;
        boolean good = false;
        for (Map<String, Object> like : store.table("likes")) {
            if ("quan_zi".equals(like.get("item_type")) && post.get("id").equals(like.get("item_id"))) {
                goods++;
                good |= viewer.get("id").equals(like.get("user_id"));
            }
        }
        int comments = 0;
        for (Map<String, Object> comment : store.table("comments")) {
            comments += "2".equals(comment.get("item_type")) && post.get("id").equals(comment.get("item_id")) ? 1 : 0;
        }
        boolean favorite = false;
        for (Map<String, Object> record : favorites(store, viewer, "quan_zi")) {
            favorite |= post.get("id").equals(record.get("item_id"));
        }
        row.put("author_info", author(store, (String) post.get("user_id"), viewer));
        row.put("good_count", String.valueOf(goods));
        row.put("comments_count", String.valueOf(comments));
        row.put("is_good", good ? "1" : "0");
        row.put("is_favorite", favorite ? "1" : "0");
        return row;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}

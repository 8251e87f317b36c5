/*
 * Registers handlers for the circle and for chats: posts, comments on posts and programs, likes
 * and favourites, follows, image and video uploads, private messages and a blacklist. At
 * registration it copies seed users into Store tables with an empty password and zeroed points,
 * along with seed posts and comments. Handlers then read and edit those records in place. Answers
 * are built through author, post and comment, which add counts and the viewer's follow, like and
 * favourite state by scanning the tables.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import static stubserver.Call.map;

/**
 * Circle and chat actions of the stub server: posts, comments (of posts and programs), likes, follows, chats.
 * Tables: posts, comments (item_type 1 program / 2 post, item_id, parent_id), likes (user_id, item_type "quan_zi" or
 * "comment", item_id), favorites (user_id, item_type "quan_zi", item_id), follows (user_id follows
 * author_id), chats (from, to, content, is_read), blacklist (user_id blocks author_id), reports.
 */
final class CircleActions {

    private CircleActions() {
    }

    static void register(StubServer server) {
        final Store store = server.store;
        // 圈子种子用户, 帖子和评论
        for (Map<String, Object> user : store.seedList("circle_users")) {
            Map<String, Object> record = new LinkedHashMap<>(user);
            record.put("password", "");
            record.put("available_points", "0");
            record.put("points", "0");
            record.put("sign_count", "0");
            record.put("balance", "0");
            store.table("users").add(record);
        }
        for (Map<String, Object> post : store.seedList("circle_posts")) {
            store.table("posts").add(new LinkedHashMap<>(post));
        }
        for (Map<String, Object> comment : store.seedList("circle_comments")) {
            store.table("comments").add(new LinkedHashMap<>(comment));
        }

        // 上传图片: 保存文件, 回复带宽高的地址, 以 ";" 连接
        server.on("gatewayAction/ui_spec/upload_file", call -> {
            call.requireUser();
            List<String> urls = new ArrayList<>();
            for (List<File> files : call.files.values()) {
                for (File file : files) {
                    // ImageIO.read gives null for a file it cannot decode, such as a video. Such a
                    // file is still stored, but it is answered with width and height 0.
                    BufferedImage image = ImageIO.read(file);
                    urls.add(call.server.fileUrl(file) + "?width=" + (image == null ? 0 : image.getWidth())
                            + "&height=" + (image == null ? 0 : image.getHeight()));
                }
            }
            if (urls.isEmpty()) {
                throw new StubServer.Fail("40001", "没有上传文件");
            }
            return map("image_temp", String.join(";", urls));
        });
        // 视频上传凭证
        server.on("gatewayAction/ali/assume_role", call -> {
            call.requireUser();
            // AccessKeyId, AccessKeySecret and SecurityToken are random values in the shape of an
            // Alibaba Cloud STS answer, not credentials issued by STS, so a request signed with
            // them is refused by Alibaba Cloud. Expiration is local time one hour ahead written
            // with a literal Z, whereas STS gives UTC.
            String expiration = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date(System.currentTimeMillis() + 3600000));
            return map("sign", map("RequestId", UUID.randomUUID().toString(),
                    "Credentials", map("AccessKeyId", "STS." + store.nextId(), "AccessKeySecret", UUID.randomUUID().toString(),
                            "SecurityToken", UUID.randomUUID().toString(), "Expiration", expiration)));
        });
        // 点播上传: 保存视频和封面, 视频 id 即视频的地址
        server.on("vod/upload", call -> {
            List<File> video = call.files.get("video");
            if (video == null || call.files.get("image") == null) {
                throw new StubServer.Fail("40001", "缺少视频或封面");
            }
            return map("video_id", call.server.fileUrl(video.get(0)), "image_url", call.server.fileUrl(call.files.get("image").get(0)));
        });

        // 圈子标签
        server.on("gatewayAction/quan_zi/get_column", call -> map("result_list", store.seedList("circle_columns")));
        // 帖子列表, 新的在前, 可按标签筛选
        server.on("gatewayAction/quan_zi/get_list", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> post : store.table("posts")) {
                if (call.str("column_label").isEmpty() || call.str("column_label").equals(post.get("column_label"))) {
                    rows.add(0, post(store, post, call.user()));
                }
            }
            return map("result_list", map("count", rows.size(), "row", call.page(rows)));
        });
        // 发布帖子
        server.on("gatewayAction/quan_zi/add", call -> {
            Map<String, Object> user = call.requireUser();
            String type = call.required("type");
            call.required("column_label");
            if ("3".equals(type)) {
                call.required("title");
            }
            List<Map<String, Object>> content = new Gson().fromJson(call.str("content").isEmpty() ? "[]" : call.str("content"),
                    new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
            Map<String, Object> post = map("id", store.nextId(), "user_id", user.get("id"), "type", type, "title", call.str("title"),
                    "introduction", call.str("introduction"), "cover", call.str("cover"), "content", content,
                    "column_label", call.str("column_label"), "time", now(), "share_count", "0");
            store.table("posts").add(post);
            return map("quan_zi_detail", map("id", post.get("id")));
        });
        // 帖子详情和同标签的相关帖子
        server.on("gatewayAction/quan_zi/get_detail", call -> {
            Map<String, Object> post = existingPost(store, call.str("id"));
            List<Map<String, Object>> related = new ArrayList<>();
            for (Map<String, Object> other : store.table("posts")) {
                if (other != post && other.get("column_label").equals(post.get("column_label")) && related.size() < 3) {
                    related.add(post(store, other, call.user()));
                }
            }
            return map("quan_zi_detail", post(store, post, call.user()), "quan_zi_related", related);
        });
        // 删除自己的帖子
        server.on("gatewayAction/quan_zi/delete", call -> {
            Map<String, Object> post = existingPost(store, call.str("id"));
            if (!post.get("user_id").equals(call.requireUser().get("id"))) {
                throw new StubServer.Fail("40003", "只能删除自己的帖子");
            }
            store.table("posts").remove(post);
            return null;
        });
        // 收藏 / 取消收藏帖子
        server.on("gatewayAction/quan_zi/favorite", call -> {
            Map<String, Object> user = call.requireUser();
            existingPost(store, call.str("id"));
            mark(store, "favorites", user, "quan_zi", call.str("id"), "1".equals(call.str("status")));
            return null;
        });
        // 点赞 / 取消点赞帖子和评论
        server.on("gatewayAction/search_comments/good_quan_zi", call -> {
            mark(store, "likes", call.requireUser(), "quan_zi", existingPost(store, call.str("id")).get("id"), true);
            return null;
        });
        server.on("gatewayAction/search_comments/good_quan_zi_delete", call -> {
            mark(store, "likes", call.requireUser(), "quan_zi", call.required("item_id"), false);
            return null;
        });
        server.on("gatewayAction/search_comments/good_comments", call -> {
            mark(store, "likes", call.requireUser(), "comment", existingComment(store, call.str("id")).get("id"), true);
            return null;
        });
        server.on("gatewayAction/search_comments/good_comments_delete", call -> {
            mark(store, "likes", call.requireUser(), "comment", call.required("item_id"), false);
            return null;
        });

        // 评论和回复 (节目 item_type 1, 圈子 2): 回复带 parent_id (一级评论), original_comment_id, original_user_id
        server.on("gatewayAction/search_comments/add_comments", call -> {
            Map<String, Object> user = call.requireUser();
            if (call.str("content").trim().isEmpty()) {
                throw new StubServer.Fail("40001", "评论内容不能为空");
            }
            if (!call.str("parent_id").isEmpty()) {
                existingComment(store, call.str("parent_id"));
            }
            store.table("comments").add(map("id", store.nextId(), "item_type", call.required("item_type"), "item_id", call.required("item_id"),
                    "user_id", user.get("id"), "content", call.str("content"), "parent_id", call.str("parent_id"),
                    "original_comment_id", call.str("original_comment_id"), "original_user_id", call.str("original_user_id"),
                    "time", now(), "is_delete", "0"));
            return null;
        });
        // 一级评论列表, 新的在前
        server.on("gatewayAction/search_comments/get_comments_list", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> comment : store.table("comments")) {
                if (call.str("item_type").equals(comment.get("item_type")) && call.str("item_id").equals(comment.get("item_id"))
                        && "".equals(comment.get("parent_id"))) {
                    rows.add(0, comment(store, comment, call.user()));
                }
            }
            return map("comment_list", map("count", rows.size(), "row", call.page(rows)));
        });
        // 一条评论的回复, 先回复的在前
        server.on("gatewayAction/search_comments/comments_replay_list", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> comment : store.table("comments")) {
                if (call.required("comments_id").equals(comment.get("parent_id"))) {
                    Map<String, Object> row = comment(store, comment, call.user());
                    // 回复二级评论时在内容前写上被回复的人
                    row.put("original_user_nick_name", comment.get("parent_id").equals(comment.get("original_comment_id")) ? ""
                            : "回复" + store.user((String) comment.get("original_user_id")).get("nike_name") + ": ");
                    rows.add(row);
                }
            }
            return map("reply_list", map("count", rows.size(), "row", call.page(rows)));
        });
        // 删除自己的评论, 列表里留下"已删除"的记录
        server.on("gatewayAction/search_comments/delete_comments", call -> {
            Map<String, Object> comment = existingComment(store, call.str("id"));
            if (!comment.get("user_id").equals(call.requireUser().get("id"))) {
                throw new StubServer.Fail("40003", "只能删除自己的评论");
            }
            comment.put("is_delete", "1");
            return null;
        });
        // 举报
        server.on("gatewayAction/user_report/report_add", call -> {
            Map<String, Object> user = call.requireUser();
            store.table("reports").add(map("id", store.nextId(), "user_id", user.get("id"), "type", call.str("type"),
                    "content", call.str("content"), "item_id", call.required("commnet_id"),
                    "reported_user_id", call.str("reported_user_id"), "time", now()));
            return null;
        });

        // 同好: 在圈子里发过帖的其他用户, 按首帖先后
        server.on("gatewayAction/common_interest/get", call -> {
            Map<String, Object> viewer = call.user();
            List<Map<String, Object>> members = new ArrayList<>();
            for (Map<String, Object> post : store.table("posts")) {
                Map<String, Object> user = store.user((String) post.get("user_id"));
                if (!members.contains(user)) {
                    members.add(user);
                }
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> user : members) {
                if (user != viewer) {
                    Map<String, Object> row = author(store, user, viewer);
                    row.put("self_introduction", user.get("self_introduction") == null ? "" : user.get("self_introduction"));
                    rows.add(row);
                }
            }
            return map("common_interest", map("count", rows.size(), "row", call.page(rows)));
        });
        // 关注 / 取消关注
        server.on("userInfoServlet/set_fans", call -> follow(store, call, true));
        server.on("userInfoServlet/remove_fans", call -> follow(store, call, false));

        // 私信记录: 与 author_id 的消息, 新的在前; max_id 之前的一页; 读过即已读
        server.on("gatewayAction/user_chat/get_history_list", call -> {
            Map<String, Object> me = call.requireUser();
            Map<String, Object> other = existingUser(store, call.required("author_id"));
            int maxId = call.integer("max_id", Integer.MAX_VALUE);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> chat : store.table("chats")) {
                if (between(chat, me, other) && Integer.parseInt((String) chat.get("id")) < maxId) {
                    if (me.get("id").equals(chat.get("to"))) {
                        chat.put("is_read", "1");
                    }
                    rows.add(0, map("id", chat.get("id"), "send_user_id", chat.get("from"), "receive_user_id", chat.get("to"),
                            "content", chat.get("content"), "is_read", chat.get("is_read"), "time", chat.get("time")));
                }
            }
            return map("user_info", author(store, other, me), "chat_list", rows.subList(0, Math.min(rows.size(), call.integer("page_size", 10))));
        });
        // 发私信: 文字 content 或图片文件 user_chat (内容为图片地址)
        server.on("gatewayAction/user_chat/send_message", call -> {
            Map<String, Object> me = call.requireUser();
            Map<String, Object> other = existingUser(store, call.required("author_id"));
            List<String> urls = call.fileUrls();
            String content = urls.isEmpty() ? call.str("content") : urls.get(0);
            if (content.trim().isEmpty()) {
                throw new StubServer.Fail("40001", "聊天内容不能为空");
            }
            if (blocked(store, other, me) || blocked(store, me, other)) {
                throw new StubServer.Fail("40005", "对方已屏蔽你的消息");
            }
            store.table("chats").add(map("id", store.nextId(), "from", me.get("id"), "to", other.get("id"),
                    "content", content, "is_read", "0", "time", now(), "deleted_by", new ArrayList<Object>()));
            return null;
        });
        // 最近联系人: 每个联系人最后一条消息; 有未读则 is_read 为 "0"
        server.on("gatewayAction/user_chat/get_recent_contact_list", call -> {
            Map<String, Object> me = call.requireUser();
            Map<String, Map<String, Object>> contacts = new LinkedHashMap<>();
            for (Map<String, Object> chat : store.table("chats")) {
                if (!me.get("id").equals(chat.get("from")) && !me.get("id").equals(chat.get("to"))
                        || ((List<?>) chat.get("deleted_by")).contains(me.get("id"))) {
                    continue;
                }
                String otherId = (String) (me.get("id").equals(chat.get("from")) ? chat.get("to") : chat.get("from"));
                Map<String, Object> last = contacts.remove(otherId);
                boolean unread = last != null && "0".equals(last.get("is_read"))
                        || me.get("id").equals(chat.get("to")) && "0".equals(chat.get("is_read"));
                contacts.put(otherId, map("id", chat.get("id"), "content", chat.get("content"), "is_read", unread ? "0" : "1",
                        "time", chat.get("time"), "user_info", author(store, store.user(otherId), me)));
            }
            List<Map<String, Object>> rows = new ArrayList<>(contacts.values());
            Collections.reverse(rows);
            return map("recent_contact_list", rows);
        });
        // 删除与某人的会话 (只对自己)
        server.on("gatewayAction/user_chat/delete_recent_contact", call -> {
            Map<String, Object> me = call.requireUser();
            Map<String, Object> other = existingUser(store, call.required("author_id"));
            for (Map<String, Object> chat : store.table("chats")) {
                if (between(chat, me, other)) {
                    ((List<Object>) chat.get("deleted_by")).add(me.get("id"));
                }
            }
            return null;
        });
        // 黑名单
        server.on("gatewayAction/user_blacklist/get_blacklist", call -> {
            Map<String, Object> me = call.requireUser();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> record : store.table("blacklist")) {
                if (me.get("id").equals(record.get("user_id"))) {
                    Map<String, Object> user = store.user((String) record.get("author_id"));
                    rows.add(map("id", user.get("id"), "nike_name", user.get("nike_name"), "head_portrait", user.get("head_portrait")));
                }
            }
            return map("black_list", rows);
        });
        server.on("gatewayAction/user_blacklist/set_blacklist", call -> {
            Map<String, Object> me = call.requireUser();
            Map<String, Object> other = existingUser(store, call.required("author_id"));
            if (!blocked(store, me, other)) {
                store.table("blacklist").add(map("user_id", me.get("id"), "author_id", other.get("id")));
            }
            return null;
        });
        server.on("gatewayAction/user_blacklist/remove_blacklist", call -> {
            Map<String, Object> me = call.requireUser();
            store.table("blacklist").removeIf(r -> me.get("id").equals(r.get("user_id")) && call.str("author_id").equals(r.get("author_id")));
            return null;
        });
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, Object> existingPost(Store store, String id) {
        Map<String, Object> post = Store.find(store.table("posts"), "id", id);
        if (post == null) {
            throw new StubServer.Fail("40004", "该帖子已删除");
        }
        return post;
    }

    private static Map<String, Object> existingComment(Store store, String id) {
        Map<String, Object> comment = Store.find(store.table("comments"), "id", id);
        if (comment == null) {
            throw new StubServer.Fail("40004", "该评论不存在");
        }
        return comment;
    }

    private static Map<String, Object> existingUser(Store store, String id) {
        Map<String, Object> user = store.user(id);
        if (user == null) {
            throw new StubServer.Fail("40004", "用户不存在");
        }
        return user;
    }

    /** A user as AuthorInfoModel, with is_focus for the viewer. */
    static Map<String, Object> author(Store store, Map<String, Object> user, Map<String, Object> viewer) {
        return map("id", user.get("id"), "nike_name", user.get("nike_name"), "head_portrait", user.get("head_portrait"),
                "level", user.get("level"), "is_teacher", user.get("is_teacher") == null ? "0" : user.get("is_teacher"),
                "is_focus", viewer != null && find(store, "follows", viewer.get("id"), "author_id", user.get("id")) != null ? "1" : "0",
                "column_labels", new ArrayList<Object>());
    }

    /** A post as CircleModel, with counts and the viewer's like / favourite state. */
    private static Map<String, Object> post(Store store, Map<String, Object> post, Map<String, Object> viewer) {
        Map<String, Object> row = new LinkedHashMap<>(post);
        Object viewerId = viewer == null ? null : viewer.get("id");
        row.put("author_info", author(store, store.user((String) post.get("user_id")), viewer));
        row.put("good_count", String.valueOf(count(store, "likes", "quan_zi", post.get("id"))));
        row.put("comments_count", String.valueOf(count(store, "comments", "2", post.get("id"))));
        row.put("is_good", liked(store, "likes", viewerId, "quan_zi", post.get("id")) ? "1" : "0");
        row.put("is_favorite", liked(store, "favorites", viewerId, "quan_zi", post.get("id")) ? "1" : "0");
        return row;
    }

    /** A comment as CommentModel row. */
    private static Map<String, Object> comment(Store store, Map<String, Object> comment, Map<String, Object> viewer) {
        Map<String, Object> row = new LinkedHashMap<>(comment);
        if ("1".equals(comment.get("is_delete"))) {
            row.put("content", "此评论已被删除");
        }
        row.put("author_info", author(store, store.user((String) comment.get("user_id")), viewer));
        row.put("like_count", String.valueOf(count(store, "likes", "comment", comment.get("id"))));
        row.put("good", liked(store, "likes", viewer == null ? null : viewer.get("id"), "comment", comment.get("id")));
        int replies = 0;
        for (Map<String, Object> reply : store.table("comments")) {
            if (comment.get("id").equals(reply.get("parent_id"))) {
                replies++;
            }
        }
        row.put("reply_count", String.valueOf(replies));
        return row;
    }

    /** Records of a table (likes, comments) on an item; comments on posts have item_type "2". */
    private static int count(Store store, String table, String itemType, Object itemId) {
        int count = 0;
        for (Map<String, Object> record : store.table(table)) {
            if (itemId.equals(record.get("item_id")) && itemType.equals(record.get("item_type"))) {
                count++;
            }
        }
        return count;
    }

    private static boolean liked(Store store, String table, Object userId, String itemType, Object itemId) {
        for (Map<String, Object> record : store.table(table)) {
            if (record.get("user_id").equals(userId) && itemType.equals(record.get("item_type")) && itemId.equals(record.get("item_id"))) {
                return true;
            }
        }
        return false;
    }

    /** Adds or removes the user's like / favourite of an item. */
    private static void mark(Store store, String table, Map<String, Object> user, String itemType, Object itemId, boolean on) {
        boolean has = liked(store, table, user.get("id"), itemType, itemId);
        if (on && !has) {
            store.table(table).add(map("user_id", user.get("id"), "item_type", itemType, "item_id", itemId, "time", now()));
        } else if (!on) {
            for (Iterator<Map<String, Object>> it = store.table(table).iterator(); it.hasNext(); ) {
                Map<String, Object> record = it.next();
                if (record.get("user_id").equals(user.get("id")) && itemType.equals(record.get("item_type")) && itemId.equals(record.get("item_id"))) {
                    it.remove();
                }
            }
        }
    }

    private static Map<String, Object> find(Store store, String table, Object userId, String field, Object value) {
        for (Map<String, Object> record : store.table(table)) {
            if (record.get("user_id").equals(userId) && record.get(field).equals(value)) {
                return record;
            }
        }
        return null;
    }

    /** set_fans / remove_fans: the user follows author_id; both users' counts follow. */
    private static Map<String, Object> follow(Store store, Call call, boolean on) {
        Map<String, Object> me = call.requireUser();
        Map<String, Object> author = existingUser(store, call.required("author_id"));
        if (author == me) {
            throw new StubServer.Fail("40003", "不能关注自己");
        }
        Map<String, Object> record = find(store, "follows", me.get("id"), "author_id", author.get("id"));
        if (on && record == null) {
            store.table("follows").add(map("user_id", me.get("id"), "author_id", author.get("id"), "time", now()));
        } else if (!on && record != null) {
            store.table("follows").remove(record);
        }
        int fans = 0;
        int focus = 0;
        for (Map<String, Object> follow : store.table("follows")) {
            fans += author.get("id").equals(follow.get("author_id")) ? 1 : 0;
            focus += me.get("id").equals(follow.get("user_id")) ? 1 : 0;
        }
        author.put("fans_count", String.valueOf(fans));
        me.put("focus_count", String.valueOf(focus));
        return null;
    }

    private static boolean between(Map<String, Object> chat, Map<String, Object> me, Map<String, Object> other) {
        return me.get("id").equals(chat.get("from")) && other.get("id").equals(chat.get("to"))
                || other.get("id").equals(chat.get("from")) && me.get("id").equals(chat.get("to"));
    }

    private static boolean blocked(Store store, Map<String, Object> user, Map<String, Object> other) {
        return find(store, "blacklist", user.get("id"), "author_id", other.get("id")) != null;
    }
}

package stubserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the stub server: its action, form fields, uploaded files and headers, with the
 * helpers the actions share (session user, paging, answers).
 */
public class Call {

    public final StubServer server;
    public final String action;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, List<File>> files = new HashMap<>();
    public final Map<String, String> headers = new HashMap<>();

    Call(StubServer server, String action) {
        this.server = server;
        this.action = action;
    }

    String key() {
        return action + "/" + str("event") + "/" + str("method");
    }

    /** A field, or "" when it was not sent. */
    public String str(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    public int integer(String name, int fallback) {
        try {
            return Integer.parseInt(str(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A field that must be sent, else the answer is an error. */
    public String required(String name) {
        String value = str(name);
        if (value.isEmpty()) {
            throw new StubServer.Fail("40001", "缺少参数 " + name);
        }
        return value;
    }

    /** The user of the session token, or null for a guest. */
    public Map<String, Object> user() {
        return server.store.userByToken(str("token"));
    }

    /** The user of the session token; a missing or stale token is answered with 41002. */
    public Map<String, Object> requireUser() {
        Map<String, Object> user = user();
        if (user == null) {
            throw new StubServer.Fail("41002", "请先登录");
        }
        return user;
    }

    /** The page of a list that "page" (from 1) and "page_size" ask for. */
    public <T> List<T> page(List<T> all) {
        int size = integer("page_size", 10);
        int from = (Math.max(integer("page", 1), 1) - 1) * size;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    /** Stores every uploaded file of the request and answers their URLs in sending order. */
    public List<String> fileUrls() {
        List<String> urls = new ArrayList<>();
        for (List<File> list : files.values()) {
            for (File file : list) {
                urls.add(server.fileUrl(file));
            }
        }
        return urls;
    }

    /** Builds an answer from name, value pairs. */
    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}

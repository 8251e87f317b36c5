package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The stub server's in-memory data: the seed content an operator would enter (seed/*.json) and
 * what the app's calls store (users, sessions, SMS codes and the tables of each area).
 */
public class Store {

    /** Content from seed/*.json: columns, programs, teachers, shops, cities, products, version ... */
    public final Map<String, Object> seed;
    /** Tables by name, each a list of records (users, posts, comments, ...). */
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** SMS codes by phone number; the server prints them as it sends no SMS. */
    public final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private long lastId = 1000;

    /** Loads every seed/*.json beside this file; their top-level names are merged. */
    Store() throws IOException {
        seed = new LinkedHashMap<>();
        File[] files = new File(System.getProperty("stubserver.seed", "stubs/stubserver/seed")).listFiles();
        for (File file : files) {
            if (file.getName().endsWith(".json")) {
                try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                    Map<String, Object> part = new Gson().fromJson(reader, new TypeToken<LinkedHashMap<String, Object>>() {
                    }.getType());
                    seed.putAll(part);
                }
            }
        }
    }

    public String nextId() {
        return String.valueOf(++lastId);
    }

    public List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> table = tables.get(name);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(name, table);
        }
        return table;
    }

    /** A seed list, such as "programs" or "columns". */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> seedList(String name) {
        List<Map<String, Object>> list = (List<Map<String, Object>>) seed.get(name);
        return list == null ? new ArrayList<Map<String, Object>>() : list;
    }

    /** The first record of a table or seed list whose field has the value, or null. */
    public static Map<String, Object> find(List<Map<String, Object>> list, String field, String value) {
        for (Map<String, Object> record : list) {
            if (value != null && value.equals(String.valueOf(record.get(field)))) {
                return record;
            }
        }
        return null;
    }

    public Map<String, Object> user(String id) {
        return find(table("users"), "id", id);
    }

    public Map<String, Object> userByPhone(String phone) {
        return find(table("users"), "user_name", phone);
    }

    public Map<String, Object> userByToken(String token) {
        return token == null ? null : user(tokens.get(token));
    }

    /** Adds a user with an md5 password hash, as the app sends it. */
    public Map<String, Object> addUser(String phone, String passwordMd5) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", nextId());
        user.put("user_name", phone);
        user.put("password", passwordMd5);
        user.put("nike_name", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        user.put("head_portrait", "");
        user.put("gender", "0");
        user.put("birthday", "");
        user.put("available_points", "0");
        user.put("points", "0");
        user.put("level", "1");
        user.put("sign_count", "0");
        user.put("balance", "0");
        table("users").add(user);
        return user;
    }

    /** Starts a session for the user and answers its token; an older session of the user ends. */
    public String login(Map<String, Object> user) {
        tokens.values().remove(user.get("id"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, (String) user.get("id"));
        return token;
    }

    /** A new random 6-digit SMS code for the phone, printed in place of an SMS. */
    public String newSmsCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone, code);
        System.out.println("stub server: SMS code for " + phone + " is " + code);
        return code;
    }
}

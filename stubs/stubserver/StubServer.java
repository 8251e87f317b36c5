package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Working replacement of the app's HTTP backend, for running and testing the app on this machine.
 * A JDK HttpServer on loopback that answers each action the app posts ({@code <base URL><action>},
 * form or multipart fields) from an in-memory {@link Store} seeded by stubs/stubserver/seed/*.json.
 * Actions are registered by area (AccountActions, HomeActions, ...) under "action", "action/event"
 * or "action/event/method"; uploaded files are kept and served back under /files/.
 * Run alone: {@code java stubserver.StubServer [port]} (see README).
 */
public class StubServer {

    /** One server action. Returns the fields of the answer; throws {@link Fail} for an error code. */
    public interface Action {
        Map<String, Object> handle(Call call) throws Exception;
    }

    /** An answer with an error code and message. */
    public static class Fail extends RuntimeException {
        final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Files that the seed content names, served under /files/ beside the uploads. */
    private static final File SEED_FILES = new File("stubs/stubserver/files");

    public final Store store;
    private final Map<String, Action> actions = new HashMap<>();
    private final HttpServer http;
    private final File fileDir;
    private final Gson gson = new Gson();

    public StubServer(int port) throws IOException {
        store = new Store();
        fileDir = Files.createTempDirectory("stubserver-files").toFile();
        AccountActions.register(this);
        HomeActions.register(this);
        ShopActions.register(this);
        ProgramActions.register(this);
        CircleActions.register(this);
        PersonActions.register(this);
        CentreActions.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers an action under "action", "action/event" or "action/event/method". */
    public void on(String key, Action action) {
        actions.put(key, action);
    }

    /** The URL under which a stored upload is served back. */
    String fileUrl(File file) {
        return baseUrl() + "files/" + file.getName();
    }

    File newFile(String name) {
        return new File(fileDir, store.nextId() + "_" + name.replaceAll("[^\\w.]", "_"));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("files/")) {
                File file = new File(fileDir, path.substring(6));
                if (!file.isFile()) {
                    file = new File(SEED_FILES, path.substring(6));
                }
                reply(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0],
                        file.getName().endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
                return;
            }
            Call call = new Call(this, URLDecoder.decode(path, "UTF-8"));
            parse(exchange, call);
            Map<String, Object> answer = new LinkedHashMap<>();
            try {
                Action action = find(call);
                if (action == null) {
                    throw new Fail("40004", "未知接口: " + call.key());
                }
                Map<String, Object> body;
                synchronized (store) {
                    body = action.handle(call);
                }
                answer.put("return_code", "0");
                answer.put("bd_return_code", "0");
                answer.put("return_msg", "成功");
                if (body != null) {
                    answer.putAll(body);
                }
            } catch (Fail fail) {
                answer.put("return_code", fail.code);
                answer.put("bd_return_code", fail.code);
                answer.put("return_msg", fail.getMessage());
            }
            answer.put("system_time", String.valueOf(System.currentTimeMillis() / 1000));
            reply(exchange, 200, gson.toJson(answer).replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }
    }

    private Action find(Call call) {
        String event = call.str("event");
        String method = call.str("method");
        String[] keys = {call.action + "/" + event + "/" + method, call.action + "/" + event,
                call.action + "/" + method, call.action};
        for (String key : keys) {
            Action action = actions.get(key);
            if (action != null) {
                return action;
            }
        }
        return null;
    }

    private void parse(HttpExchange exchange, Call call) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, call);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            call.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), call);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), call);
        }
    }

    private static void parseForm(String form, Call call) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                call.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private void parseMultipart(byte[] body, String boundary, Call call) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            int dataEnd = next - 2;
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null && fileName != null) {
                File file = newFile(fileName);
                try (OutputStream out = Files.newOutputStream(file.toPath())) {
                    out.write(body, headerEnd + 4, dataEnd - headerEnd - 4);
                }
                List<File> files = call.files.get(name);
                if (files == null) {
                    files = new ArrayList<>();
                    call.files.put(name, files);
                }
                files.add(file);
            } else if (name != null) {
                call.params.put(name, new String(body, headerEnd + 4, dataEnd - headerEnd - 4, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] data, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + server.baseUrl());
    }
}

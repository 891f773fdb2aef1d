// Stand-in for the app's two servers, which can't be had here: the renren-api server under /renren-api/
// and the config server at /, on loopback, keeping everything in memory. Guides come from guides.json.
// Run by itself: java standin.StandInServer PORT [STATUS [URL]].
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInServer {
    private static final String API = "/renren-api/";
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final String status;
    private final String url;
    private final List<Map<String, Object>> users = new ArrayList<>();
    private final List<Map<String, Object>> articles = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Map<String, Object>> categories;
    private final List<Map<String, Object>> items;
    public final List<Map<String, Object>> feedBacks = new ArrayList<>();

    /** Starts on 127.0.0.1:port (0: any free port); the config server answers status and url (a path: here). */
    @SuppressWarnings("unchecked")
    public StandInServer(int port, String status, String url) throws IOException {
        this.status = status;
        this.url = url;
        Map<String, Object> guides = gson.fromJson(
                new String(Files.readAllBytes(new File("stubs/server/guides.json").toPath()), StandardCharsets.UTF_8), Map.class);
        categories = (List<Map<String, Object>>) guides.get("categories");
        items = (List<Map<String, Object>>) guides.get("items");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "0", args.length > 2 ? args[2] : "");
        System.out.println("stand-in servers at " + server.address());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (path.equals("/")) {
            send(exchange, 200, json("status", status, "url", url.startsWith("/") ? address() + url : url));
        } else if (path.startsWith(API + "oss/files/") && files.containsKey(path)) {
            send(exchange, 200, files.get(path));
        } else if (path.equals(API + "oss/upload")) {
            send(exchange, 200, upload(exchange.getRequestHeaders().getFirst("Content-Type"), body));
        } else if (path.startsWith(API)) {
            String answer = api(path.substring(API.length()), query, new String(body, StandardCharsets.UTF_8));
            send(exchange, answer == null ? 404 : 200, answer == null ? "{}" : answer);
        } else {
            send(exchange, 404, "{}");
        }
    }

    @SuppressWarnings("unchecked")
    private String api(String path, Map<String, String> query, String body) {
        Map<String, Object> form = body.isEmpty() ? new HashMap<>() : gson.fromJson(body, Map.class);
        switch (path) {
            case "api/register": {
                if (find(users, "mobile", form.get("mobile")) != null) return json("code", 500, "msg", "手机号已注册");
                Map<String, Object> user = new LinkedHashMap<>(form);
                user.put("userId", String.valueOf(users.size() + 1));
                users.add(user);
                return json("code", 0, "msg", "success");
            }
            case "api/login": {
                Map<String, Object> user = find(users, "mobile", form.get("mobile"));
                if (user == null || !user.get("password").equals(form.get("password"))) {
                    return json("code", 500, "msg", "手机号或密码错误");
                }
                user.put("token", UUID.randomUUID().toString());
                return json("code", 0, "msg", "success", "token", user.get("token"), "userId", user.get("userId"));
            }
            case "api/userInfo": {
                Map<String, Object> user = find(users, "userId", query.get("userId"));
                if (user == null || !query.get("token").equals(user.get("token"))) return json("code", 401, "msg", "token失效，请重新登录");
                Map<String, Object> shown = new LinkedHashMap<>(user);
                shown.remove("password");
                shown.remove("token");
                return json("code", 0, "msg", "success", "user", shown);
            }
            case "api/feedBack":
                feedBacks.add(form);
                return json("code", 0, "msg", "success");
            case "api/getApp":
                return json("code", 0, "msg", "success");
            case "article/save": {
                Map<String, Object> user = find(users, "userId", form.get("userId"));
                if (user == null) return json("code", 500, "msg", "用户不存在");
                Map<String, Object> article = new LinkedHashMap<>();
                article.put("username", user.get("username"));
                article.put("avatarUrl", user.get("avatarUrl"));
                article.put("content", form.get("content"));
                article.put("image", form.get("image"));
                article.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                articles.add(article);
                return json("code", 0, "msg", "发布成功");
            }
            case "article/list":
                return json("code", 0, "list", articles);
            case "category/list":
                return json("code", 0, "page", categories);
            case "goodslist/list": {
                if (find(categories, "sortId", Double.valueOf(query.get("pid"))) == null) return json("code", 500, "msg", "分类不存在");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> item : items) {
                    if (number(item.get("pid")) == Integer.parseInt(query.get("pid"))) list.add(item);
                }
                int limit = Integer.parseInt(query.get("limit"));
                int from = Math.min(list.size(), (Integer.parseInt(query.get("curPage")) - 1) * limit);
                JsonObject page = new JsonObject();
                page.add("list", gson.toJsonTree(list.subList(from, Math.min(list.size(), from + limit))));
                return json("code", 0, "page", page);
            }
            case "goodslist/info":
            case "goodslist/praise":
            case "goodslist/look": {
                Map<String, Object> item = find(items, "id", Double.valueOf(query.get("id")));
                if (item == null) return json("code", 500, "msg", "不存在");
                if (path.endsWith("praise")) item.put("likeNum", number(item.get("likeNum")) + 1);
                if (path.endsWith("look")) item.put("readNum", number(item.get("readNum")) + 1);
                JsonObject data = new JsonObject();
                data.addProperty("likeNum", number(item.get("likeNum")));
                data.addProperty("readNum", number(item.get("readNum")));
                return json("code", 0, "data", data);
            }
            default:
                return null;
        }
    }

    /** Keeps the multipart part named "file" and answers the url that serves it back. */
    private String upload(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"file\"")) continue;
            String headers = part.substring(0, headersEnd);
            int nameAt = headers.indexOf("filename=\"") + 10;
            String name = files.size() + "-" + headers.substring(nameAt, headers.indexOf('"', nameAt));
            String path = API + "oss/files/" + name;
            files.put(path, part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            return json("code", 0, "url", address() + path);
        }
        return json("code", 500, "msg", "没有文件");
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> entry : list) {
            if (entry.get(key) != null && entry.get(key).equals(value)) return entry;
        }
        return null;
    }

    private static int number(Object value) {
        return ((Number) value).intValue();
    }

    private String json(Object... keysAndValues) {
        Map<String, Object> answer = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) answer.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return gson.toJson(answer);
    }

    private static void send(HttpExchange exchange, int code, String answer) throws IOException {
        send(exchange, code, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] answer) throws IOException {
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}

/*
 * Stands in for the app's back end (the decoration server, not rebuilt here): a small HTTP server
 * on 127.0.0.1:18089 that serves the JSON API of net.DecorationApi from the data file
 * stubserver-data.json, plus a tiny PNG for every img/ path and a small HTML page for every web/
 * path. Lists are paged (page, page_size, total) and filtered by every request parameter that names
 * a field of the rows; name is a substring search; favourites, login and applications work.
 */
package com.lorlaren.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Serves a JSON API from an in-memory copy of a bundled data file, plus a fixed image for img/
 * paths and a fixed page for web/ paths. handle parses query and POST form parameters, records
 * them per path and passes them to route. route answers from the tables through filter, page and
 * the decorate helpers. All shared state (the server, the loaded data and the recorded requests)
 * is guarded by LOCK, and ensureStarted must run before any request. Favourites changed by
 * requests last only until reset reloads the file, and img/ and web/ requests are never recorded.
 */
@SuppressWarnings("unchecked")
public final class StubServer {
    public static final int PORT = 18089;
    public static final String HOST = "http://127.0.0.1:" + PORT + "/";
    private static final String DATA_FILE = "/stubserver-data.json";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAADCAYAAAC09K7GAAAAEklEQVR42mO4eeXMf2TMQFAAACNjKaHSypsSAAAAAElFTkSuQmCC");
    /** Request parameters that never filter rows. */
    private static final Set<String> NOT_FILTERS = new HashSet<>(Arrays.asList(
            "page", "page_size", "lat", "lng", "name", "user_id", "useid"));

    private static final Object LOCK = new Object();
    private static HttpServer server;
    private static Map<String, Object> data;
    private static final Map<String, List<Map<String, String>>> REQUESTS = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private StubServer() {
    }

    /** Starts the server once per JVM (class loader); later calls do nothing. */
    public static void ensureStarted() {
        synchronized (LOCK) {
            if (server != null) {
                return;
            }
            if (data == null) {
                data = load();
            }
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (BindException e) {
                throw new IllegalStateException("port " + PORT + " is taken: is another stub server running?", e);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    /** Reloads the data file and forgets the requests received. */
    public static void reset() {
        synchronized (LOCK) {
            data = load();
            REQUESTS.clear();
        }
    }

    /** The parameter maps received on a path (e.g. "api/photo/list"), oldest first. */
    public static List<Map<String, String>> requests(String path) {
        synchronized (LOCK) {
            List<Map<String, String>> list = REQUESTS.get(strip(path));
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    private static String strip(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private static Map<String, Object> load() {
        try (InputStream in = StubServer.class.getResourceAsStream(DATA_FILE)) {
            Map<String, Object> map = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<LinkedHashMap<String, Object>>() {
                    }.getType());
            return (Map<String, Object>) absolute(map);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Image and page paths in the data file are relative to the server's address. */
    private static Object absolute(Object value) {
        if (value instanceof String) {
            String s = (String) value;
            return s.startsWith("img/") || s.startsWith("web/") ? HOST + s : s;
        }
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            for (Map.Entry<String, Object> e : map.entrySet()) {
                e.setValue(absolute(e.getValue()));
            }
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, absolute(list.get(i)));
            }
        }
        return value;
    }

    // ---- HTTP ----

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = strip(exchange.getRequestURI().getPath());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            if (path.startsWith("img/")) {
                send(exchange, 200, "image/png", PNG);
                return;
            }
            if (path.startsWith("web/")) {
                send(exchange, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> reply;
            synchronized (LOCK) {
                // Requests are recorded and answered under the same lock as reset and requests(),
                // so a caller reading requests() after a reply sees this call, and route never
                // sees a table halfway through a reload.
                REQUESTS.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
                reply = route(path, params);
            }
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            Map<String, Object> reply = fail("5000", "服务器错误: " + e);
            send(exchange, 500, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String page(String path) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>装修百科</title></head><body>"
                + "<h1>装修百科</h1><p>" + path + "</p><p>装修前先做好预算，选好设计，施工中按节点验收。</p>"
                + "<a id=\"tel\" href=\"tel:4008001234\">拨打客服电话</a></body></html>";
    }

    // ---- API ----

    private static Map<String, Object> ok(Object value) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "1000");
        reply.put("description", "成功");
        reply.put("data", value);
        return reply;
    }

    private static Map<String, Object> fail(String code, String description) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("description", description);
        return reply;
    }

    private static Map<String, Object> route(String path, Map<String, String> p) {
        switch (path) {
            case "api/app/info":
                return ok(data.get("app_info"));
            case "api/app/reg_note":
                return ok(data.get("reg_note"));
            case "api/app/service_num":
                return ok(data.get("service_num"));
            case "api/push/token":
            case "api/push/user":
                return empty(p.get("device_token")) ? fail("2001", "缺少device_token") : ok(null);
            case "api/city/list":
                return ok(rows("cities"));
            case "api/subject/list":
                return ok(page(decorateSubjects(filter(rows("subjects"), p)), p));
            case "api/subject/detail":
                return subjectDetail(p.get("id"));
            case "api/photo/list":
                return ok(page(decoratePhotos(filter(rows("photos"), p)), p));
            case "api/company/list":
                return ok(page(decorateCompanies(filter(rows("companies"), p), p), p));
            case "api/company/detail": {
                Map<String, Object> company = find("companies", "id", p.get("company_id"));
                return company == null ? fail("2001", "该装修公司不存在")
                        : ok(decorateCompanies(Arrays.asList(company), p).get(0));
            }
            case "api/designer/list":
                return ok(page(decorateDesigners(filter(rows("designers"), p)), p));
            case "api/designer/detail": {
                Map<String, Object> designer = find("designers", "id", p.get("designer_id"));
                return designer == null ? fail("2001", "该设计师不存在")
                        : ok(decorateDesigners(Arrays.asList(designer)).get(0));
            }
            case "api/user/login":
                return login(p);
            case "api/user/wechat_login":
                return empty(p.get("code")) ? fail("2001", "微信授权失败") : ok(publicUser(find("users", "wechat", "1")));
            case "api/user/favorite_ids": {
                Map<String, Object> user = find("users", "user_id", p.get("user_id"));
                if (user == null) {
                    return fail("2003", "请先登录");
                }
                Map<String, Object> ids = new LinkedHashMap<>();
                ids.put("subject_ids", user.get("fav_subjects"));
                ids.put("photo_ids", user.get("fav_photos"));
                return ok(ids);
            }
            case "api/favorite/subject":
                return favorite(p, "fav_subjects", "subjects", "id", "favorite_num");
            case "api/favorite/photo":
                return favorite(p, "fav_photos", "photos", "photo_id", "photo_fav_nums");
            case "api/user/favorite_subjects":
            case "api/user/favorite_photos":
                return userFavorites(path.endsWith("subjects"), p);
            case "api/apply/free_design":
                if (empty(p.get("name")) || empty(p.get("phone"))) {
                    return fail("2001", "请填写姓名和手机号");
                }
                Map<String, Object> applied = new LinkedHashMap<>();
                // apply_id counts the requests recorded on this path, this one included, because
                // handle records before routing: the first application after a reset gets "1" and
                // the third gets "3".
                applied.put("apply_id", String.valueOf(requests(path).size()));
                return ok(applied);
            case "api/baike/index": {
                List<Map<String, Object>> entries = new ArrayList<>();
                for (Map<String, Object> entry : rows("baike")) {
                    if (!"0".equals(entry.get("parent_id"))) {
                        entries.add(entry);
                    }
                }
                return ok(entries);
            }
            case "api/baike/stories":
                return ok(page(filter(rows("stories"), p), p));
            case "api/home/banners":
                return ok(rows("banners"));
            case "api/home/buildings":
                return ok(page(withDistance(filter(rows("buildings"), p), p), p));
            default:
                return fail("4004", "接口不存在: " + path);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static List<Map<String, Object>> rows(String table) {
        return (List<Map<String, Object>>) data.get(table);
    }

    private static Map<String, Object> find(String table, String key, String value) {
        if (value == null) {
            return null;
        }
        for (Map<String, Object> row : rows(table)) {
            if (value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Keeps the rows whose field equals every parameter that names a field ("" and city_id "0",
     * the whole country, do not filter); name is a substring of name or short_name.
     */
    private static List<Map<String, Object>> filter(List<Map<String, Object>> rows, Map<String, String> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            boolean keep = true;
            for (Map.Entry<String, String> e : p.entrySet()) {
                String key = e.getKey();
                String value = e.getValue();
                if (empty(value) || NOT_FILTERS.contains(key) || !row.containsKey(key)
                        || ("city_id".equals(key) && "0".equals(value))) {
                    continue;
                }
                keep &= value.equals(String.valueOf(row.get(key)));
            }
            String name = p.get("name");
            if (!empty(name)) {
                keep &= String.valueOf(row.get("name")).contains(name)
                        || String.valueOf(row.get("short_name")).contains(name);
            }
            if (keep) {
                out.add(row);
            }
        }
        return out;
    }

    /** One page (page from 1, page_size 20 when missing) and the total number of rows. */
    private static Map<String, Object> page(List<Map<String, Object>> rows, Map<String, String> p) {
        int page = Math.max(1, number(p.get("page"), 1));
        int size = Math.max(1, number(p.get("page_size"), 20));
        // A page past the end gives an empty list but still the full total: with 45 rows and size
        // 20, page 3 is rows 40 to 44 and page 4 runs from 45 to 45, which is empty.
        int from = Math.min(rows.size(), (page - 1) * size);
        int to = Math.min(rows.size(), from + size);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", new ArrayList<>(rows.subList(from, to)));
        result.put("total", rows.size());
        return result;
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static int count(String table, String key, Object value) {
        int n = 0;
        for (Map<String, Object> row : rows(table)) {
            if (value != null && value.equals(row.get(key))) {
                n++;
            }
        }
        return n;
    }

    private static List<Map<String, Object>> decorateSubjects(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> copy = new LinkedHashMap<>(row);
            copy.put("nums", String.valueOf(count("photos", "subject_id", row.get("id"))));
            Map<String, Object> designer = find("designers", "id", (String) row.get("designer_id"));
            Map<String, Object> brief = new LinkedHashMap<>();
            if (designer != null) {
                brief.put("id", designer.get("id"));
                brief.put("name", designer.get("name"));
                brief.put("logo", designer.get("logo"));
            }
            copy.put("designer", brief);
            out.add(copy);
        }
        return out;
    }

    private static List<Map<String, Object>> decoratePhotos(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> copy = new LinkedHashMap<>(row);
            String small = (String) row.get("photo_img_s");
            copy.put("photo_img_m", small.replace("_s.png", "_m.png"));
            copy.put("photo_img_l", small.replace("_s.png", "_l.png"));
            out.add(copy);
        }
        return out;
    }

    private static List<Map<String, Object>> decorateCompanies(List<Map<String, Object>> rows, Map<String, String> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        // withDistance already returns copies, so the counts put here never reach the loaded rows.
        for (Map<String, Object> row : withDistance(rows, p)) {
            row.put("case_num", String.valueOf(count("subjects", "company_id", row.get("id"))));
            row.put("designer_num", String.valueOf(count("designers", "company_id", row.get("id"))));
            out.add(row);
        }
        return out;
    }

    private static List<Map<String, Object>> decorateDesigners(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> copy = new LinkedHashMap<>(row);
            Map<String, Object> company = find("companies", "id", (String) row.get("company_id"));
            copy.put("company_name", company == null ? "" : company.get("name"));
            copy.put("company_logo", company == null ? "" : company.get("logo"));
            copy.put("case_num", String.valueOf(count("subjects", "designer_id", row.get("id"))));
            out.add(copy);
        }
        return out;
    }

    /** Copies of the rows with distance: metres from the request's lat/lng, "" without them. */
    private static List<Map<String, Object>> withDistance(List<Map<String, Object>> rows, Map<String, String> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> copy = new LinkedHashMap<>(row);
            String distance = "";
            try {
                double lat1 = Double.parseDouble(p.get("lat"));
                double lng1 = Double.parseDouble(p.get("lng"));
                double lat2 = Double.parseDouble((String) row.get("latitude"));
                double lng2 = Double.parseDouble((String) row.get("longitude"));
                double dLat = Math.toRadians(lat2 - lat1);
                double dLng = Math.toRadians(lng2 - lng1);
                double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                        * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
                distance = String.valueOf(Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))));
            } catch (RuntimeException e) {
                // no position in the request: no distance
            }
            copy.put("distance", distance);
            out.add(copy);
        }
        return out;
    }

    private static Map<String, Object> subjectDetail(String id) {
        Map<String, Object> subject = find("subjects", "id", id);
        if (subject == null) {
            return fail("2001", "该案例不存在");
        }
        Map<String, Object> designer = find("designers", "id", (String) subject.get("designer_id"));
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("id", subject.get("id"));
        detail.put("subject", subject.get("subject"));
        detail.put("title_img", subject.get("title_img"));
        detail.put("favorite_num", subject.get("favorite_num"));
        detail.put("designer_id", subject.get("designer_id"));
        detail.put("designer_name", designer == null ? "" : designer.get("name"));
        List<Map<String, Object>> box = new ArrayList<>();
        for (Map<String, Object> photo : decoratePhotos(rows("photos"))) {
            if (!id.equals(photo.get("subject_id"))) {
                continue;
            }
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("photo_id", Integer.parseInt((String) photo.get("photo_id")));
            image.put("photo_url", photo.get("photo_img_l"));
            image.put("photo_des", photo.get("photo_des"));
            image.put("width", Integer.parseInt((String) photo.get("width")));
            image.put("height", Integer.parseInt((String) photo.get("height")));
            List<Map<String, Object>> tags = new ArrayList<>();
            for (String key : Arrays.asList("space_id", "style_id", "part_id")) {
                String name = optionName(key, (String) photo.get(key));
                if (name != null) {
                    Map<String, Object> tag = new LinkedHashMap<>();
                    tag.put("id", Integer.parseInt((String) photo.get(key)));
                    tag.put("name", name);
                    tag.put("condition_key", key);
                    tags.add(tag);
                }
            }
            image.put("pic_param_array", tags);
            box.add(image);
        }
        detail.put("image_box", box);
        return ok(detail);
    }

    /** The name of a photo filter's option. */
    private static String optionName(String key, String id) {
        Map<String, Object> info = (Map<String, Object>) data.get("app_info");
        for (Map<String, Object> type : (List<Map<String, Object>>) info.get("photo_type")) {
            if (key.equals(type.get("key"))) {
                for (Map<String, Object> option : (List<Map<String, Object>>) type.get("list")) {
                    if (option.get("id").equals(id)) {
                        return (String) option.get("name");
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, Object> publicUser(Map<String, Object> user) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : Arrays.asList("user_id", "nickname", "phone", "imgfile")) {
            out.put(key, user.get(key));
        }
        return out;
    }

    private static Map<String, Object> login(Map<String, String> p) {
        String phone = p.get("phone");
        String password = p.get("password");
        if (empty(phone) || empty(password)) {
            return fail("2001", "请输入手机号和密码");
        }
        Map<String, Object> user = find("users", "phone", phone);
        if (user == null || !password.equals(user.get("password"))) {
            return fail("2002", "手机号或密码错误");
        }
        return ok(publicUser(user));
    }

    /** Adds (op=add) or removes a favourite of the user, keeping the row's count in step. */
    private static Map<String, Object> favorite(Map<String, String> p, String userList, String table,
                                                String idKey, String countKey) {
        Map<String, Object> user = find("users", "user_id", p.get("user_id"));
        if (user == null) {
            return fail("2003", "请先登录");
        }
        Map<String, Object> row = find(table, idKey, p.get("id"));
        if (row == null) {
            return fail("2001", "收藏的内容不存在");
        }
        List<Object> ids = (List<Object>) user.get(userList);
        boolean add = "add".equals(p.get("op"));
        // The new count is stored back as a string in the shared row, so later list and detail
        // replies show it until reset. Adding an id already present, or removing one that is
        // absent, leaves the count and the list unchanged.
        int count = number((String) row.get(countKey), 0);
        if (add && !ids.contains(p.get("id"))) {
            ids.add(p.get("id"));
            count++;
        } else if (!add && ids.remove(p.get("id"))) {
            count = Math.max(0, count - 1);
        }
        row.put(countKey, String.valueOf(count));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("id", p.get("id"));
        result.put("favorite_num", count);
        result.put("favorite", ids.contains(p.get("id")));
        return ok(result);
    }

    /** Another user's (useid) favourite cases or photos, paged. */
    private static Map<String, Object> userFavorites(boolean subjects, Map<String, String> p) {
        Map<String, Object> user = find("users", "user_id", p.get("useid"));
        if (user == null) {
            return fail("2001", "该用户不存在");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : (List<Object>) user.get(subjects ? "fav_subjects" : "fav_photos")) {
            Map<String, Object> row = find(subjects ? "subjects" : "photos", subjects ? "id" : "photo_id", (String) id);
            if (row != null) {
                rows.add(row);
            }
        }
        if (subjects) {
            return ok(page(decorateSubjects(rows), p));
        }
        List<Map<String, Object>> photos = decoratePhotos(rows);
        for (Map<String, Object> photo : photos) {
            photo.put("favorite_id", user.get("user_id") + "_" + photo.get("photo_id"));
            photo.put("favorite_time", "2018-06-01 20:00");
            photo.put("user_base_id", user.get("user_id"));
            photo.put("user_nickname", user.get("nickname"));
            photo.put("user_imgfile", user.get("imgfile"));
        }
        return ok(page(photos, p));
    }
}

// Stand-in for the app's backend (the REST server behind ue.core.common.constant.Urls): a small working
// replacement on loopback with the JDK's HTTP server. It speaks the protocol of BaseDao, HttpUtils,
// EnterpriseUserDao and CoreSynchronizer: Message{status, content} replies (status 0 is success), a
// Bearer token handed out by login and required afterwards (HTTP 401 without a known one), /app/sync,
// generic resource paths /app/<name>[/<id>] with their named actions, and reports. Files uploaded with a
// request are kept and served back, without a session, at the address their parameter then holds.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {

    public static final int DEFAULT_PORT = 8081;

    /** The state a named action (/app/<name>/<action>/<id>, or actionName) sets on its row. */
    private static final Map<String, JSONObject> ACTIONS = new HashMap<>();

    static {
        action("approve", "status", "approved");
        action("check_stock/approve", "status", "finished");
        action("reject", "status", "rejected");
        action("confirm", "status", "finished");
        action("deliver", "status", "shipped");
        action("sign", "status", "signed");
        action("settle", "status", "finished");
        action("roll_back", "status", "created");
        action("cancel", "status", "created");
        action("delivery_accounts/cancel", "is_deleted", 1);
        action("cancel_account", "is_deleted", 1);
        action("begin", "status", "beginned");
        action("end", "status", "ended");
        action("read", "is_read", 1);
    }

    private static void action(String name, String column, Object value) {
        JSONObject values = new JSONObject();
        values.put(column, value);
        ACTIONS.put(name, values);
    }

    /** The page of the disclaimer clause that /app/disclaimer/clause points the app at. */
    private static final String CLAUSE_PAGE = "/disclaimer/clause.html";

    /** Where the kept apps (sys_app download_url) are downloaded from, without a session. */
    private static final String APP_FILE = "/mgmt/download_app.jhtml";

    private static HttpServer server;
    private static ExecutorService executor;
    private static Store store;
    /** Bearer token -> the enterprise user it was handed to. */
    private static final Map<String, JSONObject> sessions = new HashMap<>();
    /** The path of each kept upload (/upload/<id>) -> its bytes. */
    private static final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();

    private Backend() {
    }

    /** Starts the stand-in on 127.0.0.1, on the port given as the first argument or DEFAULT_PORT. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port);
    }

    /** Starts (or restarts) the stand-in with a store freshly seeded from /backend/seed.json. */
    public static synchronized void start(int port) throws IOException {
        stop();
        store = new Store();
        sessions.clear();
        uploads.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", Backend::exchange);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The running stand-in's store, for a caller that checks what the app left in it. */
    static synchronized Store store() {
        return store;
    }

    //---------------------------------------------------------------- HTTP

    private static final class Request {
        String method;
        String path;
        List<String> segments;
        final Map<String, String> params = new LinkedHashMap<>();
        /** The name of each file uploaded with the request -> the path it is kept at. */
        final Map<String, String> files = new HashMap<>();
        String body;
        String accept;
        JSONObject user;

        String enterprise() {
            return user.getString("enterprise");
        }
    }

    private static void exchange(HttpExchange ex) throws IOException {
        // CORS for the web pages the app loads from file:// (their XHRs carry the Authorization header):
        // a preflight is answered without a session, every other request still needs one.
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        if ("OPTIONS".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Access-Control-Allow-Headers", "Authorization, Accept, Content-Type");
            ex.getResponseHeaders().set("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE");
            send(ex, 200, "");
            return;
        }
        // A kept upload is fetched as the app's image loader does: without a session.
        byte[] upload = uploads.get(ex.getRequestURI().getPath());
        if (upload != null) {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            send(ex, 200, upload);
            return;
        }
        try {
            Request r = read(ex);
            String reply;
            synchronized (Backend.class) {
                // Login, the experience captcha, the clause page, the web pages and the app download come before any session.
                if (!"/app/enterprise_user/authenticate".equals(r.path) && !r.path.startsWith("/app/demo/captcha")
                        && !CLAUSE_PAGE.equals(r.path) && !isWebPage(r.path) && !APP_FILE.equals(r.path)) {
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    r.user = auth != null && auth.startsWith("Bearer ") ? sessions.get(auth.substring(7)) : null;
                    if (r.user == null) {
                        send(ex, 401, "Unauthorized");
                        return;
                    }
                }
                reply = route(r);
            }
            if (reply == null) {
                send(ex, 404, "Not Found");
            } else if (reply.startsWith(REDIRECT)) {
                ex.getResponseHeaders().set("Location", reply.substring(REDIRECT.length()));
                send(ex, 302, "");
            } else if (CLAUSE_PAGE.equals(r.path) || isWebPage(r.path)) {
                ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
                send(ex, 200, reply);
            } else if (APP_FILE.equals(r.path)) {
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                send(ex, 200, reply.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                send(ex, 200, reply);
            }
        } catch (RuntimeException e) {
            send(ex, 200, message(1, String.valueOf(e)));
        }
    }

    private static Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.accept = ex.getRequestHeaders().getFirst("Accept");
        r.segments = new ArrayList<>();
        for (String s : r.path.split("/")) {
            if (!s.isEmpty()) {
                r.segments.add(URLDecoder.decode(s, "UTF-8"));
            }
        }
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"), r.params, r.files);
        } else if (body.length > 0) {
            r.body = new String(body, StandardCharsets.UTF_8);
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /**
     * Text parts become parameters; a file part (an uploaded image) is kept, its parameter is the address it
     * is served at and its file name is noted with the path it is kept at.
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, String> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (!headers.contains("filename=")) {
                params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                String path = "/upload/" + Store.newId();
                uploads.put(path, value.getBytes(StandardCharsets.ISO_8859_1));
                params.put(name.group(1), "http://127.0.0.1:" + server.getAddress().getPort() + path);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (file.find()) {
                    files.put(file.group(1), path);
                }
            }
        }
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        if (!ex.getResponseHeaders().containsKey("Content-Type")) {
            ex.getResponseHeaders().set("Content-Type", code == 200 ? "application/json;charset=UTF-8" : "text/plain");
        }
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String message(int status, String content) {
        JSONObject message = new JSONObject(true);
        message.put("status", status);
        message.put("content", content);
        return JSON.toJSONString(message, standardJson(), SerializerFeature.WriteMapNullValue);
    }

    private static String json(Object o) {
        return JSON.toJSONString(o, standardJson(), SerializerFeature.DisableCircularReferenceDetect);
    }

    /** fastjson's default features less single quotes, which the app's JSONUtils turns on for the whole JVM: replies stay standard JSON. */
    private static int standardJson() {
        return JSON.DEFAULT_GENERATE_FEATURE & ~SerializerFeature.UseSingleQuotes.mask;
    }

    //---------------------------------------------------------------- routes

    private static String route(Request r) {
        if ("/app/enterprise_user/authenticate".equals(r.path)) {
            return login(r);
        } else if ("/app/sync".equals(r.path)) {
            return sync(r);
        } else if ("/mgmt/notice/notice_exist.jhtml".equals(r.path)) {
            return noticeExist(r);
        } else if ("/mgmt/notice/delete_notice.jhtml".equals(r.path)) {
            return deleteNotice(r);
        } else if ("/app/demo/captcha".equals(r.path)) {
            return sendCaptcha(r);
        } else if (r.path.startsWith("/app/demo/captcha/")) {
            return experience(r);
        } else if ("/app/disclaimer/clause".equals(r.path)) {
            return message(0, "http://127.0.0.1:" + server.getAddress().getPort() + CLAUSE_PAGE);
        } else if (CLAUSE_PAGE.equals(r.path)) {
            return clausePage();
        } else if (isWebPage(r.path)) {
            return webPage(r);
        } else if (r.path.startsWith("/app/app/version/")) {
            return appVersion(r);
        } else if (APP_FILE.equals(r.path)) {
            return appFile(r);
        } else if (r.path.startsWith("/app/enterprise_user/getui_client_id/") && "PUT".equals(r.method)) {
            return getuiClientId(r);
        } else if (r.path.startsWith("/app/unapproved_items") && ("GET".equals(r.method) && r.segments.size() == 2
                || "PUT".equals(r.method) && r.segments.size() == 3)) {
            return "GET".equals(r.method) ? list(r, unapprovedItems(r)) : processItem(r, r.segments.get(2));
        } else if (r.segments.size() >= 2 && "app".equals(r.segments.get(0)) && "report".equals(r.segments.get(1))) {
            return report(r);
        } else if (r.segments.size() >= 2 && "app".equals(r.segments.get(0))) {
            return resource(r);
        }
        return null;
    }

    /**
     * Users whose mobile and password match, but for resigned ones: one account as an object, several enterprises
     * as an array; refused when only resigned ones match. An invited user is incumbency from his first login.
     */
    private static String login(Request r) {
        JSONArray accounts = new JSONArray();
        boolean resigned = false;
        for (JSONObject user : store.rows("bas_enterprise_user", null, false)) {
            if (r.params.get("mobile") != null && r.params.get("mobile").equals(user.getString("mobile"))
                    && r.params.get("password") != null && r.params.get("password").equals(user.getString("password"))) {
                if ("resigned".equals(user.getString("status"))) {
                    resigned = true;
                    continue;
                }
                if ("invited".equals(user.getString("status"))) {
                    JSONObject values = new JSONObject(true);
                    values.put("id", user.getString("id"));
                    values.put("status", "incumbency");
                    user = store.save("bas_enterprise_user", values);
                }
                accounts.add(account(user));
            }
        }
        if (accounts.isEmpty()) {
            return message(1, resigned ? "您的账号已离职，请联系管理员" : "手机号或密码错误");
        }
        return message(0, json(accounts.size() == 1 ? accounts.get(0) : accounts));
    }

    /** A user as login hands it out, with a new session's token. */
    private static JSONObject account(JSONObject user) {
        JSONObject vo = Store.toEntity(store.withNames(user));
        // The enterprise travels as a JSON string, which EnterpriseUserDao.login parses again.
        vo.put("enterprise", json(Store.toEntity(store.byId(user.getString("enterprise")))));
        String token = Store.newId();
        sessions.put(token, user);
        vo.put("appAccessToken", token);
        return vo;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The experience captcha for a mobile: a new six-digit code, kept until it is used (no SMS goes out here). */
    private static String sendCaptcha(Request r) {
        return sendCaptcha(r, "demo_captcha");
    }

    /** A new six-digit code for the mobile parameter, kept in the table until it is used. */
    private static String sendCaptcha(Request r, String table) {
        String mobile = r.params.get("mobile");
        if (mobile == null || mobile.isEmpty()) {
            return message(1, "手机号不能为空");
        }
        JSONObject values = new JSONObject(true);
        values.put("mobile", mobile);
        values.put("captcha", String.format("%06d", RANDOM.nextInt(1000000)));
        store.save(table, values);
        return message(0, null);
    }

    /**
     * The experience login: the mobile's latest captcha must match; it answers, as a JSON array of
     * account JSON strings, each user of the demo enterprise that may log in to an app.
     */
    private static String experience(Request r) {
        if (!useCaptcha("demo_captcha", r.params.get("mobile"), r.segments.get(3))) {
            return message(1, "验证码错误");
        }
        JSONArray accounts = new JSONArray();
        for (JSONObject user : store.rows("bas_enterprise_user", null, false)) {
            JSONObject enterprise = store.byId(user.getString("enterprise"));
            if (Store.isTrue(enterprise.get("is_demo")) && user.get("app_login_authorization") != null) {
                accounts.add(json(account(user)));
            }
        }
        return message(0, json(accounts));
    }

    /** Whether the code is the mobile's latest one kept in the table; a matching code is used up. */
    private static boolean useCaptcha(String table, String mobile, String code) {
        JSONObject latest = null;
        for (JSONObject row : store.rows(table, null, false)) {
            if (row.getString("mobile").equals(mobile)) {
                latest = row;
            }
        }
        if (latest == null || !latest.getString("captcha").equals(code)) {
            return false;
        }
        JSONObject used = new JSONObject();
        used.put("id", latest.getString("id"));
        used.put("is_deleted", 1);
        store.save(table, used);
        return true;
    }

    /** The disclaimer clause as the page the app's web view loads. */
    private static String clausePage() {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>");
        for (JSONObject clause : store.rows("bas_disclaimer", null, false)) {
            page.append("<h3>").append(clause.getString("title")).append("</h3><p>").append(clause.getString("content")).append("</p>");
        }
        return page.append("</body></html>").toString();
    }

    /** The push client id of the signed-in user's device, kept on the user. */
    private static String getuiClientId(Request r) {
        JSONObject values = new JSONObject();
        values.put("id", r.user.getString("id"));
        values.put("getui_client_id", r.segments.get(3));
        store.save("bas_enterprise_user", values);
        return message(0, null);
    }

    /**
     * AppSync{appPushTable: table -> records, appPullList: [AppPull]}: stores each table's pushed records
     * under one new version, then answers AppSyncResult{appPushResult: table -> version, appPullResult:
     * table -> the enterprise's records newer than the client's version}.
     */
    private static String sync(Request r) {
        JSONObject appSync = JSON.parseObject(r.params.get("jsonData"));
        JSONObject pushResult = new JSONObject(true);
        JSONObject push = appSync.getJSONObject("appPushTable");
        // What each pushed order (or the order of each pushed line) kept out of stock before the push.
        Map<String, Map<List<String>, java.math.BigDecimal>> ordersOut = new LinkedHashMap<>();
        Map<String, String> pushed = new LinkedHashMap<>();
        if (push != null) {
            for (String table : push.keySet()) {
                long version = store.nextVersion();
                for (Object o : push.getJSONArray(table)) {
                    JSONObject values = (JSONObject) o;
                    JSONObject line = "biz_order_dtl".equals(table) ? store.byId(values.getString("id")) : null;
                    String order = "biz_order".equals(table) ? values.getString("id") : "biz_order_dtl".equals(table)
                            ? (values.get("order") != null ? values.getString("order") : line == null ? null : line.getString("order")) : null;
                    if (order != null && !ordersOut.containsKey(order)) {
                        ordersOut.put(order, orderOut(order));
                    }
                    pushed.put(values.getString("id"), table);
                    if (values.get("enterprise") == null) {
                        values.put("enterprise", r.enterprise());
                    }
                    // What reached the server is pushed, as the lists it answers tell the app.
                    values.put("is_pushed", 1);
                    keepUploads(r, values);
                    staffPayAccount(table, values);
                    receiptAccount(table, values);
                    store.save(table, values, version);
                }
                pushResult.put(table, version);
            }
        }
        // Once all pushed tables are in: a truck sale finished on the spot takes its goods out, an edited
        // or deleted one moves what changed; then what the pushed records keep in step.
        for (Map.Entry<String, Map<List<String>, java.math.BigDecimal>> order : ordersOut.entrySet()) {
            moveOrderStock(order.getKey(), order.getValue());
        }
        for (Map.Entry<String, String> record : pushed.entrySet()) {
            afterWrite(record.getValue(), record.getKey());
        }
        JSONObject pullResult = new JSONObject(true);
        JSONArray pulls = appSync.getJSONArray("appPullList");
        if (pulls != null) {
            for (Object o : pulls) {
                JSONObject pull = (JSONObject) o;
                Long version = pull.getLong("version");
                Long from = pull.getLong("fromVersion");
                Long to = pull.getLong("toVersion");
                // SyncAsyncTask hands a record id through orderBy: that record and the rows that refer to it.
                String orderBy = pull.getString("orderBy");
                boolean initial = version == null || version == 0;
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject row : store.rows(pull.getString("table"), r.enterprise(), !initial)) {
                    long v = row.getLongValue("version");
                    if (!mine(r, pull.getString("table"), row)) {
                        continue;
                    }
                    if (orderBy != null && !orderBy.trim().isEmpty() ? row.containsValue(orderBy)
                            : from != null && to != null ? v >= from && v <= to
                            : v > (version == null ? 0 : version)) {
                        rows.add(row);
                    }
                }
                rows.sort((a, b) -> Long.compare(a.getLongValue("version"), b.getLongValue("version")));
                pullResult.put(pull.getString("table"), rows);
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("appPushResult", pushResult);
        result.put("appPullResult", pullResult);
        return message(0, json(result));
    }

    /**
     * A record's image columns hold the phone's paths of the files uploaded with it: each becomes the path
     * its file is kept at, which the app puts the server's address before; a signature, which the app
     * shows as it is, the whole address (as the sign action keeps it).
     */
    private static void keepUploads(Request r, JSONObject values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String path = e.getValue() instanceof String ? r.files.get(((String) e.getValue()).replaceFirst(".*/", "")) : null;
            if (path != null) {
                e.setValue(e.getKey().startsWith("signature") ? "http://127.0.0.1:" + server.getAddress().getPort() + path : path);
            }
        }
    }

    /** An entity as the app reads it over HTTP: a kept upload's path with the server's address before it. */
    private static JSONObject served(JSONObject entity) {
        for (Map.Entry<String, Object> e : entity.entrySet()) {
            if (e.getValue() instanceof String && uploads.containsKey(e.getValue())) {
                e.setValue("http://127.0.0.1:" + server.getAddress().getPort() + e.getValue());
            }
        }
        return entity;
    }

    /** A user's settings go to him alone; the enterprise's settings (no user) and other rows to all. */
    private static boolean mine(Request r, String table, JSONObject row) {
        return !"bas_enterprise_user_setting".equals(table) || row.get("enterprise_user") == null
                || row.getString("enterprise_user").equals(r.user.getString("id"));
    }

    /** Whether a notice of a type waits for a user: "true" or "false". */
    private static String noticeExist(Request r) {
        JSONObject q = JSON.parseObject(r.body);
        for (JSONObject notice : store.rows(store.table("notice_exist"), r.enterprise(), false)) {
            if (notice.getString("user").equals(q.getString("userId")) && notice.getString("type").equals(q.getString("type"))) {
                return message(0, "true");
            }
        }
        return message(0, "false");
    }

    /** A user's notices of a type are deleted. */
    private static String deleteNotice(Request r) {
        JSONObject q = JSON.parseObject(r.body);
        for (JSONObject notice : store.rows(store.table("notice_exist"), r.enterprise(), false)) {
            if (notice.getString("user").equals(q.getString("userId")) && notice.getString("type").equals(q.getString("type"))) {
                JSONObject deleted = new JSONObject();
                deleted.put("id", notice.getString("id"));
                deleted.put("is_deleted", 1);
                store.save(store.table("notice_exist"), deleted);
            }
        }
        return message(0, "ok");
    }

    /**
     * /app/report/...: the report whose spec seed.json keeps under the path (ids written as %s, as in
     * Urls), computed by the report engine from the stored rows and the request.
     */
    private static String report(Request r) {
        List<String> key = new ArrayList<>();
        String id = null;
        for (String s : r.segments.subList(1, r.segments.size())) {
            boolean isId = store.byId(s) != null || isHexId(s);
            key.add(isId ? "%s" : s);
            id = id == null && isId ? s : id;
        }
        if ("report/delivery".equals(String.join("/", key))) {
            return deliveryReport(r);
        }
        Object spec = store.reports.get(String.join("/", key));
        for (String path : store.reports.keySet()) {
            // A path whose %s stands for a segment that is a name, not an id (fee_report/<category>/detail).
            String[] parts = path.split("/");
            boolean same = spec == null && parts.length == key.size();
            String named = null;
            for (int i = 0; same && i < parts.length; i++) {
                same = "%s".equals(parts[i]) || parts[i].equals(key.get(i));
                named = named == null && "%s".equals(parts[i]) ? r.segments.get(i + 1) : named;
            }
            if (same && named != null) {
                spec = store.reports.get(path);
                id = named;
            }
        }
        if (spec == null) {
            return message(0, r.params.containsKey("rows") ? "[]" : null);
        }
        Map<String, Object> params = new LinkedHashMap<>(r.params);
        params.put("id", id != null ? id : r.params.get("id"));
        params.put("user", r.user.getString("id"));
        for (Object o : "report/truck_sale".equals(String.join("/", key)) && r.params.containsKey("fieldFilters") ? JSON.parseArray(r.params.get("fieldFilters")) : new JSONArray()) {
            // A hand-over's own period (handOverAccountId): from the start it answers (the hand-over before it) to its own end, as deliveryReport's.
            JSONObject handOver = "handOverAccountId".equals(((JSONObject) o).getString("field")) ? store.byId(((JSONObject) o).getString("value")) : null;
            if (handOver != null) {
                params.put("endDate", handOver.get("last_hand_over_date"));
                params.put("startDate", new Reports(store, r.enterprise(), params, orders(r), null, null).report(((JSONObject) spec).get("startDate")));
            }
        }
        return message(0, json(new Reports(store, r.enterprise(), params, orders(r), intParam(r, "page"), intParam(r, "rows")).report(spec)));
    }

    /**
     * /app/report/delivery: the DeliveryReportVo of a shipper (enterpriseUserId, else the signed-in
     * user) over a period: from startDate, else from his last hand-over (delivery_accounts) before
     * its end; to endDate, else now; a hand-over's own period with deliveryAccountsId. Ship, sign and
     * return figures count his orders by ship date (sign: consign date); receipt figures sum the
     * receipts he took; a receipt for an order shipped before the period is an owe order receipt.
     */
    private static String deliveryReport(Request r) {
        Map<String, Object> f = new HashMap<>();
        if (r.params.containsKey("fieldFilters")) {
            for (Object o : JSON.parseArray(r.params.get("fieldFilters"))) {
                f.put(((JSONObject) o).getString("field"), ((JSONObject) o).get("value"));
            }
        }
        String user = f.get("enterpriseUserId") != null ? f.get("enterpriseUserId").toString() : r.user.getString("id");
        long to = f.get("endDate") != null ? Long.parseLong(f.get("endDate").toString()) : System.currentTimeMillis();
        JSONObject handOver = f.get("deliveryAccountsId") == null ? null : store.byId(f.get("deliveryAccountsId").toString());
        if (handOver != null) {
            to = handOver.getLongValue("accounts_date");
        }
        long from = 0;
        if (f.get("startDate") != null && handOver == null) {
            from = Long.parseLong(f.get("startDate").toString());
        } else {
            for (JSONObject done : store.rows(store.table("delivery_accounts"), r.enterprise(), false)) {
                long date = done.getLongValue("accounts_date");
                if (user.equals(done.getString("operator")) && date < to && date > from) {
                    from = date;
                }
            }
        }
        java.math.BigDecimal[] sums = new java.math.BigDecimal[13];
        Arrays.fill(sums, java.math.BigDecimal.ZERO);
        int[] nums = new int[10];
        for (JSONObject order : store.rows("biz_order", r.enterprise(), false)) {
            if (!user.equals(order.getString("shipper"))) {
                continue;
            }
            long ship = order.getLongValue("ship_date");
            long sign = order.get("consign_date") != null ? order.getLongValue("consign_date") : ship;
            java.math.BigDecimal money = decimal(order, "total_money");
            boolean signed = Arrays.asList("signed", "finished").contains(order.getString("status"));
            if (ship >= from && ship <= to) {
                int i = Store.isTrue(order.get("is_return")) ? 2 : 0;
                nums[i]++;
                sums[i] = sums[i].add(money);
            }
            if (signed && sign >= from && sign <= to) {
                nums[1]++;
                sums[1] = sums[1].add(money);
            }
            if ("shipped".equals(order.getString("status"))) {
                nums[3]++;
                sums[3] = sums[3].add(money);
            }
            java.math.BigDecimal owed = decimal(order, "receivable_money").subtract(decimal(order, "receipt_money"));
            if (signed && owed.signum() > 0) {
                nums[4]++;
                sums[4] = sums[4].add(owed);
            }
        }
        for (JSONObject receipt : store.rows(store.table("receipt"), r.enterprise(), false)) {
            long date = receipt.getLongValue("receipt_date");
            if (!user.equals(receipt.getString("operator")) || date < from || date > to) {
                continue;
            }
            nums[5]++;
            sums[5] = sums[5].add(decimal(receipt, "receipt_money"));
            for (JSONObject paid : store.rows(store.table("order_receipt"), r.enterprise(), false)) {
                JSONObject order = receipt.getString("id").equals(paid.getString("receipt")) ? store.byId(paid.getString("order")) : null;
                if (order != null && order.get("ship_date") != null && order.getLongValue("ship_date") < from) {
                    nums[6]++;
                    sums[6] = sums[6].add(decimal(receipt, "receipt_money"));
                    break;
                }
            }
            String[] parts = {"fee_money", "discount_money", "pre_receipt_money"};
            for (int i = 0; i < parts.length; i++) {
                if (decimal(receipt, parts[i]).signum() != 0) {
                    nums[7 + i]++;
                    sums[7 + i] = sums[7 + i].add(decimal(receipt, parts[i]));
                }
            }
            sums[10] = sums[10].add(receipt.get("account_money") != null ? decimal(receipt, "account_money")
                    : decimal(receipt, "receipt_money").subtract(decimal(receipt, "wechat_pay_money")).subtract(decimal(receipt, "alipay_money")));
            sums[11] = sums[11].add(decimal(receipt, "wechat_pay_money"));
            sums[12] = sums[12].add(decimal(receipt, "alipay_money"));
        }
        JSONObject vo = new JSONObject(true);
        String[] names = {"todayShip", "todaySign", "return", "unSignOrder", "oweOrderDebt", "todayReceipt", "oweOrderReceipt", "fee", "discount", "preReceipt"};
        for (int i = 0; i < names.length; i++) {
            vo.put(names[i] + "Num", nums[i]);
            vo.put(names[i] + "Money", sums[i]);
        }
        vo.put("accountMoney", sums[10]);
        vo.put("wechatPayMoney", sums[11]);
        vo.put("alipayMoney", sums[12]);
        vo.put("isGroupAccountMoney", false);
        vo.put("startDate", from);
        return message(0, json(vo));
    }

    private static java.math.BigDecimal decimal(JSONObject row, String column) {
        return row.getBigDecimal(column) == null ? java.math.BigDecimal.ZERO : row.getBigDecimal(column);
    }

    //---------------------------------------------------------------- web pages (no session) and the app version

    /** A reply that sends the web view on to the address after it. */
    private static final String REDIRECT = "redirect:";

    /** The pages that RegisterActivity and HelpActivity load: /register/*, /password/* and /help_document/*.jhtml. */
    private static boolean isWebPage(String path) {
        return path.matches("/(register|password|help_document)/\\w+\\.jhtml");
    }

    /**
     * /register and /password: index shows the form (the mobile parameter filled in), captcha keeps a
     * code for the mobile (no SMS goes out here), save registers the enterprise with its boss or sets
     * the mobile's new password and goes on to complete.jhtml?mobile=...; complete and return are
     * plain pages. /help_document/<role>.jhtml: the help kept for the role.
     */
    private static String webPage(Request r) {
        String kind = r.segments.get(0);
        String page = r.segments.get(1).replace(".jhtml", "");
        if ("help_document".equals(kind)) {
            return helpPage(page);
        }
        String mobile = r.params.get("mobile");
        switch (page) {
            case "index":
                return form(kind, mobile, "");
            case "captcha":
                // the page shows what the send answered: sent, or why not
                JSONObject sent = JSON.parseObject(sendCaptcha(r, kind + "_captcha"));
                return form(kind, mobile, sent.getIntValue("status") == 0 ? "验证码已发送" : sent.getString("content"));
            case "save":
                String error = mobile == null || !mobile.matches("1\\d{10}") ? "请输入正确的手机号"
                        : r.params.get("password") == null || r.params.get("password").length() < 6 ? "密码至少6位"
                        : !useCaptcha(kind + "_captcha", mobile, r.params.get("captcha")) ? "验证码错误"
                        : "register".equals(kind) ? register(r) : resetPassword(r);
                return error != null ? form(kind, mobile, error) : REDIRECT + "/" + kind + "/complete.jhtml?mobile=" + mobile;
            case "complete":
            case "return":
                return page("complete".equals(page) ? "操作完成" : "返回", "");
            default:
                return null;
        }
    }

    /** The register or reset form: mobile, captcha (with its send form), password, and for register the enterprise and boss names. */
    private static String form(String kind, String mobile, String note) {
        String value = mobile == null ? "" : mobile.replaceAll("[^0-9]", "");
        StringBuilder body = new StringBuilder("<p>").append(note).append("</p>");
        body.append("<form method=\"post\" action=\"/").append(kind).append("/captcha.jhtml\">")
                .append("<input name=\"mobile\" value=\"").append(value).append("\"><button>获取验证码</button></form>");
        body.append("<form method=\"post\" action=\"/").append(kind).append("/save.jhtml\">");
        if ("register".equals(kind)) {
            body.append("企业名称<input name=\"enterpriseName\">姓名<input name=\"name\">");
        }
        body.append("手机号<input name=\"mobile\" value=\"").append(value).append("\">验证码<input name=\"captcha\">")
                .append("密码<input name=\"password\" type=\"password\"><button>提交</button></form>");
        return page("register".equals(kind) ? "企业注册" : "重置密码", body.toString());
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** A new enterprise (enterpriseName) with its boss (name, mobile, password); an error when the mobile has an account. */
    private static String register(Request r) {
        if (r.params.get("enterpriseName") == null || r.params.get("enterpriseName").trim().isEmpty()
                || r.params.get("name") == null || r.params.get("name").trim().isEmpty()) {
            return "请填写企业名称和姓名";
        }
        for (JSONObject user : store.rows("bas_enterprise_user", null, false)) {
            if (r.params.get("mobile").equals(user.getString("mobile"))) {
                return "该手机号已注册";
            }
        }
        JSONObject enterprise = new JSONObject(true);
        enterprise.put("name", r.params.get("enterpriseName").trim());
        enterprise = store.save("bas_enterprise", enterprise);
        JSONObject boss = new JSONObject(true);
        boss.put("enterprise", enterprise.getString("id"));
        boss.put("name", r.params.get("name").trim());
        boss.put("mobile", r.params.get("mobile"));
        boss.put("password", r.params.get("password"));
        boss.put("role", "boss");
        boss.put("status", "incumbency");
        boss.put("app_login_authorization", "mgmtApp");
        afterWrite("bas_enterprise_user", store.save("bas_enterprise_user", boss).getString("id"));
        return null;
    }

    /** The new password on each account of the mobile; an error when it has none. */
    private static String resetPassword(Request r) {
        boolean found = false;
        for (JSONObject user : store.rows("bas_enterprise_user", null, false)) {
            if (r.params.get("mobile").equals(user.getString("mobile"))) {
                JSONObject values = new JSONObject();
                values.put("id", user.getString("id"));
                values.put("password", r.params.get("password"));
                store.save("bas_enterprise_user", values);
                found = true;
            }
        }
        return found ? null : "该手机号未注册";
    }

    /** The help kept for a role (help_document rows of that role) as a plain page; null for a role with none. */
    private static String helpPage(String role) {
        StringBuilder body = new StringBuilder();
        for (JSONObject help : store.rows(store.table("help_document"), null, false)) {
            if (role.equals(help.getString("role"))) {
                body.append("<h4>").append(help.getString("title")).append("</h4><p>").append(help.getString("content")).append("</p>");
            }
        }
        return body.length() == 0 ? null : page("帮助", body.toString());
    }

    /**
     * GET /app/app/version/<v>: status 0 when no kept app (app_version) is newer than v; else the newest app
     * (description, downloadUrl on this server) with 141 when an app newer than v is mandatory, 140 when none is.
     */
    private static String appVersion(Request r) {
        String version = r.segments.get(3);
        JSONObject latest = null;
        boolean forced = false;
        for (JSONObject app : store.rows(store.table("app"), null, false)) {
            if (compareVersions(app.getString("app_version"), version) > 0) {
                forced |= Store.isTrue(app.get("is_mandatory"));
                if (latest == null || compareVersions(app.getString("app_version"), latest.getString("app_version")) > 0) {
                    latest = app;
                }
            }
        }
        if (latest == null) {
            return message(0, null);
        }
        JSONObject vo = Store.toEntity(latest);
        vo.put("downloadUrl", "http://127.0.0.1:" + server.getAddress().getPort() + latest.getString("download_url"));
        return message(forced ? 141 : 140, json(vo));
    }

    /**
     * GET /mgmt/download_app.jhtml: the file of the newest kept app that points there, as a package (a zip
     * whose assets/app_version holds its version), in ISO-8859-1 chars for its bytes; null when none does.
     */
    private static String appFile(Request r) {
        JSONObject latest = null;
        for (JSONObject app : store.rows(store.table("app"), null, false)) {
            if (r.path.equals(app.getString("download_url"))
                    && (latest == null || compareVersions(app.getString("app_version"), latest.getString("app_version")) > 0)) {
                latest = app;
            }
        }
        if (latest == null) {
            return null;
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(file)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("assets/app_version"));
            zip.write(latest.getString("app_version").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new String(file.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** Dotted versions compared number by number (1.10 after 1.9). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0,
                    i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    //---------------------------------------------------------------- approvals /app/unapproved_items

    /**
     * The records that wait for approval while their status is created: table -> the status approve
     * sets and the status reject sets (null: a rejected record is removed).
     */
    private static final Map<String, String[]> APPROVALS = new LinkedHashMap<>();

    static {
        APPROVALS.put("biz_order", new String[]{"approved", "rejected"});
        APPROVALS.put("fee", new String[]{"approved", "unapproved"});
        APPROVALS.put("inner_fee", new String[]{"approved", null});
        APPROVALS.put("bas_customer", new String[]{"enabled", null});
    }

    /** The kept items (added ones and the approved ones) and an unApproved item for each created record. */
    private static List<JSONObject> unapprovedItems(Request r) {
        List<JSONObject> items = new ArrayList<>(store.rows("unapproved_items", r.enterprise(), false));
        Set<String> kept = new LinkedHashSet<>();
        for (JSONObject item : items) {
            kept.add(item.getString("item_id"));
        }
        for (String table : APPROVALS.keySet()) {
            for (JSONObject row : store.rows(table, r.enterprise(), false)) {
                if ("created".equals(row.getString("status")) && !kept.contains(row.getString("id"))) {
                    items.add(item(table, store.withNames(row)));
                }
            }
        }
        return items;
    }

    /** The UnApprovedItemVo row of a record of an APPROVALS table. */
    private static JSONObject item(String table, JSONObject row) {
        JSONObject item = new JSONObject(true);
        item.put("id", row.getString("id"));
        item.put("item_id", row.getString("id"));
        item.put("enterprise", row.getString("enterprise"));
        item.put("status", "unApproved");
        switch (table) {
            case "biz_order":
                item.put("type", row.get("type") != null ? row.get("type") : "salesOrder");
                item.put("customer_name", row.get("customer_name"));
                item.put("money", row.get("total_money"));
                item.put("applicant", row.get("operator_name"));
                item.put("apply_date", row.get("order_date") != null ? row.get("order_date") : row.get("create_date"));
                break;
            case "fee":
            case "inner_fee":
                item.put("type", "fee".equals(table) ? "feeApply" : "innerFeeApply");
                item.put("customer_name", row.get("customer_name"));
                item.put("fee_name", row.get("fee".equals(table) ? "category_name" : "inner_category_name"));
                item.put("money", row.get("money"));
                item.put("applicant", row.get("applicant_name"));
                item.put("apply_date", row.get("apply_date") != null ? row.get("apply_date") : row.get("create_date"));
                break;
            default:
                item.put("type", "customerApply");
                item.put("customer_name", row.get("name"));
                item.put("applicant", row.get("salesman_name"));
                item.put("apply_date", row.get("create_date"));
                break;
        }
        return item;
    }

    /**
     * PUT /app/unapproved_items/<record id> with actionName approve or reject: the record's status
     * becomes the approved (or rejected) one; an approved item is kept as approved, a rejected one leaves.
     */
    private static String processItem(Request r, String id) {
        boolean approve = "approve".equals(r.params.get("actionName"));
        if (!approve && !"reject".equals(r.params.get("actionName"))) {
            return message(1, "Unknown action " + r.params.get("actionName"));
        }
        JSONObject item = null;
        for (JSONObject kept : store.rows("unapproved_items", r.enterprise(), false)) {
            if (id.equals(kept.getString("id")) || id.equals(kept.getString("item_id"))) {
                item = kept;
            }
        }
        String table = store.tableOf(id);
        String[] statuses = table == null ? null : APPROVALS.get(table);
        if (item == null && statuses == null) {
            return message(1, "Not found");
        }
        long now = System.currentTimeMillis();
        if (statuses != null) {
            JSONObject record = store.byId(id);
            if (item == null && approve) {
                item = item(table, store.withNames(record));
                item.remove("id");
            }
            JSONObject values = new JSONObject(true);
            values.put("id", id);
            String status = statuses[approve ? 0 : 1];
            if (status == null) {
                values.put("is_deleted", 1);
            } else {
                values.put("status", status);
            }
            if (approve) {
                values.put("approve_date", now);
                values.put("approver", r.user.getString("id"));
                values.put("approver_name", r.user.getString("name"));
            }
            store.save(table, values);
        }
        if (item != null) {
            JSONObject values = new JSONObject(true);
            values.putAll(item);
            values.put(approve ? "status" : "is_deleted", approve ? "approved" : 1);
            store.save("unapproved_items", values);
        }
        return message(0, id);
    }

    //---------------------------------------------------------------- resources /app/<name>[/<id>][/...]

    private static boolean isHexId(String s) {
        return s.matches("[0-9a-fA-F]{32}");
    }

    /** Sub-paths of Urls that name another collection than their first word; every other sub-path is a view of it. */
    private static final Map<String, String> COLLECTIONS = new HashMap<>();

    static {
        COLLECTIONS.put("customer/route", "route");
        COLLECTIONS.put("receipt/type", "receipt_type");
        COLLECTIONS.put("fee/inner_fee", "inner_fee");
        COLLECTIONS.put("fee_category/inner_fee", "inner_fee_category");
        COLLECTIONS.put("account_balance/accounts", "account");
        COLLECTIONS.put("goods/goods_brand", "goods_brand");
        COLLECTIONS.put("goods_stock/available_period", "goods_stock_available_period");
        COLLECTIONS.put("goods_stock/goods_stock_available_period", "goods_stock_available_period");
        COLLECTIONS.put("vehicle_scheduling/ship_vehicle_list", "ship_vehicle");
        COLLECTIONS.put("notice/enterprise", "notice_enterprise");
    }

    private static String resolve(List<String> words) {
        String collection = words.size() > 1 ? COLLECTIONS.get(words.get(0) + "/" + words.get(1)) : null;
        // mapLocation is kept as map_location, where the synced clock records go too.
        return store.table(collection != null ? collection : Store.snake(words.get(0)));
    }

    private static String resource(Request r) {
        List<String> segs = r.segments.subList(1, r.segments.size());
        String res = segs.get(0);
        int idPos = -1;
        for (int i = 1; i < segs.size() && idPos < 0; i++) {
            if (isHexId(segs.get(i)) || store.byId(segs.get(i)) != null) {
                idPos = i;
            }
        }
        String id = idPos < 0 ? null : segs.get(idPos);
        List<String> words = idPos < 0 ? segs : segs.subList(0, idPos);
        String table = resolve(words);

        if ("GET".equals(r.method)) {
            String ruled = id == null ? ruledList(r, words) : null;
            if (ruled != null) {
                return ruled;
            } else if (words.get(words.size() - 1).equals("find_name_same")) {
                return nameSame(r, table);
            } else if (id != null && "goods_order_info".equals(words.get(words.size() - 1))) {
                return goodsOrderInfo(r, id);
            } else if (id != null && "count_balance".equals(words.get(words.size() - 1))) {
                // /app/pre_receipt/count_balance/<customer>: the customer's pre-receipt balance, a plain number
                return message(0, decimal(store.byId(id), "pre_receipt_balance").toPlainString());
            } else if (id == null && "receipt_type".equals(Store.shortName(table))) {
                return message(0, json(receiptTypes(r)));
            } else if (id == null && "route".equals(Store.shortName(table))) {
                return list(r, routes(r));
            } else if (id == null && "area".equals(Store.shortName(table))) {
                return list(r, "tree_path".equals(words.get(words.size() - 1)) ? areaPath(r) : areas(r));
            } else if (id == null && "bas_enterprise_user".equals(table)) {
                return list(r, withTotalCustomers(r));
            } else if (id == null && "bas_goods".equals(table) && words.size() == 2 && "deliveryGoodsOrder".equals(words.get(1))) {
                return list(r, goodsForDelivery(r));
            } else if (id == null && "biz_goods_stock".equals(table) && r.accept != null && r.accept.contains("goods_stock-v2")
                    && Arrays.asList("goods", "goodsCategory").contains(r.params.get("dimension"))) {
                return goodsStockPage(r);
            } else if (id == null && "bas_goods".equals(table) && words.size() == 2 && "require".equals(words.get(1))) {
                return list(r, goodsForMove(r));
            } else if (id == null && "biz_goods_stock_available_period".equals(table)) {
                return list(r, batches(r));
            } else if (id == null) {
                List<JSONObject> rows = "bas_goods".equals(table) ? withStock(r) : store.rows(table, r.enterprise(), false);
                return list(r, "customer_visit".equals(Store.shortName(table)) ? withVisitDtls(r, rows) : rows);
            } else if (idPos == segs.size() - 2 && "checkSign".equals(segs.get(idPos + 1))) {
                return checkSign(r, table, id);
            } else if (idPos == segs.size() - 2 && segs.get(idPos + 1).startsWith("canTruckSale")) {
                return canTruckSale(id, segs.get(idPos + 1));
            } else if (idPos < segs.size() - 1) {
                // /app/<name>/<id>/<child>: the child rows that refer to the record.
                String child = segs.get(segs.size() - 1);
                List<JSONObject> rows = new ArrayList<>();
                // A record that keeps the ids of its rows (order_ids for order_dtl): those rows.
                String kept = store.byId(id) == null ? null : store.byId(id).getString(child.replaceFirst("_dtl$", "") + "_ids");
                if (kept != null) {
                    for (String keptId : kept.split(",")) {
                        if (store.byId(keptId) != null) {
                            rows.add(store.byId(keptId));
                        }
                    }
                    return list(r, rows);
                }
                for (String t : new ArrayList<>(store.tables.keySet())) {
                    // a pre-order's goods_dtl: its goods and gift lines (order_placing_goods_(gift_)inserted_dtl)
                    boolean placingLines = "goods_dtl".equals(child) && t.contains("order_placing_goods");
                    if (t.endsWith(child) || placingLines) {
                        for (JSONObject row : store.rows(t, r.enterprise(), false)) {
                            if (id.equals(row.getString(Store.snake(res)))) {
                                // Detail entities read their goods as goodsId, with the goods' code, units and barcodes
                                // (a count's rows, CheckStockDtlVo, read them as goods_<column>).
                                JSONObject copy = new JSONObject(true);
                                copy.putAll(row);
                                copy.putIfAbsent("goods_id", row.get("goods"));
                                // a pre-order's pre-receipts are read as OrderPlacingReceipt, which names the pre-receipt preReceipt
                                if ("pre_receipt".equals(child)) {
                                    copy.put("pre_receipt", row.get("id"));
                                }
                                if (placingLines) {
                                    copy.put("gift", t.contains("gift"));
                                }
                                // a pre-order's delivery orders are read as OrderPlacingOrder, with the linked order's fields;
                                // a deleted (rolled back) order is no longer one of them
                                JSONObject order = "order".equals(child) && row.get("order") instanceof String ? store.byId(row.getString("order")) : null;
                                if (order != null && Store.isTrue(order.get("is_deleted"))) {
                                    continue;
                                }
                                if (order != null) {
                                    for (String column : new String[]{"code", "order_date", "status", "operator_name", "receivable_money"}) {
                                        copy.put(column, store.withNames(order).get(column));
                                    }
                                }
                                JSONObject goods = row.get("goods") instanceof String ? store.byId(row.getString("goods")) : null;
                                if (goods != null) {
                                    copy.putIfAbsent("goods_code", goods.get("code"));
                                    for (String column : new String[]{"spec", "barcode", "lu_barcode", "mid_barcode", "sale_mode",
                                            "unit", "mid_unit", "lu_unit", "mid_qty", "lu_qty"}) {
                                        copy.putIfAbsent(column, goods.get(column));
                                        copy.putIfAbsent("goods_" + column, goods.get(column));
                                    }
                                }
                                rows.add(copy);
                            }
                        }
                    }
                }
                return list(r, rows);
            }
            JSONObject row = store.byId(id);
            if (row != null && table.equals(store.tableOf(id))) {
                return message(0, json(served(Store.toEntity(store.withNames(row)))));
            } else if (words.size() == 1) {
                return message(0, null);
            }
            // /app/<name>/<word>/<id> where the id is another record's: the rows that refer to it.
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject candidate : store.rows(table, r.enterprise(), false)) {
                if (candidate.containsValue(id)) {
                    rows.add(candidate);
                }
            }
            return list(r, rows);
        }

        if (id != null && store.tableOf(id) == null) {
            return message(1, "Not found");
        }
        if ("PUT".equals(r.method) && id != null && "goods_stock/correctStock".equals(String.join("/", words))) {
            return correctStock(r, id);
        }
        JSONObject entity = entity(r, res);
        if ("POST".equals(r.method) && "bas_customer".equals(table) && entity == null && table.equals(store.tableOf(id))) {
            return applyCloseStore(id);
        }
        if (id == null || !table.equals(store.tableOf(id))) {
            if ("DELETE".equals(r.method)) {
                return message(1, "Not found");
            }
            // A create; an id of another record in the path is kept as a reference to it.
            JSONObject values = entity != null ? Store.toRow(entity) : scalarParams(r);
            keepUploads(r, values);
            if (id != null) {
                values.put(Store.shortName(store.tableOf(id)), id);
            }
            if (values.get("enterprise") == null) {
                values.put("enterprise", r.enterprise());
            }
            if (mobileTaken(table, values, null)) {
                return message(103, "手机号已存在");
            }
            // What reached the server is pushed, as the sync stores it.
            values.put("is_pushed", 1);
            firstState(r, table, values);
            receiptAccount(table, values);
            JSONObject row = store.save(table, values);
            settleOrders(r, table, row.getString("id"));
            usePreReceipts(r, table);
            keepPlace(r, table, row.getString("id"));
            saveChildren(r, res, table, row.getString("id"));
            afterWrite(table, row.getString("id"));
            return message(0, row.getString("id"));
        }

        Map<List<String>, java.math.BigDecimal> out = orderOut(id);
        if ("DELETE".equals(r.method)) {
            JSONObject values = new JSONObject();
            values.put("id", id);
            values.put("is_deleted", 1);
            store.save(table, values);
            moveOrderStock(id, out);
            afterWrite(table, id);
            return message(0, null);
        }
        JSONObject values = entity != null ? Store.toRow(entity) : new JSONObject(true);
        keepUploads(r, values);
        if (entity != null) {
            staffPayAccount(table, values);
        }
        boolean acted = false;
        List<String> actionWords = new ArrayList<>(words.subList(1, words.size()));
        actionWords.addAll(segs.subList(idPos + 1, segs.size()));
        if (r.params.containsKey("actionName")) {
            actionWords.add(r.params.get("actionName"));
        }
        for (int i = 0; i < actionWords.size(); i++) {
            String word = actionWords.get(i);
            JSONObject action = ACTIONS.containsKey(res + "/" + word) ? ACTIONS.get(res + "/" + word) : ACTIONS.get(word);
            if ("status".equals(word) && i + 1 < actionWords.size()) {
                values.put("status", actionWords.get(++i));
                acted = true;
            } else if (action != null) {
                values.putAll(action);
                acted = true;
            }
        }
        if (acted && r.params.containsKey("status")) {
            values.put("status", r.params.get("status"));
        }
        values.put("id", id);
        if (mobileTaken(table, values, id)) {
            return message(103, "手机号已存在");
        }
        Object before = store.byId(id).get("status");
        if ("biz_order".equals(table)) {
            orderStamps(r, id, actionWords, values);
        } else if ("vehicle_scheduling".equals(Store.shortName(table))) {
            // a trip's begin (出车) and end (收车) stamp its begin_date and end_date with now, as an order's actions stamp its dates
            for (String word : new String[]{"begin", "end"}) {
                if (actionWords.contains(word)) {
                    values.put(word + "_date", System.currentTimeMillis());
                }
            }
        } else if ("fee".equals(Store.shortName(table)) && actionWords.contains("confirm")) {
            // a fee's confirm is 领取 of a cash fee (received by its applicant) or 支付 of a transfer one (paid by the signed-in user), now
            JSONObject fee = store.withNames(store.byId(id));
            boolean cash = "cash".equals(fee.getString("pay_mode"));
            values.put("status", cash ? "received" : "paid");
            values.put(cash ? "receiver_name" : "payer_name", cash ? fee.getString("applicant_name") : r.user.getString("name"));
            values.put(cash ? "receive_date" : "pay_date", System.currentTimeMillis());
        } else if ("inner_fee".equals(Store.shortName(table)) && actionWords.contains("confirm")) {
            // an inner fee's confirm (支付) is by the signed-in user, now
            values.put("confirmor", r.user.getString("id"));
            values.put("confirmor_name", r.user.getString("name"));
            values.put("confirm_date", System.currentTimeMillis());
        }
        store.save(table, values);
        saveChildren(r, res, table, id);
        if ("biz_order".equals(table) && words.contains("update_ship_order")) {
            shippedMoney(id);
        }
        if (acted && values.get("status") != null && !values.get("status").equals(before)) {
            moveStock(table, store.byId(id));
        }
        moveOrderStock(id, out);
        afterWrite(table, id);
        if ("bas_enterprise_user".equals(table) && r.params.containsKey("customerIds")) {
            replaceCustomers(r, id, JSON.parseArray(r.params.get("customerIds"), String.class));
        }
        return message(0, id);
    }

    //---------------------------------------------------------------- what the server sets and answers of the jobs' records

    /** Whether another user of the enterprise (a non-deleted one) has the user's mobile; another enterprise's users may have it. */
    private static boolean mobileTaken(String table, JSONObject values, String id) {
        if (!"bas_enterprise_user".equals(table) || values.get("mobile") == null) {
            return false;
        }
        String enterprise = values.get("enterprise") != null ? values.getString("enterprise") : store.byId(id).getString("enterprise");
        for (JSONObject user : store.rows(table, enterprise, false)) {
            if (!user.getString("id").equals(id) && values.getString("mobile").equals(user.getString("mobile"))) {
                return true;
            }
        }
        return false;
    }

    /** The records that start in the created status when the app sends none. */
    private static final List<String> CREATED_FIRST = Arrays.asList("check_stock", "purchase", "borrowing", "move", "owe_order_receive");

    /**
     * What the server sets on a new record: the first status; a count its code (PD, the day, the
     * enterprise's count number) and date; a borrowing keeps its type (in or out) and its borrow-in
     * or borrow-out date; a receipt its operator, the signed-in user where it names none; a hand-over
     * its salesman, status, date and the money paid into the accounts (accountJson); an owe-order
     * receive its receive date and the signed-in user as its salesman; an inner pre-receipt (a
     * staff pay) without a type the type other; a pre-order its code (DH, the
     * day as yyMMdd, the user's inner code and the next number of the day), a move its code so (S for
     * DH), a receipt without a code so (S, as the app numbers the 收款 screen's receipts; billing's
     * it numbers without a prefix), a pre-receipt without a code so (no prefix), a purchase without a code so (CG)
     * and a trip (车辆调度) without a code so (PC, for 排车), as the app numbers its own, and the signed-in user as its operator and handler where it
     * names none; a pre-receipt the pre-order it was taken for (orderPlacingId).
     */
    private static void firstState(Request r, String table, JSONObject values) {
        if (CREATED_FIRST.contains(Store.shortName(table))) {
            values.putIfAbsent("status", "created");
        }
        if ("move".equals(Store.shortName(table))) {
            for (String column : new String[]{"operator", "handlers"}) {
                values.putIfAbsent(column, r.user.getString("id"));
                values.putIfAbsent(column + "_name", r.user.getString("name"));
            }
        }
        if ("check_stock".equals(Store.shortName(table))) {
            values.putIfAbsent("code", String.format("PD%tY%<tm%<td%03d", new java.util.Date(), store.rows(table, r.enterprise(), true).size() + 1));
            values.putIfAbsent("check_date", System.currentTimeMillis());
        } else if ("borrowing".equals(Store.shortName(table))) {
            values.putIfAbsent("type", r.params.get("type"));
            values.putIfAbsent("in".equals(values.getString("type")) ? "in_date" : "out_date", System.currentTimeMillis());
        } else if ("receipt".equals(Store.shortName(table))) {
            values.putIfAbsent("operator", r.user.getString("id"));
            values.putIfAbsent("operator_name", r.user.getString("name"));
        } else if ("hand_over_accounts".equals(Store.shortName(table)) && values.get("enterprise_user") != null) {
            JSONObject salesman = store.byId(values.getString("enterprise_user"));
            values.put("salesman", salesman.getString("id"));
            values.put("salesman_id", salesman.getString("id"));
            values.put("salesman_name", salesman.getString("name"));
            values.put("status", "true".equals(r.params.get("isConfirm")) ? "finished" : "created");
            values.put("last_hand_over_date", r.params.containsKey("endDate") ? Long.valueOf(r.params.get("endDate")) : System.currentTimeMillis());
            java.math.BigDecimal money = java.math.BigDecimal.ZERO;
            if (r.params.containsKey("accountJson")) {
                for (Object o : JSON.parseArray(r.params.get("accountJson"))) {
                    money = money.add(decimal((JSONObject) o, "payMoney"));
                }
            }
            values.put("last_hand_over_money", money);
        } else if ("owe_order_receive".equals(Store.shortName(table))) {
            values.putIfAbsent("receive_date", System.currentTimeMillis());
            values.put("salesman", r.user.getString("id"));
            values.put("salesman_name", r.user.getString("name"));
        } else if ("inner_pre_receipt".equals(Store.shortName(table)) && values.get("type") == null) {
            values.put("type", "other");
        }
        if (Arrays.asList("order_placing", "move", "pre_receipt", "receipt", "purchase", "vehicle_scheduling").contains(Store.shortName(table)) && values.get("code") == null) {
            String prefix = (Arrays.asList("move", "receipt").contains(Store.shortName(table)) ? "S" : "order_placing".equals(Store.shortName(table)) ? "DH"
                    : "purchase".equals(Store.shortName(table)) ? "CG" : "vehicle_scheduling".equals(Store.shortName(table)) ? "PC" : "")
                    + new java.text.SimpleDateFormat("yyMMdd").format(new java.util.Date())
                    + java.util.Objects.toString(r.user.getString("inner_code"), "");
            int number = 1;
            for (JSONObject placing : store.rows(table, r.enterprise(), true)) {
                number += placing.getString("code") != null && placing.getString("code").startsWith(prefix) ? 1 : 0;
            }
            values.put("code", prefix + String.format("%03d", number));
        }
        if ("pre_receipt".equals(Store.shortName(table)) && r.params.containsKey("orderPlacingId")) {
            values.put("order_placing", r.params.get("orderPlacingId"));
        }
    }

    /**
     * What an order's deliver and sign set beside its status: deliver stamps the ship and out dates
     * with now and the shipper with the signed-in user, where the order has none; sign stamps the
     * consign date with now and makes the uploaded signature (imageUrl) the order's signature image.
     */
    private static void orderStamps(Request r, String id, List<String> actionWords, JSONObject values) {
        JSONObject order = store.byId(id);
        long now = System.currentTimeMillis();
        if (actionWords.contains("deliver")) {
            for (String date : new String[]{"ship_date", "out_date"}) {
                if (order.get(date) == null) {
                    values.put(date, now);
                }
            }
            if (order.get("shipper") == null) {
                values.put("shipper", r.user.getString("id"));
                values.put("shipper_name", r.user.getString("name"));
            }
        } else if (actionWords.contains("sign")) {
            values.put("consign_date", now);
            if (r.params.get("imageUrl") != null) {
                values.put("signature_image_url", r.params.get("imageUrl"));
            }
        }
    }

    /** update_ship_order: the order's total and receivable money (and so its debt) become the sum of its shipped lines' money. */
    private static void shippedMoney(String id) {
        java.math.BigDecimal money = java.math.BigDecimal.ZERO;
        for (JSONObject line : lines("biz_order_dtl", "order", id)) {
            money = money.add(decimal(line, "money"));
        }
        JSONObject values = new JSONObject(true);
        values.put("id", id);
        values.put("total_money", money);
        values.put("receivable_money", money);
        store.save("biz_order", values);
    }

    /**
     * What the server keeps in step after a write to a record (create, update, action, delete, sync):
     * the pre-order of a pre-order, pre-receipt or delivery order (placingMoney), an owe-order
     * receive (receiveOrders), a move's code (moveCode), the pre-receipts an order or receipt
     * deducts (deductPreReceipts), a trip's plate (tripPlate) and orders (tripOrders), a user's app
     * login authorization (loginAuthorization), inner code (innerCode) and own settings (userSettings),
     * a purchase's lines (purchaseLine) and total qty (purchaseQty) and a staff pay's 收款方式 (receiptMode).
     */
    private static void afterWrite(String table, String id) {
        JSONObject row = store.byId(id);
        switch (Store.shortName(table)) {
            case "order_placing":
                placingMoney(id);
                break;
            case "pre_receipt":
            case "order_placing_order":
                placingMoney(row.getString("order_placing"));
                break;
            case "order":
                for (JSONObject link : store.rows("biz_order_placing_order", row.getString("enterprise"), true)) {
                    if (id.equals(link.getString("order"))) {
                        placingMoney(link.getString("order_placing"));
                    }
                }
                deductPreReceipts(id);
                break;
            case "receipt":
                deductPreReceipts(id);
                break;
            case "owe_order_receive":
                receiveOrders(id);
                break;
            case "purchase":
                lines("purchase_dtl", "purchase", id).forEach(Backend::purchaseLine);
                purchaseQty(id);
                break;
            case "purchase_dtl":
                purchaseLine(row);
                purchaseQty(row.getString("purchase"));
                break;
            case "move":
                moveCode(id);
                break;
            case "vehicle_scheduling":
                tripPlate(id);
                tripOrders(id);
                break;
            case "enterprise_user":
                loginAuthorization(id);
                innerCode(id);
                userSettings(id);
                break;
            case "inner_pre_receipt":
                receiptMode(row);
                break;
            case "hand_over_accounts":
                // a cancelled (deleted) hand-over goes with its account rows
                for (JSONObject account : store.rows(store.table("hand_over_accounts_account"), null, false)) {
                    if (Store.isTrue(row.get("is_deleted")) && id.equals(account.getString("hand_over_accounts"))) {
                        JSONObject values = new JSONObject();
                        values.put("id", account.getString("id"));
                        values.put("is_deleted", 1);
                        store.save(store.table("hand_over_accounts_account"), values);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A staff pay (员工缴款, inner pre-receipt) keeps its receipt_mode, which the app sends none of: cash
     * where it has no account (its 现金 branch clears it), transfer where it has one (银行转账).
     */
    private static void receiptMode(JSONObject row) {
        String mode = row.get("account") == null ? "cash" : "transfer";
        if (!mode.equals(row.get("receipt_mode"))) {
            JSONObject values = new JSONObject(true);
            values.put("id", row.getString("id"));
            values.put("receipt_mode", mode);
            store.save(store.tableOf(row.getString("id")), values);
        }
    }

    /** A staff pay (inner pre-receipt) written without an account (its 现金 branch sends none) holds no account and no account name. */
    private static void staffPayAccount(String table, JSONObject values) {
        if ("inner_pre_receipt".equals(Store.shortName(table)) && values.get("account") == null) {
            values.put("account", null);
            values.put("account_name", null);
        }
    }

    /**
     * A receipt written without an account (billing's 现收, pay mode cash) is booked to the enterprise's
     * account of its pay mode (the 现金 account for cash), its account money its receipt money; a pre-receipt
     * written without one (the app's carry none) to the 现金 account, with its name, which an update (a sync's too) keeps.
     */
    private static void receiptAccount(String table, JSONObject values) {
        boolean pre = "pre_receipt".equals(Store.shortName(table));
        JSONObject stored = values.get("id") != null ? store.byId(values.getString("id")) : null;
        if ((pre || "receipt".equals(Store.shortName(table))) && values.get("account") == null && (!pre || stored == null || stored.get("account") == null)) {
            for (JSONObject account : store.rows(store.table("account"), values.getString("enterprise"), false)) {
                if (values.get("account") == null && account.get("type") != null && account.get("type").equals(pre ? "cash" : values.get("pay_mode"))) {
                    values.put("account", account.getString("id"));
                    values.put(pre ? "account_name" : "account_money", pre ? account.get("name") : values.get("receipt_money"));
                }
            }
        }
    }

    /** A trip (车辆调度) keeps its vehicle's plate_number beside ship_vehicle, the vehicle's id, as its list, details and edit screen show it. */
    private static void tripPlate(String id) {
        JSONObject trip = store.byId(id);
        JSONObject vehicle = trip.get("ship_vehicle") != null ? store.byId(trip.getString("ship_vehicle")) : null;
        if (vehicle != null && !java.util.Objects.equals(vehicle.get("plate_number"), trip.get("plate_number"))) {
            JSONObject values = new JSONObject(true);
            values.put("id", id);
            values.put("plate_number", vehicle.get("plate_number"));
            store.save(store.tableOf(id), values);
        }
    }

    /**
     * A trip (车辆调度) written puts its orders (order_ids) on its vehicle and its main deliverer: each
     * order's ship_vehicle becomes the vehicle's plate number, its shipper and shipper_name the user its
     * principals names, whom an order's deliver then keeps (orderStamps); the order keeps the trip as its
     * vehicle_scheduling_id. An order not yet shipped that the trip put so and no longer holds (none when
     * the trip is deleted) loses all four.
     */
    private static void tripOrders(String id) {
        JSONObject trip = store.byId(id);
        List<String> held = trip.getString("order_ids") == null || Store.isTrue(trip.get("is_deleted"))
                ? new ArrayList<>() : Arrays.asList(trip.getString("order_ids").split(","));
        JSONObject vehicle = trip.get("ship_vehicle") != null ? store.byId(trip.getString("ship_vehicle")) : null;
        JSONObject deliverer = null;
        for (JSONObject user : store.rows("bas_enterprise_user", trip.getString("enterprise"), false)) {
            deliverer = user.getString("name") != null && user.getString("name").equals(trip.getString("principals")) ? user : deliverer;
        }
        for (JSONObject order : store.rows("biz_order", trip.getString("enterprise"), false)) {
            boolean on = held.contains(order.getString("id"));
            if (on || id.equals(order.getString("vehicle_scheduling_id")) && !ORDER_OUT.contains(order.getString("status"))) {
                JSONObject values = new JSONObject(true);
                values.put("id", order.getString("id"));
                values.put("vehicle_scheduling_id", on ? id : null);
                if (vehicle != null || !on) {
                    values.put("ship_vehicle", on ? vehicle.getString("plate_number") : null);
                }
                if (deliverer != null || !on) {
                    values.put("shipper", on ? deliverer.getString("id") : null);
                    values.put("shipper_name", on ? deliverer.getString("name") : null);
                }
                store.save("biz_order", values);
            }
        }
    }

    /**
     * A user written with a role (one the users screen invites, which sends no authorization, or edits)
     * gets the app login authorization of that role, as the app's shells serve it: shipper and whKeeper
     * logisticsApp; salesman, director, wholeSalesman and factorySalesman salesmanApp; customer
     * customerApp; every other role mgmtApp.
     */
    private static void loginAuthorization(String id) {
        JSONObject user = store.byId(id);
        String role = user.getString("role");
        String authorization = Arrays.asList("shipper", "whKeeper").contains(role) ? "logisticsApp"
                : Arrays.asList("salesman", "director", "wholeSalesman", "factorySalesman").contains(role) ? "salesmanApp"
                : "customer".equals(role) ? "customerApp" : "mgmtApp";
        if (role != null && !authorization.equals(user.getString("app_login_authorization"))) {
            JSONObject values = new JSONObject(true);
            values.put("id", id);
            values.put("app_login_authorization", authorization);
            store.save("bas_enterprise_user", values);
        }
    }

    /** A user written without an inner code (one the users screen invites or 企业注册 makes) gets his enterprise's next free three-digit one. */
    private static void innerCode(String id) {
        JSONObject user = store.byId(id);
        Set<String> held = new LinkedHashSet<>();
        for (JSONObject other : store.rows("bas_enterprise_user", user.getString("enterprise"), true)) {
            held.add(other.getString("inner_code"));
        }
        int number = 1;
        while (held.contains(String.format("%03d", number))) {
            number++;
        }
        if (user.get("inner_code") == null) {
            JSONObject values = new JSONObject(true);
            values.put("id", id);
            values.put("inner_code", String.format("%03d", number));
            store.save("bas_enterprise_user", values);
        }
    }

    /**
     * A user without setting rows (one the users screen adds) gets those the seed gives each user: the
     * codes of the personal settings screen, with the salesman's bit 4 that it asks for beside the bits
     * of his role's users in his enterprise; his truck-sale warehouse (要货仓库) is his enterprise's
     * first delivery warehouse other than his own, which the screen refuses.
     */
    private static void userSettings(String id) {
        JSONObject user = store.byId(id);
        int owners = 4;
        for (JSONObject setting : store.rows("bas_enterprise_user_setting", user.getString("enterprise"), false)) {
            JSONObject holder = store.byId(setting.getString("enterprise_user"));
            if (id.equals(setting.getString("enterprise_user"))) {
                return;
            } else if (holder != null && user.getString("role") != null && user.getString("role").equals(holder.getString("role"))) {
                owners |= setting.getIntValue("role_owners");
            }
        }
        String truckSale = "";
        for (JSONObject warehouse : store.rows("bas_warehouse", user.getString("enterprise"), false)) {
            if (truckSale.isEmpty() && Store.isTrue(warehouse.get("is_delivery")) && !warehouse.getString("name").equals(user.getString("warehouse"))) {
                truckSale = warehouse.getString("name");
            }
        }
        String[][] settings = {{"truckSaleWarehouse", truckSale}, {"orderGoodsSelectType", "all*&*inStock*&*history"},
                {"orderGoodsQtyForTruckSale", "this_car*&*previous_sale"}, {"orderGoodsQtyForNonTruckSale", "previous_sale*&*this_car"},
                {"moveAutoGoodsSelectType", "0"},
                {"temporaryWarehouse", ""}, {"defaultReturnWarehouse", ""}};
        for (String[] setting : settings) {
            JSONObject values = new JSONObject(true);
            values.put("enterprise", user.getString("enterprise"));
            values.put("enterprise_user", id);
            values.put("role_owners", owners);
            values.put("code", setting[0]);
            values.put("value", setting[1]);
            store.save("bas_enterprise_user_setting", values);
        }
    }

    /**
     * A move's code is its enterprise's alone: a move that reaches the server with a code another move
     * holds (the phone numbers its own from its table, the server the page's) gets the next free number
     * of its day, which the pull hands back.
     */
    private static void moveCode(String id) {
        JSONObject move = store.byId(id);
        String code = move.getString("code");
        Set<String> held = new LinkedHashSet<>();
        for (JSONObject other : store.rows(store.tableOf(id), move.getString("enterprise"), true)) {
            if (!id.equals(other.getString("id"))) {
                held.add(other.getString("code"));
            }
        }
        if (code == null || !held.contains(code) || !code.matches(".*\\d{3}")) {
            return;
        }
        String prefix = code.substring(0, code.length() - 3);
        int number = 1;
        while (held.contains(prefix + String.format("%03d", number))) {
            number++;
        }
        JSONObject values = new JSONObject(true);
        values.put("id", id);
        values.put("code", prefix + String.format("%03d", number));
        store.save(store.tableOf(id), values);
    }

    /**
     * A pre-order's money: its receipt money is what the pre-receipts taken for it hold, its deliver
     * money what its standing delivery orders return (current_return_goods_money), its unused money
     * the rest.
     */
    private static void placingMoney(String placingId) {
        JSONObject placing = placingId == null ? null : store.byId(placingId);
        if (placing == null) {
            return;
        }
        java.math.BigDecimal receipt = java.math.BigDecimal.ZERO;
        for (JSONObject pre : store.rows(store.table("pre_receipt"), placing.getString("enterprise"), false)) {
            receipt = placingId.equals(pre.getString("order_placing")) ? receipt.add(decimal(pre, "pre_receipt_money")) : receipt;
        }
        java.math.BigDecimal delivered = java.math.BigDecimal.ZERO;
        for (JSONObject link : store.rows("biz_order_placing_order", placing.getString("enterprise"), false)) {
            JSONObject order = store.byId(link.getString("order"));
            if (placingId.equals(link.getString("order_placing")) && order != null && !Store.isTrue(order.get("is_deleted"))) {
                delivered = delivered.add(decimal(link, "current_return_goods_money"));
            }
        }
        JSONObject values = new JSONObject(true);
        values.put("id", placingId);
        values.put("receipt_money", receipt);
        values.put("deliver_money", delivered);
        values.put("unused_money", receipt.subtract(delivered));
        store.save(store.tableOf(placingId), values);
    }

    /**
     * An owe-order receive's count and money are its orders' bills and money; while it stands, each
     * of its orders holds its id (owe_order_receive_id, so that the order is not offered again) and
     * is created, finished with it; a deleted one lets its orders go.
     */
    private static void receiveOrders(String id) {
        JSONObject receive = store.byId(id);
        boolean standing = !Store.isTrue(receive.get("is_deleted"));
        int bills = 0;
        java.math.BigDecimal money = java.math.BigDecimal.ZERO;
        for (JSONObject line : store.rows(store.table("owe_order_receive_order"), receive.getString("enterprise"), false)) {
            if (id.equals(line.getString("owe_order_receive"))) {
                bills += line.getIntValue("bills");
                money = money.add(decimal(line, "current_receipt_money"));
                JSONObject values = new JSONObject(true);
                values.put("id", line.getString("id"));
                values.put("status", "finished".equals(receive.getString("status")) ? "finished" : "created");
                store.save(store.tableOf(line.getString("id")), values);
                if (store.byId(line.getString("order")) != null) {
                    JSONObject order = new JSONObject(true);
                    order.put("id", line.getString("order"));
                    order.put("owe_order_receive_id", standing ? id : null);
                    store.save("biz_order", order);
                }
            }
        }
        JSONObject values = new JSONObject(true);
        values.put("id", id);
        values.put("receive_bills", bills);
        values.put("receive_money", money);
        store.save(store.tableOf(id), values);
    }

    /**
     * A receipt's ordersJson ({id, current_receipt_money} per order): each order's receipt money
     * grows and its debt falls by the amount, and an order-receipt row links the order to the receipt.
     */
    private static void settleOrders(Request r, String table, String receiptId) {
        String orders = "biz_receipt".equals(table) ? r.params.remove("ordersJson") : null;
        if (orders == null) {
            return;
        }
        for (Object o : JSON.parseArray(orders)) {
            JSONObject paid = (JSONObject) o;
            JSONObject order = store.byId(paid.getString("id"));
            if (order == null) {
                continue;
            }
            java.math.BigDecimal money = decimal(paid, "current_receipt_money");
            JSONObject values = new JSONObject(true);
            values.put("id", order.getString("id"));
            values.put("receipt_money", decimal(order, "receipt_money").add(money));
            values.put("debt_money", decimal(order, "receivable_money").subtract(decimal(values, "receipt_money")));
            store.save("biz_order", values);
            JSONObject link = new JSONObject(true);
            link.put("enterprise", r.enterprise());
            link.put("order", order.getString("id"));
            link.put("receipt", receiptId);
            link.put("current_receipt_money", money);
            store.save("biz_order_receipt", link);
        }
    }

    /**
     * A receipt's preReceiptsJson ({id, current_pre_receipt_money} per pre-receipt, kept as its
     * receipt-pre-receipt rows): each pre-receipt's balance falls by the amount.
     */
    private static void usePreReceipts(Request r, String table) {
        String used = "biz_receipt".equals(table) ? r.params.get("preReceiptsJson") : null;
        if (used == null) {
            return;
        }
        for (Object o : JSON.parseArray(used)) {
            JSONObject pre = store.byId(((JSONObject) o).getString("id"));
            if (pre != null) {
                lowerBalance(pre, decimal((JSONObject) o, "current_pre_receipt_money"));
            }
        }
    }

    /**
     * Billing's 预收抵扣: an order or receipt takes its pre_receipt_money (0 once deleted) from its
     * customer's pre-receipts and follows it when it changes: a row keeps each part taken; more is taken
     * from the spendable pre-receipts with a balance, the oldest pre_receipt_date first, less gives back
     * the parts taken last first. An order and the receipt billing made for it (the order's receipt)
     * deduct as that receipt, which keeps the order's pre_receipt_money and received money (and its account money, where
     * it is booked to an account: receiptAccount), its 应收 as receivable_money and its order-receipt row's current_receipt_money,
     * and its preferential and discount_money as fee_money and discount_money, as billing sets them.
     */
    private static void deductPreReceipts(String id) {
        JSONObject bill = store.byId(id);
        String receipt = bill.get("receipt") != null ? bill.getString("receipt") : id;
        String links = store.table("receipt_pre_receipt");
        java.math.BigDecimal money = Store.isTrue(bill.get("is_deleted")) ? java.math.BigDecimal.ZERO : decimal(bill, "pre_receipt_money");
        java.math.BigDecimal left = money;
        List<JSONObject> taken = new ArrayList<>();
        for (JSONObject link : store.rows(links, bill.getString("enterprise"), false)) {
            if (receipt.equals(link.getString("receipt"))) {
                taken.add(0, link);
                left = left.subtract(decimal(link, "current_pre_receipt_money"));
            }
        }
        for (JSONObject link : taken) {
            java.math.BigDecimal part = left.negate().min(decimal(link, "current_pre_receipt_money"));
            if (part.signum() > 0) {
                lowerBalance(store.byId(link.getString("pre_receipt")), part.negate());
                JSONObject values = new JSONObject(true);
                values.put("id", link.getString("id"));
                values.put("current_pre_receipt_money", decimal(link, "current_pre_receipt_money").subtract(part));
                values.put("is_deleted", decimal(values, "current_pre_receipt_money").signum() == 0 ? 1 : 0);
                store.save(links, values);
                left = left.add(part);
            }
        }
        List<JSONObject> pres = new ArrayList<>();
        for (JSONObject pre : store.rows(store.table("pre_receipt"), bill.getString("enterprise"), false)) {
            if (left.signum() > 0 && Store.spendable(pre) && java.util.Objects.equals(pre.get("customer"), bill.get("customer"))) {
                pres.add(pre);
            }
        }
        pres.sort((a, b) -> Long.compare(a.getLongValue("pre_receipt_date"), b.getLongValue("pre_receipt_date")));
        for (JSONObject pre : pres) {
            java.math.BigDecimal part = left.min(decimal(pre, "balance"));
            if (part.signum() > 0) {
                lowerBalance(pre, part);
                JSONObject link = new JSONObject(true);
                link.put("enterprise", bill.getString("enterprise"));
                link.put("receipt", receipt);
                link.put("pre_receipt", pre.getString("id"));
                link.put("current_pre_receipt_money", part);
                store.save(links, link);
                left = left.subtract(part);
            }
        }
        if (!receipt.equals(id) && store.byId(receipt) != null) {
            JSONObject values = new JSONObject(true);
            values.put("id", receipt);
            values.put("pre_receipt_money", money);
            values.put("receivable_money", decimal(bill, "receivable_money"));
            values.put("fee_money", decimal(bill, "preferential"));
            values.put("discount_money", decimal(bill, "discount_money"));
            values.put("receipt_money", decimal(bill, "receipt_money").subtract(decimal(bill, "preferential"))
                    .subtract(decimal(bill, "discount_money")).subtract(money));
            if (store.byId(receipt).get("account_money") != null) {
                values.put("account_money", values.get("receipt_money"));
            }
            store.save(store.tableOf(receipt), values);
            for (JSONObject paid : store.rows(store.table("order_receipt"), bill.getString("enterprise"), false)) {
                if (receipt.equals(paid.getString("receipt")) && id.equals(paid.getString("order"))) {
                    JSONObject link = new JSONObject(true);
                    link.put("id", paid.getString("id"));
                    link.put("current_receipt_money", values.get("receivable_money"));
                    store.save(store.tableOf(paid.getString("id")), link);
                }
            }
        }
    }

    /** A pre-receipt's balance falls by the amount (and so its customer's, as the store keeps it). */
    private static void lowerBalance(JSONObject pre, java.math.BigDecimal money) {
        JSONObject values = new JSONObject(true);
        values.put("id", pre.getString("id"));
        values.put("balance", decimal(pre, "balance").subtract(money));
        store.save(store.tableOf(pre.getString("id")), values);
    }

    /**
     * A receipt's place (mapLocationJson) is kept as a map_location row, as the sync keeps the clock-ins:
     * its type receipt, the receipt its source, the signed-in user its creator and editor.
     */
    private static void keepPlace(Request r, String table, String receiptId) {
        String place = "biz_receipt".equals(table) ? r.params.get("mapLocationJson") : null;
        if (place == null) {
            return;
        }
        JSONObject values = Store.toRow(JSON.parseObject(place));
        values.put("type", "receipt");
        values.put("source_id", receiptId);
        values.put("creator", r.user.getString("name"));
        values.put("editor", r.user.getString("name"));
        values.put("enterprise", r.enterprise());
        values.put("is_pushed", 1);
        store.save(store.table("map_location"), values);
    }

    /**
     * The stock an action moves, once the record reaches its status: an approved count sets the
     * counted qty in its warehouse; a finished purchase brings its goods in (a purchase return takes
     * them out) and takes the in date; a finished move takes its goods out of one
     * warehouse into the other; a finished borrowing brings in what is borrowed in and takes out what
     * is lent (an order's goods: orderOut). Quantities in base units.
     */
    private static void moveStock(String table, JSONObject record) {
        String status = record.getString("status");
        String id = record.getString("id");
        String enterprise = record.getString("enterprise");
        switch (Store.shortName(table) + "/" + status) {
            case "check_stock/finished":
                for (JSONObject line : lines("check_stock_dtl", "check_stock", id)) {
                    JSONObject goods = store.byId(line.getString("goods"));
                    java.math.BigDecimal counted = "entireSales".equals(goods.getString("sale_mode")) ? decimal(line, "actual_lu_qty")
                            : decimal(line, "actual_lu_qty").multiply(decimal(goods, "lu_qty"))
                            .add(decimal(line, "actual_mid_qty").multiply(decimal(goods, "mid_qty"))).add(decimal(line, "actual_qty"));
                    String warehouse = record.getString("warehouse");
                    addStock(enterprise, goods.getString("id"), warehouse, counted.subtract(stockQty(enterprise, goods.getString("id"), warehouse)));
                }
                break;
            case "purchase/finished":
                JSONObject stockedIn = new JSONObject(true);
                stockedIn.put("id", id);
                stockedIn.put("in_date", System.currentTimeMillis());
                for (JSONObject line : lines("purchase_dtl", "purchase", id)) {
                    java.math.BigDecimal qty = baseQty(line.getString("goods"), line.getString("purchase_unit"), decimal(line, "purchase_qty"));
                    addStock(enterprise, line.getString("goods"), record.getString("warehouse"), "returnsPurchase".equals(record.getString("type")) ? qty.negate() : qty);
                }
                store.save(table, stockedIn);
                break;
            case "move/finished":
                for (JSONObject line : lines("biz_move_dtl", "move", id)) {
                    addStock(enterprise, line.getString("goods"), record.getString("warehouse_out"), decimal(line, "qty").negate());
                    addStock(enterprise, line.getString("goods"), record.getString("warehouse_in"), decimal(line, "qty"));
                }
                break;
            case "borrowing/finished":
                // borrowDtlsJson keeps its lines as borrowing_borrow_dtl
                for (JSONObject line : lines("borrowing_borrow_dtl", "borrowing", id)) {
                    boolean in = "in".equals(record.getString("type"));
                    java.math.BigDecimal qty = baseQty(line.getString("goods"), line.getString(in ? "in_unit" : "out_unit"), decimal(line, in ? "in_qty" : "out_qty"));
                    addStock(enterprise, line.getString("goods"), record.getString("warehouse"), in ? qty : qty.negate());
                }
                break;
            default:
                break;
        }
    }

    /** The statuses in which an order's goods are out of its warehouse. */
    private static final List<String> ORDER_OUT = Arrays.asList("shipped", "signed", "finished");

    /**
     * What an order keeps out of stock, (goods, warehouse) -> base qty: while it is shipped, signed or
     * finished and not deleted, its lines' qty from their delivery warehouse (a return's lines carry
     * negative qty, so it keeps goods in); once back at the warehouse, only what was signed for (the
     * ship qty). Nothing for any other record.
     */
    private static Map<List<String>, java.math.BigDecimal> orderOut(String id) {
        Map<List<String>, java.math.BigDecimal> out = new HashMap<>();
        JSONObject order = id == null ? null : store.byId(id);
        if (order == null || !"biz_order".equals(store.tableOf(id)) || Store.isTrue(order.get("is_deleted"))
                || !ORDER_OUT.contains(order.getString("status"))) {
            return out;
        }
        for (JSONObject line : lines("biz_order_dtl", "order", id)) {
            String warehouse = line.getString("delivery_warehouse") != null ? line.getString("delivery_warehouse") : order.getString("delivery_warehouse");
            java.math.BigDecimal qty = Store.isTrue(order.get("is_back_warehouse"))
                    ? baseQty(line.getString("goods"), line.getString("ship_unit"), decimal(line, "ship_qty")) : decimal(line, "qty");
            out.merge(Arrays.asList(line.getString("goods"), warehouse), qty, java.math.BigDecimal::add);
        }
        return out;
    }

    /** Moves the stock by what the order kept out before a write less what it keeps out now. */
    private static void moveOrderStock(String id, Map<List<String>, java.math.BigDecimal> before) {
        Map<List<String>, java.math.BigDecimal> after = orderOut(id);
        Set<List<String>> goods = new LinkedHashSet<>(before.keySet());
        goods.addAll(after.keySet());
        for (List<String> key : goods) {
            java.math.BigDecimal back = before.getOrDefault(key, java.math.BigDecimal.ZERO).subtract(after.getOrDefault(key, java.math.BigDecimal.ZERO));
            if (back.signum() != 0) {
                addStock(store.byId(id).getString("enterprise"), key.get(0), key.get(1), back);
            }
        }
    }

    /** A purchase line keeps its base unit (the goods' unit), qty (purchase_qty in base units) and price (its money over that qty). */
    private static void purchaseLine(JSONObject line) {
        JSONObject values = new JSONObject(true);
        values.put("id", line.getString("id"));
        values.put("unit", store.byId(line.getString("goods")).getString("unit"));
        values.put("qty", baseQty(line.getString("goods"), line.getString("purchase_unit"), decimal(line, "purchase_qty")));
        values.put("price", values.getBigDecimal("qty").signum() == 0 ? java.math.BigDecimal.ZERO
                : decimal(line, "money").divide(values.getBigDecimal("qty"), 4, java.math.RoundingMode.HALF_UP));
        store.save(store.tableOf(line.getString("id")), values);
    }

    /** A purchase keeps its total_qty, the sum of its lines' purchase_qty in base units, as its list shows it before and after stock-in. */
    private static void purchaseQty(String id) {
        JSONObject purchase = id == null ? null : store.byId(id);
        if (purchase == null) {
            return;
        }
        java.math.BigDecimal total = java.math.BigDecimal.ZERO;
        for (JSONObject line : lines("purchase_dtl", "purchase", id)) {
            total = total.add(baseQty(line.getString("goods"), line.getString("purchase_unit"), decimal(line, "purchase_qty")));
        }
        if (total.compareTo(decimal(purchase, "total_qty")) != 0 || purchase.get("total_qty") == null) {
            JSONObject values = new JSONObject(true);
            values.put("id", id);
            values.put("total_qty", total);
            store.save(store.tableOf(id), values);
        }
    }

    /** The rows of a detail table that belong to a record. */
    private static List<JSONObject> lines(String table, String parent, String id) {
        List<JSONObject> lines = new ArrayList<>();
        for (JSONObject line : store.rows(table, null, false)) {
            if (id.equals(line.getString(parent)) && line.get("goods") != null) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** A qty in a unit of the goods (its whole or middle unit, else its base unit) in base units. */
    private static java.math.BigDecimal baseQty(String goodsId, String unit, java.math.BigDecimal qty) {
        JSONObject goods = store.byId(goodsId);
        if (unit != null && unit.equals(goods.getString("lu_unit"))) {
            return qty.multiply(decimal(goods, "lu_qty"));
        }
        return unit != null && unit.equals(goods.getString("mid_unit")) ? qty.multiply(decimal(goods, "mid_qty")) : qty;
    }

    /** The goods' stock qty in the enterprise's warehouse (named by its name, as the stock rows do). */
    private static java.math.BigDecimal stockQty(String enterprise, String goods, String warehouse) {
        java.math.BigDecimal qty = java.math.BigDecimal.ZERO;
        for (JSONObject stock : store.rows("biz_goods_stock", enterprise, false)) {
            if (goods.equals(stock.getString("goods")) && warehouse != null && warehouse.equals(stock.getString("warehouse"))) {
                qty = qty.add(decimal(stock, "qty"));
            }
        }
        return qty;
    }

    /** Adds the qty to the goods' stock row of the warehouse, or starts one. */
    private static void addStock(String enterprise, String goods, String warehouse, java.math.BigDecimal qty) {
        JSONObject values = new JSONObject(true);
        for (JSONObject stock : store.rows("biz_goods_stock", enterprise, false)) {
            if (goods.equals(stock.getString("goods")) && warehouse != null && warehouse.equals(stock.getString("warehouse"))) {
                values.put("id", stock.getString("id"));
            }
        }
        values.put("enterprise", enterprise);
        values.put("goods", goods);
        values.put("warehouse", warehouse);
        values.put("qty", stockQty(enterprise, goods, warehouse).add(qty));
        store.save("biz_goods_stock", values);
    }

    /**
     * Lists computed from the rows: order/receivable_money, the orders (of the customer filtered)
     * that still owe, with their order id and code, customer and debt; order/owe_order_receivable,
     * the owe orders among them that the logistics home counts (signed or finished sales orders
     * that owe) on a standing owe-order receive of the receiver filtered (the signed-in user where
     * none is), with its receiver and receive_date; order/count_receivable_money, {debtMoney} of
     * those; order with isForVehicleScheduling=true, the orders a trip may take (see ordersToSchedule);
     * vehicle_scheduling/driver_list, the
     * names of the enterprise's delivery staff in office; goods_negotiated_price, the customer's
     * negotiated prices with the goods columns; order/get_signed_difference_order, the signed orders
     * whose customers signed for less than was shipped; order/order_back_warehouse, which puts the
     * signed difference of the orders of its ids back into stock; customer and customer/customer_visit,
     * the open customers (see openCustomers); inspection_image, the patrol photo records, each with
     * its image_count, the number of its inspection_image_dtl rows not deleted. Null for any other path.
     */
    private static String ruledList(Request r, List<String> words) {
        String path = String.join("/", words);
        if ("customer".equals(path) || "customer/customer_visit".equals(path)) {
            return list(r, openCustomers(r, "customer/customer_visit".equals(path)));
        } else if ("order/receivable_money".equals(path)) {
            return list(r, owedOrders(r));
        } else if ("order/owe_order_receivable".equals(path)) {
            String receiver = r.user.getString("id");
            for (Object f : filters(r, null)) {
                receiver = "receiver".equals(((JSONObject) f).getString("field")) ? ((JSONObject) f).getString("value") : receiver;
            }
            Map<String, JSONObject> received = new HashMap<>();
            for (JSONObject line : store.rows(store.table("owe_order_receive_order"), r.enterprise(), false)) {
                JSONObject receive = store.byId(line.getString("owe_order_receive"));
                if (receive != null && !Store.isTrue(receive.get("is_deleted")) && receiver.equals(receive.getString("receiver"))) {
                    received.put(line.getString("order"), receive);
                }
            }
            List<JSONObject> owe = new ArrayList<>();
            for (JSONObject order : owedOrders(r)) {
                JSONObject receive = received.get(order.getString("id"));
                if (receive != null && Arrays.asList("signed", "finished").contains(order.getString("status")) && !Store.isTrue(order.get("is_return"))
                        && decimal(order, "debt_money").signum() > 0) {
                    order.put("receiver", receiver);
                    order.put("receive_date", receive.get("receive_date"));
                    owe.add(order);
                }
            }
            return list(r, owe);
        } else if ("order".equals(path) && "true".equals(r.params.get("isForVehicleScheduling"))) {
            return list(r, ordersToSchedule(r));
        } else if ("order/count_receivable_money".equals(path)) {
            java.math.BigDecimal debt = java.math.BigDecimal.ZERO;
            List<JSONObject> owed = owedOrders(r);
            for (JSONObject order : Store.query(owed, filters(r, owed), null, null, null)) {
                debt = debt.add(decimal(order, "debt_money"));
            }
            JSONObject out = new JSONObject();
            // with its cents, so that the app reads it back as a decimal
            out.put("debtMoney", debt.setScale(2, java.math.RoundingMode.HALF_UP));
            return message(0, json(out));
        } else if ("vehicle_scheduling/driver_list".equals(path)) {
            List<String> drivers = new ArrayList<>();
            for (JSONObject user : store.rows("bas_enterprise_user", r.enterprise(), false)) {
                if (Arrays.asList("shipper", "logistics").contains(user.getString("role")) && "incumbency".equals(user.getString("status"))) {
                    drivers.add(user.getString("name"));
                }
            }
            return message(0, json(drivers));
        } else if ("hand_over_accounts".equals(path)) {
            return list(r, handOvers(r, path, "last_hand_over_date", "salesman", Arrays.asList("salesman")));
        } else if ("delivery_accounts".equals(path)) {
            return list(r, handOvers(r, path, "accounts_date", "operator", Arrays.asList("shipper", "logistics")));
        } else if ("goods_negotiated_price".equals(path)) {
            return list(r, negotiatedPrices(r));
        } else if ("order/get_signed_difference_order".equals(path)) {
            return list(r, signedDifferences(r));
        } else if ("order/order_back_warehouse".equals(path)) {
            for (String id : r.params.get("ids").split(",")) {
                JSONObject order = id.isEmpty() ? null : store.byId(id);
                if (order != null && !Store.isTrue(order.get("is_back_warehouse"))) {
                    Map<List<String>, java.math.BigDecimal> out = orderOut(id);
                    JSONObject values = new JSONObject();
                    values.put("id", id);
                    values.put("is_back_warehouse", 1);
                    store.save("biz_order", values);
                    moveOrderStock(id, out);
                }
            }
            return message(0, null);
        } else if ("inspection_image".equals(path)) {
            List<JSONObject> images = new ArrayList<>();
            for (JSONObject image : store.rows(store.table(path), r.enterprise(), false)) {
                JSONObject copy = new JSONObject(true);
                copy.putAll(image);
                int count = 0;
                for (JSONObject dtl : store.rows(store.table("inspection_image_dtl"), r.enterprise(), false)) {
                    count += image.getString("id").equals(dtl.getString("inspection_image")) ? 1 : 0;
                }
                copy.put("image_count", count);
                images.add(copy);
            }
            return list(r, images);
        }
        return null;
    }

    /**
     * GET /app/hand_over_accounts (a salesman's, by last_hand_over_date) and /app/delivery_accounts (a
     * 配送员's, by accounts_date): the signed-in user's own hand-overs, newest first; for a management
     * login (the boss's 交账 / 配送交账 list) one row per incumbent user of the roles, by name (the
     * salesmen its 业务员 filter offers, the 配送员 of vehicle_scheduling/driver_list): his latest
     * hand-over, or his id and name (person, person_id, person_name) with no date when he has none.
     */
    private static List<JSONObject> handOvers(Request r, String table, String date, String person, List<String> roles) {
        List<JSONObject> records = new ArrayList<>(store.rows(store.table(table), r.enterprise(), false));
        records.sort((a, b) -> Long.compare(b.getLongValue(date), a.getLongValue(date)));
        if (!"mgmtApp".equals(r.user.getString("app_login_authorization"))) {
            records.removeIf(h -> !r.user.getString("id").equals(h.getString(person)));
            return records;
        }
        List<JSONObject> users = store.rows("bas_enterprise_user", r.enterprise(), false);
        users.sort((a, b) -> Store.compareValues(a.get("name"), b.get("name")));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject user : users) {
            if (roles.contains(user.getString("role")) && "incumbency".equals(user.getString("status"))) {
                JSONObject row = new JSONObject(true);
                row.put(person, user.getString("id"));
                row.put(person + "_id", user.getString("id"));
                row.put(person + "_name", user.getString("name"));
                for (JSONObject handOver : records) {
                    if (user.getString("id").equals(handOver.getString(person))) {
                        row = handOver;
                        break;
                    }
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The SignedDifferenceOrderVO rows: each signed (or finished) order whose lines' ship qty is less
     * than their qty, in base units: its qty (created), its ship qty (signed), the difference (way)
     * and whether it went back to the warehouse; its customer's name as customer (and name, which the
     * search matches).
     */
    private static List<JSONObject> signedDifferences(Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : store.rows("biz_order", r.enterprise(), false)) {
            java.math.BigDecimal created = java.math.BigDecimal.ZERO;
            java.math.BigDecimal signed = java.math.BigDecimal.ZERO;
            for (JSONObject line : lines("biz_order_dtl", "order", order.getString("id"))) {
                created = created.add(decimal(line, "qty"));
                signed = signed.add(baseQty(line.getString("goods"), line.getString("ship_unit"), decimal(line, "ship_qty")));
            }
            if (Arrays.asList("signed", "finished").contains(order.getString("status")) && created.compareTo(signed) > 0) {
                JSONObject customer = order.getString("customer") == null ? null : store.byId(order.getString("customer"));
                JSONObject row = new JSONObject(true);
                for (String column : new String[]{"id", "code", "order_date", "consign_date", "shipper_name"}) {
                    row.put(column, order.get(column));
                }
                row.put("customer", customer == null ? null : customer.get("name"));
                row.put("name", row.get("customer"));
                row.put("created_total_qty", created);
                row.put("signed_total_qty", signed);
                row.put("way_qty", created.subtract(signed));
                row.put("is_back_warehouse", Store.isTrue(order.get("is_back_warehouse")) ? 1 : 0);
                rows.add(row);
            }
        }
        return rows;
    }

    /** The orders that were not created or rejected and whose receivable money is not all received. */
    private static List<JSONObject> owedOrders(Request r) {
        List<JSONObject> owed = new ArrayList<>();
        for (JSONObject order : store.rows("biz_order", r.enterprise(), false)) {
            java.math.BigDecimal debt = decimal(order, "receivable_money").subtract(decimal(order, "receipt_money"));
            if (debt.signum() != 0 && !Arrays.asList("created", "rejected").contains(order.getString("status"))) {
                JSONObject row = new JSONObject(true);
                row.putAll(order);
                row.put("order_id", order.getString("id"));
                row.put("order_code", order.getString("code"));
                row.put("customer_id", order.getString("customer"));
                row.put("debt_money", debt);
                owed.add(row);
            }
        }
        return owed;
    }

    /** The negotiated prices of the customerId parameter's customer, each with its goods' columns. */
    private static List<JSONObject> negotiatedPrices(Request r) {
        String customer = r.params.remove("customerId");
        List<JSONObject> prices = new ArrayList<>();
        for (JSONObject price : store.rows("bas_goods_negotiated_price", r.enterprise(), false)) {
            JSONObject goods = store.byId(price.getString("goods"));
            if (goods != null && price.getString("customer") != null && price.getString("customer").equals(customer)) {
                JSONObject row = new JSONObject(true);
                for (String column : new String[]{"code", "name", "pinyin_acronym", "category_code", "brand_name", "spec", "sale_mode",
                        "unit", "mid_unit", "lu_unit", "mid_qty", "lu_qty", "enable_multi_unit", "property1", "property2", "property3", "header_image_url"}) {
                    row.put(column, goods.get(column));
                }
                row.put("goods_category_name", goods.get("category_name"));
                row.putAll(price);
                row.put("goods_id", goods.getString("id"));
                prices.add(row);
            }
        }
        return prices;
    }

    /**
     * GET /app/mapLocation/<source id>/checkSign?type=...: the id of the source's newest record of the
     * type (as a JSON string) when it was recorded today, else "0".
     */
    private static String checkSign(Request r, String table, String sourceId) {
        JSONObject newest = null;
        for (JSONObject row : store.rows(table, r.enterprise(), false)) {
            if (sourceId.equals(row.getString("source_id")) && (r.params.get("type") == null || r.params.get("type").equals(row.getString("type")))
                    && (newest == null || row.getLongValue("record_date") > newest.getLongValue("record_date"))) {
                newest = row;
            }
        }
        java.util.Calendar today = java.util.Calendar.getInstance();
        today.set(java.util.Calendar.HOUR_OF_DAY, 0);
        today.set(java.util.Calendar.MINUTE, 0);
        today.set(java.util.Calendar.SECOND, 0);
        today.set(java.util.Calendar.MILLISECOND, 0);
        boolean signed = newest != null && newest.getLongValue("record_date") >= today.getTimeInMillis()
                && newest.getLongValue("record_date") < today.getTimeInMillis() + 24L * 3600 * 1000;
        return message(0, json(signed ? newest.getString("id") : "0"));
    }

    /**
     * GET /app/goods/goods_order_info/<goods id>: the goods with its available qty in the warehouse
     * parameter (or in all) and the prices of its line in the customer's newest other order.
     */
    private static String goodsOrderInfo(Request r, String goodsId) {
        JSONObject info = new JSONObject(true);
        info.putAll(store.byId(goodsId));
        java.math.BigDecimal qty = java.math.BigDecimal.ZERO;
        for (JSONObject stock : store.rows("biz_goods_stock", r.enterprise(), false)) {
            if (goodsId.equals(stock.getString("goods")) && (r.params.get("warehouse") == null
                    || r.params.get("warehouse").equals(stock.getString("warehouse")))) {
                qty = qty.add(decimal(stock, "qty"));
            }
        }
        info.put("available_qty", qty);
        JSONObject last = null;
        for (JSONObject dtl : store.rows("biz_order_dtl", r.enterprise(), false)) {
            JSONObject order = store.byId(dtl.getString("order"));
            if (goodsId.equals(dtl.getString("goods")) && order != null && !order.getString("id").equals(r.params.get("orderId"))
                    && order.getString("customer") != null && order.getString("customer").equals(r.params.get("customerId"))
                    && (last == null || order.getLongValue("order_date") > store.byId(last.getString("order")).getLongValue("order_date"))) {
                last = dtl;
            }
        }
        if (last != null && last.get("price") != null) {
            info.put("last_sale_price", last.getBigDecimal("price"));
            info.put("last_mid_sale_price", last.getBigDecimal("price").multiply(decimal(info, "mid_qty")));
            info.put("last_lu_sale_price", last.getBigDecimal("price").multiply(decimal(info, "lu_qty")));
        }
        return message(0, json(Store.toEntity(info)));
    }

    /** A list reply: names of referenced rows added, filters, orders and paging applied, camelCase fields. */
    private static String list(Request r, List<JSONObject> rows) {
        List<JSONObject> named = new ArrayList<>();
        for (JSONObject row : rows) {
            named.add(store.withNames(row));
        }
        JSONArray out = new JSONArray();
        for (JSONObject row : Store.query(named, filters(r, named), orders(r), intParam(r, "page"), intParam(r, "rows"))) {
            out.add(served(Store.toEntity(row)));
        }
        return message(0, json(out));
    }

    /**
     * GET /app/goods/require (GoodsVoForMove rows): each goods with its stock in the car (the
     * customerName parameter, the warehouse moved into) as stock_*_qty and in the warehouse parameter
     * (moved out of) as out_stock_*_qty, split into the units its sale mode shows; way_qty: what moves
     * not yet confirmed bring into the car; sale_*_qty: what the car's sales orders (less returns)
     * took since the last confirmed move into it. type historySale lists only goods sold so; with
     * includeZeroStock false, only goods the out warehouse holds.
     */
    private static List<JSONObject> goodsForMove(Request r) {
        String out = r.params.remove("warehouse");
        String car = r.params.remove("customerName");
        String type = r.params.remove("type");
        String zero = r.params.remove("includeZeroStock");
        r.params.keySet().removeAll(Arrays.asList("includeIncoming", "businessNo", "isReturn"));
        Map<String, java.math.BigDecimal> stock = new HashMap<>();
        Map<String, java.math.BigDecimal> outStock = new HashMap<>();
        for (JSONObject row : store.rows("biz_goods_stock", r.enterprise(), false)) {
            String warehouse = row.getString("warehouse");
            if (warehouse != null && (warehouse.equals(car) || warehouse.equals(out))) {
                (warehouse.equals(car) ? stock : outStock).merge(row.getString("goods"), decimal(row, "qty"), java.math.BigDecimal::add);
            }
        }
        Map<String, java.math.BigDecimal> way = new HashMap<>();
        long lastIn = 0;
        for (JSONObject move : store.rows("biz_move", r.enterprise(), false)) {
            if (move.getString("warehouse_in") != null && move.getString("warehouse_in").equals(car)) {
                if ("finished".equals(move.getString("status"))) {
                    lastIn = Math.max(lastIn, move.getLongValue("move_date"));
                    continue;
                }
                for (JSONObject dtl : store.rows("biz_move_dtl", r.enterprise(), false)) {
                    if (move.getString("id").equals(dtl.getString("move"))) {
                        way.merge(dtl.getString("goods"), decimal(dtl, "qty"), java.math.BigDecimal::add);
                    }
                }
            }
        }
        Map<String, java.math.BigDecimal> sales = new HashMap<>();
        for (JSONObject order : store.rows("biz_order", r.enterprise(), false)) {
            boolean sale = "salesOrder".equals(order.getString("type"));
            if ((sale || "returnOrder".equals(order.getString("type"))) && car != null && car.equals(order.getString("delivery_warehouse"))
                    && order.getLongValue("order_date") >= lastIn) {
                for (JSONObject dtl : store.rows("biz_order_dtl", r.enterprise(), false)) {
                    if (order.getString("id").equals(dtl.getString("order"))) {
                        sales.merge(dtl.getString("goods"), sale ? decimal(dtl, "qty") : decimal(dtl, "qty").negate(), java.math.BigDecimal::add);
                    }
                }
            }
        }
        List<JSONObject> goods = new ArrayList<>();
        for (JSONObject row : store.rows("bas_goods", r.enterprise(), false)) {
            String id = row.getString("id");
            if ("historySale".equals(type) && !sales.containsKey(id)
                    || "false".equals(zero) && outStock.getOrDefault(id, java.math.BigDecimal.ZERO).signum() <= 0) {
                continue;
            }
            JSONObject vo = new JSONObject(true);
            vo.putAll(row);
            vo.put("goods_id", id);
            vo.put("goods_unit", row.get("unit"));
            retailPrices(vo, row);
            vo.put("way_qty", way.getOrDefault(id, java.math.BigDecimal.ZERO));
            inUnits(vo, row, "stock_", stock.get(id));
            inUnits(vo, row, "out_stock_", outStock.get(id));
            inUnits(vo, row, "sale_", sales.get(id));
            goods.add(vo);
        }
        return goods;
    }

    /** A quantity in base units as <prefix>lu_qty, <prefix>mid_qty and <prefix>qty, by the units the goods' sale mode shows. */
    private static void inUnits(JSONObject vo, JSONObject goods, String prefix, java.math.BigDecimal qty) {
        java.math.BigDecimal rest = qty == null ? java.math.BigDecimal.ZERO : qty;
        String mode = goods.getString("sale_mode");
        boolean lu = "threeUnitSales".equals(mode) || "bulkSales".equals(mode) || "entireSales".equals(mode);
        boolean mid = "threeUnitSales".equals(mode);
        String[][] units = {{"lu_qty", lu ? "lu_qty" : null}, {"mid_qty", mid ? "mid_qty" : null}};
        for (String[] unit : units) {
            java.math.BigDecimal size = unit[1] == null ? null : goods.getBigDecimal(unit[1]);
            java.math.BigDecimal packs = java.math.BigDecimal.ZERO;
            if (size != null && size.signum() > 0) {
                packs = "entireSales".equals(mode) ? rest.divide(size, 2, java.math.RoundingMode.HALF_UP) : rest.divideToIntegralValue(size);
                rest = "entireSales".equals(mode) ? java.math.BigDecimal.ZERO : rest.subtract(packs.multiply(size));
            }
            vo.put(prefix + unit[0], packs);
        }
        vo.put(prefix + "qty", rest);
    }

    /** The goods' prices per unit at its retail price. */
    private static void retailPrices(JSONObject vo, JSONObject goods) {
        vo.put("price", goods.get("retail_price"));
        vo.put("mid_price", goods.get("mid_qty") == null ? null : decimal(goods, "retail_price").multiply(decimal(goods, "mid_qty")));
        vo.put("lu_price", goods.get("lu_qty") == null ? null : decimal(goods, "retail_price").multiply(decimal(goods, "lu_qty")));
    }

    /** Goods pages carry each goods' stock qty, in the warehouse named by the warehouse parameter or in all. */
    private static List<JSONObject> withStock(Request r) {
        List<JSONObject> goods = new ArrayList<>();
        for (JSONObject row : store.rows("bas_goods", r.enterprise(), false)) {
            java.math.BigDecimal qty = java.math.BigDecimal.ZERO;
            for (JSONObject stock : store.rows("biz_goods_stock", r.enterprise(), false)) {
                // Stock rows name their warehouse, as the app's local stock queries compare.
                if (row.getString("id").equals(stock.getString("goods")) && (r.params.get("warehouse") == null
                        || r.params.get("warehouse").equals(stock.getString("warehouse")))) {
                    qty = qty.add(stock.getBigDecimal("qty"));
                }
            }
            JSONObject copy = new JSONObject(true);
            copy.putAll(row);
            copy.put("qty", qty);
            goods.add(copy);
        }
        return goods;
    }

    /**
     * The batch stock rows (goods_stock/available_period and goods_stock/goods_stock_available_period),
     * each with its goods' name, codes and spec, its sale mode, units and pack sizes as goods_* and
     * *_stock_unit, its production date as yyyy-MM-dd; where the goods keeps an available period (in
     * days), its expiry date and the days left to it (available_period_date).
     */
    private static List<JSONObject> batches(Request r) {
        List<JSONObject> batches = new ArrayList<>();
        for (JSONObject batch : store.rows("biz_goods_stock_available_period", r.enterprise(), false)) {
            JSONObject goods = store.byId(batch.getString("goods"));
            JSONObject row = new JSONObject(true);
            for (String column : new String[]{"code", "name", "pinyin_acronym", "barcode", "lu_barcode", "mid_barcode", "spec",
                    "category_code", "brand_name", "header_image_url", "sale_mode", "unit", "mid_unit", "lu_unit", "mid_qty", "lu_qty"}) {
                row.put(column, goods == null ? null : goods.get(column));
            }
            row.putAll(batch);
            row.put("goods_id", batch.get("goods"));
            row.put("goods_stock_id", batch.get("goods_stock"));
            row.put("goods_sale_mode", row.get("sale_mode"));
            row.put("goods_lu_qty", row.get("lu_qty"));
            row.put("goods_mid_qty", row.get("mid_qty"));
            row.put("stock_unit", row.get("unit"));
            row.put("mid_stock_unit", row.get("mid_unit"));
            row.put("lu_stock_unit", row.get("lu_unit"));
            String made = batch.getString("production_date");
            if (made != null && made.matches("\\d{9,}")) {
                made = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(Long.parseLong(made)));
            }
            row.put("production_date", made);
            if (made != null && goods != null && goods.get("available_period") != null) {
                java.time.LocalDate expiry = java.time.LocalDate.parse(made).plusDays(goods.getLongValue("available_period"));
                row.put("expiry_date", expiry.toString());
                row.put("available_period_date", java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), expiry));
            }
            batches.add(row);
        }
        return batches;
    }

    /**
     * PUT goods_stock/correctStock/<goods id>: the goods' stock in the warehouse parameter becomes what
     * the app sends, its whole, middle and loose units (correctStockLuQty, correctStockMidQty,
     * correctStockQty) in base units; goods sold whole only are sent in base units, as they are counted.
     */
    private static String correctStock(Request r, String goodsId) {
        JSONObject goods = store.byId(goodsId);
        JSONObject sent = new JSONObject(new HashMap<String, Object>(r.params));
        java.math.BigDecimal qty = "entireSales".equals(goods.getString("sale_mode")) ? decimal(sent, "correctStockLuQty")
                : decimal(sent, "correctStockLuQty").multiply(decimal(goods, "lu_qty"))
                .add(decimal(sent, "correctStockMidQty").multiply(decimal(goods, "mid_qty"))).add(decimal(sent, "correctStockQty"));
        String warehouse = r.params.get("warehouse");
        addStock(r.enterprise(), goodsId, warehouse, qty.subtract(stockQty(r.enterprise(), goodsId, warehouse)));
        return message(0, null);
    }

    /** The receipt ways: those the enterprise's receipts use, most used first, then the other kept ones. */
    private static List<String> receiptTypes(Request r) {
        Map<String, Integer> uses = new LinkedHashMap<>();
        for (JSONObject receipt : store.rows(store.table("receipt"), r.enterprise(), false)) {
            String type = receipt.getString("type");
            if (type != null && !type.trim().isEmpty()) {
                uses.merge(type, 1, Integer::sum);
            }
        }
        List<String> types = new ArrayList<>(uses.keySet());
        types.sort((a, b) -> uses.get(b) - uses.get(a));
        for (JSONObject kept : store.rows(store.table("receipt_type"), r.enterprise(), false)) {
            if (!types.contains(kept.getString("name"))) {
                types.add(kept.getString("name"));
            }
        }
        return types;
    }

    /** Routes under the route of the parentId parameter, or the top-level ones without it. */
    private static List<JSONObject> routes(Request r) {
        String parent = r.params.remove("parentId");
        List<JSONObject> routes = new ArrayList<>();
        for (JSONObject route : store.rows(store.table("route"), r.enterprise(), false)) {
            if (parent == null ? route.get("parent") == null : parent.equals(route.getString("parent"))) {
                routes.add(route);
            }
        }
        return routes;
    }

    /** Areas under the area of the parentId parameter, or the top-level ones without it. */
    private static List<JSONObject> areas(Request r) {
        String parent = r.params.remove("parentId");
        List<JSONObject> areas = new ArrayList<>();
        for (JSONObject area : store.rows(store.table("area"), null, false)) {
            if (parent == null ? area.get("parent") == null : parent.equals(area.getString("parent"))) {
                areas.add(area);
            }
        }
        return areas;
    }

    /** GET /app/area/tree_path?id=...: the area of the id and the areas above it, the top-level one first. */
    private static List<JSONObject> areaPath(Request r) {
        List<JSONObject> path = new ArrayList<>();
        for (JSONObject area = store.byId(r.params.remove("id")); area != null; area = store.byId(area.getString("parent"))) {
            path.add(0, area);
            if (area.get("parent") == null) {
                break;
            }
        }
        return path;
    }

    /** The enterprise's users, each with total_customers: how many customers its relations name. */
    private static List<JSONObject> withTotalCustomers(Request r) {
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject user : store.rows("bas_enterprise_user", r.enterprise(), false)) {
            Set<String> customers = new LinkedHashSet<>();
            for (JSONObject relation : store.rows("bas_enterprise_user_customer_relation", r.enterprise(), false)) {
                if (user.getString("id").equals(relation.getString("enterprise_user"))) {
                    customers.add(relation.getString("customer"));
                }
            }
            JSONObject copy = new JSONObject(true);
            copy.putAll(user);
            copy.put("total_customers", customers.size());
            users.add(copy);
        }
        return users;
    }

    /**
     * PUT enterprise_user/<id> with customerIds: the user's customer relations become those customers
     * (of the type of his role); the customers become his, and those he had and lost have no salesman.
     */
    private static void replaceCustomers(Request r, String userId, List<String> customerIds) {
        JSONObject user = store.byId(userId);
        Set<String> related = new LinkedHashSet<>();
        for (JSONObject relation : store.rows("bas_enterprise_user_customer_relation", r.enterprise(), false)) {
            if (userId.equals(relation.getString("enterprise_user")) && customerIds.contains(relation.getString("customer"))) {
                related.add(relation.getString("customer"));
            } else if (userId.equals(relation.getString("enterprise_user"))) {
                JSONObject deleted = new JSONObject();
                deleted.put("id", relation.getString("id"));
                deleted.put("is_deleted", 1);
                store.save("bas_enterprise_user_customer_relation", deleted);
            }
        }
        for (String customerId : customerIds) {
            JSONObject customer = store.byId(customerId);
            if (customer != null && related.add(customerId)) {
                JSONObject relation = new JSONObject(true);
                relation.put("enterprise", r.enterprise());
                relation.put("type", user.getString("role"));
                relation.put("enterprise_user", userId);
                relation.put("customer", customerId);
                relation.put("route", customer.get("route"));
                store.save("bas_enterprise_user_customer_relation", relation);
            }
        }
        for (JSONObject customer : store.rows("bas_customer", r.enterprise(), false)) {
            boolean kept = related.contains(customer.getString("id"));
            if (userId.equals(customer.getString("salesman")) != kept) {
                JSONObject values = new JSONObject();
                values.put("id", customer.getString("id"));
                values.put("salesman", kept ? userId : null);
                values.put("salesman_name", kept ? user.getString("name") : null);
                store.save("bas_customer", values);
            }
        }
    }

    /**
     * The customers that are not closed (status disabled); planned: only those the signed-in user
     * plans to visit today, the customers of his customer visits of the day and those on the routes
     * of his route visits of the day.
     */
    private static List<JSONObject> openCustomers(Request r, boolean planned) {
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        Map<String, String> visitTypes = new HashMap<>();
        for (JSONObject visit : store.rows(store.table("customer_visit"), r.enterprise(), false)) {
            if (r.user.getString("id").equals(visit.getString("salesman_id")) && visit.getLongValue("visit_date") >= today
                    && visit.getLongValue("visit_date") < today + 24L * 3600 * 1000) {
                visitTypes.put(visit.getString("id"), visit.getString("type"));
            }
        }
        Set<String> customers = new LinkedHashSet<>();
        Set<String> routes = new LinkedHashSet<>();
        for (JSONObject dtl : store.rows(store.table("customer_visit_dtl"), r.enterprise(), false)) {
            String type = visitTypes.get(dtl.getString("customer_visit"));
            if (type != null) {
                ("route".equals(type) ? routes : customers).add(dtl.getString("route".equals(type) ? "route" : "customer"));
            }
        }
        List<JSONObject> open = new ArrayList<>();
        for (JSONObject customer : store.rows("bas_customer", r.enterprise(), false)) {
            if (!"disabled".equals(customer.getString("status"))
                    && (!planned || customers.contains(customer.getString("id")) || routes.contains(customer.getString("route")))) {
                open.add(customer);
            }
        }
        return open;
    }

    /** POST customer/<id> with no record (the close-store request): the customer's status becomes disabled, which its details read back and the lists leave out. */
    private static String applyCloseStore(String id) {
        JSONObject values = new JSONObject();
        values.put("id", id);
        values.put("status", "disabled");
        store.save("bas_customer", values);
        return message(0, id);
    }

    /**
     * GET order/<id>/canTruckSaleDelete or canTruckSaleUpdate: the code the order screens read of
     * whether the order may still be returned or changed: once it left the warehouse (shipped or
     * signed) "2" for delete, "3" for update; once receipts took money on it "1" (for update: more
     * than one, or one that left a debt; one that settled it gives "2", asked before the change); else "0".
     */
    private static String canTruckSale(String orderId, String check) {
        JSONObject order = store.byId(orderId);
        int receipts = 0;
        for (JSONObject paid : store.rows(store.table("order_receipt"), order.getString("enterprise"), false)) {
            if (orderId.equals(paid.getString("order"))) {
                receipts++;
            }
        }
        boolean out = Arrays.asList("shipped", "signed").contains(order.getString("status"));
        boolean owed = decimal(order, "receivable_money").compareTo(decimal(order, "receipt_money")) > 0;
        String code;
        if ("canTruckSaleDelete".equals(check)) {
            code = out ? "2" : receipts > 0 ? "1" : "0";
        } else {
            code = out ? "3" : receipts > 1 || receipts == 1 && owed ? "1" : receipts == 1 ? "2" : "0";
        }
        return message(0, json(code));
    }

    /**
     * GET goods/deliveryGoodsOrder (deliveryWarehouses: the pre-order's id): each goods line of the
     * pre-order (gift lines too) as a goods row: its stock qty in the deliveryWarehouse, its prices in
     * the price category of the pre-order's customer, placing_qty and placing_unit of the line, and what
     * standing orders delivered against the line (biz_placing_order_dtl_relation) as accumulate_(gift_)qty in base units.
     */
    private static List<JSONObject> goodsForDelivery(Request r) {
        String warehouse = r.params.remove("deliveryWarehouse");
        String placingId = r.params.remove("deliveryWarehouses");
        JSONObject placing = placingId == null ? null : store.byId(placingId);
        // the pre-order keeps its customer as customer_id, as the app sends it (customerId)
        String customerId = placing == null ? null : placing.getString(placing.get("customer_id") != null ? "customer_id" : "customer");
        JSONObject customer = customerId == null ? null : store.byId(customerId);
        List<JSONObject> goods = new ArrayList<>();
        for (String table : placing == null ? new ArrayList<String>() : new ArrayList<>(store.tables.keySet())) {
            if (!table.contains("order_placing_goods")) {
                continue;
            }
            for (JSONObject line : store.rows(table, r.enterprise(), false)) {
                JSONObject item = line.get("goods") instanceof String ? store.byId(line.getString("goods")) : null;
                if (item == null || !placingId.equals(line.getString("order_placing"))) {
                    continue;
                }
                boolean gift = Store.isTrue(line.get("gift")) || table.contains("gift");
                java.math.BigDecimal delivered = java.math.BigDecimal.ZERO;
                for (JSONObject relation : store.rows("biz_placing_order_dtl_relation", r.enterprise(), false)) {
                    JSONObject dtl = line.getString("id").equals(relation.getString("order_placing_goods_dtl"))
                            ? store.byId(relation.getString("order_dtl")) : null;
                    // a deleted (rolled back) order keeps its lines undeleted: they deliver nothing
                    JSONObject order = dtl == null ? null : store.byId(dtl.getString("order"));
                    delivered = dtl == null || Store.isTrue(dtl.get("is_deleted")) || order != null && Store.isTrue(order.get("is_deleted"))
                            ? delivered : delivered.add(decimal(dtl, "qty"));
                }
                java.math.BigDecimal stock = java.math.BigDecimal.ZERO;
                for (JSONObject row : store.rows("biz_goods_stock", r.enterprise(), false)) {
                    if (item.getString("id").equals(row.getString("goods")) && (warehouse == null || warehouse.equals(row.getString("warehouse")))) {
                        stock = stock.add(decimal(row, "qty"));
                    }
                }
                JSONObject vo = new JSONObject(true);
                vo.putAll(item);
                retailPrices(vo, item);
                for (JSONObject price : store.rows("bas_goods_price", r.enterprise(), false)) {
                    if (customer != null && item.getString("id").equals(price.getString("goods"))
                            && price.get("category_name") != null && price.get("category_name").equals(customer.get("goods_price_category_name"))) {
                        for (String column : new String[]{"price", "mid_price", "lu_price"}) {
                            vo.put(column, price.get(column) != null ? price.get(column) : vo.get(column));
                        }
                    }
                }
                vo.put("price_source", "normalPrice");
                vo.put("qty", stock);
                vo.put("is_gift", gift);
                vo.put("order_placing_goods_dtl_id", line.getString("id"));
                vo.put("placing_qty", line.get("qty"));
                vo.put("placing_unit", line.get("unit"));
                vo.put("accumulate_qty", gift ? java.math.BigDecimal.ZERO : delivered);
                vo.put("accumulate_gift_qty", gift ? delivered : java.math.BigDecimal.ZERO);
                goods.add(vo);
            }
        }
        return goods;
    }

    /**
     * The v2 stock page (dimension goods): {goodsStock: each goods with its stock qty in the warehouse
     * of the warehouse filter (or in all) and its money at cost, filtered, ordered and paged;
     * cgoodsStock: the totals of the goods listed, in whole, middle and loose units, and their money}.
     * inStock lists only goods with stock. Dimension goodsCategory lists the categories under the
     * categoryCode filter's category (the top ones without it), each with the stock of its goods.
     */
    private static String goodsStockPage(Request r) {
        String warehouse = null;
        String parent = null;
        JSONArray filters = new JSONArray();
        if (r.params.containsKey("fieldFilters")) {
            for (Object o : JSON.parseArray(r.params.get("fieldFilters"))) {
                if ("warehouse".equals(((JSONObject) o).getString("field"))) {
                    warehouse = ((JSONObject) o).getString("value");
                } else if ("categoryCode".equals(((JSONObject) o).getString("field")) && "goodsCategory".equals(r.params.get("dimension"))) {
                    parent = ((JSONObject) o).getString("value");
                } else {
                    filters.add(o);
                }
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject goods : store.rows("bas_goods", r.enterprise(), false)) {
            java.math.BigDecimal qty = java.math.BigDecimal.ZERO;
            for (JSONObject stock : store.rows("biz_goods_stock", r.enterprise(), false)) {
                if (goods.getString("id").equals(stock.getString("goods"))
                        && (warehouse == null || warehouse.equals(stock.getString("warehouse")))) {
                    qty = qty.add(stock.getBigDecimal("qty"));
                }
            }
            if ("inStock".equals(r.params.get("type")) && qty.signum() <= 0) {
                continue;
            }
            JSONObject row = new JSONObject(true);
            row.putAll(goods);
            row.put("goods_id", goods.getString("id"));
            row.put("qty", qty);
            row.put("stock_qty", qty);
            row.put("available_qty", qty);
            // The cost is per whole unit where the goods sells by whole and loose units, as OrderDao reads it.
            boolean perWhole = Arrays.asList("bulkSales", "threeUnitSales").contains(goods.getString("sale_mode")) && decimal(goods, "lu_qty").signum() > 0;
            row.put("money", goods.getBigDecimal("cost_price") == null ? null : qty.multiply(goods.getBigDecimal("cost_price"))
                    .divide(perWhole ? decimal(goods, "lu_qty") : java.math.BigDecimal.ONE, 2, java.math.RoundingMode.HALF_UP));
            rows.add(row);
        }
        if ("goodsCategory".equals(r.params.get("dimension"))) {
            rows = categoryStock(r, rows, parent);
        }
        JSONArray page = new JSONArray();
        java.math.BigDecimal[] count = {java.math.BigDecimal.ZERO, java.math.BigDecimal.ZERO, java.math.BigDecimal.ZERO, java.math.BigDecimal.ZERO};
        for (JSONObject row : Store.query(rows, filters, orders(r), intParam(r, "page"), intParam(r, "rows"))) {
            page.add(Store.toEntity(row));
            java.math.BigDecimal rest = row.getBigDecimal("qty");
            int unit = 0;
            for (String size : new String[]{"lu_qty", "mid_qty"}) {
                java.math.BigDecimal packs = row.getBigDecimal(size);
                if (packs != null && packs.signum() > 0) {
                    java.math.BigDecimal[] split = rest.divideAndRemainder(packs);
                    count[unit] = count[unit].add(split[0]);
                    rest = split[1];
                }
                unit++;
            }
            count[2] = count[2].add(rest);
            count[3] = count[3].add(row.getBigDecimal("money") == null ? java.math.BigDecimal.ZERO : row.getBigDecimal("money"));
        }
        JSONObject total = new JSONObject(true);
        total.put("luStockQty", count[0]);
        total.put("midStockQty", count[1]);
        total.put("stockQty", count[2]);
        total.put("scatStockQty", count[2]);
        total.put("money", count[3]);
        JSONObject out = new JSONObject(true);
        out.put("goodsStock", page);
        out.put("cgoodsStock", total);
        return message(0, json(out));
    }

    /** Stock rows of the categories under the parent code (the top ones without it): the qty and money of their goods, and their share of the money. */
    private static List<JSONObject> categoryStock(Request r, List<JSONObject> goods, String parent) {
        java.math.BigDecimal all = java.math.BigDecimal.ZERO;
        for (JSONObject row : goods) {
            all = all.add(decimal(row, "money"));
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject category : store.rows("bas_goods_category", r.enterprise(), false)) {
            JSONObject up = category.get("parent") == null ? null : store.byId(category.getString("parent"));
            if (parent == null ? up != null : up == null || !parent.equals(up.getString("code"))) {
                continue;
            }
            JSONObject row = new JSONObject(true);
            row.put("category_code", category.get("code"));
            row.put("category_name", category.get("name"));
            row.put("code", category.get("code"));
            row.put("name", category.get("name"));
            java.math.BigDecimal qty = java.math.BigDecimal.ZERO;
            java.math.BigDecimal money = java.math.BigDecimal.ZERO;
            for (JSONObject g : goods) {
                if (g.getString("category_code") != null && g.getString("category_code").startsWith(category.getString("code"))) {
                    qty = qty.add(decimal(g, "qty"));
                    money = money.add(decimal(g, "money"));
                }
            }
            row.put("qty", qty);
            row.put("stock_qty", qty);
            row.put("money", money);
            row.put("stock_rate", all.signum() == 0 ? java.math.BigDecimal.ZERO : money.multiply(java.math.BigDecimal.valueOf(100)).divide(all, 2, java.math.RoundingMode.HALF_UP));
            out.add(row);
        }
        return out;
    }

    /**
     * The orders that a trip (车辆调度) is offered, as its order picker asks for them
     * (isForVehicleScheduling): those waiting to ship (approved) that no trip not deleted holds in
     * its order_ids.
     */
    private static List<JSONObject> ordersToSchedule(Request r) {
        r.params.remove("isForVehicleScheduling");
        Set<String> held = new LinkedHashSet<>();
        for (JSONObject trip : store.rows(store.table("vehicle_scheduling"), r.enterprise(), false)) {
            if (trip.getString("order_ids") != null) {
                held.addAll(Arrays.asList(trip.getString("order_ids").split(",")));
            }
        }
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject order : store.rows("biz_order", r.enterprise(), false)) {
            if ("approved".equals(order.getString("status")) && !held.contains(order.getString("id"))) {
                orders.add(order);
            }
        }
        return orders;
    }

    /** Visit pages carry what the plan list shows of each visit's detail rows: its customer count and routes. */
    private static List<JSONObject> withVisitDtls(Request r, List<JSONObject> visits) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject visit : visits) {
            Set<String> customers = new LinkedHashSet<>();
            Set<String> routes = new LinkedHashSet<>();
            for (JSONObject dtl : store.rows(store.table("customer_visit_dtl"), r.enterprise(), false)) {
                if (visit.getString("id").equals(dtl.getString("customer_visit"))) {
                    customers.add(dtl.getString("customer"));
                    if (dtl.getString("route") != null) {
                        routes.add(dtl.getString("route"));
                    }
                }
            }
            JSONObject copy = new JSONObject(true);
            copy.putAll(visit);
            copy.put("customer_num", customers.size());
            copy.put("routes", String.join(",", routes));
            out.add(copy);
        }
        return out;
    }

    /** The fieldFilters parameter plus plain parameters that name a column (customerId -> customer). */
    private static JSONArray filters(Request r, List<JSONObject> rows) {
        JSONArray filters = r.params.containsKey("fieldFilters") ? JSON.parseArray(r.params.get("fieldFilters")) : new JSONArray();
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            String value = p.getValue();
            if (Arrays.asList("fieldFilters", "fieldOrders", "page", "rows").contains(p.getKey())
                    || value.isEmpty() || value.startsWith("[") || value.startsWith("{")) {
                continue;
            }
            JSONObject f = new JSONObject();
            f.put("field", Store.snake(p.getKey()).replaceFirst("_id$", ""));
            f.put("operator", "eq");
            f.put("value", value);
            f.put("isAnd", true);
            filters.add(f);
        }
        return filters;
    }

    private static JSONArray orders(Request r) {
        return r.params.containsKey("fieldOrders") ? JSON.parseArray(r.params.get("fieldOrders")) : null;
    }

    private static Integer intParam(Request r, String name) {
        return r.params.containsKey(name) ? Integer.valueOf(r.params.get(name)) : null;
    }

    /** GET .../find_name_same: 103 when another record of the table has the name. */
    private static String nameSame(Request r, String table) {
        for (JSONObject row : store.rows(table, r.enterprise(), false)) {
            if (row.getString("id").equals(r.params.get("customerId"))) {
                continue;
            }
            if (r.params.get("name") != null && r.params.get("name").equals(row.getString("name"))) {
                return message(103, row.getString("name"));
            }
        }
        return message(0, null);
    }

    /** The record a write sends: the JSON body, else the form field <name>Json or entityJson, else the first JSON object field. */
    private static JSONObject entity(Request r, String res) {
        if (r.body != null && r.body.trim().startsWith("{")) {
            return JSON.parseObject(r.body);
        }
        String named = r.params.containsKey(Store.camel(res) + "Json") ? Store.camel(res) + "Json" : "entityJson";
        if (r.params.containsKey(named)) {
            return JSON.parseObject(r.params.get(named));
        }
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            if (p.getKey().endsWith("Json") && p.getValue().trim().startsWith("{")) {
                return JSON.parseObject(p.getValue());
            }
        }
        return null;
    }

    private static JSONObject scalarParams(Request r) {
        JSONObject values = new JSONObject(true);
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            if (!p.getValue().startsWith("[") && !p.getValue().startsWith("{")) {
                values.put(Store.snake(p.getKey()), p.getValue());
            }
        }
        return values;
    }

    /** Array fields <x>Json (purchaseDtlJson, moveDtlsJson, ...) are the record's detail rows: they replace the old ones. */
    private static void saveChildren(Request r, String res, String parentTable, String parentId) {
        String parent = Store.shortName(parentTable);
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            if (p.getKey().endsWith("IdsJson") && !p.getValue().trim().startsWith("[")) {
                // Ids joined with commas (orderIdsJson): kept on the record as order_ids.
                JSONObject values = new JSONObject();
                values.put("id", parentId);
                values.put(Store.snake(p.getKey().substring(0, p.getKey().length() - 4)), p.getValue());
                store.save(parentTable, values);
                continue;
            }
            if (!p.getKey().endsWith("Json") || !p.getValue().trim().startsWith("[")) {
                continue;
            }
            String name = Store.snake(p.getKey().substring(0, p.getKey().length() - 4)).replaceFirst("s$", "");
            String table = store.table(name.startsWith(parent) ? name : parent + "_" + name);
            for (JSONObject old : store.rows(table, r.enterprise(), false)) {
                if (parentId.equals(old.getString(parent))) {
                    JSONObject deleted = new JSONObject();
                    deleted.put("id", old.getString("id"));
                    deleted.put("is_deleted", 1);
                    store.save(table, deleted);
                }
            }
            for (Object o : JSON.parseArray(p.getValue())) {
                if (o instanceof JSONObject) {
                    JSONObject values = Store.toRow((JSONObject) o);
                    // An id of another table's record (the account a hand-over pays into) refers to it; the row gets its own.
                    String other = values.get("id") == null ? null : store.tableOf(values.getString("id"));
                    if (other != null && !other.equals(table)) {
                        values.put(Store.shortName(other), values.remove("id"));
                    }
                    // Detail entities send their goods as goodsId; the table's column is goods.
                    if (values.containsKey("goods_id") && !values.containsKey("goods")) {
                        values.put("goods", values.remove("goods_id"));
                    }
                    values.put(parent, parentId);
                    values.put("enterprise", r.enterprise());
                    values.put("is_deleted", 0);
                    store.save(table, values);
                }
            }
        }
    }
}

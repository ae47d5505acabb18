// Stand-in of the app's backend: an in-memory HTTP server (JDK com.sun.net.httpserver) answering the
// app's API in the JsonResult envelope; what only the server or the machine could know comes from
// backend-seed.json on the class path.
package com.melbelia.kinshipmachine.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** A failed call: answered with this code and message in the envelope. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    /** One multipart part. */
    static class Part {
        String name, filename, type;
        byte[] data;
    }

    /** One request: its form fields, session user and body. */
    class Req {
        final Map<String, String> form = new HashMap<>();
        String session, contentType;
        byte[] body;
        User user;

        boolean has(String k) {
            return form.get(k) != null && !form.get(k).isEmpty();
        }

        String s(String k) {
            String v = form.get(k);
            if (v == null) throw new ApiError(400, "missing " + k);
            return v;
        }

        String opt(String k, String def) {
            return has(k) ? form.get(k) : def;
        }

        int i(String k) {
            return (int) Double.parseDouble(s(k));
        }

        long l(String k) {
            return Long.parseLong(s(k));
        }
    }

    static class User {
        long id, machine;
        String password, topic, national;
        int langtype = 1, steps;
        /** userName, avatar, sex, birthday, location, phone */
        JsonObject p = o("userName", "", "avatar", "", "sex", 0, "birthday", "", "location", "", "phone", "");
        JsonObject msgSet = o("isNotification", 1, "isSound", 1, "isVibration", 1);
        Set<Long> deletedNotices = new HashSet<>();
    }

    static class Machine {
        final long id;
        final String deviceNo;
        final JsonObject seed;
        List<Long> members = new ArrayList<>();
        Set<Long> auth = new HashSet<>();
        long manager;
        /** userName (the elder's name), avatar, sex, birthday, location, phone (its SIM) */
        JsonObject profile = o("userName", "", "avatar", "", "sex", 0, "birthday", "", "location", "", "phone", "");
        JsonObject settings, identity;
        Map<String, List<JsonObject>> lists = new HashMap<>();
        Map<Integer, String> keys = new HashMap<>();

        Machine(long id, String deviceNo, JsonObject seed) {
            this.id = id;
            this.deviceNo = deviceNo;
            this.seed = seed;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String[] POSITION = {"power", "loc_lat", "loc_lng", "rank", "address", "locationType", "updateTime"};
    static final String[] IDENTITY = {"relname", "age", "stature", "weight", "blood", "health", "allergy", "contact",
            "address", "medical", "idcard"};

    private final JsonObject seed;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Machine> machines = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Long, Set<Long>> friends = new HashMap<>();
    private final Map<String, JsonObject> views = new HashMap<>();
    private final List<JsonObject> requests = new ArrayList<>();
    private final Map<Long, Set<Long>> likes = new HashMap<>();
    private final Map<Long, Machine> replaced = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<Long, List<String>> acks = new HashMap<>();
    private final Random random = new Random();
    private long userSeq = 10001, seq = 1;
    private HttpServer server;
    private volatile boolean down;

    BackendServer() {
        InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json");
        if (in == null) throw new IllegalStateException("backend-seed.json is not on the class path");
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement m : seed.getAsJsonArray("machines")) {
            long id = machines.size() + 1;
            machines.put(id, fresh(id, m.getAsJsonObject()));
        }
        for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("files").entrySet()) {
            String v = f.getValue().getAsString();
            boolean png = f.getKey().endsWith(".png");
            files.put(f.getKey(), png ? Base64.getDecoder().decode(v) : v.getBytes(StandardCharsets.UTF_8));
            fileTypes.put(f.getKey(), png ? "image/png" : "text/html;charset=UTF-8");
        }
        accountRoutes();
        machineRoutes();
        relationRoutes();
        listRoutes();
    }

    // ------------------------------------------------------------------ public side (start, tests)

    /** Starts a server on the port (0 = a free port) on 127.0.0.1. */
    public static BackendServer start(int port) throws IOException {
        BackendServer b = new BackendServer();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", b::exchange);
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** While down, every request is answered 503 Service Unavailable, as by a server that is out. */
    public void down(boolean down) {
        this.down = down;
    }

    /** The last SMS code "sent" to this phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The ids of the MQTT messages that the account with this phone acknowledged (msgRecivedBack). */
    public synchronized List<String> acknowledged(String phone) {
        User u = byPhone(phone);
        return new ArrayList<>(u == null ? Collections.<String>emptyList() : acks.getOrDefault(u.id, Collections.emptyList()));
    }

    /** The machine numbers that can be bound. */
    public synchronized List<String> deviceNos() {
        List<String> l = new ArrayList<>();
        for (Machine m : machines.values()) l.add(m.deviceNo);
        return l;
    }

    /** Adds a bindable machine with this number (position and receipts copied from the first seed machine); returns its deviceId. */
    public synchronized long addMachine(String deviceNo) {
        JsonObject s = seed.getAsJsonArray("machines").get(0).getAsJsonObject().deepCopy();
        s.addProperty("deviceNo", deviceNo);
        long id = machines.size() + 1;
        machines.put(id, fresh(id, s));
        return id;
    }

    /** The machine with this number reports a new position (as a machine does to the server). */
    public synchronized void locate(String deviceNo, double lat, double lng, String address) {
        JsonObject s = byNo(deviceNo).seed;
        s.addProperty("loc_lat", lat);
        s.addProperty("loc_lng", lng);
        s.addProperty("address", address);
        s.addProperty("updateTime", now());
    }

    /** The feedback sent so far (uid, content, fbImg, createTime), oldest first. */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    /** A copy of a list the app filled on the machine bound to this session, e.g. "egg" (no endpoint reads it back). */
    public synchronized List<JsonObject> machineList(String session, String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject j : list(machine(users.get(sessions.get(session))), name)) l.add(j.deepCopy());
        return l;
    }

    /** Posts a form to an endpoint (e.g. "api/auth/login.json") as a second client would; returns the envelope. */
    public JsonObject post(String path, String session, String... keyValues) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int k = 0; k + 1 < keyValues.length; k += 2) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(keyValues[k], "UTF-8"))
                    .append('=').append(URLEncoder.encode(keyValues[k + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (session != null) c.setRequestProperty("session", session);
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Registers an account through the SMS-code flow and returns its session. */
    public String account(String phone, String password) throws IOException {
        post("api/common/msg.json", null, "phone", phone, "msgType", "0", "national", "+86");
        JsonObject r = post("api/auth/register.json", null, "phone", phone, "password", password,
                "code", lastCode(phone), "machineType", "android", "national", "+86");
        if (r.get("code").getAsInt() != 200) throw new IOException(r.get("msg").getAsString());
        return r.getAsJsonObject("data").get("sessionId").getAsString();
    }

    public static void main(String[] args) throws Exception {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in listening on " + b.baseUrl());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            if (down) {
                send(ex, 503, "text/plain", "server down".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") || path.startsWith("/pages/")) {
                page(ex, path);
                return;
            }
            Req r = new Req();
            r.body = readAll(ex.getRequestBody());
            r.session = ex.getRequestHeaders().getFirst("session");
            r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (r.contentType.startsWith("application/x-www-form-urlencoded")) {
                for (String kv : new String(r.body, StandardCharsets.UTF_8).split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) r.form.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
            int at = path.indexOf("api/");
            String key = at < 0 ? path : path.substring(at);
            JsonObject env = new JsonObject();
            synchronized (this) {
                try {
                    Handler h = routes.get(key);
                    if (h == null) throw new ApiError(404, "no such endpoint: " + key);
                    Object data = h.handle(r);
                    env.addProperty("code", 200);
                    env.addProperty("msg", "success");
                    env.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
                } catch (ApiError e) {
                    env.addProperty("code", e.code);
                    env.addProperty("msg", e.getMessage());
                } catch (RuntimeException e) {
                    env.addProperty("code", 400);
                    env.addProperty("msg", "bad request: " + e);
                }
            }
            send(ex, 200, "application/json;charset=UTF-8",
                    GSON.toJson(env).replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** GET /files/name (uploads and seed files) and /pages/articles|notices/id (their web pages). */
    private synchronized void page(HttpExchange ex, String path) throws IOException {
        String[] seg = path.split("/");
        String name = seg[seg.length - 1];
        if (path.startsWith("/files/") && files.containsKey(name)) {
            send(ex, 200, fileTypes.get(name), files.get(name));
            return;
        }
        if (seg.length == 4 && (seg[2].equals("articles") || seg[2].equals("notices"))) {
            for (JsonElement e : seed.getAsJsonArray(seg[2])) {
                JsonObject a = e.getAsJsonObject();
                if (name.equals(str(a, "articleId")) || name.equals(str(a, "msgId"))) {
                    String html = "<html><body><h1>" + str(a, "title") + "</h1><p>"
                            + (a.has("content") ? str(a, "content") : str(a, "summary")) + "</p></body></html>";
                    send(ex, 200, "text/html;charset=UTF-8", html.replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Keeps the uploaded file (the first multipart file part, or the raw body) and returns its URL. */
    private String store(Req r) {
        Part f = null;
        if (r.contentType.startsWith("multipart/")) {
            for (Part p : multipart(r.body, r.contentType)) if (f == null || (f.filename == null && p.filename != null)) f = p;
        }
        if (f == null) {
            f = new Part();
            f.data = r.body;
            f.type = r.contentType;
        }
        String fn = f.filename == null || f.filename.isEmpty() ? "upload" : f.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = (seq++) + "-" + fn;
        files.put(name, f.data);
        fileTypes.put(name, f.type == null || f.type.equals("null") ? "application/octet-stream" : f.type);
        return "{base}/files/" + name;
    }

    static List<Part> multipart(byte[] body, String contentType) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        List<Part> parts = new ArrayList<>();
        if (!bm.find()) return parts;
        byte[] b = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, b, 0);
        while (pos >= 0 && pos + b.length + 2 <= body.length && body[pos + b.length] != '-') {
            int start = pos + b.length + 2;
            int next = indexOf(body, b, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = match(head, "[; ]name=\"([^\"]*)\"");
            p.filename = match(head, "filename=\"([^\"]*)\"");
            p.type = match(head, "(?i)content-type:\\s*(\\S+)");
            p.data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static String match(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ helpers

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            if (kv[k + 1] != null) {
                j.add((String) kv[k], kv[k + 1] instanceof JsonElement ? (JsonElement) kv[k + 1] : GSON.toJsonTree(kv[k + 1]));
            }
        }
        return j;
    }

    static String str(JsonObject j, String k) {
        return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : "";
    }

    static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue().deepCopy());
        return into;
    }

    static JsonObject ok() {
        return new JsonObject();
    }

    static ApiError err(String msg) {
        return new ApiError(400, msg);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A seed time or a time the app sends: "yyyy-MM-dd HH:mm[:ss]" or "yyyy-MM-dd". */
    static long time(String s) {
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(f).parse(s.trim()).getTime();
            } catch (ParseException ignored) {
            }
        }
        throw err("bad time: " + s);
    }

    /** A JSON object of the form fields with these names that were sent. */
    static JsonObject form(Req r, String... names) {
        JsonObject j = new JsonObject();
        for (String n : names) if (r.form.containsKey(n)) j.addProperty(n, r.form.get(n));
        return j;
    }

    /** Handler for a call that needs a valid session. */
    private void auth(String path, Handler h) {
        routes.put(path, r -> {
            Long id = r.session == null ? null : sessions.get(r.session);
            if (id == null) throw new ApiError(401, "session not valid");
            r.user = users.get(id);
            return h.handle(r);
        });
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (str(u.p, "phone").equals(phone)) return u;
        return null;
    }

    private Machine byNo(String deviceNo) {
        for (Machine m : machines.values()) if (m.deviceNo.equals(deviceNo)) return m;
        throw err("unknown machine number " + deviceNo);
    }

    /** The account's current machine; an error when none is bound. */
    private Machine machine(User u) {
        Machine m = machines.get(u.machine);
        if (m == null || !m.members.contains(u.id)) throw err("no machine bound");
        return m;
    }

    private Machine fresh(long id, JsonObject s) {
        Machine m = new Machine(id, str(s, "deviceNo"), s);
        m.settings = seed.getAsJsonObject("settings").deepCopy();
        for (JsonElement e : s.getAsJsonArray("sms")) list(m, "sms").add(merge(o("msgId", seq++), e.getAsJsonObject()));
        return m;
    }

    private static List<JsonObject> list(Machine m, String name) {
        return m.lists.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private static JsonObject find(List<JsonObject> l, String idKey, String id) {
        for (JsonObject j : l) if (str(j, idKey).equals(id)) return j;
        throw err("no such item " + id);
    }

    static JsonObject profile(JsonObject p, Req r) {
        if (r.has("userName")) p.addProperty("userName", r.s("userName"));
        if (r.has("sex")) p.addProperty("sex", r.i("sex"));
        if (r.has("birthDay")) p.addProperty("birthday", r.s("birthDay"));
        if (r.has("location")) p.addProperty("location", r.s("location"));
        if (r.has("avatar")) p.addProperty("avatar", r.s("avatar"));
        return ok();
    }

    private boolean isMachine(long id) {
        return id < 10000;
    }

    /** Name, avatar, phone, topics of an account or a machine. */
    private JsonObject party(long id) {
        JsonObject p;
        String topic;
        if (isMachine(id)) {
            Machine m = machines.get(id);
            if (m == null) throw err("no such machine");
            p = m.profile.deepCopy();
            topic = m.deviceNo;
            p.addProperty("deviceNo", m.deviceNo);
        } else {
            User u = users.get(id);
            if (u == null) throw err("no such user");
            p = u.p.deepCopy();
            topic = u.topic;
        }
        return merge(o("destUid", id, "userTopic", topic, "deviceTopic", topic, "destToken", topic), p);
    }

    private JsonObject view(long viewer, long dest) {
        return views.computeIfAbsent(viewer + "-" + dest, k -> o("remark", "", "top", 0, "notifation", 0));
    }

    /** A row of the friend lists as the viewer sees it. */
    private JsonObject item(long viewer, long dest, int type) {
        return merge(merge(party(dest), view(viewer, dest)), o("type", type, "msgNum", 0, "lastMsgTime", "", "status", 1));
    }

    private Set<Long> friendsOf(long id) {
        return friends.computeIfAbsent(id, k -> new HashSet<>());
    }

    private boolean linked(long a, long b) {
        return friendsOf(a).contains(b);
    }

    private void link(long a, long b, boolean on) {
        if (on) {
            friendsOf(a).add(b);
            friendsOf(b).add(a);
        } else {
            friendsOf(a).remove(b);
            friendsOf(b).remove(a);
        }
    }

    private int pending(long to) {
        int n = 0;
        for (JsonObject q : requests) if (q.get("to").getAsLong() == to && q.get("status").getAsInt() == 0) n++;
        return n;
    }

    /** "Sends" a code: prints it and keeps it for lastCode; the app only learns success. */
    private JsonObject sendCode(String phone, int msgType) {
        if (msgType == 0 && byPhone(phone) != null) throw err("phone already registered");
        if (msgType == 1 && byPhone(phone) == null) throw err("phone not registered");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return ok();
    }

    private void checkCode(String phone, String code, boolean use) {
        if (code == null || !code.equals(codes.get(phone))) throw err("wrong SMS code");
        if (use) codes.remove(phone);
    }

    private JsonObject login(User u) {
        String s = UUID.randomUUID().toString();
        sessions.put(s, u.id);
        return merge(o("sessionId", s, "topic", u.topic), u.p);
    }

    // ------------------------------------------------------------------ accounts and profile

    private void accountRoutes() {
        routes.put("api/common/msg.json", r -> sendCode(r.s("phone"), r.i("msgType")));
        routes.put("api/common/msgByCall.json", r -> sendCode(r.s("phone"), r.i("msgType")));
        routes.put("api/common/validMsg.json", r -> {
            checkCode(r.s("phone"), r.s("code"), false);
            return ok();
        });
        routes.put("api/auth/register.json", r -> {
            String phone = r.s("phone");
            if (byPhone(phone) != null) throw err("phone already registered");
            if (r.s("password").length() < 6) throw err("password too short");
            checkCode(phone, r.s("code"), true);
            User u = new User();
            u.id = userSeq++;
            u.topic = phone;
            u.password = r.s("password");
            u.national = r.opt("national", "");
            u.p.addProperty("phone", phone);
            users.put(u.id, u);
            return login(u);
        });
        routes.put("api/auth/login.json", r -> {
            User u = byPhone(r.s("phone"));
            if (u == null) throw err("phone not registered");
            if (r.has("national") && !u.national.isEmpty() && !u.national.equals(r.s("national"))) throw err("phone not registered in this country");
            if (!u.password.equals(r.s("password"))) throw err("wrong password");
            u.langtype = Integer.parseInt(r.opt("langtype", "" + u.langtype));
            return login(u);
        });
        routes.put("api/auth/forgetPass.json", r -> {
            User u = byPhone(r.s("phone"));
            if (u == null) throw err("phone not registered");
            checkCode(r.s("phone"), r.s("code"), true);
            u.password = r.s("password");
            return ok();
        });
        auth("api/user/changePass.json", r -> {
            if (!str(r.user.p, "phone").equals(r.s("phone"))) throw err("not the account's phone");
            checkCode(r.s("phone"), r.s("code"), true);
            r.user.password = r.s("password");
            return ok();
        });
        auth("api/user/changePhone.json", r -> {
            if (byPhone(r.s("newPhone")) != null) throw err("phone already registered");
            checkCode(r.s("newPhone"), r.s("code"), true);
            r.user.p.addProperty("phone", r.s("newPhone"));
            return ok();
        });
        auth("api/auth/perfecting.json", r -> profile(r.user.p, r));
        auth("api/user/logout.json", r -> {
            sessions.remove(r.session);
            return ok();
        });
        auth("api/user/userInfo.json", r -> o("userInfo", r.user.p, "steps", o("steps", r.user.steps)));
        auth("api/user/updateLocation.json", r -> profile(r.user.p, r));
        auth("api/user/getMsgInfon.json", r -> r.user.msgSet);
        auth("api/user/setMsgInfon.json", r -> {
            for (String k : new String[]{"isNotification", "isSound", "isVibration"}) r.user.msgSet.addProperty(k, r.i(k));
            return ok();
        });
        auth("api/user/changeLang.json", r -> {
            r.user.langtype = r.i("langtype");
            return ok();
        });
        auth("api/user/myQRCode.json", r -> o("phone", r.user.p.get("phone")));
        auth("api/user/saveSteps.json", r -> {
            r.user.steps = r.i("steps");
            return ok();
        });
        auth("api/user/feedback.json", r -> {
            feedback.add(o("uid", r.user.id, "content", r.s("content"), "fbImg", r.opt("fbImg", ""), "createTime", now()));
            return ok();
        });
        auth("api/user/sysNotice.json", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("notices")) {
                if (!r.user.deletedNotices.contains(e.getAsJsonObject().get("msgId").getAsLong())) a.add(e);
            }
            return a;
        });
        auth("api/user/deleteNotice.json", r -> {
            r.user.deletedNotices.add(r.l("msgId"));
            return ok();
        });
        auth("api/user/listRanking.json", r -> {
            List<JsonObject> ranks = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("ranks")) ranks.add(e.getAsJsonObject());
            JsonObject me = o("name", r.user.p.get("userName"), "avatar", r.user.p.get("avatar"), "steps", r.user.steps);
            if (r.user.steps > 0) ranks.add(me);
            ranks.sort((a, b) -> b.get("steps").getAsInt() - a.get("steps").getAsInt());
            return o("rankList", ranks, "myRank", o("steps", r.user.steps, "rownum", ranks.indexOf(me) + 1));
        });
        auth("api/article/listArticle.json", r -> {
            JsonArray all = seed.getAsJsonArray("articles");
            List<JsonObject> page = new ArrayList<>();
            for (int k = (r.i("pageNumber") - 1) * 10; k >= 0 && k < all.size() && page.size() < 10; k++) {
                JsonObject a = all.get(k).getAsJsonObject().deepCopy();
                Set<Long> l = likes.computeIfAbsent(a.get("articleId").getAsLong(), x -> new HashSet<>());
                a.addProperty("thumbsUpNum", String.valueOf(a.get("thumbsUpNum").getAsInt() + l.size()));
                a.addProperty("isThumbsUp", l.contains(r.user.id));
                page.add(a);
            }
            return o("articleList", page);
        });
        auth("api/article/thumbsUp.json", r -> {
            for (JsonElement e : seed.getAsJsonArray("articles")) {
                long id = e.getAsJsonObject().get("articleId").getAsLong();
                if (id == r.l("articleId")) {
                    likes.computeIfAbsent(id, x -> new HashSet<>()).add(r.user.id);
                    return ok();
                }
            }
            throw err("no such article");
        });
        // uploads
        auth("api/common/fileUpload.json", r -> store(r));
        auth("api/common/imageUpload.json", r -> o("imageUrl", store(r)));
        auth("api/common/mediaUpload.json", r -> o("mediaUrl", store(r)));
        for (String who : new String[]{"user", "device"}) {
            auth("api/" + who + "/updateAvatar.json", r -> {
                String url = store(r);
                (who.equals("user") ? r.user.p : machine(r.user).profile).addProperty("avatar", url);
                return o("imageUrl", url);
            });
            auth("api/" + who + "/updateUserName.json", r -> profile(who.equals("user") ? r.user.p : machine(r.user).profile, r));
            auth("api/" + who + "/updateSex.json", r -> profile(who.equals("user") ? r.user.p : machine(r.user).profile, r));
            auth("api/" + who + "/updateBirthDay.json", r -> profile(who.equals("user") ? r.user.p : machine(r.user).profile, r));
        }
    }

    // ------------------------------------------------------------------ the machine bound to the account

    private void machineRoutes() {
        auth("api/device/binding.json", r -> {
            Machine m = byNo(r.s("deviceNo"));
            if (m.members.contains(r.user.id)) throw err("machine already bound");
            m.members.add(r.user.id);
            if (m.manager == 0) {
                m.manager = r.user.id;
                m.auth.add(r.user.id);
            }
            r.user.machine = m.id;
            return ok();
        });
        for (String path : new String[]{"api/device/checkPhone.json", "api/device/changSIM.json"}) {
            auth(path, r -> {
                Machine m = machine(r.user);
                for (Machine o : machines.values()) {
                    if (o != m && str(o.profile, "phone").equals(r.s("phone"))) throw err("phone used by another machine");
                }
                m.profile.addProperty("phone", r.s("phone"));
                return ok();
            });
        }
        auth("api/device/perfecting.json", r -> profile(machine(r.user).profile, r));
        auth("api/device/changBinding.json", r -> {
            Machine old = machine(r.user), nw = byNo(r.s("deviceNo"));
            if (nw == old || !nw.members.isEmpty()) throw err("machine already bound");
            nw.members = old.members;
            nw.auth = old.auth;
            nw.manager = old.manager;
            for (User u : users.values()) if (u.machine == old.id) u.machine = nw.id;
            for (long f : new ArrayList<>(friendsOf(old.id))) {
                link(old.id, f, false);
                link(nw.id, f, true);
            }
            machines.put(old.id, fresh(old.id, old.seed));
            replaced.put(r.user.id, old);
            return ok();
        });
        auth("api/device/agreeCopyData.json", r -> {
            Machine old = replaced.remove(r.user.id), m = machine(r.user);
            if (old == null) throw err("no machine was replaced");
            if (r.i("agree") == 1) {
                m.profile = old.profile.deepCopy();
                m.settings = old.settings.deepCopy();
                m.identity = old.identity == null ? null : old.identity.deepCopy();
                m.keys = new HashMap<>(old.keys);
                for (Map.Entry<String, List<JsonObject>> e : old.lists.entrySet()) {
                    if (e.getKey().equals("sms")) continue;
                    List<JsonObject> l = list(m, e.getKey());
                    l.clear();
                    for (JsonObject j : e.getValue()) l.add(j.has("fid") ? merge(j.deepCopy(), o("fid", m.id)) : j.deepCopy());
                }
            }
            return ok();
        });
        auth("api/udevice/unbindDevice.json", r -> {
            Machine m = machine(r.user);
            m.members.remove(r.user.id);
            m.auth.remove(r.user.id);
            if (m.manager == r.user.id) {
                m.manager = m.members.isEmpty() ? 0 : m.members.get(0);
                m.auth.add(m.manager);
            }
            if (m.members.isEmpty()) {
                for (long f : new ArrayList<>(friendsOf(m.id))) link(m.id, f, false);
                requests.removeIf(q -> q.get("from").getAsLong() == m.id || q.get("to").getAsLong() == m.id);
                machines.put(m.id, fresh(m.id, m.seed));
            }
            r.user.machine = 0;
            for (Machine o : machines.values()) if (o.members.contains(r.user.id)) r.user.machine = o.id;
            return ok();
        });
        auth("api/udevice/deviceList.json", r -> {
            JsonArray a = new JsonArray();
            for (Machine m : machines.values()) {
                if (m.members.contains(r.user.id)) {
                    a.add(o("deviceId", m.id, "deviceNo", m.deviceNo, "elderName", m.profile.get("userName"),
                            "avatar", m.profile.get("avatar"), "isCurent", m.id == r.user.machine ? 1 : 0));
                }
            }
            return a;
        });
        auth("api/udevice/changeDevice.json", r -> {
            Machine m = machines.get(r.l("deviceId"));
            if (m == null || !m.members.contains(r.user.id)) throw err("machine not bound");
            r.user.machine = m.id;
            return ok();
        });
        auth("api/udevice/authManager.json", r -> {
            Machine m = machine(r.user);
            JsonArray a = new JsonArray();
            for (long id : m.members) {
                a.add(merge(party(id), o("manager", m.manager == id, "auth", m.auth.contains(id))));
            }
            return a;
        });
        auth("api/udevice/giveAuth.json", r -> manage(r, m -> m.auth.add(r.l("destUid"))));
        auth("api/udevice/removeAuth.json", r -> manage(r, m -> m.auth.remove(r.l("destUid"))));
        auth("api/udevice/setAsManager.json", r -> manage(r, m -> {
            m.manager = r.l("destUid");
            return m.auth.add(m.manager);
        }));
        auth("api/index/device.json", r -> {
            Machine m = machines.get(r.user.machine);
            if (m == null || !m.members.contains(r.user.id)) return o("isBindingDevice", false);
            JsonObject j = o("isBindingDevice", true, "manager", m.manager == r.user.id, "isManager", m.manager == r.user.id,
                    "avatar", m.profile.get("avatar"), "messageCount", list(m, "sms").size(),
                    "applyCount", pending(m.id), "contactCount", list(m, "contact").size());
            for (String k : POSITION) j.add(k, m.seed.get(k));
            return j;
        });
        auth("api/index/zoomInMap.json", r -> {
            Machine m = machine(r.user);
            JsonObject j = new JsonObject();
            for (String k : POSITION) j.add(k, m.seed.get(k));
            return j;
        });
        auth("api/index/showRed.json", r -> {
            Machine m = machines.get(r.user.machine);
            return o("interphoneRed", pending(r.user.id) > 0, "manageRed", m != null && pending(m.id) > 0);
        });
        auth("api/device/deviceSetting.json", r -> {
            Machine m = machine(r.user);
            JsonObject s = m.settings.deepCopy(), cue = new JsonObject(), ring = new JsonObject();
            for (String k : new String[]{"missedCalls", "timedRemind", "voiceMsg"}) cue.add(k, s.remove(k));
            for (String k : new String[]{"keyPressSound", "noticeSound", "ringtone", "vibration", "voiceMsgNotice"}) {
                ring.add(k, s.remove(k));
            }
            boolean quiet = false;
            for (JsonObject n : list(m, "ndisturb")) quiet |= n.get("enable").getAsInt() == 1;
            JsonObject info = merge(o("deviceId", m.id, "elderName", m.profile.get("userName")), m.profile);
            return merge(s, o("cueLight", cue, "ringAndVib", ring, "notDisturb", quiet ? "1" : "0", "deviceInfo", info));
        });
        auth("api/device/settting.json", r -> {
            machine(r.user).settings.addProperty(r.s("key"), r.s("value"));
            return ok();
        });
    }

    interface Change {
        boolean apply(Machine m);
    }

    /** A change of the machine's permissions: only its manager may make it, for one of its members. */
    private JsonObject manage(Req r, Change c) {
        Machine m = machine(r.user);
        if (m.manager != r.user.id) throw new ApiError(403, "only the manager may do this");
        if (!m.members.contains(r.l("destUid"))) throw err("not a member of this machine");
        c.apply(m);
        return ok();
    }

    // ------------------------------------------------------------------ friends and requests

    private JsonObject search(User u, String key, int type) {
        User f = byPhone(key);
        if (f == u) f = null;
        if (type == 2) {
            Machine m = machine(u);
            if (f == null) return o("destUid", -1);
            return merge(party(f.id), o("type", 3, "remark", str(view(u.id, f.id), "remark"),
                    "isFriends", linked(m.id, f.id) || m.members.contains(f.id)));
        }
        if (f != null) {
            return merge(party(f.id), o("type", 1, "remark", str(view(u.id, f.id), "remark"), "isFriends", linked(u.id, f.id)));
        }
        for (Machine m : machines.values()) {
            if (m.deviceNo.equals(key) || (!key.isEmpty() && str(m.profile, "phone").equals(key))) {
                return merge(party(m.id), o("type", 3, "remark", str(view(u.id, m.id), "remark"),
                        "isFriends", linked(u.id, m.id) || m.members.contains(u.id)));
            }
        }
        return o("destUid", -1);
    }

    private void relationRoutes() {
        auth("api/releation/searchFriend.json", r -> search(r.user, r.s("key"), Integer.parseInt(r.opt("type", "1"))));
        auth("api/releation/addFriendByScan.json", r -> {
            JsonObject j = search(r.user, r.s("phone"), r.i("type"));
            if (j.get("destUid").getAsLong() == -1) throw err("no such user");
            return j;
        });
        auth("api/releation/apply.json", r -> {
            long dest = r.l("destUid");
            long from = r.i("type") == 3 && !isMachine(dest) ? machine(r.user).id : r.user.id;
            party(dest);
            if (dest == from) throw err("cannot add yourself");
            if (linked(from, dest) || (isMachine(dest) && machines.get(dest).members.contains(r.user.id))) {
                throw err("already friends");
            }
            for (JsonObject q : requests) {
                if (q.get("from").getAsLong() == from && q.get("to").getAsLong() == dest && q.get("status").getAsInt() == 0) {
                    q.addProperty("applyRemark", r.opt("remark", ""));
                    return ok();
                }
            }
            requests.add(o("applyId", String.valueOf(seq++), "from", from, "to", dest, "applyRemark", r.opt("remark", ""),
                    "type", isMachine(from) || isMachine(dest) ? 3 : 1, "status", 0, "createTime", now()));
            return ok();
        });
        auth("api/releation/appplyFriendsList.json", r -> {
            long to = r.i("type") == 1 ? r.user.id : machine(r.user).id;
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject q : requests) {
                if (q.get("to").getAsLong() == to) mine.add(0, merge(party(q.get("from").getAsLong()), q));
            }
            int size = r.i("pageSize") > 0 ? r.i("pageSize") : mine.size();
            int from = Math.min(mine.size(), Math.max(0, (r.i("pageNumber") - 1) * size));
            return o("appplyList", mine.subList(from, Math.min(mine.size(), from + size)));
        });
        auth("api/releation/agreeApply.json", r -> {
            long from = r.l("destUid");
            boolean found = false;
            for (JsonObject q : requests) {
                long to = q.get("to").getAsLong();
                if (q.get("from").getAsLong() == from && (to == r.user.id || to == r.user.machine) && q.get("status").getAsInt() == 0) {
                    q.addProperty("status", 1);
                    link(from, to, true);
                    found = true;
                }
            }
            if (!found) throw err("no request from this user");
            return ok();
        });
        auth("api/releation/setRemark.json", r -> viewSet(r, "remark", r.opt("remark", "")));
        auth("api/releation/setTop.json", r -> viewSet(r, "top", r.i("top")));
        auth("api/releation/setNotifation.json", r -> viewSet(r, "notifation", r.i("notifation")));
        auth("api/releation/removeFriends.json", r -> {
            long dest = r.l("destUid");
            long owner = r.i("type") == 3 && !isMachine(dest) ? machine(r.user).id : r.user.id;
            if (!linked(owner, dest)) throw err("not friends");
            link(owner, dest, false);
            return ok();
        });
        auth("api/releation/releationDetail.json", r -> item(r.user.id, r.l("destUid"), r.i("type")));
        auth("api/index/interphone.json", r -> {
            User u = r.user;
            List<JsonObject> l = new ArrayList<>();
            for (Machine m : machines.values()) if (m.members.contains(u.id)) l.add(item(u.id, m.id, 2));
            for (long f : friendsOf(u.id)) l.add(item(u.id, f, isMachine(f) ? 3 : 1));
            l.sort((a, b) -> b.get("top").getAsInt() - a.get("top").getAsInt());
            Machine m = machines.get(u.machine);
            return o("appTopic", u.topic, "appUserId", String.valueOf(u.id), "appUserPhone", u.p.get("phone"),
                    "appUserAvatar", u.p.get("avatar"), "UserAvatar", u.p.get("avatar"), "hasNewMsg", pending(u.id) > 0,
                    "applyCount", pending(u.id), "isManager", m != null && m.manager == u.id, "friendList", l);
        });
        auth("api/releation/releationManager.json", r -> {
            Machine m = machine(r.user);
            List<JsonObject> l = new ArrayList<>();
            for (long id : m.members) if (id != r.user.id) l.add(item(r.user.id, id, 2));
            for (long f : friendsOf(m.id)) l.add(item(r.user.id, f, 3));
            return o("isManager", m.manager == r.user.id, "applyCount", pending(m.id), "friendList", l);
        });
        auth("api/index/markReaded.json", r -> ok());
        auth("api/index/msgRecivedBack.json", r -> {
            acks.computeIfAbsent(r.user.id, k -> new ArrayList<>()).add(r.s("messageId"));
            return ok();
        });
    }

    private JsonObject viewSet(Req r, String key, Object value) {
        long dest = r.l("destUid");
        party(dest);
        view(r.user.id, dest).add(key, GSON.toJsonTree(value));
        return ok();
    }

    // ------------------------------------------------------------------ the machine's lists

    private void listRoutes() {
        // do-not-disturb
        auth("api/ndisturb/ndisturbList.json", r -> o("ndisturbList", list(machine(r.user), "ndisturb")));
        auth("api/ndisturb/addNdisturb.json", r -> {
            list(machine(r.user), "ndisturb").add(o("ndisturbId", seq++, "ndisturbTime", r.s("startTime") + "-" + r.s("endTime"),
                    "startTime", r.s("startTime"), "endTime", r.s("endTime"), "enable", 1));
            return ok();
        });
        auth("api/ndisturb/deleteNdisturb.json", r -> remove(r, "ndisturb", "ndisturbId"));
        auth("api/ndisturb/setNdisturbEnable.json", r -> {
            find(list(machine(r.user), "ndisturb"), "ndisturbId", r.s("ndisturbId")).addProperty("enable", r.i("enable"));
            return ok();
        });
        // SOS contacts and the identity form
        auth("api/sos/sosContactList.json", r -> sos(machine(r.user)));
        auth("api/sos/newSosContact.json", r -> {
            List<JsonObject> l = list(machine(r.user), "sos");
            JsonObject j = r.has("sosId") ? find(l, "sosId", r.s("sosId")) : null;
            if (j == null) l.add(j = o("sosId", seq++, "fid", machine(r.user).id));
            j.addProperty("phone", r.s("phone"));
            return ok();
        });
        auth("api/sos/deleteSos.json", r -> remove(r, "sos", "sosId"));
        auth("api/sos/getProfile.json", r -> {
            Machine m = machine(r.user);
            return m.identity != null ? m.identity : identity(0);
        });
        auth("api/sos/saveOrUpdateProfile.json", r -> {
            Machine m = machine(r.user);
            m.identity = merge(identity(m.identity == null ? seq++ : m.identity.get("profileId").getAsLong()), form(r, IDENTITY));
            return sos(m);
        });
        // phone book
        auth("api/contact/listContact.json", r -> o("contactList", list(machine(r.user), "contact")));
        auth("api/contact/saveContact.json", r -> {
            list(machine(r.user), "contact").add(contact(o("contactId", seq++), r));
            return ok();
        });
        auth("api/contact/updateContact.json", r -> {
            contact(find(list(machine(r.user), "contact"), "contactId", r.s("contactId")), r);
            return ok();
        });
        auth("api/contact/deleteContact.json", r -> remove(r, "contact", "contactId"));
        // shortcut keys 0..9
        auth("api/fast/fastKeySettingList.json", r -> {
            Machine m = machine(r.user);
            JsonArray a = new JsonArray();
            for (int k = 0; k < 10; k++) {
                a.add(o("fastKey", String.valueOf(k), "isBinding", m.keys.containsKey(k), "phone", m.keys.getOrDefault(k, "")));
            }
            return o("fastExplain", str(seed.getAsJsonObject("texts"), "fastExplain"), "fastKeyDtoList", a);
        });
        auth("api/fast/saveFastKeySetting.json", r -> {
            Machine m = machine(r.user);
            if (r.i("fastKey") < 0 || r.i("fastKey") > 9) throw err("no such key");
            if (r.has("phone")) m.keys.put(r.i("fastKey"), r.s("phone"));
            else m.keys.remove(r.i("fastKey"));
            return ok();
        });
        // eggs
        auth("api/egg/buryEgg.json", r -> {
            list(machine(r.user), "egg").add(merge(o("eggId", seq++), form(r, "eggName", "rawUrl", "duration", "remark")));
            return ok();
        });
        // alarms (timed reminders)
        auth("api/alarm/listAlarm.json", r -> o("alarmList", list(machine(r.user), "alarm")));
        auth("api/alarm/saveOrUpdateAlarm.json", r -> {
            List<JsonObject> l = list(machine(r.user), "alarm");
            JsonObject old = r.has("alarmId") ? find(l, "alarmId", r.s("alarmId")) : null;
            JsonObject a = merge(o("alarmId", old == null ? String.valueOf(seq++) : r.s("alarmId"),
                    "enable", old == null ? 1 : old.get("enable").getAsInt(), "hour", r.i("hour"), "min", r.i("min"),
                    "alarmStr", r.form.get("rawUrl"), "duration", r.has("duration") ? r.i("duration") : null),
                    form(r, "repeatTime", "specifyTime", "remark"));
            if (old == null) l.add(a);
            else l.set(l.indexOf(old), a);
            return ok();
        });
        auth("api/alarm/deleteAlarm.json", r -> remove(r, "alarm", "alarmId"));
        auth("api/alarm/setEnable.json", r -> {
            find(list(machine(r.user), "alarm"), "alarmId", r.s("alarmId")).addProperty("enable", r.i("enable"));
            return ok();
        });
        // SMS receipts
        auth("api/fmMsg/listMessage.json", r -> o("messageList", list(machine(r.user), "sms")));
        auth("api/fmMsg/deleteMsg.json", r -> remove(r, "sms", "msgId"));
        auth("api/fmMsg/sendFareMsg.json", r -> {
            Machine m = machine(r.user);
            if (str(m.profile, "phone").isEmpty()) throw err("the machine has no SIM number");
            list(m, "sms").add(0, merge(o("msgId", seq++, "createTime", now()), m.seed.getAsJsonObject("fare")));
            return ok();
        });
        // fences and the track
        auth("api/index/fenceList.json", r -> o("fenceList", list(machine(r.user), "fence")));
        auth("api/index/saveOrUpdateFence.json", r -> {
            List<JsonObject> l = list(machine(r.user), "fence");
            JsonObject f = r.has("id") ? find(l, "id", r.s("id")) : null;
            if (f == null) l.add(f = o("id", String.valueOf(seq++)));
            merge(f, o("fencename", r.s("fencename"), "radius", r.i("radius"),
                    "locLat", Double.parseDouble(r.s("locLat")), "locLng", Double.parseDouble(r.s("locLng"))));
            return ok();
        });
        auth("api/index/historicalTrack.json", r -> {
            long from = time(r.s("startTime")), to = time(r.s("endTime"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : machine(r.user).seed.getAsJsonArray("track")) {
                long t = time(str(e.getAsJsonObject(), "time"));
                if (t >= Math.min(from, to) && t <= Math.max(from, to)) l.add(e.getAsJsonObject());
            }
            return o("locationList", l);
        });
    }

    private JsonObject remove(Req r, String name, String idKey) {
        List<JsonObject> l = list(machine(r.user), name);
        l.remove(find(l, idKey, r.s(idKey)));
        return ok();
    }

    private static JsonObject contact(JsonObject c, Req r) {
        return merge(c, o("name", r.s("name"), "phone", r.s("phone"), "raw", r.form.get("rawUrl"),
                "duration", r.has("duration") ? r.l("duration") : null));
    }

    /** The identity form with nothing filled in (age "0"). */
    private static JsonObject identity(long profileId) {
        JsonObject j = o("profileId", profileId);
        for (String k : IDENTITY) j.addProperty(k, k.equals("age") ? "0" : "");
        return j;
    }

    private JsonObject sos(Machine m) {
        return o("sosExplain", str(seed.getAsJsonObject("texts"), "sosExplain"),
                "profileId", m.identity == null ? 0 : m.identity.get("profileId").getAsLong(),
                "isExitProfile", m.identity != null, "sosContactList", list(m, "sos"));
    }
}

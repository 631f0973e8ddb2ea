/*
 * 应用后端的替身（stand-in for the app's back end; not the real server）。
 * 只在 127.0.0.1 上监听，一个端口同时充当 api、web 与 mooc 地址。数据来自种子文件 stubserver/seed.json
 * （类路径，或检出目录下的 stubs/server/data），读入内存后由各接口真实地查询与修改，回复不在代码里写死。
 * 验证码不真的发出：打印到控制台，并追加到文件（系统属性 stub.codes，默认 target/sent-codes.txt）。
 */
package com.mibetia.magic.puzzle.stub;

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
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    private static final String SEED_DIR = "stubserver/";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Path codesFile = Paths.get(System.getProperty("stub.codes", "target/sent-codes.txt"));
    private final JsonObject db;
    private final Map<String, byte[]> files = new HashMap<>();      // /files/名字 -> 内容
    private final Map<String, String> tokens = new HashMap<>();     // access_token -> 用户 id
    private final Map<String, String> codes = new HashMap<>();      // 用途|地址 -> 验证码
    private final Map<String, String> lastCodes = new HashMap<>();  // 地址 -> 最近一次的验证码
    private final Map<String, String> keys = new HashMap<>();       // 找回密码的一次性 key -> 地址
    private int uploads;
    // 当前请求的自身地址（按 Host 头）与 Authorization 头；请求在锁内逐个处理
    private String base;
    private String auth;

    /** 拒绝：{"code":1,"success":false,"message":...} */
    private static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    /** 原样写回的回复（文件、页面、404、重置密码的简单结构） */
    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private StubServer(int port) throws IOException {
        db = JsonParser.parseString(new String(seed("seed.json"), UTF_8)).getAsJsonObject();
        for (JsonElement name : arr("files")) {
            files.put("/files/" + name.getAsString(), seed(name.getAsString()));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    private static byte[] seed(String name) throws IOException {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream(SEED_DIR + name)) {
            return readAll(in);
        }
    }

    /*------------------------------------- 对外（测试与启动命令） -------------------------------------*/

    /** port 为 0 时取空闲端口 */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** 最近一次“发送”到该手机号或邮箱的验证码 */
    public synchronized String lastCode(String address) {
        return lastCodes.get(address);
    }

    /** 为每种类型发布一个新版本（沿用原来的安装包地址与说明） */
    public synchronized void setLatestVersion(int number, boolean force) {
        Map<String, JsonObject> newest = new LinkedHashMap<>();
        for (JsonObject v : objs("versions")) {
            newest.put(s(v, "type"), v);
        }
        for (JsonObject v : newest.values()) {
            JsonObject next = v.deepCopy();
            next.addProperty("number", number);
            next.addProperty("force", force);
            arr("versions").add(next);
        }
    }

    /** 撤下所有轮播图 */
    public synchronized void clearBanners() {
        db.add("banners", new JsonArray());
    }

    /** 收到的意见反馈内容 */
    public synchronized List<String> feedbacks() {
        List<String> texts = new ArrayList<>();
        for (JsonObject f : objs("feedbacks")) {
            texts.add(s(f, "content"));
        }
        return texts;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("应用后端替身已启动：" + server.url() + "（api、web、mooc 地址都填它）");
        for (JsonObject u : server.objs("users")) {
            System.out.println("  账号 " + s(u, "account") + " / 密码 " + s(u, "password")
                    + "  手机 " + s(u, "phone") + "  邮箱 " + s(u, "email"));
        }
        System.out.println("验证码写入：" + server.codesFile.toAbsolutePath());
    }

    /*------------------------------------------- 分派 -------------------------------------------*/

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = decode(ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/").replace("+", "%2B"));
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            Object result;
            synchronized (this) {
                String host = ex.getRequestHeaders().getFirst("Host");
                base = host == null ? url() : "http://" + host;
                auth = ex.getRequestHeaders().getFirst("Authorization");
                result = route(ex, ex.getRequestMethod() + " " + path, query, body);
            }
            reply = result instanceof Reply ? (Reply) result : envelope(0, true, "", result);
        } catch (Refusal e) {
            reply = envelope(1, false, e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Object route(HttpExchange ex, String req, Map<String, String> q, byte[] body) {
        String[] g;
        if ((g = match(req, "GET /files/(.+)")) != null) return file("/files/" + g[1]);
        if (match(req, "POST /user/checkLogin") != null) return checkLogin(json(body));
        if ((g = match(req, "GET /user/send/phone/([^/]+)/type/(\\d+)")) != null) return sendCode(g[1], g[2], true);
        if ((g = match(req, "GET /user/send/email/type/(\\d+)")) != null) return sendCode(q.get("email"), g[1], false);
        if ((g = match(req, "GET /user/login/phone/([^/]+)/code/([^/]+)")) != null) return loginByCode(g[1], g[2]);
        if ((g = match(req, "GET /user/register/account/code/([^/]+)/type/(\\d+)")) != null) return register(g[1], g[2], q);
        if (match(req, "GET /user/valid/account") != null) return validAccount(q.get("accountPhoneEmail"));
        if ((g = match(req, "GET /user/valid/code/([^/]+)/ctype/(\\d+)/pe/petype/(\\d+)")) != null) return validCode(g[1], g[2], q.get("phoneOrEmail"));
        if (match(req, "POST /user/reset/password") != null) return resetPassword(json(body));
        if (match(req, "GET /user/updatePassword") != null) return updatePassword(q);
        if (match(req, "POST /magic/user/bindPhoneByCode") != null) return bindPhone(json(body));
        if ((g = match(req, "GET /user/record/([^/]+)")) != null) return userRecord(g[1]);
        if ((g = match(req, "GET /user/([^/]+)")) != null) return userInfo(g[1]);
        if (match(req, "GET /magic/banner/list") != null) return links(arr("banners").deepCopy(), "imgUrl");
        if (match(req, "GET /magic/article/home/list") != null) return articleHome();
        if (match(req, "GET /magic/article/list") != null) return articleList(q);
        if (match(req, "POST /magic/article/app/list") != null) return articleSearch(s(json(body), "title"));
        if (match(req, "POST /magic/course/home") != null) return courseHome(json(body));
        if (match(req, "POST /magic/course/video") != null) return courseVideo(json(body));
        if (match(req, "POST /magic/section/course") != null) return sectionCourse(json(body));
        if (match(req, "POST /magic/section/book") != null) return sectionBook(json(body));
        if (match(req, "POST /mid/activity/record/my/list") != null) return recordList(s(json(body), "chapterId"));
        if (match(req, "GET /mid/activity/record/activityRanking") != null) return ranking(q.get("chapterId"));
        if (match(req, "POST /file/upload") != null) return upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
        if (match(req, "POST /uploadBase64Img") != null) return uploadBase64(form(new String(body, UTF_8)).get("base"));
        if (match(req, "GET /moocapi/user/saveicon") != null) return saveIcon(q.get("headIcon"));
        if (match(req, "GET /moocapi/version/getLast") != null) return lastVersion(q.get("type"));
        if (match(req, "POST /moocapi/feedBack/create") != null) return feedBack(json(body));
        String path = req.substring(req.indexOf(' ') + 1);
        if (req.startsWith("GET ") && db.getAsJsonObject("pages").has(path)) return page(path, ex.getRequestURI().getRawQuery());
        return new Reply(404, "text/plain;charset=utf-8", ("没有这个地址：" + path).getBytes(UTF_8));
    }

    /*------------------------------------------- 账号 -------------------------------------------*/

    private Object checkLogin(JsonObject body) {
        String account = s(body, "account");
        String password = s(body, "password");
        for (JsonObject u : objs("users")) {
            if (account != null && (account.equals(s(u, "account")) || account.equals(s(u, "phone"))
                    || account.equals(s(u, "email")))
                    && s(u, "password").equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, s(u, "id"));
                u.addProperty("lastLoginDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
                JsonObject r = pick(u, "id", "account", "nickName", "lastLoginDate");
                r.addProperty("access_token", token);
                r.addProperty("headIcon", link(s(u, "headIcon")));
                return r;
            }
        }
        throw new Refusal("用户名或密码错误");
    }

    /** 用途：1 短信登录、3 找回密码须是已有用户的地址；2 注册、4 绑定手机须是没人用的地址 */
    private Object sendCode(String address, String type, boolean phone) {
        String kind = phone ? "手机号" : "邮箱";
        if (blank(address)) throw new Refusal("请填写" + kind);
        boolean owned = find("users", phone ? "phone" : "email", address) != null;
        if (!owned && (type.equals("1") || type.equals("3"))) throw new Refusal("该" + kind + "未注册");
        if (owned && (type.equals("2") || type.equals("4"))) throw new Refusal("该" + kind + "已被使用");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + "|" + address, code);
        lastCodes.put(address, code);
        String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date())
                + " " + (phone ? "phone" : "email") + " " + address + " type " + type + " code " + code;
        System.out.println("[验证码] " + line);
        try {
            Files.createDirectories(codesFile.toAbsolutePath().getParent());
            Files.write(codesFile, (line + "\n").getBytes(UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return true;
    }

    /** 验证码用一次即失效 */
    private void useCode(String type, String address, String code) {
        if (code == null || !code.equals(codes.get(type + "|" + address))) throw new Refusal("验证码错误或已失效");
        codes.remove(type + "|" + address);
    }

    private Object loginByCode(String phone, String code) {
        useCode("1", phone, code);
        JsonObject u = find("users", "phone", phone);
        if (u == null) throw new Refusal("该手机号未注册");
        return credentials(u);
    }

    private Object register(String code, String type, Map<String, String> q) {
        String address = q.get("phoneOrEmail");
        String password = q.get("password");
        if (blank(address) || blank(password)) throw new Refusal("请填写手机号或邮箱和密码");
        boolean email = address.contains("@");
        if (find("users", email ? "email" : "phone", address) != null) throw new Refusal("该账号已注册");
        useCode(type, address, code);
        JsonObject u = new JsonObject();
        String id = String.valueOf(1001 + arr("users").size());
        u.addProperty("id", id);
        u.addProperty("account", "user" + id);
        u.addProperty("password", password);
        u.addProperty("nickName", "user" + id);
        u.addProperty("phone", email ? null : address);
        u.addProperty("email", email ? address : null);
        u.add("courses", new JsonArray());
        u.add("progress", new JsonArray());
        arr("users").add(u);
        return credentials(u);
    }

    private Object validAccount(String a) {
        if (blank(a)) throw new Refusal("请输入手机号、邮箱或用户名");
        for (JsonObject u : objs("users")) {
            int type = a.equals(s(u, "phone")) ? 1 : a.equals(s(u, "email")) ? 2
                    : !a.equals(s(u, "account")) ? 0 : !blank(s(u, "phone")) ? 1 : !blank(s(u, "email")) ? 2 : -1;
            if (type == -1) throw new Refusal("该账号未绑定手机号或邮箱，无法找回密码");
            if (type > 0) {
                JsonObject r = pick(u, "phone", "email");
                r.addProperty("type", type);
                return r;
            }
        }
        throw new Refusal("该账号不存在");
    }

    private Object validCode(String code, String codeType, String address) {
        useCode(codeType, address, code);
        String key = UUID.randomUUID().toString().replace("-", "");
        keys.put(key, address);
        JsonObject r = new JsonObject();
        r.addProperty("key", key);
        return r;
    }

    /** 只有这个接口回 {code, message} */
    private Object resetPassword(JsonObject body) {
        String key = s(body, "key");
        String address = s(body, "phoneEmail");
        String password = s(body, "password");
        JsonObject u = address == null ? null : find("users", address.contains("@") ? "email" : "phone", address);
        JsonObject r = new JsonObject();
        if (key == null || address == null || !address.equals(keys.get(key)) || u == null || blank(password)) {
            r.addProperty("code", 1);
            r.addProperty("message", "验证已失效，请重新获取验证码");
        } else {
            keys.remove(key);
            u.addProperty("password", password);
            r.addProperty("code", 0);
            r.addProperty("message", "密码重置成功");
        }
        return new Reply(200, "application/json;charset=utf-8", gson.toJson(r).getBytes(UTF_8));
    }

    private Object updatePassword(Map<String, String> q) {
        JsonObject u = me();
        if (!s(u, "password").equals(q.get("oldPassword"))) throw new Refusal("原密码错误");
        if (blank(q.get("newPassword"))) throw new Refusal("请填写新密码");
        u.addProperty("password", q.get("newPassword"));
        return null;
    }

    private Object bindPhone(JsonObject body) {
        JsonObject u = me();
        String phone = s(body, "phone");
        JsonObject owner = find("users", "phone", phone);
        if (owner != null && owner != u) throw new Refusal("该手机号已被绑定");
        useCode("4", phone, s(body, "code"));
        u.addProperty("phone", phone);
        return null;
    }

    private Object userInfo(String id) {
        return pick(user(id), "nickName", "schoolName", "grade", "classroomName");
    }

    /** 进度：已完成的节 / 所选课程的全部节；时长：各节用时之和 */
    private Object userRecord(String id) {
        JsonObject u = user(id);
        int total = 0;
        int done = 0;
        for (JsonObject enrol : objs(u.getAsJsonArray("courses"))) {
            for (int state : states(u, enrol)) {
                total++;
                done += state == 1 ? 1 : 0;
            }
        }
        double duration = 0;
        for (JsonObject p : objs(u.getAsJsonArray("progress"))) {
            duration += num(p, "usedTime");
        }
        JsonObject r = new JsonObject();
        r.addProperty("progress", round2(total == 0 ? 0 : done / (double) total));
        r.addProperty("studyDuration", duration);
        return r;
    }

    /*------------------------------------------ 首页文章 ------------------------------------------*/

    private Object articleHome() {
        JsonObject r = new JsonObject();
        r.add("originList", articles(1, null, Integer.MAX_VALUE));
        r.add("wonderfulList", articles(2, null, Integer.MAX_VALUE));
        r.add("courseExpList", articles(3, null, Integer.MAX_VALUE));
        return r;
    }

    private Object articleList(Map<String, String> q) {
        JsonObject r = new JsonObject();
        r.add("list", articles(q.get("type") == null ? null : Integer.valueOf(q.get("type")), null,
                q.get("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(q.get("limit"))));
        return r;
    }

    private Object articleSearch(String words) {
        return articles(null, words == null ? new String[0] : words.trim().split("\\s+"), Integer.MAX_VALUE);
    }

    /** 按类型或关键词（标题或简介里都有）筛选，新的在前，至多 limit 篇 */
    private JsonArray articles(Integer type, String[] words, int limit) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : objs("articles")) {
            boolean ok = type == null || type == num(a, "type");
            for (String w : words == null ? new String[0] : words) {
                ok &= (s(a, "title") + " " + s(a, "introduction")).contains(w);
            }
            if (ok) found.add(a);
        }
        found.sort((x, y) -> Long.compare(Long.parseLong(s(y, "detailTime")), Long.parseLong(s(x, "detailTime"))));
        JsonArray r = new JsonArray();
        for (JsonObject a : found.subList(0, Math.min(limit, found.size()))) {
            JsonObject item = pick(a, "id", "title", "introduction", "detailTime");
            item.addProperty("coverPicture", link(s(a, "coverPicture")));
            r.add(item);
        }
        return r;
    }

    /*------------------------------------------ 课程与题本 ------------------------------------------*/

    /** 用户在一门课里各节的状态：0 未解锁，1 已完成，2 未完成；课程解锁后按顺序逐节解锁 */
    private int[] states(JsonObject u, JsonObject enrol) {
        JsonArray sections = course(s(enrol, "courseId")).getAsJsonArray("sections");
        int[] states = new int[sections.size()];
        boolean open = enrol.get("unlock").getAsBoolean();
        for (int i = 0; i < states.length; i++) {
            JsonObject p = progress(u, s(sections.get(i).getAsJsonObject(), "id"));
            boolean finished = p != null && p.get("finished").getAsBoolean();
            states[i] = finished ? 1 : open ? 2 : 0;
            open = open && finished;
        }
        return states;
    }

    private Object courseHome(JsonObject body) {
        JsonObject u = user(s(body, "userId"));
        int limit = body.has("limit") ? body.get("limit").getAsInt() : Integer.MAX_VALUE;
        JsonArray r = new JsonArray();
        for (JsonObject enrol : objs(u.getAsJsonArray("courses"))) {
            if (r.size() >= limit) break;
            JsonObject c = course(s(enrol, "courseId"));
            int[] states = states(u, enrol);
            int done = (int) Arrays.stream(states).filter(x -> x == 1).count();
            boolean unlock = enrol.get("unlock").getAsBoolean();
            JsonObject item = pick(c, "id", "courseName", "courseIntroduce", "themeId");
            item.addProperty("courseImg", link(s(c, "courseImg")));
            item.addProperty("themeName", s(find("themes", "id", s(c, "themeId")), "name"));
            item.addProperty("status", !unlock ? 1 : done == states.length ? 3 : 2);
            item.addProperty("learnProgress", round2(states.length == 0 ? 0 : done / (double) states.length));
            item.addProperty("progressSuccess", done);
            item.addProperty("progressTotal", states.length);
            item.addProperty("unlock", unlock);
            r.add(item);
        }
        return r;
    }

    private Object courseVideo(JsonObject body) {
        JsonArray list = new JsonArray();
        for (JsonObject sec : objs(course(s(body, "courseId")).getAsJsonArray("sections"))) {
            if (!blank(s(sec, "videoUrl"))) {
                JsonObject item = new JsonObject();
                item.addProperty("sectionName", s(sec, "name"));
                item.addProperty("videoUrl", link(s(sec, "videoUrl")));
                item.addProperty("sectionImg", link(s(sec, "img")));
                list.add(item);
            }
        }
        JsonObject r = new JsonObject();
        r.add("sectionList", list);
        return r;
    }

    private Object sectionCourse(JsonObject body) {
        JsonObject u = user(s(body, "userId"));
        JsonObject c = course(s(body, "courseId"));
        JsonObject enrol = enrolment(u, s(c, "id"));
        JsonArray sections = c.getAsJsonArray("sections");
        int[] states = states(u, enrol);
        JsonArray list = new JsonArray();
        for (int i = 0; i < states.length; i++) {
            JsonObject sec = sections.get(i).getAsJsonObject();
            JsonObject p = progress(u, s(sec, "id"));
            JsonObject item = pick(sec, "midRecordUrl", "midActivityUrl", "midActivityId");
            item.addProperty("sectionId", s(sec, "id"));
            item.addProperty("sectionName", s(sec, "name"));
            item.addProperty("sectionImg", link(s(sec, "img")));
            item.addProperty("status", states[i]);
            item.addProperty("usedTime", num(p, "usedTime"));
            item.addProperty("updateTime", num(p, "updateTime"));
            item.addProperty("midRecordId", s(p, "recordId"));
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.addProperty("courseName", s(c, "courseName"));
        r.add("sectionList", list);
        return r;
    }

    /** 题本：status 0 未答，1 已答，2 继续答；unlock 另算 */
    private Object sectionBook(JsonObject body) {
        JsonObject u = user(s(body, "userId"));
        JsonArray r = new JsonArray();
        for (JsonObject enrol : objs(u.getAsJsonArray("courses"))) {
            JsonObject c = course(s(enrol, "courseId"));
            JsonObject theme = find("themes", "id", s(c, "themeId"));
            JsonArray sections = c.getAsJsonArray("sections");
            int[] states = states(u, enrol);
            for (int i = 0; i < states.length; i++) {
                JsonObject sec = sections.get(i).getAsJsonObject();
                JsonObject p = progress(u, s(sec, "id"));
                JsonObject item = pick(sec, "midActivityUrl", "midActivityId");
                item.addProperty("themeId", s(theme, "id"));
                item.addProperty("themeNo", s(theme, "no"));
                item.addProperty("themeName", s(theme, "name"));
                item.addProperty("courseName", s(c, "courseName"));
                item.addProperty("sectionId", s(sec, "id"));
                item.addProperty("sectionName", s(sec, "name"));
                item.addProperty("status", p == null ? 0 : p.get("finished").getAsBoolean() ? 1 : 2);
                item.addProperty("unlock", states[i] != 0);
                item.addProperty("costTime", num(p, "usedTime"));
                item.addProperty("finishTime", num(p, "updateTime"));
                item.addProperty("midRecordId", s(p, "recordId"));
                r.add(item);
            }
        }
        return r;
    }

    /*------------------------------------------ 闯关记录 ------------------------------------------*/

    /** 登录用户在该章的记录，按主题分组 */
    private Object recordList(String chapterId) {
        JsonObject u = me();
        JsonArray groups = new JsonArray();
        for (JsonObject theme : objs("themes")) {
            JsonArray list = new JsonArray();
            for (JsonObject rec : myRecords(u, chapterId)) {
                if (s(theme, "id").equals(s(find("activities", "id", s(rec, "activityId")), "themeId"))) {
                    JsonObject a = find("activities", "id", s(rec, "activityId"));
                    JsonObject item = pick(rec, "id", "createTime", "costTime", "studentAnswer");
                    item.addProperty("activityLevel", s(a, "activityLevel"));
                    item.addProperty("activityName", s(a, "activityName"));
                    list.add(item);
                }
            }
            if (list.size() > 0) {
                JsonObject group = new JsonObject();
                group.addProperty("themeName", s(theme, "name"));
                group.add("list", list);
                groups.add(group);
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", groups);
        return r;
    }

    private Object ranking(String chapterId) {
        JsonObject r = new JsonObject();
        for (JsonObject rec : myRecords(me(), chapterId)) {
            JsonObject item = pick(rec, "activityId", "userId");
            item.addProperty("schoolRank", rank(rec, true));
            item.addProperty("allRank", rank(rec, false));
            r.add(s(rec, "id"), item);
        }
        return r;
    }

    private List<JsonObject> myRecords(JsonObject u, String chapterId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject rec : objs("records")) {
            JsonObject a = find("activities", "id", s(rec, "activityId"));
            if (s(u, "id").equals(s(rec, "userId")) && (chapterId == null || chapterId.equals(s(a, "chapterId")))) {
                mine.add(rec);
            }
        }
        return mine;
    }

    /** 同一活动的全部记录里按用时排名（用时少者在前）；校内排名只算同校用户 */
    private int rank(JsonObject rec, boolean school) {
        String schoolName = s(user(s(rec, "userId")), "schoolName");
        int rank = 1;
        for (JsonObject other : objs("records")) {
            if (s(other, "activityId").equals(s(rec, "activityId")) && num(other, "costTime") < num(rec, "costTime")
                    && (!school || String.valueOf(schoolName).equals(s(user(s(other, "userId")), "schoolName")))) {
                rank++;
            }
        }
        return rank;
    }

    /*------------------------------------------ 文件、头像、版本、反馈 ------------------------------------------*/

    /** multipart 里名为 file 的部分 */
    private Object upload(String contentType, byte[] body) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!m.find()) throw new Refusal("未收到文件");
        byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), pos);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, pos, headEnd - pos, UTF_8);
            if (Pattern.compile("[;\\s]name=\"file\"").matcher(head).find()) {
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                return store(fn.find() ? fn.group(1) : "", Arrays.copyOfRange(body, headEnd + 4, next));
            }
            pos = next + 2;
        }
        throw new Refusal("未收到文件");
    }

    private Object uploadBase64(String data) {
        if (blank(data)) throw new Refusal("未收到图片");
        return store("", Base64.getMimeDecoder().decode(data.substring(data.indexOf(',') + 1)));
    }

    /** 存进内存，给出它在替身上的地址 */
    private String store(String filename, byte[] data) {
        String ext = filename.matches(".*\\.[A-Za-z0-9]{1,5}") ? filename.substring(filename.lastIndexOf('.') + 1).toLowerCase()
                : data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 ? "jpg" : "png";
        String name = "/files/upload-" + (++uploads) + "." + ext;
        files.put(name, data);
        return base + name;
    }

    private Object saveIcon(String headIcon) {
        JsonObject u = me();
        if (blank(headIcon)) throw new Refusal("头像地址为空");
        u.addProperty("headIcon", headIcon);
        return headIcon;
    }

    /** 该类型最后发布的版本 */
    private Object lastVersion(String type) {
        JsonObject last = null;
        for (JsonObject v : objs("versions")) {
            if (type == null || type.equals(s(v, "type"))) last = v;
        }
        if (last == null) return null;
        JsonObject r = pick(last, "number", "force", "content");
        r.addProperty("url", link(s(last, "url")));
        return r;
    }

    private Object feedBack(JsonObject body) {
        JsonObject u = me();
        if (blank(s(body, "content"))) throw new Refusal("请填写反馈内容");
        JsonObject f = body.deepCopy();
        f.addProperty("id", "f" + (arr("feedbacks").size() + 1));
        f.addProperty("userId", s(u, "id"));
        arr("feedbacks").add(f);
        System.out.println("[意见反馈] " + s(u, "account") + "：" + s(f, "content"));
        return pick(f, "id");
    }

    private Object file(String name) {
        byte[] data = files.get(name);
        if (data == null) return new Reply(404, "text/plain;charset=utf-8", ("没有这个文件：" + name).getBytes(UTF_8));
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return new Reply(200, type, data);
    }

    /** 网页端的页面：只有标题和请求带来的参数 */
    private Object page(String path, String rawQuery) {
        String title = escape(db.getAsJsonObject("pages").get(path).getAsString());
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1><ul>");
        for (Map.Entry<String, String> e : form(rawQuery).entrySet()) {
            html.append("<li>").append(escape(e.getKey())).append(" = ").append(escape(e.getValue())).append("</li>");
        }
        return new Reply(200, "text/html;charset=utf-8", html.append("</ul></body></html>").toString().getBytes(UTF_8));
    }

    /*------------------------------------------- 工具 -------------------------------------------*/

    private JsonObject me() {
        String token = auth != null && auth.regionMatches(true, 0, "bearer ", 0, 7) ? auth.substring(7).trim() : null;
        JsonObject u = token == null || !tokens.containsKey(token) ? null : find("users", "id", tokens.get(token));
        if (u == null) throw new Refusal("登录已失效，请重新登录");
        return u;
    }

    private JsonObject user(String id) {
        JsonObject u = find("users", "id", id);
        if (u == null) throw new Refusal("用户不存在");
        return u;
    }

    private JsonObject course(String id) {
        JsonObject c = find("courses", "id", id);
        if (c == null) throw new Refusal("课程不存在");
        return c;
    }

    private JsonObject enrolment(JsonObject u, String courseId) {
        for (JsonObject enrol : objs(u.getAsJsonArray("courses"))) {
            if (courseId.equals(s(enrol, "courseId"))) return enrol;
        }
        throw new Refusal("尚未选择该课程");
    }

    private JsonObject progress(JsonObject u, String sectionId) {
        for (JsonObject p : objs(u.getAsJsonArray("progress"))) {
            if (sectionId.equals(s(p, "sectionId"))) return p;
        }
        return null;
    }

    private JsonObject credentials(JsonObject u) {
        JsonObject r = new JsonObject();
        r.addProperty("username", s(u, "account"));
        r.addProperty("password", s(u, "password"));
        return r;
    }

    private JsonArray arr(String key) {
        return db.getAsJsonArray(key);
    }

    private List<JsonObject> objs(String key) {
        return objs(arr(key));
    }

    private static List<JsonObject> objs(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private JsonObject find(String key, String field, String value) {
        for (JsonObject o : objs(key)) {
            if (value != null && value.equals(s(o, field))) return o;
        }
        return null;
    }

    /** 复制 o 的这些字段（缺的为 null） */
    private static JsonObject pick(JsonObject o, String... fields) {
        JsonObject r = new JsonObject();
        for (String f : fields) {
            r.add(f, o.get(f) == null ? null : o.get(f).deepCopy());
        }
        return r;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** 种子里以 / 开头的地址指向替身自己 */
    private String link(String path) {
        return path != null && path.startsWith("/") ? base + path : path;
    }

    private JsonArray links(JsonArray items, String field) {
        for (JsonObject o : objs(items)) {
            o.addProperty(field, link(s(o, field)));
        }
        return items;
    }

    private Reply envelope(int code, boolean success, String message, Object result) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("success", success);
        r.addProperty("message", message);
        r.add("result", gson.toJsonTree(result));
        return new Reply(200, "application/json;charset=utf-8", gson.toJson(r).getBytes(UTF_8));
    }

    private static JsonObject json(byte[] body) {
        String text = new String(body, UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String[] match(String request, String regex) {
        Matcher m = Pattern.compile(regex).matcher(request);
        if (!m.matches()) return null;
        String[] groups = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) {
            groups[i] = m.group(i);
        }
        return groups;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

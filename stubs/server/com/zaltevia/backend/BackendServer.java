/*
 * Stands in for the app's own server (http://<url_host>/api/..., which can't be had): a small HTTP server on the JDK's
 * com.sun.net.httpserver and fastjson. It answers every Api path the app calls, POST form fields in and
 * {code, msg, data} out (code 0 = success), from an in-memory store seeded from seed.json beside this class. Every
 * answer is computed from the store and the request; writes are stored and show in later answers.
 */
package com.zaltevia.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * The backend replacement. Start it with {@link #start(int)} / {@link #startOnce(int)} (tests, in-process) or
 * {@link #main(String[])} (the README command). Paths: "api/..." JSON answers, "img/*.png" placeholder images,
 * anything else a small HTML page (the app's web pages such as share.html and article.html).
 */
public class BackendServer implements HttpHandler {

    private static final Map<Integer, BackendServer> RUNNING = new HashMap<Integer, BackendServer>();
    private static final long DAY = 24L * 3600 * 1000;

    private final HttpServer http;
    private final Map<String, JSONArray> db = new HashMap<String, JSONArray>();
    /** last verification code made for each phone number */
    private final Map<String, String> vcodes = new HashMap<String, String>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final Random random = new Random();
    private JSONObject pay;
    /** Base URL of the request being answered, from its Host header ("@/" in the seed stands for it). */
    private String base = "";

    private BackendServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        HotfixServer.mount(http);
        http.start();
    }

    /**
     * Starts a server on the port (a second call for a running port returns the running one). Each Robolectric
     * sandbox loads this class anew; a server that another sandbox of the same JVM put on the port since is stopped
     * and this sandbox's started again (the port's HttpServer, a JDK class, is found through the system properties).
     */
    public static synchronized BackendServer start(int port) throws IOException {
        BackendServer server = RUNNING.get(port);
        Object current = System.getProperties().get(HttpServer.class.getName() + port);
        if (server == null || current != server.http) {
            if (current instanceof HttpServer) {
                ((HttpServer) current).stop(0);
            }
            server = new BackendServer(port);
            RUNNING.put(port, server);
            System.getProperties().put(HttpServer.class.getName() + port, server.http);
        }
        return server;
    }

    /** As {@link #start(int)}, for tests: unchecked, so it can be called from a static initialiser or @Before. */
    public static BackendServer startOnce(int port) {
        try {
            return start(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend replacement cannot listen on " + port, e);
        }
    }

    /** Drops every write and reloads the seed. */
    public synchronized void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            JSONObject seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            db.clear();
            vcodes.clear();
            HotfixServer.reset();
            for (String k : seed.keySet()) {
                if (seed.get(k) instanceof JSONArray) db.put(k, seed.getJSONArray(k));
            }
            pay = seed.getJSONObject("pay");
        } catch (IOException e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    /** Stops answering (not holding the store's lock, which a request in hand may wait for). */
    public void stop() {
        http.stop(0);
        synchronized (BackendServer.class) {
            RUNNING.values().remove(this);
        }
    }

    /** The rows of a table of the store (live): for tests, to read what was stored or to set a case up. */
    public synchronized JSONArray table(String name) {
        return t(name);
    }

    /** The verification code last sent to the phone (what its SMS says): for tests, as the phone's owner reads it. */
    public synchronized String sentCode(String phone) {
        return vcodes.get(phone);
    }

    /** Port as the first argument, 8089 (settings.xml url_host) by default. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Backend replacement listening on http://localhost:" + port + "/");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("img/")) {
                send(ex, 200, "image/png", image(path));
                return;
            }
            Map<String, String> p = new HashMap<String, String>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            String text;
            int status = 200;
            synchronized (this) {
                base = "http://" + (host != null ? host : "localhost:" + http.getAddress().getPort()) + "/";
                if (path.startsWith("api/")) {
                    JSONObject answer = route(path, p);
                    if (answer == null) {
                        status = 404;
                        answer = fail(404, "no such path: " + path);
                    }
                    text = JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue,
                            SerializerFeature.DisableCircularReferenceDetect);
                } else {
                    text = "<html><head><meta charset=\"utf-8\"><title>贝壳</title></head><body><h3>" + path
                            + "</h3><p>" + p + "</p></body></html>";
                }
                text = text.replace("@/", base);
            }
            send(ex, status, path.startsWith("api/") ? "application/json;charset=utf-8" : "text/html;charset=utf-8",
                    text.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void form(String raw, Map<String, String> p) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A placeholder PNG of one colour, the colour taken from the path so that images tell apart. */
    private synchronized byte[] image(String path) throws IOException {
        byte[] png = images.get(path);
        if (png == null) {
            BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
            for (int y = 0; y < 160; y++) {
                for (int x = 0; x < 240; x++) img.setRGB(x, y, y > 130 ? rgb & 0x7f7f7f : rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            images.put(path, png);
        }
        return png;
    }

    // ------------------------------------------------------------------ routing table

    private JSONObject route(String path, Map<String, String> p) {
        String uid = s(p, "user_id");
        switch (path) {
            // users
            case "api/user/getVcode":
            case "api/user/sendVcode": return vcode(s(p, "phone"));
            case "api/user/login": return login(p, false);
            case "api/user/binding": return login(p, true);
            case "api/user/loginThird": return loginThird(p);
            case "api/user/findUserById": return userInfo(s(p, "id"));
            case "api/user/update": return updateUser(p);
            case "api/user/saveOrUpdateAddress": return saveAddress(p, uid);
            case "api/user/getSignQuantity": return signQuantity(uid);
            case "api/user/sign": return sign(uid);
            case "api/user/findScoreLogByUserId": return byId("users", uid) == null ? fail(1, "请先登录") : ok(page(sorted(where("scoreLogs", "userId", uid), "createdAt"), p));
            case "api/user/share": return share(uid, i(p, "type", 0));
            case "api/user/findOrderByUserIDAndStatus": return orders(uid, i(p, "status", 0), p);
            case "api/user/delOrder": return deleteOrder(uid, s(p, "order_id"));
            case "api/user/refund": return refund(uid, s(p, "order_id"), s(p, "content"));
            case "api/user/getReservationShopListByID": return reservations(uid, p);
            case "api/user/myComment": return ok(page(views(sorted(where("comments", "userId", uid), "createdAt")), p));
            case "api/user/myShopLeavingMessage": return ok(page(views(myMessages(uid, "shopId")), p));
            case "api/user/myActivityLeavingMessage": return ok(page(views(myMessages(uid, "activityId")), p));
            case "api/user/myCount": return myCount(uid);
            case "api/user/applyAdmission": return apply(p);
            case "api/user/myCircle": return myCircle(uid, p);
            case "api/user/myCircleReply": return myCircleReply(uid, p);
            case "api/user/myUnreadCircle": return ok(new JSONObject().fluentPut("count", received(uid, true).size()));
            case "api/common/addFeedback": return store("feedbacks", p, "content", "请输入您的意见");
            case "api/common/addBusinessCooperation": return store("cooperations", p, "name,phone,city,content", "请填写完整的合作信息");
            // shops
            case "api/shop/list": return shopList(p);
            case "api/shop/getShopListByKey": return shopsByKey(p);
            case "api/shop/getShopListByICID": return ok(page(shops(where("shops", "icId", s(p, "ic_id")), p), p));
            case "api/shop/getMoreShop": return moreShop(p);
            case "api/shop/getInfoById": return shopInfo(s(p, "id"), uid);
            case "api/shop/collectionShop": return collect("shop", "shops", s(p, "shop_id"), uid, p);
            case "api/shop/getConnectionShop": return collect("shop", "shops", "", uid, p);
            case "api/shop/reservationShop": return reserve(p, uid);
            case "api/shop/delReservation": return remove("reservations", s(p, "reservation_id"), "预约不存在");
            case "api/shop/findShopGoodsCommentByShopId": return ok(page(views(sorted(where("comments", "shopId", s(p, "shop_id")), "createdAt")), p));
            case "api/shop/findShopLeavingMessageByShopId": return ok(page(views(sorted(where("messages", "shopId", s(p, "shop_id")), "createdAt")), p));
            case "api/shop/createShopLeavingMessageByShopId": return message("shopId", "shops", s(p, "shop_id"), uid, s(p, "content"));
            case "api/shop/comment": return comment(p, uid);
            case "api/shop/createOrder": return createOrder(p, uid, "shop");
            case "api/shop/createFaceOrder": return createOrder(p, uid, "face");
            case "api/shop/getOrderByTradeNo":
            case "api/activity/getOrderByTradeNo": return orderByTradeNo(s(p, "tradeNo"));
            case "api/shop/pay": return pay(s(p, "tradeNo"), i(p, "payment_type", 0));
            case "api/shop/createCorrection": return correction(p);
            case "api/shop/getGoodsById": return goods(s(p, "goods_id"));
            case "api/shop/findHotKeyword": return ok(hotWords());
            // activities
            case "api/activity/findByKey": return activities(p);
            case "api/activity/getDetailByID": return activityDetail(s(p, "activity_id"), uid, p);
            case "api/activity/collectionActivity": return collect("activity", "activities", s(p, "activity_id"), uid, p);
            case "api/activity/createOrder": return createOrder(p, uid, "activity");
            case "api/activity/findActivityLeavingMessageByActivityId": return ok(page(views(sorted(where("messages", "activityId", s(p, "activity_id")), "createdAt")), p));
            case "api/activity/createActivityLeavingMessageByActivityId": return message("activityId", "activities", s(p, "activity_id"), uid, s(p, "content"));
            // articles
            case "api/article/findAll": return articles(p, uid);
            case "api/article/addBrowse": return browse(s(p, "id"));
            case "api/article/addComment": return articleComment(uid, s(p, "hot_article_id"), s(p, "content"));
            case "api/article/getCommentList": return ok(page(views(sorted(where("articleComments", "articleId", s(p, "hot_article_id")), "createdAt")), p));
            case "api/article/collectionHotArticle": return collect("article", "articles", s(p, "hot_article_id"), uid, p);
            case "api/article/findCollectionHotArticleList": return collect("article", "articles", "", uid, p);
            // circle
            case "api/circle/findAll": return ok(page(posts(sorted(t("posts"), "createdAt"), uid), p));
            case "api/circle/getCircleById": return circle(s(p, "circle_id"), uid);
            case "api/circle/likes": return like(s(p, "circle_id"), uid);
            case "api/circle/getReplyByCircleId": return ok(page(replies(where("replies", "circleId", s(p, "circle_id"))), p));
            case "api/circle/reply": return reply(p, uid);
            case "api/circle/delCirclePost": return deletePost(s(p, "circle_id"), uid);
            case "api/circle/delCircleReplyPost": return deleteReply(s(p, "circle_reply_id"), uid);
            case "api/circle/delCircleUserReply": return deleteUserReply(s(p, "circle_user_reply_id"), uid);
            // any other path is not served: 404
            default: return null;
        }
    }

    // ------------------------------------------------------------------ answers and request fields

    private static JSONObject ok(Object data) {
        return ok(data, "success");
    }

    private static JSONObject ok(Object data, String msg) {
        return new JSONObject().fluentPut("code", 0).fluentPut("msg", msg).fluentPut("data", data);
    }

    private static JSONObject fail(int code, String msg) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg).fluentPut("data", null);
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static int i(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(s(p, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** An id from the request as a number, as the seed has them. */
    private static Object n(String id) {
        return id.matches("\\d{1,18}") ? Long.valueOf(id) : id;
    }

    private static double d(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(s(p, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ store

    private JSONArray t(String table) {
        JSONArray rows = db.get(table);
        if (rows == null) {
            rows = new JSONArray();
            db.put(table, rows);
        }
        return rows;
    }

    private static boolean is(JSONObject row, String key, Object value) {
        return String.valueOf(row.get(key)).equals(String.valueOf(value));
    }

    private List<JSONObject> all(String table) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : t(table)) out.add((JSONObject) o);
        return out;
    }

    /** Rows whose key equals the value (compared as text). */
    private List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : t(table)) {
            if (is((JSONObject) o, key, value)) out.add((JSONObject) o);
        }
        return out;
    }

    private JSONObject first(String table, String key, Object value) {
        List<JSONObject> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private JSONObject byId(String table, Object id) {
        return "".equals(id) || id == null ? null : first(table, "id", id);
    }

    /** Stores a row with the next id and the current time; returns it. */
    private JSONObject add(String table, JSONObject row) {
        long max = 0;
        for (Object o : t(table)) max = Math.max(max, ((JSONObject) o).getLongValue("id"));
        row.put("id", max + 1);
        if (!row.containsKey("createdAt")) row.put("createdAt", System.currentTimeMillis());
        t(table).add(row);
        return row;
    }

    /** Newest first by the time key. */
    private static List<JSONObject> sorted(List<?> rows, final String timeKey) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : rows) out.add((JSONObject) o);
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue(timeKey), a.getLongValue(timeKey));
            }
        });
        return out;
    }

    /** One page of rows by pageNum (from 1) and pageSize, with the totals (list, pageNumber, pageSize, totalRow...). */
    private static JSONObject page(List<JSONObject> rows, Map<String, String> p) {
        int size = Math.max(1, i(p, "pageSize", 10));
        int num = Math.max(1, i(p, "pageNum", 1));
        int from = Math.min(rows.size(), (num - 1) * size);
        int to = Math.min(rows.size(), from + size);
        return new JSONObject().fluentPut("list", new JSONArray(new ArrayList<Object>(rows.subList(from, to))))
                .fluentPut("pageNumber", num).fluentPut("pageSize", size).fluentPut("totalRow", rows.size())
                .fluentPut("totalPage", (rows.size() + size - 1) / size).fluentPut("firstPage", num == 1)
                .fluentPut("lastPage", to >= rows.size());
    }

    private JSONObject remove(String table, String id, String missing) {
        JSONObject row = byId(table, id);
        if (row == null) return fail(1, missing);
        t(table).remove(row);
        return ok(null, "删除成功");
    }

    /** Stores a form when its required fields are filled (feedback, cooperation). */
    private JSONObject store(String table, Map<String, String> p, String required, String refusal) {
        for (String key : required.split(",")) {
            if (s(p, key).isEmpty()) return fail(2, refusal);
        }
        return ok(add(table, new JSONObject(new HashMap<String, Object>(p))).get("id"), "提交成功");
    }

    // ------------------------------------------------------------------ views (rows as the app's readers take them)

    private JSONObject copy(JSONObject row) {
        return new JSONObject(new HashMap<String, Object>(row));
    }

    /** Name, avatar, sex and child age of a user, as circle posts and comments show them. */
    private JSONObject author(Object userId) {
        JSONObject u = byId("users", userId);
        JSONObject a = new JSONObject();
        a.put("userId", userId);
        a.put("nickname", u == null ? "" : u.getString("nickname"));
        a.put("avatar", u == null ? "" : u.getString("avatar"));
        a.put("sex", u == null ? "" : u.getString("sex"));
        String age = "";
        JSONArray child = u == null ? null : u.getJSONArray("child");
        if (child != null && !child.isEmpty()) {
            age = "宝宝" + Math.max(0, (System.currentTimeMillis() - child.getJSONObject(0).getLongValue("birthday")) / (365 * DAY)) + "岁";
        }
        a.put("childAge", age);
        return a;
    }

    /** Comments, messages and article comments in the CommentModel form. */
    private List<JSONObject> views(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            JSONObject v = copy(row);
            JSONObject a = author(row.get("userId"));
            v.put("userName", a.getString("nickname"));
            v.put("userAvatar", a.getString("avatar"));
            v.put("userSex", a.getString("sex"));
            String reply = row.getString("reply");
            v.put("reply", reply == null ? "" : reply);
            v.put("isReply", reply != null && !reply.isEmpty());
            JSONObject shop = byId("shops", row.get("shopId"));
            if (shop != null) v.put("shopName", shop.getString("name"));
            out.add(v);
        }
        return out;
    }

    private static double distance(String location, Map<String, String> p) {
        double lat = d(p, "lat"), lng = d(p, "lng");
        if (location == null || (lat == 0 && lng == 0)) return 0;
        String[] lonLat = location.split(",");
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(lonLat[1]));
        double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(lonLat[0]) - lng);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    /** Shops with distance and counts; nearest first when the request has a position. */
    private List<JSONObject> shops(List<JSONObject> rows, Map<String, String> p) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            JSONObject v = copy(row);
            v.put("distance", distance(row.getString("location"), p));
            v.put("commentQuantity", where("comments", "shopId", row.get("id")).size());
            v.put("leavingMessageQuantity", where("messages", "shopId", row.get("id")).size());
            v.put("reservationCreatedAt", 0);
            out.add(v);
        }
        if (d(p, "lat") != 0 || d(p, "lng") != 0) {
            Collections.sort(out, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(a.getDoubleValue("distance"), b.getDoubleValue("distance"));
                }
            });
        }
        return out;
    }

    private boolean collected(String kind, Object targetId, String uid) {
        for (JSONObject c : where("collections", "userId", uid)) {
            if (is(c, "kind", kind) && is(c, "targetId", targetId)) return true;
        }
        return false;
    }

    private JSONObject activity(JSONObject row, String uid, Map<String, String> p) {
        JSONObject v = copy(row);
        v.put("name", row.getString("title"));
        v.put("money", row.get("price"));
        v.put("distance", distance(row.getString("location"), p));
        v.put("commentQuantity", where("messages", "activityId", row.get("id")).size());
        v.put("isCollection", collected("activity", row.get("id"), uid));
        return v;
    }

    private JSONObject article(JSONObject row, String uid) {
        JSONObject v = copy(row);
        v.put("commentQuantity", where("articleComments", "articleId", row.get("id")).size());
        v.put("isCollection", collected("article", row.get("id"), uid));
        return v;
    }

    private JSONObject order(JSONObject o) {
        JSONObject v = copy(o);
        v.put("order_id", o.get("id"));
        v.put("money", o.get("totalPrice"));
        v.put("showImage", o.get("image"));
        v.put("order_create_at", o.get("createAt"));
        v.put("shop_id", o.get("shopId"));
        v.put("activity_id", o.get("activityId"));
        v.put("statusStr", new String[]{"", "待付款", "待使用", "待评价", "已评价", "退款中", "已退款"}[o.getIntValue("status")]);
        JSONObject shop = byId("shops", o.get("shopId"));
        v.put("address", shop == null ? "" : shop.getString("address"));
        return v;
    }

    private List<JSONObject> posts(List<JSONObject> rows, String uid) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            JSONObject v = copy(row);
            v.putAll(author(row.get("userId")));
            List<JSONObject> likes = where("likes", "circleId", row.get("id"));
            boolean liked = false;
            for (JSONObject l : likes) liked |= is(l, "userId", uid);
            v.put("likeQuantity", likes.size());
            v.put("isLikes", liked);
            v.put("replyQuantity", where("replies", "circleId", row.get("id")).size());
            int unread = 0;
            for (JSONObject r : received(uid, true)) unread += is(r, "circleId", row.get("id")) ? 1 : 0;
            v.put("rpCount", unread);
            if (v.getString("images") == null) v.put("images", "");
            out.add(v);
        }
        return out;
    }

    /**
     * Reply posts (CicileModel form), newest first as SocailDetailsActivity puts a sent one on top, with their user
     * replies in circleUserReplyList, oldest first as it adds a sent one at the end.
     */
    private List<JSONObject> replies(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            JSONObject v = copy(row);
            v.putAll(author(row.get("userId")));
            JSONArray list = new JSONArray();
            for (JSONObject r : where("userReplies", "replyId", row.get("id"))) list.add(userReply(r));
            v.put("circleUserReplyList", list);
            v.put("images", "");
            out.add(v);
        }
        return sorted(out, "createdAt");
    }

    private JSONObject userReply(JSONObject r) {
        JSONObject v = copy(r);
        v.putAll(author(r.get("userId")));
        v.put("replyUserNickname", author(r.get("replyUserId")).getString("nickname"));
        v.put("circleUserReplyList", new JSONArray());
        return v;
    }

    private JSONObject userView(JSONObject u) {
        JSONObject v = copy(u);
        v.remove("token");
        if (v.get("child") == null) v.put("child", new JSONArray());
        return v;
    }

    // ------------------------------------------------------------------ users

    private JSONObject vcode(String phone) {
        if (!phone.matches("1\\d{10}")) return fail(2, "手机号输入有误");
        String code = String.format("%06d", random.nextInt(1000000));
        vcodes.put(phone, code);
        // Stands in for the SMS to the phone: the code goes out of band (printed on this server's stdout), never in
        // the answer, so only the phone's owner can read it.
        System.out.println("SMS to " + phone + ": verification code " + code);
        return ok(null, "验证码已发送");
    }

    /** Phone login and phone binding of a third-party user: only the code last generated for the phone passes. */
    private JSONObject login(Map<String, String> p, boolean bind) {
        String phone = s(p, "phone"), code = s(p, "vcode");
        if (code.isEmpty() || !code.equals(vcodes.get(phone))) return fail(2, "验证码错误");
        vcodes.remove(phone);
        JSONObject u = first("users", "phone", phone);
        boolean register = u == null;
        if (register) {
            u = add("users", new JSONObject().fluentPut("phone", phone).fluentPut("nickname", "").fluentPut("sex", "")
                    .fluentPut("avatar", "").fluentPut("score", 0).fluentPut("child", new JSONArray()));
        }
        if (bind) {
            u.put("token", s(p, "token"));
            u.put("type", s(p, "type"));
            String sex = s(p, "sex");
            if ("".equals(u.getString("nickname"))) u.put("nickname", s(p, "nick_name"));
            if ("".equals(u.getString("avatar"))) u.put("avatar", s(p, "avatar"));
            if ("".equals(u.getString("sex"))) u.put("sex", "男".equals(sex) ? "辣爸" : "女".equals(sex) ? "辣妈" : sex);
        }
        return ok(new JSONObject().fluentPut("user", userView(u)).fluentPut("register", register), "登录成功");
    }

    /** A platform user already bound to a phone logs in; code 2 means none is bound yet (bind the phone first). */
    private JSONObject loginThird(Map<String, String> p) {
        for (JSONObject u : where("users", "token", s(p, "token"))) {
            if (!s(p, "token").isEmpty() && is(u, "type", s(p, "type"))) {
                return ok(new JSONObject().fluentPut("user", userView(u)).fluentPut("register", false), "登录成功");
            }
        }
        return fail(2, "请先绑定手机号");
    }

    private JSONObject userInfo(String id) {
        JSONObject u = byId("users", id);
        if (u == null) return fail(1, "用户不存在");
        JSONObject v = userView(u);
        int[] counts = new int[8];
        for (JSONObject o : where("orders", "userId", id)) counts[o.getIntValue("status")]++;
        v.put("1", counts[1]);
        v.put("2", counts[2]);
        v.put("3", counts[3]);
        v.put("56", counts[5] + counts[6]);
        v.put("connectionCount", where("collections", "userId", id).size());
        v.put("reservationCount", where("reservations", "userId", id).size());
        return ok(v);
    }

    /** Profile fields present in the request are saved; child is a JSON array of {name, sex, birthday}. */
    private JSONObject updateUser(Map<String, String> p) {
        JSONObject u = byId("users", p.containsKey("id") ? s(p, "id") : s(p, "user_id"));
        if (u == null) return fail(1, "用户不存在");
        for (String key : new String[]{"nickname", "sex", "avatar"}) {
            if (p.containsKey(key)) u.put(key, s(p, key));
        }
        if (p.containsKey("nick_name")) u.put("nickname", s(p, "nick_name"));
        if (p.containsKey("child")) {
            JSONArray child = JSON.parseArray(s(p, "child"));
            for (Object o : child) {
                JSONObject c = (JSONObject) o;
                c.put("birthday", millis(c.getString("birthday")));
            }
            u.put("child", child);
        }
        return ok(userView(u), "保存成功");
    }

    private static long millis(String date) {
        if (date == null || date.isEmpty()) return 0;
        if (date.matches("\\d+")) return Long.parseLong(date);
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private JSONObject saveAddress(Map<String, String> p, String uid) {
        if (byId("users", uid) == null) return fail(1, "用户不存在");
        if (s(p, "name").isEmpty() || s(p, "phone").isEmpty() || s(p, "address").isEmpty()) return fail(2, "请填写完整的地址信息");
        JSONObject a = byId("addresses", s(p, "id"));
        if (a == null || !is(a, "userId", uid)) a = add("addresses", new JSONObject().fluentPut("userId", n(uid)));
        a.put("name", s(p, "name"));
        a.put("phone", s(p, "phone"));
        a.put("address", s(p, "address"));
        return ok(a, "保存成功");
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /** Days signed in a row, up to today (or yesterday when today is not signed yet). */
    private int signedDays(String uid) {
        List<String> days = new ArrayList<String>();
        for (JSONObject s : where("signs", "userId", uid)) days.add(s.getString("day"));
        long time = System.currentTimeMillis();
        if (!days.contains(day(time))) time -= DAY;
        int n = 0;
        for (; days.contains(day(time)); time -= DAY) n++;
        return n;
    }

    private boolean signedToday(String uid) {
        for (JSONObject s : where("signs", "userId", uid)) {
            if (is(s, "day", day(System.currentTimeMillis()))) return true;
        }
        return false;
    }

    private JSONObject signQuantity(String uid) {
        if (byId("users", uid) == null) return fail(1, "用户不存在");
        return ok(new JSONObject().fluentPut("quantity", signedDays(uid)).fluentPut("isSign", signedToday(uid)));
    }

    private JSONObject sign(String uid) {
        JSONObject u = byId("users", uid);
        if (u == null) return fail(1, "用户不存在");
        if (signedToday(uid)) return fail(2, "今天已经签到过了");
        add("signs", new JSONObject().fluentPut("userId", n(uid)).fluentPut("day", day(System.currentTimeMillis())));
        coins(u, 5, "签到奖励");
        return ok(signedDays(uid), "签到成功");
    }

    private void coins(JSONObject u, int score, String desc) {
        u.put("score", u.getIntValue("score") + score);
        add("scoreLogs", new JSONObject().fluentPut("userId", u.get("id")).fluentPut("score", score).fluentPut("desc", desc));
    }

    private JSONObject share(String uid, int type) {
        JSONObject u = byId("users", uid);
        if (u == null) return fail(1, "用户不存在");
        if (type < 1 || type > 4) return fail(2, "未知的分享平台");
        coins(u, 2, "分享奖励");
        return ok(u.getIntValue("score"), "分享成功");
    }

    private JSONObject myCount(String uid) {
        return ok(new JSONObject().fluentPut("commentCount", where("comments", "userId", uid).size())
                .fluentPut("shopLeavingMessageCount", myMessages(uid, "shopId").size())
                .fluentPut("activityLeavingMessageCount", myMessages(uid, "activityId").size()));
    }

    private List<JSONObject> myMessages(String uid, String targetKey) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject m : where("messages", "userId", uid)) {
            if (m.get(targetKey) != null) out.add(m);
        }
        return sorted(out, "createdAt");
    }

    private JSONObject apply(Map<String, String> p) {
        if (s(p, "name").isEmpty() || s(p, "phone").isEmpty()) return fail(2, "请填写完整的入驻信息");
        if (!s(p, "shop_id").isEmpty() && byId("shops", s(p, "shop_id")) == null) return fail(1, "商家不存在");
        return ok(add("applications", new JSONObject(new HashMap<String, Object>(p))).get("id"), "提交成功，我们会尽快与您联系");
    }

    // ------------------------------------------------------------------ shops

    private List<JSONObject> banners(String place) {
        return where("banners", "place", place);
    }

    private JSONObject shopList(Map<String, String> p) {
        return ok(new JSONObject().fluentPut("bannerList", banners("home")).fluentPut("hotPicList", banners("hotpic"))
                .fluentPut("shopList", page(shops(all("shops"), p), p)));
    }

    /** Shops whose name, address or interest tags hold the key; a searched key counts as a hot word. */
    private JSONObject shopsByKey(Map<String, String> p) {
        String key = s(p, "key");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : t("shops")) {
            JSONObject shop = (JSONObject) o;
            if ((shop.getString("name") + shop.getString("address") + shop.getString("shopICTList")).contains(key)) rows.add(shop);
        }
        if (!key.isEmpty()) {
            JSONObject word = first("hotWords", "name", key);
            if (word == null) word = add("hotWords", new JSONObject().fluentPut("name", key).fluentPut("count", 0));
            word.put("count", word.getIntValue("count") + 1);
        }
        return ok(page(shops(rows, p), p));
    }

    private JSONArray hotWords() {
        List<JSONObject> words = sorted(t("hotWords"), "count");
        return new JSONArray(new ArrayList<Object>(words.subList(0, Math.min(10, words.size()))));
    }

    /** Other shops with the same interest tag (ict_id), the shop itself left out. */
    private JSONObject moreShop(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : t("shops")) {
            JSONObject shop = (JSONObject) o;
            boolean tagged = s(p, "ict_id").isEmpty();
            for (Object ict : shop.getJSONArray("shopICTList")) tagged |= is((JSONObject) ict, "ictId", s(p, "ict_id"));
            if (tagged && !is(shop, "id", s(p, "shop_id"))) rows.add(shop);
        }
        return ok(page(shops(rows, p), p));
    }

    private JSONObject shopInfo(String id, String uid) {
        JSONObject shop = byId("shops", id);
        if (shop == null) return fail(1, "商家不存在");
        List<JSONObject> goods = new ArrayList<JSONObject>();
        for (JSONObject g : where("goods", "shopId", id)) goods.add(goodsView(g));
        return ok(new JSONObject().fluentPut("shop", shops(Collections.singletonList(shop), new HashMap<String, String>()).get(0))
                .fluentPut("isUserCollection", collected("shop", shop.get("id"), uid)).fluentPut("goodsList", goods));
    }

    private JSONObject goodsView(JSONObject g) {
        JSONObject v = copy(g);
        int sold = g.getIntValue("buyQuantity");
        for (JSONObject o : where("orders", "goodsId", g.get("id"))) sold += o.getIntValue("status") >= 2 ? o.getIntValue("quantity") : 0;
        v.put("buyQuantity", sold);
        v.put("shop_id", g.get("shopId"));
        return v;
    }

    private JSONObject goods(String id) {
        JSONObject g = byId("goods", id);
        return g == null ? fail(1, "商品不存在") : ok(goodsView(g));
    }

    /**
     * One endpoint for collect (isCollection=true), uncollect (false) and, without a target id, the user's list.
     */
    private JSONObject collect(String kind, String table, String targetId, String uid, Map<String, String> p) {
        if (targetId.isEmpty()) {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject c : sorted(where("collections", "userId", uid), "createdAt")) {
                JSONObject target = is(c, "kind", kind) ? byId(table, c.get("targetId")) : null;
                if (target != null) {
                    rows.add("shop".equals(kind) ? shops(Collections.singletonList(target), p).get(0)
                            : "activity".equals(kind) ? activity(target, uid, p) : article(target, uid));
                }
            }
            return ok(page(rows, p));
        }
        if (byId("users", uid) == null) return fail(1, "请先登录");
        if (byId(table, targetId) == null) return fail(1, "收藏的内容不存在");
        boolean has = collected(kind, targetId, uid);
        if (Boolean.parseBoolean(s(p, "isCollection"))) {
            if (!has) add("collections", new JSONObject().fluentPut("userId", n(uid)).fluentPut("kind", kind).fluentPut("targetId", n(targetId)));
            return ok(null, "收藏成功");
        }
        for (JSONObject c : where("collections", "userId", uid)) {
            if (is(c, "kind", kind) && is(c, "targetId", targetId)) t("collections").remove(c);
        }
        return ok(null, "取消收藏成功");
    }

    private JSONObject reserve(Map<String, String> p, String uid) {
        if (byId("users", uid) == null) return fail(1, "请先登录");
        if (byId("shops", s(p, "shop_id")) == null) return fail(1, "商家不存在");
        if (!s(p, "phone").matches("1\\d{10}")) return fail(2, "请输入正确的手机号");
        for (JSONObject r : where("reservations", "userId", uid)) {
            if (is(r, "shopId", s(p, "shop_id"))) return fail(2, "您已经预约过该商家");
        }
        JSONObject r = new JSONObject().fluentPut("userId", n(uid)).fluentPut("shopId", n(s(p, "shop_id"))).fluentPut("isCall", 0);
        for (String key : new String[]{"phone", "child_name", "child_sex", "child_birthday"}) r.put(key, s(p, key));
        return ok(add("reservations", r).get("id"), "预约成功，商家会尽快与您联系");
    }

    private JSONObject reservations(String uid, Map<String, String> p) {
        if (byId("users", uid) == null) return fail(1, "请先登录");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject r : sorted(where("reservations", "userId", uid), "createdAt")) {
            JSONObject shop = byId("shops", r.get("shopId"));
            if (shop == null) continue;
            JSONObject v = shops(Collections.singletonList(shop), p).get(0);
            v.put("reservationId", r.get("id"));
            v.put("reservationCreatedAt", r.get("createdAt"));
            v.put("isCall", r.get("isCall"));
            rows.add(v);
        }
        return ok(page(rows, p));
    }

    /** A leaving message to a shop or an activity; answers it in the CommentModel form. */
    private JSONObject message(String targetKey, String table, String targetId, String uid, String content) {
        if (byId("users", uid) == null) return fail(1, "请先登录");
        if (byId(table, targetId) == null) return fail(1, "shopId".equals(targetKey) ? "商家不存在" : "活动不存在");
        if (content.isEmpty()) return fail(2, "请输入留言内容");
        JSONObject m = add("messages", new JSONObject().fluentPut(targetKey, n(targetId)).fluentPut("userId", n(uid))
                .fluentPut("content", content).fluentPut("reply", ""));
        return ok(views(Collections.singletonList(m)).get(0), "留言成功");
    }

    /** A scored comment on a shop; with a used order's tradeNo the order becomes commented and earns coins. */
    private JSONObject comment(Map<String, String> p, String uid) {
        JSONObject u = byId("users", uid);
        if (u == null) return fail(1, "请先登录");
        if (byId("shops", s(p, "shop_id")) == null) return fail(1, "商家不存在");
        int score = i(p, "score", 5);
        if (score < 1 || score > 5) return fail(2, "请给商家打分");
        if (s(p, "content").isEmpty()) return fail(2, "请输入评价内容");
        JSONObject order = first("orders", "tradeNo", s(p, "tradeNo"));
        if (order != null) {
            if (!is(order, "userId", uid) || order.getIntValue("status") != 3) return fail(2, "该订单不能评价");
            order.put("status", 4);
            coins(u, 10, "评价奖励");
        }
        String image = s(p, "images").isEmpty() ? s(p, "image") : s(p, "images");
        JSONObject c = add("comments", new JSONObject().fluentPut("shopId", n(s(p, "shop_id"))).fluentPut("userId", n(uid))
                .fluentPut("score", score).fluentPut("content", s(p, "content")).fluentPut("image", image.isEmpty() ? null : image)
                .fluentPut("reply", "").fluentPut("tradeNo", s(p, "tradeNo")));
        return ok(views(Collections.singletonList(c)).get(0), "评价成功");
    }

    private JSONObject correction(Map<String, String> p) {
        if (byId("shops", s(p, "shop_id")) == null) return fail(1, "商家不存在");
        if (i(p, "type", 0) < 1 || i(p, "type", 0) > 4) return fail(2, "请选择报错类型");
        return ok(add("corrections", new JSONObject(new HashMap<String, Object>(p))).get("id"), "提交成功");
    }

    // ------------------------------------------------------------------ activities and articles

    private JSONObject activities(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject a : sorted(t("activities"), "createdAt")) {
            boolean district = i(p, "dc_id", 0) == 0 || is(a, "dcId", s(p, "dc_id"));
            if (district && (a.getString("title") + a.getString("subtitle") + a.getString("address")).contains(s(p, "key"))) {
                rows.add(activity(a, s(p, "user_id"), p));
            }
        }
        return ok(page(rows, p));
    }

    private JSONObject activityDetail(String id, String uid, Map<String, String> p) {
        JSONObject a = byId("activities", id);
        return a == null ? fail(1, "活动不存在") : ok(activity(a, uid, p));
    }

    /** data.banner (the hot page's banners) and data.article, a page of articles by type and keyword. */
    private JSONObject articles(Map<String, String> p, String uid) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject a : sorted(t("articles"), "createdAt")) {
            boolean typed = s(p, "type").isEmpty() || is(a, "type", s(p, "type"));
            if (typed && a.getString("title").contains(s(p, "keyword"))) rows.add(article(a, uid));
        }
        return ok(new JSONObject().fluentPut("banner", banners("hot")).fluentPut("article", page(rows, p)));
    }

    private JSONObject browse(String id) {
        JSONObject a = byId("articles", id);
        if (a == null) return fail(1, "文章不存在");
        a.put("browseQuantity", a.getIntValue("browseQuantity") + 1);
        return ok(a.getIntValue("browseQuantity"));
    }

    private JSONObject articleComment(String uid, String articleId, String content) {
        if (byId("users", uid) == null) return fail(1, "请先登录");
        if (byId("articles", articleId) == null) return fail(1, "文章不存在");
        if (content.isEmpty()) return fail(2, "请输入评论内容");
        JSONObject c = add("articleComments", new JSONObject().fluentPut("articleId", n(articleId)).fluentPut("userId", n(uid))
                .fluentPut("content", content));
        return ok(views(Collections.singletonList(c)).get(0), "评论成功");
    }

    // ------------------------------------------------------------------ orders and pay

    /** Shop goods, activity and face-to-face orders: answers the new order's tradeNo. */
    private JSONObject createOrder(Map<String, String> p, String uid, String kind) {
        if (byId("users", uid) == null) return fail(1, "请先登录");
        int quantity = "face".equals(kind) ? 1 : i(p, "quantity", 1);
        if (quantity < 1) return fail(2, "请选择数量");
        JSONObject o = new JSONObject().fluentPut("userId", n(uid)).fluentPut("status", 1).fluentPut("vcode", "");
        if ("shop".equals(kind)) {
            JSONObject g = byId("goods", s(p, "shop_goods_id"));
            if (g == null) return fail(1, "商品不存在");
            int min = g.getIntValue("minBuy") == 99999 ? 1 : g.getIntValue("minBuy");
            if (quantity < min) return fail(2, min + "份起售");
            o.fluentPut("shopId", g.get("shopId")).fluentPut("goodsId", g.get("id")).fluentPut("name", g.get("name"))
                    .fluentPut("image", g.get("showImage")).fluentPut("unitPrice", g.getDoubleValue("money"));
        } else if ("activity".equals(kind)) {
            JSONObject a = byId("activities", s(p, "activity_id"));
            if (a == null) return fail(1, "活动不存在");
            if (!a.getBooleanValue("isPay")) return fail(2, "该活动已停止报名");
            int limit = a.getIntValue("limitNumber"), bought = 0;
            for (JSONObject old : where("orders", "activityId", a.get("id"))) {
                bought += is(old, "userId", uid) && old.getIntValue("status") != 6 ? old.getIntValue("quantity") : 0;
            }
            if (limit != 99999 && bought + quantity > limit) return fail(2, "一个账户限购" + limit + "张");
            o.fluentPut("shopId", a.get("shop_id")).fluentPut("activityId", a.get("id")).fluentPut("name", a.get("title"))
                    .fluentPut("image", a.get("showImage")).fluentPut("unitPrice", a.getDoubleValue("price"));
        } else {
            JSONObject shop = byId("shops", s(p, "shop_id"));
            if (d(p, "money") <= 0) return fail(2, "请输入金额");
            o.fluentPut("shopId", n(s(p, "shop_id"))).fluentPut("name", shop == null ? "面对面付款" : shop.getString("name"))
                    .fluentPut("image", shop == null ? "" : shop.getString("showImage")).fluentPut("unitPrice", d(p, "money"));
        }
        o.put("type", "activity".equals(kind) ? "activity" : "shop");
        o.put("quantity", quantity);
        o.put("totalPrice", Math.round(o.getDoubleValue("unitPrice") * quantity * 100) / 100.0);
        for (String key : new String[]{"desc", "phone", "child_name", "child_sex", "child_birthday"}) o.put(key, s(p, key));
        o.put("createAt", System.currentTimeMillis());
        add("orders", o);
        String tradeNo = ("activity".equals(kind) ? "A" : "S") + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", o.getIntValue("id"));
        o.put("tradeNo", tradeNo);
        return ok(tradeNo, "下单成功");
    }

    /** The order as the confirm, pay-result and detail screens read it. */
    private JSONObject orderByTradeNo(String tradeNo) {
        JSONObject o = first("orders", "tradeNo", tradeNo);
        if (o == null) return fail(1, "订单不存在");
        JSONObject v = order(o);
        JSONObject g = byId("goods", o.get("goodsId")), a = byId("activities", o.get("activityId"));
        JSONObject from = a != null ? a : g;
        v.put("ageGroup", from == null ? "" : from.getString("ageGroup"));
        // activity: limit per account (99999: no limit); goods: minimum purchase
        v.put("limit_number", a != null ? a.getIntValue("limitNumber") : g != null && g.getIntValue("minBuy") != 99999 ? g.getIntValue("minBuy") : 1);
        return ok(v);
    }

    private JSONObject orders(String uid, int status, Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject o : sorted(where("orders", "userId", uid), "createAt")) {
            int st = o.getIntValue("status");
            if (status == 0 || st == status || (status == 56 && (st == 5 || st == 6))) rows.add(order(o));
        }
        return ok(page(rows, p));
    }

    private JSONObject deleteOrder(String uid, String orderId) {
        JSONObject o = byId("orders", orderId);
        if (o == null || !is(o, "userId", uid)) return fail(1, "订单不存在");
        int st = o.getIntValue("status");
        if (st != 1 && st != 4 && st != 6) return fail(2, "该订单不能删除");
        t("orders").remove(o);
        return ok(null, "删除成功");
    }

    private JSONObject refund(String uid, String orderId, String content) {
        JSONObject o = byId("orders", orderId);
        if (o == null || !is(o, "userId", uid)) return fail(1, "订单不存在");
        if (o.getIntValue("status") != 2) return fail(2, "该订单不能退款");
        if (content.isEmpty()) return fail(2, "请输入您的退款说明");
        o.put("status", 5);
        o.put("refundReason", content);
        return ok(order(o), "提交成功");
    }

    /**
     * What PayActivity hands to the payment SDK: for Alipay (payment_type 1) the signed order string, for WeChat (2)
     * the PayReq fields. Payment itself stays with the payment stand-ins (unpaid).
     */
    private JSONObject pay(String tradeNo, int paymentType) {
        JSONObject o = first("orders", "tradeNo", tradeNo);
        if (o == null) return fail(1, "订单不存在");
        if (o.getIntValue("status") != 1) return fail(2, "订单已支付");
        String total = String.format("%.2f", o.getDoubleValue("totalPrice"));
        Map<String, String> f = new TreeMap<String, String>();
        if (paymentType == 1) {
            f.put("app_id", pay.getString("alipayAppId"));
            f.put("biz_content", new JSONObject(true).fluentPut("out_trade_no", tradeNo).fluentPut("total_amount", total)
                    .fluentPut("subject", o.getString("name")).fluentPut("product_code", "QUICK_MSECURITY_PAY").toJSONString());
            f.put("charset", "utf-8");
            f.put("method", "alipay.trade.app.pay");
            f.put("sign_type", "HMAC-SHA256");
            f.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            f.put("version", "1.0");
            StringBuilder order = new StringBuilder();
            try {
                for (Map.Entry<String, String> e : f.entrySet()) order.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
                order.append("sign=").append(URLEncoder.encode(sign(f), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            o.put("paymentType", 1);
            return ok(order.toString());
        }
        if (paymentType != 2) return fail(2, "请选择支付方式");
        f.put("appid", pay.getString("wxAppId"));
        f.put("partnerid", pay.getString("wxPartnerId"));
        // WeChat Pay hands out prepayid from its unified order call. Here it is made up locally
        // from the day and time, the order id and a random number.
        f.put("prepayid", "wx" + new SimpleDateFormat("ddHHmmss").format(new Date()) + o.get("id") + random.nextInt(100000));
        f.put("package", "Sign=WXPay");
        f.put("noncestr", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        f.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        f.put("sign", sign(f));
        o.put("paymentType", 2);
        return ok(new JSONObject(new HashMap<String, Object>(f)));
    }

    /** HMAC-SHA256 (upper-case hex) of the sorted fields with the server's key. */
    private String sign(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(fields).entrySet()) text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(pay.getString("key").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.append("key=").append(pay.getString("key")).toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ circle

    private JSONObject circle(String id, String uid) {
        JSONObject post = byId("posts", id);
        return post == null ? fail(1, "帖子不存在") : ok(posts(Collections.singletonList(post), uid).get(0));
    }

    private JSONObject like(String circleId, String uid) {
        if (byId("users", uid) == null) return fail(1, "请先登录");
        if (byId("posts", circleId) == null) return fail(1, "帖子不存在");
        for (JSONObject l : where("likes", "circleId", circleId)) {
            if (is(l, "userId", uid)) return fail(3, "您已经赞过了");
        }
        t("likes").add(new JSONObject().fluentPut("circleId", n(circleId)).fluentPut("userId", n(uid)));
        return ok(where("likes", "circleId", circleId).size(), "点赞成功");
    }

    /**
     * Without circle_reply_id: a reply post to the circle post (answered in the CicileModel form); with it: a user
     * reply under that reply post, to its writer or to the user reply circle_user_reply_id (CicileReplayModel form).
     */
    private JSONObject reply(Map<String, String> p, String uid) {
        if (byId("users", uid) == null) return fail(1, "请先登录");
        JSONObject post = byId("posts", s(p, "circle_id"));
        if (post == null) return fail(1, "帖子不存在");
        if (s(p, "content").isEmpty()) return fail(2, "请输入回复内容");
        if (s(p, "circle_reply_id").isEmpty()) {
            JSONObject r = add("replies", new JSONObject().fluentPut("circleId", post.get("id")).fluentPut("userId", n(uid))
                    .fluentPut("content", s(p, "content")).fluentPut("read", is(post, "userId", uid)));
            return ok(replies(Collections.singletonList(r)).get(0), "回复成功");
        }
        JSONObject r = byId("replies", s(p, "circle_reply_id"));
        if (r == null) return fail(1, "评论不存在");
        JSONObject to = byId("userReplies", s(p, "circle_user_reply_id"));
        Object toUser = to != null ? to.get("userId") : r.get("userId");
        JSONObject ur = add("userReplies", new JSONObject().fluentPut("circleId", post.get("id")).fluentPut("replyId", r.get("id"))
                .fluentPut("userId", n(uid)).fluentPut("replyUserId", toUser).fluentPut("content", s(p, "content"))
                .fluentPut("read", String.valueOf(toUser).equals(uid)));
        return ok(userReply(ur), "回复成功");
    }

    /** Replies to the user's posts and user replies to the user, written by others (only the unread ones if asked). */
    private List<JSONObject> received(String uid, boolean unreadOnly) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : t("replies")) {
            JSONObject r = (JSONObject) o;
            JSONObject post = byId("posts", r.get("circleId"));
            if (post != null && is(post, "userId", uid) && !is(r, "userId", uid) && !(unreadOnly && r.getBooleanValue("read"))) out.add(r);
        }
        for (JSONObject r : where("userReplies", "replyUserId", uid)) {
            if (!is(r, "userId", uid) && !(unreadOnly && r.getBooleanValue("read"))) out.add(r);
        }
        return sorted(out, "createdAt");
    }

    private JSONObject myCircle(String uid, Map<String, String> p) {
        return ok(page(posts(sorted(where("posts", "userId", uid), "createdAt"), uid), p));
    }

    /** The replies the user received (avatar, name, content, cpId = the post, isRead); those listed become read. */
    private JSONObject myCircleReply(String uid, Map<String, String> p) {
        List<JSONObject> rows = received(uid, false), views = new ArrayList<JSONObject>();
        for (JSONObject r : rows) {
            JSONObject v = copy(r);
            v.putAll(author(r.get("userId")));
            v.put("cpId", r.get("circleId"));
            v.put("isRead", r.getBooleanValue("read"));
            views.add(v);
        }
        JSONObject page = page(views, p);
        int from = (page.getIntValue("pageNumber") - 1) * page.getIntValue("pageSize");
        for (int k = from; k < from + page.getJSONArray("list").size(); k++) rows.get(k).put("read", true);
        return ok(page);
    }

    private JSONObject deletePost(String id, String uid) {
        JSONObject post = byId("posts", id);
        if (post == null) return fail(1, "帖子不存在");
        if (!is(post, "userId", uid)) return fail(2, "只能删除自己的帖子");
        t("posts").remove(post);
        for (String table : new String[]{"replies", "userReplies", "likes"}) t(table).removeAll(where(table, "circleId", id));
        return ok(null, "删除成功");
    }

    /** A reply post goes by its writer or by the circle post's owner, with the user replies under it. */
    private JSONObject deleteReply(String id, String uid) {
        JSONObject r = byId("replies", id);
        if (r == null) return fail(1, "评论不存在");
        JSONObject post = byId("posts", r.get("circleId"));
        if (!is(r, "userId", uid) && (post == null || !is(post, "userId", uid))) return fail(2, "只能删除自己的评论");
        t("replies").remove(r);
        t("userReplies").removeAll(where("userReplies", "replyId", id));
        return ok(null, "删除成功");
    }

    private JSONObject deleteUserReply(String id, String uid) {
        JSONObject r = byId("userReplies", id);
        if (r == null) return fail(1, "回复不存在");
        if (!is(r, "userId", uid)) return fail(2, "只能删除自己的回复");
        t("userReplies").remove(r);
        return ok(null, "删除成功");
    }
}

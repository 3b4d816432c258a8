/*
 * Stand-in for the hotfix (Sophix) patch server, part of the backend replacement; protocol taken from the SDK's
 * PatchHandler. Under BASE (the app's hotfix_base_path):
 * GET /u/{appId}/{appVersion}/{patchVersion}/{clientId}/ answers the newest published patch above the client's
 * version (or none), x-hotfix-retcode and x-hotfix-hmac of the body; /r/{appId}/{appVersion}/{info}/{patchVersion}/
 * {clientId}/ records a report; /f/{token}/{name} is the patch file. x-hotfix-token must be the HMAC of the path plus
 * the day (yyyyMMdd, GMT; the client's cdate within a day of ours) with the app's secret, or the answer is 403 with
 * x-hotfix-cur-time. The apps and secrets it knows are in hotfix-apps.properties beside it.
 */
package com.zaltevia.backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HotfixServer {
    public static final String BASE = "/hotfix";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Map<String, String> secrets = new ConcurrentHashMap<String, String>();
    /** appId/appVersion → latest patch */
    private static final Map<String, Patch> patches = new ConcurrentHashMap<String, Patch>();
    private static final Map<String, Patch> files = new ConcurrentHashMap<String, Patch>();
    private static final List<String> reports = new CopyOnWriteArrayList<String>();

    private static class Patch {
        int version;
        byte[] file;
        String token = UUID.randomUUID().toString().replace("-", "");
    }

    /** Drops the published patches and the reports. */
    public static void reset() {
        patches.clear();
        files.clear();
        reports.clear();
    }

    public static void mount(HttpServer server) {
        reset();
        secrets.clear();
        Properties apps = new Properties();
        try {
            InputStream in = HotfixServer.class.getResourceAsStream("hotfix-apps.properties");
            apps.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("hotfix-apps.properties", e);
        }
        for (String appId : apps.stringPropertyNames()) {
            secrets.put(appId, apps.getProperty(appId));
        }
        server.createContext(BASE + "/u/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                query(ex);
            }
        });
        server.createContext(BASE + "/r/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                report(ex);
            }
        });
        server.createContext(BASE + "/f/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String[] p = ex.getRequestURI().getRawPath().substring(BASE.length()).split("/");
                Patch patch = p.length == 4 ? files.get(p[2]) : null;
                send(ex, patch == null ? 404 : 200, patch == null ? null : patch.file);
            }
        });
    }

    /** Publishes a patch: clients with an older one get it on their next query. */
    public static void publish(String appId, String appVersion, int patchVersion, byte[] file) {
        Patch patch = new Patch();
        patch.version = patchVersion;
        patch.file = file.clone();
        files.put(patch.token, patch);
        Patch old = patches.get(appId + "/" + appVersion);
        if (old == null || old.version < patchVersion) {
            patches.put(appId + "/" + appVersion, patch);
        }
    }

    /** report paths received (/r/...), in order of arrival */
    public static List<String> reports() {
        return reports;
    }

    private static void query(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring(BASE.length());
        String[] p = path.split("/");
        if (p.length != 6) {
            send(ex, 404, null);
            return;
        }
        String secret = secrets.get(p[2]);
        if (secret == null) {
            ex.getResponseHeaders().set("x-hotfix-retcode", "-101");
            send(ex, 200, null);
            return;
        }
        String ext = ex.getRequestHeaders().getFirst("x-hotfix-ext");
        if (!authorized(ex, path, secret, ext != null && ext.startsWith("cdate=") ? ext.substring(6) : day(0))) {
            return;
        }
        int current;
        try {
            current = Integer.parseInt(p[4]);
        } catch (NumberFormatException e) {
            current = 0;
        }
        Patch patch = patches.get(p[2] + "/" + p[3]);
        JSONObject json = new JSONObject();
        if (patch != null && patch.version > current) {
            json.put("patch_version", patch.version);
            json.put("file_size", patch.file.length);
            json.put("file_token", patch.token);
            json.put("file_url", "http://" + ex.getRequestHeaders().getFirst("Host") + BASE + "/f/" + patch.token + "/patch.jar");
            json.put("file_hmac", sign(patch.file, secret));
        } else {
            json.put("patch_version", current);
            json.put("file_size", 0);
        }
        byte[] body = json.toJSONString().getBytes(UTF8);
        ex.getResponseHeaders().set("x-hotfix-retcode", "0");
        ex.getResponseHeaders().set("x-hotfix-hmac", sign(body, secret));
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, body);
    }

    private static void report(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring(BASE.length());
        String[] p = path.split("/");
        String secret = p.length == 7 ? secrets.get(p[2]) : null;
        if (secret == null) {
            send(ex, 404, null);
        } else if (authorized(ex, path, secret, day(0))) {
            reports.add(path);
            ex.getResponseHeaders().set("x-hotfix-retcode", "0");
            send(ex, 200, null);
        }
    }

    /** Token matches and the date is within a day of ours; else answers 403 with our date. */
    private static boolean authorized(HttpExchange ex, String path, String secret, String date) throws IOException {
        String token = ex.getRequestHeaders().getFirst("x-hotfix-token");
        boolean near = date.equals(day(0)) || date.equals(day(-1)) || date.equals(day(1));
        if (near && token != null && token.equals(sign((path + date).getBytes(UTF8), secret))) {
            return true;
        }
        ex.getResponseHeaders().set("x-hotfix-cur-time", day(0));
        send(ex, 403, null);
        return false;
    }

    private static String day(int offset) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new java.util.Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private static String sign(byte[] data, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(UTF8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
        ex.close();
    }
}

// Stand-in for the app's cloud HTTP API (the paths ApiClient and DoorbellApi name): HTTP on
// 127.0.0.1, JSON {resultCode, msg, content}, 10006 for a dead session. Accounts, sessions,
// devices, shares, recordings, cloud services, orders, cards, questions and feedback are kept in
// StubState and every answer comes from there. The e-mails a real server sends (activation and
// password codes, shares) are written to the server's log instead. It tells the apps of a user
// about shares and removals through StubState.pushToUser (the command relay carries them).
package com.ren68.rexing.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves each request by matching the longest leading run of its decoded path segments against the
 * route table, passing the segments after that route as arguments, with fields from the query
 * string and a url-encoded or multipart body. Handlers run one at a time under the StubState
 * monitor; signedIn and owned end a handler early by throwing Refused, whose JSON becomes the
 * reply. Every reply, failures included, goes out with HTTP status 200, and a thrown error becomes
 * resultCode -1. Messages a handler queues with Req.push are delivered only after the reply is
 * written and the lock is released.
 */
final class ApiServer {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s/]+@[^@\\s/]+\\.[^@\\s/]+");
    private static final int MAX_SHARES = 10;
    private static final int TALK_PAGE = 20;
    private static final SecureRandom RANDOM = new SecureRandom();

    private interface Route {
        Object answer(Req r) throws Exception;
    }

    /** A reply that is not the JSON envelope: a web page or plain text. */
    private static final class Raw {
        final String type;
        final String body;

        Raw(String type, String body) {
            this.type = type;
            this.body = body;
        }
    }

    /** One request: the path segments after its route, query and form fields, uploaded files. */
    private static final class Req {
        final List<String> args;
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        /** Messages for users' apps, sent once the state's lock is left. */
        final List<Object[]> pushes = new ArrayList<>();

        Req(List<String> args) {
            this.args = args;
        }

        String arg(int i) {
            return i < args.size() ? args.get(i) : "";
        }

        /** The last segment. */
        String last() {
            return args.isEmpty() ? "" : args.get(args.size() - 1);
        }

        /** The segments between the first and the last, joined (a file name may hold '/'). */
        String middle() {
            return args.size() < 3 ? "" : String.join("/", args.subList(1, args.size() - 1));
        }

        String field(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }

        void push(String email, JSONObject message) {
            pushes.add(new Object[]{email, message});
        }
    }

    private final StubState state;
    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final String base;
    /** The device models' capabilities, as the app ships them in assets/configs.json. */
    private final JSONArray configs;

    ApiServer(StubState state, int port) throws Exception {
        this.state = state;
        this.base = "http://127.0.0.1:" + port + "/";
        String configFile = System.getProperty("rexing.stub.configs", "src/main/assets/configs.json");
        configs = Files.exists(Paths.get(configFile))
                ? new JSONArray(new String(Files.readAllBytes(Paths.get(configFile)), StandardCharsets.UTF_8)) : new JSONArray();
        addRoutes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    private void addRoutes() {
        routes.put("api/login", this::login);
        routes.put("api/register", this::register);
        routes.put("api/activation/resend", r -> resendActivation(r.arg(0)));
        routes.put("api/activation/code", r -> resendActivation(r.arg(0)));
        routes.put("api/activation/activate", this::activate);
        routes.put("api/password/code", this::passwordCode);
        routes.put("api/password/reset", this::resetPassword);
        routes.put("api/password/change", this::changePassword);
        routes.put("api/account/delete", this::deleteAccount);
        routes.put("api/session", this::checkSession);
        routes.put("api/push-token", this::pushToken);
        routes.put("api/upload", this::upload);
        routes.put("api/content", r -> new Raw("text/html", page(r.arg(1))));
        routes.put("api/feedback", this::feedback);
        routes.put("page/agreement", r -> new Raw("text/html", page("agreement")));
        routes.put("page/privacy", r -> new Raw("text/html", page("privacy")));
        routes.put("page/help", r -> new Raw("text/html", page("help")));
        routes.put("page/app-update", r -> new Raw("text/html", page("app-update")));

        routes.put("api/devices", this::deviceList);
        routes.put("api/device/configs", r -> ok(new JSONObject().put("images", new JSONArray())
                .put("sub", new JSONArray()).put("attribute", configs)));
        routes.put("api/device/properties", this::properties);
        routes.put("api/device/notification", r -> setOnDevice(r, r.arg(1), "notify_mode", Integer.parseInt(r.arg(2))));
        routes.put("api/device/upgrade-state", r -> ok(new JSONObject().put("state", // 1: an upgrade the app reported started is running
                "1".equals(state.upgrades.getOrDefault(r.arg(0), new JSONObject()).optString("reported")) ? 1 : 0)));
        routes.put("api/device/remove", this::removeDevice);
        routes.put("api/device/delete", this::deleteDevice);
        routes.put("api/device/rename", this::rename);
        routes.put("api/device/order", this::sortOrder);
        routes.put("api/device/transfer", this::transfer);
        routes.put("api/device/timezone", r -> setOnDevice(r.field("session_id"), r.field("sn"), "timezone", r.field("timezone")));
        routes.put("api/device/volume", r -> setOnDevice(r.field("session_id"), r.field("sn"), "ring_volume", Integer.parseInt(r.field("volume"))));
        routes.put("api/device/wifi", r -> setOnDevice(r.field("session_id"), r.field("sn"), "rssi", Integer.parseInt(r.field("rssi"))));
        routes.put("api/device/upgrade", this::upgradeInfo);
        routes.put("api/device/upgrade-report", this::upgradeReport);
        routes.put("api/event/report", this::eventReport);
        routes.put("api/time", r -> user(r.arg(0)) == null ? dead()
                : ok(new JSONObject().put("time", System.currentTimeMillis() / 1000)));
        routes.put("api/device/qrkey", this::qrKey);
        routes.put("api/device/rcode", this::rcode);

        routes.put("api/share/qrcode", this::shareQrCode);
        routes.put("api/share/accept", this::acceptShare);
        routes.put("api/share/users", this::sharedUsers);
        routes.put("api/share/email", this::shareByEmail);
        routes.put("api/share/delete", this::deleteShares);
        routes.put("api/share/delete-id", this::deleteShareById);

        routes.put("api/video/list", this::videoList);
        routes.put("api/video/info", this::videoInfo);
        routes.put("api/video/dates", r -> calendar(r, false));
        routes.put("api/video/calendar", r -> calendar(r, true));
        routes.put("api/video/days", this::daySummaries);
        routes.put("api/video/delete", this::deleteVideos);
        routes.put("api/oss/config", r -> user(r.arg(0)) == null ? dead() : ok(new JSONObject().put("oss_config",
                new JSONObject().put("endpoint", StubState.ossEndpoint()).put("bucket", StubState.DOWNLOAD_BUCKET))));
        routes.put("api/oss/picture", this::pictureStore);

        routes.put("api/cloud/storage", this::cloudStorage);
        routes.put("api/cloud/service", this::serviceInfo);
        routes.put("api/cloud/order", this::confirmOrder);

        routes.put("api/service/talks", this::serviceTalks);
        routes.put("api/card", this::cardInfo);
        routes.put("api/card/redeem", this::redeem);
        routes.put("api/promotion", this::promotion);
        routes.put("api/question/list", this::questionList);
        routes.put("api/question/create", this::createQuestion);
        routes.put("api/question/talks", r -> questionTalks(r, false));
        routes.put("api/feedback/talks", r -> questionTalks(r, true));
    }

    // ---- plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Object answer;
        Req req = null;
        try {
            String[] raw = ex.getRequestURI().getRawPath().split("/");
            List<String> segments = new ArrayList<>();
            for (String s : raw) {
                if (!s.isEmpty()) {
                    segments.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
            Route route = null;
            int k = segments.size();
            for (; k > 0 && route == null; k--) {
                route = routes.get(String.join("/", segments.subList(0, k)));
            }
            req = new Req(new ArrayList<>(segments.subList(Math.min(k + 1, segments.size()), segments.size())));
            readFields(ex, req);
            if (route == null) {
                answer = fail(404, "no such path");
            } else {
                synchronized (state) {
                    try {
                        answer = route.answer(req);
                    } catch (Refused refused) {
                        answer = refused.answer;
                    }
                }
            }
        } catch (Exception e) {
            StubState.log("api " + ex.getRequestURI().getPath() + ": " + e);
            try {
                answer = fail(-1, "server error: " + e);
            } catch (Exception impossible) {
                answer = "{}";
            }
        }
        String type = "application/json; charset=utf-8";
        String body = String.valueOf(answer);
        if (answer instanceof Raw) {
            type = ((Raw) answer).type + "; charset=utf-8";
            body = ((Raw) answer).body;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
        if (req != null) {
            for (Object[] push : req.pushes) {
                state.pushToUser((String) push[0], (JSONObject) push[1]);
            }
        }
    }

    private static void readFields(HttpExchange ex, Req req) throws IOException {
        parseForm(ex.getRequestURI().getRawQuery(), req);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return;
        }
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && boundary.find()) {
            parseMultipart(body, boundary.group(1), req);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), req);
        }
    }

    private static void parseForm(String text, Req req) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            req.fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int headersEnd = indexOf(body, blank, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                return;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    req.files.put(name.group(1), data);
                    req.fileNames.put(name.group(1), file.group(1));
                } else {
                    req.fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static JSONObject ok(Object content) throws Exception {
        return new JSONObject().put("resultCode", 0).put("msg", "").put("content", content == null ? new JSONObject() : content);
    }

    private static JSONObject fail(int code, String msg) throws Exception {
        return new JSONObject().put("resultCode", code).put("msg", msg);
    }

    private static JSONObject dead() throws Exception {
        return fail(10006, "Your session has expired, please log in again");
    }

    private String user(String session) {
        return state.userOfSession(session);
    }

    /** A request's answer given before its handler's end: the session or the device does not allow it. */
    private static final class Refused extends Exception {
        final JSONObject answer;

        Refused(JSONObject answer) {
            this.answer = answer;
        }
    }

    /** The user of the session. */
    private String signedIn(String session) throws Exception {
        String user = user(session);
        if (user == null) {
            throw new Refused(dead());
        }
        return user;
    }

    /** The device, when the user owns it. */
    private JSONObject owned(String sn, String user, String why) throws Exception {
        JSONObject device = state.device(sn);
        if (!owns(device, user)) {
            throw new Refused(fail(-1, why));
        }
        return device;
    }

    private static String randomKey() {
        return String.format(Locale.US, "%032x", new java.math.BigInteger(128, RANDOM));
    }

    private static String code6() {
        return String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
    }

    private static boolean owns(JSONObject device, String user) {
        return device != null && user.equals(device.optString("owner_email"));
    }

    private static boolean sees(JSONObject device, String user) {
        return owns(device, user) || device != null && device.optJSONObject("shares").has(user);
    }

    private static JSONObject removal(String sn) throws Exception {
        return new JSONObject().put("cmd", "web-remove-device").put("udid", sn);
    }

    private static String page(String name) {
        String title;
        switch (name) {
            case "agreement":
                title = "User agreement";
                break;
            case "privacy":
                title = "Privacy policy";
                break;
            case "help":
                title = "Help center";
                break;
            case "app-update":
                title = "App update";
                break;
            default:
                title = name;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>This page is served by the doorbell app's stand-in server on this machine.</p></body></html>";
    }

    // ---- account ----

    private Object login(Req r) throws Exception {
        StubState.Account account = state.account(r.field("username"));
        if (account == null) {
            return fail(-1, "This e-mail is not registered");
        }
        if (!account.password.equals(r.field("password"))) {
            return fail(10005, "Wrong password");
        }
        if (!account.activated) {
            return fail(10016, "This account is not activated yet");
        }
        String session = state.newSession(account.email);
        StubState.log("login " + account.email + " (app " + r.field("app_sn") + ")");
        return ok(new JSONObject().put("session_id", session).put("username", account.email)
                .put("uid", account.uid).put("master", 1));
    }

    private Object register(Req r) throws Exception {
        String email = r.field("username").trim();
        if (!EMAIL.matcher(email).matches()) {
            return fail(10010, "This is not a valid e-mail address");
        }
        if (state.account(email) != null) {
            return fail(10002, "This e-mail is already registered");
        }
        if (r.field("password").isEmpty()) {
            return fail(-1, "Enter a password");
        }
        StubState.Account account = state.addAccount(email, r.field("password"));
        account.activationCode = code6();
        mailActivation(account);
        return ok(null);
    }

    private void mailActivation(StubState.Account account) {
        StubState.log("mail to " + account.email + ": activation code " + account.activationCode + ", or open "
                + base + "api/activation/activate/" + account.email + "/" + account.activationCode + "/mail/link");
    }

    private Object resendActivation(String email) throws Exception {
        StubState.Account account = state.account(email);
        if (account == null) {
            return fail(-1, "This e-mail is not registered");
        }
        if (account.activated) {
            return fail(-1, "This account is already activated");
        }
        if (account.activationCode == null) {
            account.activationCode = code6();
        }
        mailActivation(account);
        return ok(null);
    }

    private Object activate(Req r) throws Exception {
        StubState.Account account = state.account(r.arg(0));
        if (account == null) {
            return fail(-1, "This e-mail is not registered");
        }
        if (!account.activated && !r.arg(1).equals(account.activationCode)) {
            return fail(-1, "Wrong activation code");
        }
        account.activated = true;
        StubState.log("account " + account.email + " activated");
        return ok(null);
    }

    private Object passwordCode(Req r) throws Exception {
        StubState.Account account = state.account(r.arg(0));
        if (account == null) {
            return fail(-1, "This e-mail is not registered");
        }
        account.mailCode = code6();
        StubState.log("mail to " + account.email + ": password reset code " + account.mailCode);
        return ok(null);
    }

    private Object resetPassword(Req r) throws Exception {
        StubState.Account account = state.account(r.field("username"));
        if (account == null) {
            return fail(-1, "This e-mail is not registered");
        }
        if (account.mailCode == null || !account.mailCode.equals(r.field("mailCode").trim())) {
            return fail(-1, "Wrong verification code");
        }
        if (r.field("password").isEmpty()) {
            return fail(-1, "Enter a password");
        }
        account.password = r.field("password");
        account.mailCode = null;
        StubState.log("password of " + account.email + " reset");
        return ok(null);
    }

    private Object changePassword(Req r) throws Exception {
        StubState.Account account = state.account(r.field("username"));
        if (account == null) {
            return fail(-1, "This e-mail is not registered");
        }
        if (!account.password.equals(r.field("oldPassword"))) {
            return fail(10005, "Wrong password");
        }
        if (r.field("newPassword").isEmpty()) {
            return fail(-1, "Enter a new password");
        }
        account.password = r.field("newPassword");
        return ok(null);
    }

    private Object deleteAccount(Req r) throws Exception {
        String user = signedIn(r.field("session_id"));
        StubState.Account account = state.account(user);
        if (!account.password.equals(r.field("password"))) {
            return fail(10080, "Wrong password");
        }
        for (JSONObject device : state.devices.values()) {
            if (owns(device, user)) {
                return fail(10081, "Remove your devices first");
            }
        }
        for (JSONObject device : state.devices.values()) {
            device.getJSONObject("shares").remove(user);
        }
        state.sessions.values().removeIf(user::equals);
        state.accounts.remove(user);
        state.deviceOrders.remove(user);
        StubState.log("account " + user + " deleted");
        return ok(null);
    }

    private Object checkSession(Req r) throws Exception {
        String user = signedIn(r.arg(0));
        return ok(new JSONObject()
                .put("cmd_servers", servers(StubServers.port("relay", 8381)))
                .put("p2p_servers", servers(StubServers.port("p2p", 8387)))
                .put("chat_servers", servers(StubServers.port("chat", 8382)))
                .put("stun_servers", servers(StubServers.port("stun", 8388)))
                .put("use_kcp", 0).put("chat_service_enabled", 1).put("server_upgrade", 0)
                .put("uid", state.account(user).uid));
    }

    private static JSONArray servers(int port) throws Exception {
        return new JSONArray().put(new JSONObject().put("ip", "127.0.0.1").put("port", port));
    }

    private Object pushToken(Req r) throws Exception {
        String user = signedIn(r.field("session_id"));
        state.account(user).pushTokens.put(r.field("app_sn"), r.field("push_token"));
        return ok(null);
    }

    private Object upload(Req r) throws Exception {
        String user = signedIn(r.field("session_id"));
        byte[] file = r.files.get("file");
        if (file == null) {
            return fail(-1, "No file");
        }
        String key = state.account(user).uid + "/" + System.currentTimeMillis() + "_" + r.fileNames.get("file");
        state.putObject(StubState.UPLOAD_BUCKET, key, file, "application/octet-stream");
        StubState.log("upload from " + user + " (app " + r.field("app_id") + ", version " + r.field("version") + "): "
                + StubState.UPLOAD_BUCKET + "/" + key + ", " + file.length + " bytes");
        return ok(new JSONObject().put("url", StubState.ossEndpoint() + "/" + StubState.UPLOAD_BUCKET + "/" + key));
    }

    private Object feedback(Req r) throws Exception {
        String user = signedIn(r.field("sessionId"));
        StubState.Account account = state.account(user);
        long now = System.currentTimeMillis();
        if (now - account.lastFeedback < 60_000) {
            return fail(10030, "Feedback was sent less than a minute ago");
        }
        account.lastFeedback = now;
        state.reports.add(new JSONObject().put("kind", "feedback").put("user", user).put("content", r.field("content"))
                .put("os", r.field("os")).put("version", r.field("version")).put("time", now));
        StubState.log("feedback from " + user + ": " + r.field("content"));
        return ok(null);
    }

    // ---- devices ----

    /** Whether the model keeps its recordings on an SD card only, as assets/configs.json says. */
    private boolean sdCardOnly(String model) {
        for (int i = 0; i < configs.length(); i++) {
            JSONObject config = configs.optJSONObject(i);
            if (config != null && model.equals(config.optString("oem"))) {
                return config.optInt("card") == 1 && config.optInt("cloud_storage") == 0;
            }
        }
        return false;
    }

    private Object deviceList(Req r) throws Exception {
        String user = signedIn(r.arg(0));
        JSONArray list = state.devicesOf(user);
        List<JSONObject> sorted = new ArrayList<>();
        Map<String, Integer> order = state.deviceOrders.getOrDefault(user, new HashMap<>());
        for (int i = 0; i < list.length(); i++) {
            JSONObject device = list.getJSONObject(i);
            String sn = device.getString("sn");
            JSONObject service = state.currentService(sn);
            long end = serviceEnd(sn);
            device.put("cloud_state", service == null ? 0 : 1).put("cloud_plan", service == null ? "" : service.getString("info"))
                    .put("cycle_days", service == null ? 0 : service.getInt("cycle_days"))
                    .put("service_days", service == null ? 0 : service.getInt("service_days"))
                    .put("left_days", leftDays(end)).put("exp_date", end == 0 ? "" : StubState.format("yyyy-MM-dd HH:mm:ss", end));
            JSONObject offer = state.upgrades.get(sn);
            if (offer != null) {
                device.put("firmware_ver", offer.getString("firmware_ver")).put("mcu_ver", offer.getString("mcu_ver"))
                        .put("download_url", offer.getString("download_url"));
                // a doorbell that records to its SD card only moves to cloud storage with the offered firmware
                int toCloud = sdCardOnly(device.optString("model")) ? 1 : 0;
                device.put("cloud_upgrade_state", toCloud).put("top_ad", toCloud);
            }
            JSONArray unread = new JSONArray();
            int total = 0;
            for (int screen = 0; screen < 4; screen++) {
                int count = 0;
                for (JSONObject message : state.screenMessages.getOrDefault(sn + "/" + screen, new ArrayList<>())) {
                    count += message.optInt("is_read", 1) == 0 ? 1 : 0;
                }
                unread.put(count);
                total += count;
            }
            device.put("unread_counts", unread).put("unread_count", total);
            sorted.add(device);
        }
        sorted.sort((a, b) -> Integer.compare(order.getOrDefault(a.optString("sn"), Integer.MAX_VALUE),
                order.getOrDefault(b.optString("sn"), Integer.MAX_VALUE)));
        return ok(new JSONArray(sorted));
    }

    private Object properties(Req r) throws Exception {
        JSONObject device = state.device(r.arg(0));
        if (device == null) {
            return fail(-1, "No such device");
        }
        JSONObject properties = new JSONObject()
                .put("PIR", device.has("PIR") ? device.get("PIR") : device.optInt("pir_level"))
                .put("battery_level", device.has("battery_level") ? device.get("battery_level") : device.optInt("battery"));
        for (String key : new String[]{"sd_size", "sd_free_size", "ssid", "rssi", "firmware_ver", "mcu_ver", "mac", "ring_volume"}) {
            properties.put(key, device.opt(key));
        }
        return ok(new JSONObject().put("properties", properties));
    }

    /** A setting of a device the user owns or was shared. */
    private Object setOnDevice(String session, String sn, String key, Object value) throws Exception {
        String user = signedIn(session);
        JSONObject device = state.device(sn);
        if (!sees(device, user)) {
            return fail(-1, "No such device");
        }
        device.put(key, value);
        return ok(null);
    }

    private Object setOnDevice(Req r, String sn, String key, Object value) throws Exception {
        return setOnDevice(r.arg(0), sn, key, value);
    }

    /** The owner deletes the device everywhere; anyone else takes it off their list. */
    private Object removeDevice(Req r) throws Exception {
        String user = signedIn(r.arg(0));
        JSONObject device = state.device(r.arg(1));
        if (!sees(device, user)) {
            return fail(-1, "No such device");
        }
        if (owns(device, user)) {
            dropDevice(r, device);
        } else {
            device.getJSONObject("shares").remove(user);
            StubState.log("share of " + device.getString("sn") + " with " + user + " removed by them");
        }
        return ok(null);
    }

    private void dropDevice(Req r, JSONObject device) throws Exception {
        String sn = device.getString("sn");
        state.devices.remove(sn);
        state.upgrades.remove(sn);
        JSONObject shares = device.getJSONObject("shares");
        for (String email : StubState.keys(shares)) {
            r.push(email, removal(sn));
        }
        StubState.log("device " + sn + " deleted by " + device.getString("owner_email"));
    }

    private Object deleteDevice(Req r) throws Exception {
        String user = signedIn(r.field("session_id"));
        JSONObject device = owned(r.field("device_sn"), user, "Only the owner can delete this device");
        state.reports.add(new JSONObject().put("kind", "device-deleted").put("user", user).put("sn", r.field("device_sn"))
                .put("content", r.field("content")).put("options", r.field("options")).put("version", r.field("version")));
        dropDevice(r, device);
        return ok(null);
    }

    private Object rename(Req r) throws Exception {
        String user = signedIn(r.field("sessionId"));
        JSONObject device = owned(r.field("deviceId"), user, "Only the owner can rename this device");
        if (r.field("deviceName").trim().isEmpty()) {
            return fail(-1, "Enter a name");
        }
        device.put("name", r.field("deviceName").trim());
        return ok(null);
    }

    private Object sortOrder(Req r) throws Exception {
        String user = signedIn(r.field("sessionId"));
        JSONArray data = new JSONArray(r.field("data"));
        Map<String, Integer> order = new HashMap<>();
        for (int i = 0; i < data.length(); i++) {
            order.put(data.getJSONObject(i).getString("deviceId"), data.getJSONObject(i).getInt("order"));
        }
        state.deviceOrders.put(user, order);
        return ok(null);
    }

    private Object transfer(Req r) throws Exception {
        String user = signedIn(r.arg(0));
        JSONObject device = owned(r.arg(1), user, "Only the owner can transfer this device");
        StubState.Account target = state.account(r.arg(2));
        if (target == null || target.email.equals(user)) {
            return fail(-1, target == null ? "This e-mail is not registered" : "You own this device already");
        }
        device.put("owner_email", target.email);
        device.getJSONObject("shares").remove(target.email);
        r.push(target.email, new JSONObject().put("cmd", "web-email-share-device").put("udid", device.getString("sn")));
        StubState.log("device " + device.getString("sn") + " transferred from " + user + " to " + target.email);
        return ok(null);
    }

    private Object upgradeInfo(Req r) throws Exception {
        signedIn(r.arg(0));
        JSONObject offer = state.upgrades.get(r.arg(1));
        return ok(offer == null ? new JSONObject() : new JSONObject().put("mcu_ver", offer.getString("mcu_ver"))
                .put("firmware_ver", offer.getString("firmware_ver")).put("download_url", offer.getString("download_url")));
    }

    private Object upgradeReport(Req r) throws Exception {
        signedIn(r.arg(0));
        JSONObject offer = state.upgrades.get(r.arg(1));
        if (offer != null) {
            offer.put("reported", r.arg(2));
        }
        return ok(null);
    }

    private Object eventReport(Req r) throws Exception {
        String user = signedIn(r.arg(0));
        state.reports.add(new JSONObject().put("kind", "event").put("user", user).put("sn", r.arg(1)).put("type", r.arg(2))
                .put("time", System.currentTimeMillis()));
        return ok(null);
    }

    private Object qrKey(Req r) throws Exception {
        String user = signedIn(r.field("sessionId"));
        String key = randomKey();
        state.qrKeys.put(key, new JSONObject().put("email", user).put("name", r.field("deviceName"))
                .put("timezone", r.field("timezone")).put("app_sn", r.field("appSn")));
        return ok(new JSONObject().put("qrKey", key));
    }

    private Object rcode(Req r) throws Exception {
        JSONObject result = state.rcodes.get(r.field("rcode"));
        if (result == null) {
            return fail(99, "");
        }
        int code = result.getInt("resultCode");
        return code == 0 ? ok(new JSONArray().put(result.getString("sn")))
                : fail(code, "The device could not register (" + code + ")");
    }

    // ---- sharing ----

    private Object shareQrCode(Req r) throws Exception {
        String user = signedIn(r.arg(0));
        JSONObject device = owned(r.arg(1), user, "Only the owner can share this device");
        if (device.getJSONObject("shares").length() >= MAX_SHARES) {
            return fail(10024, "This device is shared with too many users");
        }
        String key = randomKey();
        state.shareKeys.put(key, device.getString("sn"));
        return ok(new JSONObject().put("qrKey", key));
    }

    private Object acceptShare(Req r) throws Exception {
        String user = signedIn(r.field("sessionId"));
        String sn = state.shareKeys.get(r.field("qrKey"));
        JSONObject device = sn == null ? null : state.device(sn);
        if (device == null) {
            return fail(-1, "This QR code is not valid");
        }
        String owner = device.getString("owner_email");
        if (sees(device, user)) {
            r.push(owner, new JSONObject().put("msg_type", "app-notification").put("cmd", "web-share-device").put("err_no", 1));
            return fail(10031, "You have this device already");
        }
        if (device.getJSONObject("shares").length() >= MAX_SHARES) {
            return fail(10024, "This device is shared with too many users");
        }
        state.shareKeys.remove(r.field("qrKey"));
        addShare(device, user);
        r.push(owner, new JSONObject().put("msg_type", "app-notification").put("cmd", "web-share-device").put("err_no", 0));
        return ok(new JSONObject().put("sn", sn));
    }

    private void addShare(JSONObject device, String email) throws Exception {
        int id = (int) state.ids.incrementAndGet();
        device.getJSONObject("shares").put(email, id);
        state.shareDays.put(id, StubState.format("yyyy-MM-dd", System.currentTimeMillis()));
        StubState.log("device " + device.getString("sn") + " shared with " + email);
    }

    private Object sharedUsers(Req r) throws Exception {
        String user = signedIn(r.arg(0));
        JSONObject device = owned(r.arg(1), user, "Only the owner sees whom this device is shared with");
        JSONArray list = new JSONArray();
        JSONObject shares = device.getJSONObject("shares");
        for (String email : StubState.keys(shares)) {
            int id = shares.getInt(email);
            list.put(new JSONObject().put("email", email).put("id", id).put("day", state.shareDays.getOrDefault(id, "")));
        }
        return ok(list);
    }

    private Object shareByEmail(Req r) throws Exception {
        String user = signedIn(r.arg(0));
        JSONObject device = owned(r.arg(1), user, "Only the owner can share this device");
        StubState.Account target = state.account(r.arg(3));
        if (target == null) {
            return fail(-2, "This e-mail is not registered");
        }
        if (sees(device, target.email)) {
            return fail(-1, target.email.equals(user) ? "You own this device" : "This device is shared with " + target.email + " already");
        }
        if (device.getJSONObject("shares").length() >= MAX_SHARES) {
            return fail(10024, "This device is shared with too many users");
        }
        addShare(device, target.email);
        StubState.log("mail to " + target.email + ": " + user + " shared the doorbell \"" + device.optString("name") + "\" with you");
        r.push(target.email, new JSONObject().put("cmd", "web-email-share-device").put("udid", device.getString("sn")));
        return ok(null);
    }

    private Object deleteShares(Req r) throws Exception {
        String user = signedIn(r.arg(0));
        JSONObject device = owned(r.arg(1), user, "Only the owner can stop sharing this device");
        for (String email : r.arg(2).split(",")) {
            if (device.getJSONObject("shares").remove(email.trim().toLowerCase(Locale.US)) != null) {
                r.push(email.trim().toLowerCase(Locale.US), removal(device.getString("sn")));
                StubState.log("share of " + device.getString("sn") + " with " + email.trim() + " removed by the owner");
            }
        }
        return ok(null);
    }

    private Object deleteShareById(Req r) throws Exception {
        String user = signedIn(r.arg(0));
        int id = Integer.parseInt(r.arg(1));
        for (JSONObject device : state.devices.values()) {
            JSONObject shares = device.getJSONObject("shares");
            for (String email : owns(device, user) ? StubState.keys(shares) : new ArrayList<String>()) {
                if (shares.getInt(email) == id) {
                    shares.remove(email);
                    r.push(email, removal(device.getString("sn")));
                    StubState.log("share " + id + " of " + device.getString("sn") + " with " + email + " removed by the owner");
                    return ok(null);
                }
            }
        }
        return fail(-1, "No such share");
    }

    // ---- cloud recordings ----

    /** The yyyyMMdd a recording belongs to: its file's base name begins with yyyyMMddHHmmss. */
    private static String dayOf(JSONObject recording) {
        String name = recording.optString("fileName");
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.matches("\\d{8}.*") ? name.substring(0, 8) : StubState.format("yyyyMMdd", recording.optLong("start"));
    }

    /** Out of the device's cloud service: none runs now, or the recording is older than it keeps. */
    private boolean expired(JSONObject recording) {
        JSONObject service = state.currentService(recording.optString("deviceSn"));
        return service == null
                || recording.optLong("start") < System.currentTimeMillis() - service.optInt("cycle_days") * StubState.DAY;
    }

    private JSONObject video(JSONObject recording) throws Exception {
        String sn = recording.getString("deviceSn");
        JSONObject device = state.device(sn);
        StubState.OssObject object = state.object(recording.getString("bucket"), recording.getString("fileName"));
        int type = recording.optInt("type");
        return new JSONObject().put("deviceSn", sn).put("deviceName", device == null ? sn : device.optString("name"))
                .put("fileName", recording.getString("fileName")).put("length", object == null ? 0 : object.data.size())
                .put("type", type == 1 ? "pir" : type == 2 ? "wifi" : "ring").put("duration", recording.optInt("duration") * 1000L)
                .put("bucket", recording.getString("bucket")).put("endpoint", StubState.ossEndpoint())
                .put("expire", expired(recording) ? 1 : 0);
    }

    /** The recordings of the listed devices the user sees, newest first. */
    private List<JSONObject> recordingsOf(String user, String sns) {
        List<String> wanted = Arrays.asList(sns.split(","));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject recording : state.recordings) {
            String sn = recording.optString("deviceSn");
            if (wanted.contains(sn) && sees(state.device(sn), user)) {
                list.add(recording);
            }
        }
        list.sort((a, b) -> Long.compare(b.optLong("start"), a.optLong("start")));
        return list;
    }

    private Object videoList(Req r) throws Exception {
        String user = signedIn(r.arg(0));
        JSONArray list = new JSONArray();
        for (JSONObject recording : recordingsOf(user, r.arg(2))) {
            if (dayOf(recording).equals(r.arg(1))) {
                list.put(video(recording));
            }
        }
        return ok(list);
    }

    private Object videoInfo(Req r) throws Exception {
        String user = signedIn(r.arg(0));
        for (JSONObject recording : state.recordings) {
            if (recording.optString("fileName").equals(r.middle()) && sees(state.device(recording.optString("deviceSn")), user)) {
                return ok(video(recording));
            }
        }
        return ok(null);
    }

    /** The days of a month (yyyyMM) with recordings; as {normal, exp} the days with only expired ones too. */
    private Object calendar(Req r, boolean withExpired) throws Exception {
        String user = signedIn(r.arg(0));
        TreeSet<String> days = new TreeSet<>();
        TreeSet<String> live = new TreeSet<>();
        for (JSONObject recording : recordingsOf(user, r.arg(2))) {
            String day = dayOf(recording);
            if (day.startsWith(r.arg(1))) {
                days.add(day);
                if (!expired(recording)) {
                    live.add(day);
                }
            }
        }
        if (!withExpired) {
            return ok(new JSONArray(days));
        }
        TreeSet<String> exp = new TreeSet<>(days);
        exp.removeAll(live);
        return ok(new JSONObject().put("normal", new JSONArray(days)).put("exp", new JSONArray(exp)));
    }

    /** "[yyyyMMdd,count,flag]" for the last n days, oldest first; flag 1 when the day has expired recordings. */
    private Object daySummaries(Req r) throws Exception {
        String user = signedIn(r.arg(0));
        int n = Math.max(1, Math.min(31, Integer.parseInt(r.arg(2))));
        List<JSONObject> recordings = recordingsOf(user, r.arg(1));
        JSONArray list = new JSONArray();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -(n - 1));
        for (int i = 0; i < n; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            String date = StubState.format("yyyyMMdd", day.getTimeInMillis());
            int count = 0;
            int flag = 0;
            for (JSONObject recording : recordings) {
                if (dayOf(recording).equals(date)) {
                    count++;
                    flag = expired(recording) ? 1 : flag;
                }
            }
            list.put("[" + date + "," + count + "," + flag + "]");
        }
        return ok(list);
    }

    /** The app names the files only (no session): they and their thumbnails leave the store. */
    private Object deleteVideos(Req r) throws Exception {
        List<String> names = Arrays.asList(r.field("fileNames").split(","));
        List<JSONObject> gone = new ArrayList<>();
        for (JSONObject recording : state.recordings) {
            if (names.contains(recording.optString("fileName"))) {
                gone.add(recording);
                String bucket = recording.optString("bucket");
                String name = recording.optString("fileName");
                state.objects.remove(bucket + "/" + name);
                state.objects.remove(bucket + "/" + name.replaceAll("\\.[^./]*$", "") + ".jpg");
            }
        }
        state.recordings.removeAll(gone);
        StubState.log(gone.size() + " recording(s) deleted");
        return ok(null);
    }

    private Object pictureStore(Req r) throws Exception {
        String user = signedIn(r.arg(0));
        return ok(new JSONObject().put("endpoint", StubState.ossEndpoint()).put("bucket", StubState.PICTURE_BUCKET)
                .put("dir", "picture/" + state.account(user).uid + "/"));
    }

    // ---- cloud storage ----

    private long serviceEnd(String sn) {
        long end = 0;
        for (JSONObject service : state.services.getOrDefault(sn, new ArrayList<>())) {
            end = Math.max(end, service.optLong("end"));
        }
        return end;
    }

    private static int leftDays(long end) {
        long left = end - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + StubState.DAY - 1) / StubState.DAY);
    }

    private Object cloudStorage(Req r) throws Exception {
        String user = signedIn(r.arg(0));
        String sn = r.arg(1);
        if (!sees(state.device(sn), user)) {
            return fail(-1, "No such device");
        }
        JSONObject service = state.currentService(sn);
        long end = serviceEnd(sn);
        return ok(new JSONObject().put("cycle_days", service == null ? 0 : service.getInt("cycle_days"))
                .put("service_days", service == null ? 0 : service.getInt("service_days"))
                .put("exp_date", end == 0 ? "" : StubState.format("yyyy-MM-dd HH:mm:ss", end)).put("left_days", leftDays(end)));
    }

    private Object serviceInfo(Req r) throws Exception {
        String user = signedIn(r.arg(0));
        String sn = r.arg(1);
        JSONObject current = state.currentService(sn);
        JSONArray queue = new JSONArray();
        long now = System.currentTimeMillis();
        List<JSONObject> held = state.services.getOrDefault(sn, new ArrayList<>());
        if (current == null && !held.isEmpty() && held.get(held.size() - 1).optLong("end") <= now) {
            current = held.get(held.size() - 1); // the plan that ran out, with no days left
        }
        for (JSONObject service : state.services.getOrDefault(sn, new ArrayList<>())) {
            if (service.optLong("start") > now) {
                queue.put(new JSONObject().put("info", service.getString("info")).put("cycle_days", service.getInt("cycle_days"))
                        .put("service_days", service.getInt("service_days"))
                        .put("start_time", StubState.format("yyyy-MM-dd", service.getLong("start")))
                        .put("end_time", StubState.format("yyyy-MM-dd", service.getLong("end")))
                        .put("os_pay_id", service.getString("os_pay_id")));
            }
        }
        JSONObject curr = new JSONObject().put("info", current == null ? "" : current.getString("info"))
                .put("is_free", state.services.getOrDefault(sn, new ArrayList<>()).isEmpty() ? 1 : 0)
                .put("left_days", leftDays(serviceEnd(sn)))
                .put("cycle_days", current == null ? 0 : current.getInt("cycle_days"))
                .put("service_days", current == null ? 0 : current.getInt("service_days")).put("queue", queue);
        return ok(new JSONObject().put("curr_service", curr).put("purchase", new JSONArray(state.products)));
    }

    /** The app confirms a purchase billing told it of; the server records exactly that order as paid. */
    private Object confirmOrder(Req r) throws Exception {
        String user = signedIn(r.field("session_id"));
        String sn = r.field("device_sn");
        String orderId = r.field("order_id");
        if (!sees(state.device(sn), user)) {
            return fail(-1, "No such device");
        }
        JSONObject product = state.product(r.field("sku"));
        if (product == null || orderId.isEmpty() || r.field("purchase_token").isEmpty()) {
            return fail(-1, product == null ? "Unknown product" : "No order");
        }
        if (!state.orders.containsKey(orderId)) {
            state.orders.put(orderId, new JSONObject().put("order_id", orderId).put("user", user).put("device_sn", sn)
                    .put("sku", r.field("sku")).put("purchase_token", r.field("purchase_token"))
                    .put("package_name", r.field("package_name")).put("paid", true).put("time", System.currentTimeMillis()));
            state.addService(sn, product, orderId);
        }
        return ok(null);
    }

    // ---- customer service ----

    /** A device screen's messages, page 1 the newest, each page oldest first. */
    private Object serviceTalks(Req r) throws Exception {
        String user = signedIn(r.arg(0));
        if (!sees(state.device(r.arg(1)), user)) {
            return fail(-1, "No such device");
        }
        long questionId = Long.parseLong(r.arg(4).isEmpty() ? "0" : r.arg(4));
        List<JSONObject> messages = new ArrayList<>();
        for (JSONObject message : state.screenMessages.getOrDefault(r.arg(1) + "/" + r.arg(2), new ArrayList<>())) {
            if (questionId == 0 || message.optLong("question_id") == questionId) {
                messages.add(message);
            }
        }
        int page = Math.max(1, Integer.parseInt(r.arg(3)));
        int to = messages.size() - (page - 1) * TALK_PAGE;
        return ok(new JSONArray(to <= 0 ? new ArrayList<>() : messages.subList(Math.max(0, to - TALK_PAGE), to)));
    }

    private Object cardInfo(Req r) throws Exception {
        signedIn(r.arg(0));
        JSONObject card = state.cards.get(r.arg(1).toUpperCase(Locale.US));
        if (card == null) {
            return fail(-1, "No such card");
        }
        return ok(new JSONObject().put("product_name", card.getString("product_name")).put("title", card.getString("title"))
                .put("export_status", card.getInt("export_status")).put("img1", "").put("img2", ""));
    }

    private Object redeem(Req r) throws Exception {
        String user = signedIn(r.field("session_id"));
        JSONObject card = state.cards.get(r.field("code").replace(" ", "").toUpperCase(Locale.US));
        if (card == null) {
            return fail(10203, "No such card");
        }
        if (card.getInt("export_status") == 2) {
            return fail(10079, "This card was redeemed already");
        }
        String sn = r.field("device_sn");
        if (!sees(state.device(sn), user)) {
            return fail(-1, "No such device");
        }
        card.put("export_status", 2).put("device_sn", sn).put("user", user);
        state.addService(sn, state.product(card.getString("product")), "card:" + r.field("code").toUpperCase(Locale.US));
        return ok(null);
    }

    private Object promotion(Req r) throws Exception {
        String user = signedIn(r.field("session_id"));
        state.account(user).promotion = Integer.parseInt(r.field("state"));
        return ok(null);
    }

    private Object questionList(Req r) throws Exception {
        String user = signedIn(r.field("session_id"));
        int type = Integer.parseInt(r.field("type").isEmpty() ? "-1" : r.field("type"));
        String condition = r.field("condition");
        List<JSONObject> mine = new ArrayList<>();
        for (int i = state.questions.size() - 1; i >= 0; i--) {
            JSONObject question = state.questions.get(i);
            boolean matches = condition.isEmpty() || condition.equals("nil")
                    || question.optString("title").contains(condition) || question.optString("content").contains(condition);
            if (user.equals(question.optString("user")) && (type < 0 || question.optInt("type") == type) && matches) {
                mine.add(question);
            }
        }
        int start = Math.max(0, Integer.parseInt(r.field("start_id").isEmpty() ? "0" : r.field("start_id")) - 1);
        int size = Math.max(1, Integer.parseInt(r.field("page_size").isEmpty() ? "20" : r.field("page_size")));
        JSONArray list = new JSONArray();
        for (JSONObject question : mine.subList(Math.min(start, mine.size()), Math.min(start + size, mine.size()))) {
            JSONObject copy = new JSONObject(question.toString());
            copy.remove("user");
            for (JSONObject talk : state.questionTalks) {
                if (talk.optInt("question_id") == question.getInt("question_id")) {
                    copy.put("last_chat", new JSONObject().put("txt", talkContent(talk).optString("txt")));
                }
            }
            list.put(copy);
        }
        return ok(list);
    }

    /** A new question; the per-device help dialogue asks again each time it opens and gets the same one. */
    private Object createQuestion(Req r) throws Exception {
        String user = signedIn(r.field("session_id"));
        JSONObject device = state.device(r.field("device_sn"));
        JSONObject question = null;
        for (JSONObject q : state.questions) {
            if (user.equals(q.optString("user")) && q.optString("device_sn").equals(r.field("device_sn"))
                    && q.optString("type").equals(r.field("type")) && q.optString("title").equals(r.field("title"))
                    && q.optString("content").equals(r.field("content"))) {
                question = q;
            }
        }
        if (question == null) {
            question = new JSONObject().put("question_id", (int) state.ids.incrementAndGet()).put("user", user)
                    .put("type", Integer.parseInt(r.field("type").isEmpty() ? "0" : r.field("type")))
                    .put("app_version", r.field("app_version")).put("title", r.field("title")).put("content", r.field("content"))
                    .put("device_sn", r.field("device_sn")).put("oem", device == null ? "" : device.optString("model"))
                    .put("dev_name", device == null ? "" : device.optString("name"))
                    .put("dev_firmware", device == null ? "" : device.optString("firmware_ver"));
            state.questions.add(question);
            StubState.log("question " + question.getInt("question_id") + " from " + user + ": " + r.field("title"));
        }
        return ok(new JSONObject().put("question_id", question.getInt("question_id"))
                .put("dev_firmware", question.getString("dev_firmware")).put("oem", question.getString("oem"))
                .put("dev_name", question.getString("dev_name")));
    }

    /** The content of a question talk, whichever side (service, develop, feedback) said it. */
    private static JSONObject talkContent(JSONObject talk) {
        for (String side : new String[]{"service", "develop", "feedback"}) {
            JSONObject said = talk.optJSONObject(side);
            if (said != null && said.optJSONObject("content") != null) {
                return said.optJSONObject("content");
            }
        }
        return talk.optJSONObject("content") == null ? new JSONObject() : talk.optJSONObject("content");
    }

    /** A question's talks after a chat id, oldest first; the feedback chat gets each one's content at the top. */
    private Object questionTalks(Req r, boolean feedbackShape) throws Exception {
        signedIn(r.arg(0));
        int questionId = Integer.parseInt(r.arg(1));
        long after = Long.parseLong(r.arg(2).isEmpty() ? "0" : r.arg(2));
        JSONArray list = new JSONArray();
        for (JSONObject talk : state.questionTalks) {
            if (talk.optInt("question_id") == questionId && talk.optLong("id") > after) {
                JSONObject copy = new JSONObject(talk.toString());
                if (feedbackShape) {
                    copy = new JSONObject().put("id", talk.optLong("id")).put("from", talk.optString("from"))
                            .put("question_id", questionId).put("ctime", talk.optString("ctime")).put("content", talkContent(talk));
                    if (talk.has("role")) {
                        copy.put("role", talk.get("role"));
                    }
                }
                list.put(copy);
            }
        }
        return ok(list);
    }
}

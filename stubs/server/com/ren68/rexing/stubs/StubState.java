package com.ren68.rexing.stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the stand-in servers keep, in memory: accounts, sessions, devices (as the device-list JSON
 * the app reads, plus who owns them and whom they are shared with) and chat messages. All servers
 * share one instance; every method is synchronized on it.
 */
public final class StubState {
    /** One account; activation and mail codes stand in for the e-mails a real server sends. */
    static final class Account {
        final String email;
        String password;
        boolean activated;
        String activationCode;
        String mailCode;
        final int uid;
        int promotion = 1;
        /** Push tokens by app serial; when the last feedback came (ms). */
        final Map<String, String> pushTokens = new LinkedHashMap<>();
        long lastFeedback;

        Account(String email, String password, int uid) {
            this.email = email;
            this.password = password;
            this.uid = uid;
        }
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> sessions = new LinkedHashMap<>();
    /** Devices by serial: the device-list object, with "owner_email" and "shares" (email to share id). */
    final Map<String, JSONObject> devices = new LinkedHashMap<>();
    final Map<String, List<JSONObject>> screenMessages = new LinkedHashMap<>();
    final List<JSONObject> questionTalks = new ArrayList<>();
    final AtomicLong ids = new AtomicLong(1000);

    static void log(String line) {
        System.out.println("[server] " + line);
    }

    synchronized Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase());
    }

    synchronized Account addAccount(String email, String password) {
        Account account = new Account(email.toLowerCase(), password, (int) ids.incrementAndGet());
        accounts.put(account.email, account);
        return account;
    }

    synchronized String newSession(String email) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, email.toLowerCase());
        return session;
    }

    /** The e-mail of a live session, or null for a dead one. */
    synchronized String userOfSession(String session) {
        return session == null ? null : sessions.get(session);
    }

    synchronized String wifiPassword(String ssid) {
        return networks.get(ssid);
    }

    /** How a doorbell's joining that Wi-Fi ends: 0 joined, -6 no such network, -8 a wrong password. */
    synchronized int joinError(String ssid, String password) {
        String known = networks.get(ssid);
        return known == null ? -6 : known.equals(password) ? 0 : -8;
    }

    synchronized JSONObject device(String sn) {
        return devices.get(sn);
    }

    /** A new device of that model owned by the account (the device-list object). */
    synchronized JSONObject addDevice(String sn, String model, String owner) throws Exception {
        JSONObject device = new JSONObject().put("sn", sn).put("name", model + " " + sn.substring(Math.max(0, sn.length() - 4)))
                .put("model", model).put("owner_email", owner.toLowerCase()).put("shares", new JSONObject())
                .put("state", 2).put("mode", 3).put("battery", 80).put("rssi", -55).put("notify_mode", 3)
                .put("pir_level", 2).put("ring_volume", 5).put("timezone", "UTC").put("firmware_ver", "3.3.1")
                .put("mcu_ver", "1.0.0").put("ssid", "HomeWiFi").put("mac", "02:00:00:00:00:01")
                .put("sd_size", 30000).put("sd_free_size", 20000)
                // its chat screen's tabs: service, evaluation, advertise, satisfaction
                .put("service_tabs", new JSONArray("[1,1,1,1]"))
                // where the device uploads its SD files and thumbnails
                .put("bucket", DOWNLOAD_BUCKET).put("endpoint", ossEndpoint());
        devices.put(sn, device);
        log("device " + sn + " (" + model + ") joined " + owner);
        return device;
    }

    /** The devices an account owns or has been shared, each as the app's device-list object. */
    synchronized JSONArray devicesOf(String email) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject device : devices.values()) {
            boolean owner = email.equals(device.optString("owner_email"));
            if (owner || device.getJSONObject("shares").has(email)) {
                JSONObject copy = new JSONObject(device.toString());
                copy.remove("owner_email");
                copy.remove("shares");
                list.put(copy.put("owner", owner ? 1 : 0));
            }
        }
        return list;
    }

    synchronized JSONObject addScreenMessage(String sn, int screen, String from, JSONObject content) throws Exception {
        JSONObject message = new JSONObject().put("msg_id", ids.incrementAndGet()).put("question_id", 0)
                .put("ctime", ChatServer.now()).put("role", 0).put("is_read", 1).put("screen", screen)
                .put("msg_type", 0).put("from_name", from).put("from", from).put("device_sn", sn)
                .put("content", content == null ? new JSONObject() : content);
        screenMessages.computeIfAbsent(sn + "/" + screen, k -> new ArrayList<>()).add(message);
        return message;
    }

    synchronized void markRead(String sn, int screen, JSONArray msgIds) throws Exception {
        if (msgIds == null) {
            return;
        }
        for (JSONObject message : screenMessages.getOrDefault(sn + "/" + screen, new ArrayList<>())) {
            for (int i = 0; i < msgIds.length(); i++) {
                if (message.optLong("msg_id") == msgIds.optLong(i)) {
                    message.put("is_read", 1);
                }
            }
        }
    }

    synchronized JSONObject addQuestionTalk(JSONObject say) throws Exception {
        JSONObject talk = new JSONObject(say.toString());
        talk.remove("cmd");
        talk.put("id", ids.incrementAndGet()).put("ctime", ChatServer.now());
        questionTalks.add(talk);
        return talk;
    }

    // ---- what the HTTP API (ApiServer) and the object store (OssServer) keep ----

    static final long DAY = 24L * 3600 * 1000;
    /** Buckets of the object store: cloud recordings, files devices upload from their SD cards, firmware, chat pictures, app uploads. */
    static final String VIDEO_BUCKET = "rexing-cloud";
    static final String DOWNLOAD_BUCKET = "rexing-download";
    static final String FIRMWARE_BUCKET = "rexing-firmware";
    static final String PICTURE_BUCKET = "rexing-picture";
    static final String UPLOAD_BUCKET = "rexing-upload";

    /** One object of the store; an append at position 0 makes an appendable one. */
    static final class OssObject {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final boolean appendable;
        final String contentType;
        long modified = System.currentTimeMillis();

        OssObject(boolean appendable, String contentType) {
            this.appendable = appendable;
            this.contentType = contentType == null || contentType.isEmpty() ? "application/octet-stream" : contentType;
        }
    }

    /** Objects by "bucket/key". */
    final Map<String, OssObject> objects = new LinkedHashMap<>();
    /** Cloud recordings: deviceSn, fileName, start (ms), type (0 ring, 1 motion, 2 phone), duration (s), bucket. */
    final List<JSONObject> recordings = new ArrayList<>();
    /** Keys for adding a device by QR code (email, name, timezone), and what api/device/rcode answers by rcode (resultCode, sn). */
    final Map<String, JSONObject> qrKeys = new LinkedHashMap<>();
    final Map<String, JSONObject> rcodes = new LinkedHashMap<>();
    /** Keys for sharing a device by QR code: key to serial. Each is used once. */
    final Map<String, String> shareKeys = new LinkedHashMap<>();
    /** The Wi-Fi networks the doorbells can reach: SSID to password, by name (a Map.of has no order). */
    final Map<String, String> networks = new java.util.TreeMap<>(Map.of("HomeWiFi", "home1234", "OfficeNet", "office99"));
    /** The day (yyyy-MM-dd) each share, by share id, was made. */
    final Map<Integer, String> shareDays = new LinkedHashMap<>();
    /** Each account's order of its devices: serial to position. */
    final Map<String, Map<String, Integer>> deviceOrders = new LinkedHashMap<>();
    /** Firmware offered to a device: firmware_ver, mcu_ver, download_url and the state the app reported. */
    final Map<String, JSONObject> upgrades = new LinkedHashMap<>();
    /** Cloud-storage products on sale; the services each device holds (start and end in ms); paid orders; gift cards by code. */
    final List<JSONObject> products = new ArrayList<>();
    final Map<String, List<JSONObject>> services = new LinkedHashMap<>();
    final Map<String, JSONObject> orders = new LinkedHashMap<>();
    final Map<String, JSONObject> cards = new LinkedHashMap<>();
    /** Questions to the service (their talks are questionTalks); feedback, deletion reasons and event reports. */
    final List<JSONObject> questions = new ArrayList<>();
    final List<JSONObject> reports = new ArrayList<>();
    /** Whoever reaches a user's apps (the command relay) registers here: (email, message) for each app of that user. */
    final List<BiConsumer<String, JSONObject>> userPushers = new CopyOnWriteArrayList<>();

    {
        products.add(product("cloud_7d_month", "7-day cloud recording, 1 month", 7, 30, "$2.99", 1));
        products.add(product("cloud_30d_year", "30-day cloud recording, 1 year", 30, 365, "$29.99", 2));
    }

    private static JSONObject product(String id, String title, int cycleDays, int serviceDays, String price, int level) {
        try {
            return new JSONObject().put("os_pay_id", id).put("title", title)
                    .put("info", "Recordings kept " + cycleDays + " days, for " + serviceDays + " days")
                    .put("cycle_days", cycleDays).put("service_duration", serviceDays).put("price", price).put("level", level);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The object store's address as the app and the devices are given it. */
    static String ossEndpoint() {
        return "http://127.0.0.1:" + StubServers.port("oss", 8383);
    }

    /** Sends a message to every app of a user through the registered pushers (call it outside this lock). */
    void pushToUser(String email, JSONObject message) {
        for (BiConsumer<String, JSONObject> pusher : userPushers) {
            pusher.accept(email, message);
        }
    }

    /**
     * A doorbell that read a setup QR code registers with its key: it joins the key's account
     * (named and zoned as the app asked) and api/device/rcode answers 0 for the key. Null for an
     * unknown key.
     */
    synchronized JSONObject registerByQrKey(String qrKey, String sn, String model) {
        JSONObject key = qrKeys.get(qrKey);
        if (key == null) {
            return null;
        }
        try {
            JSONObject device = addDevice(sn, model, key.getString("email"));
            if (!key.optString("name").isEmpty()) {
                device.put("name", key.getString("name"));
            }
            if (!key.optString("timezone").isEmpty()) {
                device.put("timezone", key.getString("timezone"));
            }
            recordRcode(qrKey, 0, sn);
            return device;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What api/device/rcode answers for an rcode from now on: 0 done (with the serial), -5..-9 failed. */
    synchronized void recordRcode(String rcode, int resultCode, String sn) {
        try {
            rcodes.put(rcode, new JSONObject().put("resultCode", resultCode).put("sn", sn == null ? "" : sn));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A recording a device put into the store (bucket, fileName; the thumbnail is the same key
     * ending in .jpg). Its day is the file's base name's leading yyyyMMdd, as the app reads it.
     */
    synchronized void addCloudRecording(String sn, String fileName, long startMillis, int type, int durationSec, String bucket) {
        try {
            recordings.removeIf(r -> fileName.equals(r.optString("fileName")));
            recordings.add(new JSONObject().put("deviceSn", sn).put("fileName", fileName).put("start", startMillis)
                    .put("type", type).put("duration", durationSec).put("bucket", bucket));
            log("recording " + bucket + "/" + fileName + " of " + sn);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Properties a device reports or is set to (PIR, ring_volume, ssid, rssi, battery, ...) go onto its device object. */
    synchronized void setProperties(String sn, JSONObject properties) {
        JSONObject device = devices.get(sn);
        if (device == null || properties == null) {
            return;
        }
        try {
            for (String key : keys(properties)) {
                if (!key.equals("sn") && !key.equals("owner_email") && !key.equals("shares")) {
                    device.put(key, properties.get(key));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Offers a device new firmware; its file is put into the store, at download_url. */
    synchronized void offerUpgrade(String sn, String firmwareVer, String mcuVer) {
        JSONObject device = devices.get(sn);
        if (device == null) {
            return;
        }
        String key = "firmware/" + device.optString("model") + "/" + firmwareVer + ".bin";
        putObject(FIRMWARE_BUCKET, key, ("firmware " + firmwareVer + " mcu " + mcuVer + " for " + device.optString("model") + "\n")
                .getBytes(StandardCharsets.UTF_8), "application/octet-stream");
        try {
            upgrades.put(sn, new JSONObject().put("firmware_ver", firmwareVer).put("mcu_ver", mcuVer)
                    .put("download_url", ossEndpoint() + "/" + FIRMWARE_BUCKET + "/" + key));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        log("firmware " + firmwareVer + " offered to " + sn);
    }

    /** A device finished an upgrade: it runs these versions, and an offer of them is done. */
    synchronized void firmwareInstalled(String sn, String firmwareVer, String mcuVer) {
        JSONObject device = devices.get(sn);
        if (device == null) {
            return;
        }
        try {
            device.put("firmware_ver", firmwareVer);
            if (mcuVer != null && !mcuVer.isEmpty()) {
                device.put("mcu_ver", mcuVer);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        JSONObject offer = upgrades.get(sn);
        if (offer != null && firmwareVer.equals(offer.optString("firmware_ver"))) {
            upgrades.remove(sn);
        }
    }

    /** The product whose os_pay_id or title this is, or null. */
    synchronized JSONObject product(String idOrTitle) {
        for (JSONObject product : products) {
            if (product.optString("os_pay_id").equals(idOrTitle) || product.optString("title").equals(idOrTitle)) {
                return product;
            }
        }
        return null;
    }

    /** A gift card (12 characters) worth a product (its os_pay_id or title); false when there is no such product. */
    synchronized boolean addCard(String code, String productName) {
        JSONObject product = product(productName);
        if (product == null) {
            return false;
        }
        try {
            cards.put(code.toUpperCase(Locale.US), new JSONObject().put("product", product.getString("os_pay_id"))
                    .put("product_name", productName).put("title", product.getString("title")).put("export_status", 1));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Gives a device a product's service (paid order or redeemed card); it starts when the device's last one ends. */
    synchronized JSONObject addService(String sn, JSONObject product, String orderId) {
        List<JSONObject> list = services.computeIfAbsent(sn, k -> new ArrayList<>());
        long start = System.currentTimeMillis();
        for (JSONObject service : list) {
            start = Math.max(start, service.optLong("end"));
        }
        try {
            JSONObject service = new JSONObject().put("os_pay_id", product.getString("os_pay_id"))
                    .put("info", product.getString("title")).put("cycle_days", product.getInt("cycle_days"))
                    .put("service_days", product.getInt("service_duration")).put("start", start)
                    .put("end", start + product.getInt("service_duration") * DAY).put("order_id", orderId);
            list.add(service);
            log("device " + sn + " got " + product.getString("os_pay_id") + " (" + orderId + ")");
            return service;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The service running now for a device, or null. */
    synchronized JSONObject currentService(String sn) {
        long now = System.currentTimeMillis();
        for (JSONObject service : services.getOrDefault(sn, new ArrayList<>())) {
            if (service.optLong("start") <= now && now < service.optLong("end")) {
                return service;
            }
        }
        return null;
    }

    /** The names in a JSON object. */
    static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    synchronized void putObject(String bucket, String key, byte[] bytes, String contentType) {
        OssObject object = new OssObject(false, contentType);
        object.data.write(bytes, 0, bytes.length);
        objects.put(bucket + "/" + key, object);
    }

    /**
     * Appends to an appendable object, made by an append at position 0: the next append position,
     * or -1 when the object is not appendable or the position is not its length.
     */
    synchronized long appendObject(String bucket, String key, long position, byte[] bytes, String contentType) {
        OssObject object = objects.get(bucket + "/" + key);
        if (object == null && position == 0) {
            object = new OssObject(true, contentType);
            objects.put(bucket + "/" + key, object);
        }
        if (object == null || !object.appendable || object.data.size() != position) {
            return -1;
        }
        object.data.write(bytes, 0, bytes.length);
        object.modified = System.currentTimeMillis();
        return object.data.size();
    }

    synchronized OssObject object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** A copy of an object's bytes, or null. */
    synchronized byte[] objectBytes(String bucket, String key) {
        OssObject object = objects.get(bucket + "/" + key);
        return object == null ? null : object.data.toByteArray();
    }
}

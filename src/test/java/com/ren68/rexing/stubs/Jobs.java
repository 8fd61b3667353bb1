package com.ren68.rexing.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.dravivia.doorbell.util.PrefsStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the job tests share: the stand-in servers, a signed-in account, its devices, time passing. */
public final class Jobs {
    public static final String PASSWORD = "secret123";

    private Jobs() {
    }

    public static StubState servers() throws Exception {
        StubServers.startAll();
        return StubServers.STATE;
    }

    /** An activated account, without signing in. */
    public static void account(String email) throws Exception {
        StubState state = servers();
        synchronized (state) {
            if (state.account(email) == null) {
                state.addAccount(email, PASSWORD).activated = true;
            }
        }
    }

    /** The app as it is after a login of that account: the prefs the login writes. */
    public static String signedIn(String email) throws Exception {
        account(email);
        StubState state = servers();
        String session = state.newSession(email);
        Context app = RuntimeEnvironment.getApplication();
        PrefsStore.putPrefString(app, "login_username", email);
        PrefsStore.putPrefInt(app, "login_user_id", state.account(email).uid);
        PrefsStore.putPrefString(app, "session_id", session);
        PrefsStore.putPrefInt(app, "MASTER", 1);
        // an earlier test's screens, stopped, left the app as if back from the background (a session check would reconnect)
        com.dravivia.doorbell.DoorbellApplication.devicesFetched = false;
        return session;
    }

    public static JSONObject device(String owner, String sn, String model) throws Exception {
        JSONObject device = servers().device(sn);
        return device != null ? device : servers().addDevice(sn, model, owner);
    }

    /** Offers the device new firmware; the offer as the server keeps it (an upgrade report lands in it). */
    public static JSONObject upgradeOffer(String sn, String firmwareVer, String mcuVer) throws Exception {
        StubState state = servers();
        state.offerUpgrade(sn, firmwareVer, mcuVer);
        return state.upgrades.get(sn);
    }

    /** The devices an account owns or was shared, as the server lists them. */
    public static org.json.JSONArray devicesOf(String email) throws Exception {
        return servers().devicesOf(email);
    }

    /** The port of the stand-in doorbell's hotspot (the app's setting rexing.hotspot points there). */
    public static int hotspotPort() {
        return StubServers.port("hotspot", 12345);
    }

    /** What api/device/rcode answers for that rcode from now on (0 done, -5..-9 failed), as when a device reports. */
    public static void registerResult(String rcode, int resultCode, String sn) throws Exception {
        servers().recordRcode(rcode, resultCode, sn);
    }

    /** A key for sharing the device by QR code, as its owner's app gets it (used once). */
    public static String shareKey(String sn) throws Exception {
        StubState state = servers();
        synchronized (state) {
            String key = java.util.UUID.randomUUID().toString().replace("-", "");
            state.shareKeys.put(key, sn);
            return key;
        }
    }

    /** The app's chat socket signed in to the chat stand-in as that account, as after a login with chat on. */
    public static void chatOnline(String email) throws Exception {
        int port = servers() == null ? 0 : StubServers.chat.port();
        com.dravivia.doorbell.DoorbellApplication.appServerUrl = email;
        com.dravivia.doorbell.DoorbellApplication.defaultMode = 1;
        app.config.ServerConfig.companion.setHost("127.0.0.1");
        app.config.ServerConfig.companion.setPort(port);
        com.dravivia.doorbell.DoorbellApplication.networkReady = false;
        if (app.doorbell.comm.SocketClient.companion.getInstance() != null) {
            // a socket of an earlier test's application
            app.doorbell.comm.SocketClient.companion.getInstance().disconnect();
            app.doorbell.comm.SocketClient.companion.setInstance(null);
        }
        app.doorbell.comm.SocketClient.companion.getInstance(RuntimeEnvironment.getApplication()).connect("127.0.0.1", port);
        until(() -> com.dravivia.doorbell.DoorbellApplication.networkReady, 5000);
    }

    /** The messages the chat stand-in keeps on a device's screen, oldest first. */
    public static java.util.List<JSONObject> screenMessages(String sn, int screen) throws Exception {
        return servers().screenMessages.computeIfAbsent(sn + "/" + screen, k -> new java.util.ArrayList<>());
    }

    /** The app's command socket signed in to the relay stand-in (after signedIn), as after a login; returns it. */
    public static com.dravivia.doorbell.command.CommandSocketClient commandOnline() throws Exception {
        servers();
        com.dravivia.doorbell.command.CommandSocketClient.serverIp = "127.0.0.1";
        com.dravivia.doorbell.command.CommandSocketClient.serverPort = StubServers.port("relay", 8381);
        com.dravivia.doorbell.command.CommandSocketClient client = com.dravivia.doorbell.command.CommandSocketClient.getInstance();
        client.setContext(RuntimeEnvironment.getApplication());
        client.startCommunication("test");
        until(() -> com.dravivia.doorbell.command.CommandSocketClient.loggedIn, 5000);
        return client;
    }

    /** A signed-in account's doorbell with the command socket logged in; the device as the API lists it (for DEVICE_EXTRA). */
    public static com.dravivia.doorbell.model.Device deviceOnline(String email, String sn, String model, String firmware) throws Exception {
        signedIn(email);
        JSONObject device = device(email, sn, model).put("firmware_ver", firmware);
        commandOnline();
        return com.dravivia.doorbell.model.Device.fromJson(device);
    }

    /** What the server holds of an account, or null: activated, password, activationCode, mailCode, sessions. */
    public static JSONObject accountOnServer(String email) throws Exception {
        StubState state = servers();
        synchronized (state) {
            StubState.Account a = state.account(email);
            return a == null ? null : new JSONObject().put("activated", a.activated).put("password", a.password)
                    .put("activationCode", a.activationCode).put("mailCode", a.mailCode)
                    .put("sessions", java.util.Collections.frequency(state.sessions.values(), a.email))
                    .put("pushTokens", new JSONObject(a.pushTokens));
        }
    }

    /** The device leaves the server, as when its owner deletes it on another phone. */
    public static void removeDevice(String sn) throws Exception {
        StubState state = servers();
        synchronized (state) {
            state.devices.remove(sn);
        }
    }

    /** What the API stand-in keeps: "questions", "questionTalks" (question and feedback chats) or "reports" (feedback). */
    public static java.util.List<JSONObject> kept(String what) throws Exception {
        StubState state = servers();
        return what.equals("questions") ? state.questions : what.equals("reports") ? state.reports : state.questionTalks;
    }

    /** A clip the doorbell recorded days ago (motion or ring): on its SD card and, once uploaded, in the cloud; its cloud record. */
    public static JSONObject record(String sn, int daysAgo, boolean pir) throws Exception {
        StubState state = servers();
        long time = System.currentTimeMillis() - daysAgo * StubState.DAY;
        String sdName = StubServers.relay.devices.keep(sn, time, pir);
        String fileName = sn + "/" + sdName.substring(0, 8) + sdName.substring(9, 15) + ".ts2";
        for (int i = 0; i < 500; i++) {
            synchronized (state) {
                for (JSONObject r : state.recordings) {
                    if (r.optString("fileName").equals(fileName)) {
                        return r;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not uploaded " + fileName);
    }

    /** The device holds the 7-day cloud-storage product from now on. */
    public static void cloudService(String sn) throws Exception {
        StubState state = servers();
        state.addService(sn, state.products.get(0), "test");
    }

    /** The host's push delivery, as the start command's push line (push mi|vivo|fcm ...). */
    public static void push(String line) throws Exception {
        Phone.push(line.split(" "));
    }

    /** A paid order the server recorded, or null. */
    public static JSONObject order(String orderId) throws Exception {
        StubState state = servers();
        synchronized (state) {
            return state.orders.get(orderId);
        }
    }

    /** The cloud recordings the server keeps now. */
    public static int cloudRecordings() throws Exception {
        StubState state = servers();
        synchronized (state) {
            return state.recordings.size();
        }
    }

    /**
     * Opens ButterKnife's one-tap-a-frame latch again: a test that ends on a bound tap leaves it
     * shut (the main looper's queue that would reopen it is cleared between tests).
     */
    public static void tapsReady() throws Exception {
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** Lets time pass on the main looper and the clock, as on a phone, until the condition holds. */
    public static void until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        for (long waited = 0; !condition.getAsBoolean(); waited += 10) {
            if (waited > timeoutMs * 3) { // room for a loaded machine
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Lets that much time pass, as on a phone (the main looper runs meanwhile). */
    public static void pass(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        until(() -> System.currentTimeMillis() > end, ms + 1000);
    }

    /** The talk-back packets the media relay has had from the phones so far. */
    public static long talkBackPackets() {
        return StubServers.media.talkBackPackets();
    }

    /** The order of an account's devices the server keeps: serial to position. */
    public static java.util.Map<String, Integer> deviceOrder(String email) throws Exception {
        StubState state = servers();
        synchronized (state) {
            return new java.util.HashMap<>(state.deviceOrders.getOrDefault(email.toLowerCase(), new java.util.HashMap<>()));
        }
    }

    /** A tap on a view; ButterKnife's one-tap-a-frame flag is set again first (an earlier test's looper may have dropped its post). */
    public static void tap(android.view.View view) throws Exception {
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

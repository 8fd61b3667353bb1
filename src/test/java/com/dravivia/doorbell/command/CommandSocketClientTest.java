/*
 * Plays the command relay with a local ServerSocket: the client is pointed at it through serverIp
 * and serverPort, and the test reads the JSON objects the app writes and replies by hand. next
 * cuts objects from the byte stream by counting braces outside strings and skips other cmds. reply
 * writes one object and pauses. stateBroadcast finds the device-state broadcast a login reply
 * causes. The tests cover login retry, device state, matching replies to callbacks by cmd, and
 * reopening a silent socket.
 */
package com.dravivia.doorbell.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.PrefsStore;
import com.ren68.rexing.stubs.Jobs;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** What DeviceApi sends over the command socket, and where the relay's replies go; the relay is the test. */
@RunWith(RobolectricTestRunner.class)
public class CommandSocketClientTest {
    private ServerSocket relay;

    @After
    public void stop() throws Exception {
        DoorbellApplication.stopDeviceTimer(); // started by the login; it would reconnect here later
        CommandSocketClient.getInstance().disconnect();
        relay.close();
    }

    /** The next object the app writes whose cmd is the one given (heartbeats, wake-ups and the like pass by). */
    private static JSONObject next(InputStream in, String cmd) throws Exception {
        while (true) {
            // Each pass collects one object: depth counts unquoted braces, and the loop ends once
            // a brace has been seen and depth is back to zero. For {"a":"x{"} depth goes to 1, the
            // quoted brace is ignored, and the last brace brings it to 0.
            StringBuilder text = new StringBuilder();
            int depth = 0;
            boolean quoted = false;
            do {
                int c = in.read();
                // read returns -1 once the app closes its end.
                if (c < 0) {
                    throw new AssertionError("socket closed before " + cmd);
                }
                text.append((char) c);
                // A quote toggles quoting unless the character before it is a backslash; Math.max
                // keeps the index at 0 for the first character, which is then the quote itself.
                if (c == '"' && text.charAt(Math.max(0, text.length() - 2)) != '\\') {
                    quoted = !quoted;
                } else if (!quoted && (c == '{' || c == '}')) {
                    depth += c == '{' ? 1 : -1;
                }
            } while (depth > 0 || text.indexOf("{") < 0);
            // trim drops that leading whitespace before parsing.
            JSONObject json = new JSONObject(text.toString().trim());
            if (cmd.equals(json.optString("cmd"))) {
                return json;
            }
        }
    }

    /**
     * Returns the first device-state broadcast or null, which the login test polls for.
     */
    private static Intent stateBroadcast() {
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.stream().filter(i -> DoorbellApplication.deviceStateAction.equals(i.getAction())).findFirst().orElse(null);
    }

    private static void reply(OutputStream out, String json) throws Exception {
        out.write(json.getBytes(StandardCharsets.UTF_8));
        out.flush();
        Thread.sleep(100); // one object per read, as the relay writes them
    }

    @Test
    public void loginThenRepliesReachTheirRequests() throws Exception {
        // An instance left connected by an earlier test is disconnected first, so the login read
        // below arrives on this test's connection.
        if (CommandSocketClient.instance != null) {
            CommandSocketClient.instance.disconnect(); // one an earlier screen left connected
        }
        Context app = RuntimeEnvironment.getApplication();
        PrefsStore.putPrefString(app, "session_id", "S-1");
        PrefsStore.putPrefString(app, "login_username", "ann@example.com");
        // Port 0 lets the system pick a free port, which the client is then given.
        relay = new ServerSocket(0);
        CommandSocketClient.serverIp = "127.0.0.1";
        CommandSocketClient.serverPort = relay.getLocalPort();
        CommandSocketClient client = CommandSocketClient.getInstance();
        client.setContext(app);
        client.startCommunication("test");

        Socket socket = relay.accept();
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        JSONObject login = next(in, "login");
        assertEquals("ann@example.com", login.getString("username"));
        assertEquals("S-1", login.getString("session_id"));
        // err_no -1 refuses the login: loggedIn stays false, and the client sends login again with
        // the same session.
        reply(out, "{\"cmd\":\"login\",\"err_no\":-1}");
        assertFalse(CommandSocketClient.loggedIn);
        assertEquals("S-1", next(in, "login").getString("session_id")); // a refused login is tried again
        // The successful reply lists one device; udid SN-1 with state 2 comes back as the Device
        // in the broadcast's devices extra.
        reply(out, "{\"cmd\":\"login\",\"err_no\":0,\"devices\":[{\"udid\":\"SN-1\",\"state\":2,\"mode\":1}]}");
        Jobs.until(() -> stateBroadcast() != null, 5000);
        assertTrue(CommandSocketClient.loggedIn);
        Device state = stateBroadcast().<Device>getParcelableArrayListExtra("devices").get(0);
        assertEquals("SN-1", state.getSn());
        assertEquals(2, state.getState());

        // a reply reaches its own request's callback, though other requests were sent after it
        CompletableFuture<JSONObject> loggedOut = new CompletableFuture<>();
        // logout is sent before heartbeat, but the replies come in the other order; only the
        // logout reply, err_no 0, completes the future.
        DeviceApi.logout(loggedOut::complete);
        DeviceApi.sendHeartbeat();
        assertEquals("S-1", next(in, "logout").getString("session_id"));
        next(in, "heartbeat");
        reply(out, "{\"cmd\":\"heartbeat\"}");
        assertFalse(loggedOut.isDone());
        reply(out, "{\"cmd\":\"logout\",\"err_no\":0}");
        assertEquals(0, loggedOut.get(5, TimeUnit.SECONDS).getInt("err_no"));
    }

    @Test
    public void socketSilentFor45sIsOpenedAgain() throws Exception {
        if (CommandSocketClient.instance != null) {
            CommandSocketClient.instance.disconnect();
        }
        Context app = RuntimeEnvironment.getApplication();
        PrefsStore.putPrefString(app, "session_id", "S-2");
        relay = new ServerSocket(0);
        // A 15 s accept timeout makes the test fail rather than hang if no second connection
        // comes.
        relay.setSoTimeout(15000);
        CommandSocketClient.serverIp = "127.0.0.1";
        CommandSocketClient.serverPort = relay.getLocalPort();
        CommandSocketClient.getInstance().setContext(app);
        CommandSocketClient.getInstance().startCommunication("test");
        Socket first = relay.accept();
        next(first.getInputStream(), "login");
        reply(first.getOutputStream(), "{\"cmd\":\"login\",\"err_no\":0}");
        Jobs.until(() -> CommandSocketClient.loggedIn, 5000);

        // the relay answers nothing more: 45 s pass without a word from it
        CommandSocketClient.lastActiveTime = System.currentTimeMillis() - 46_000;
        // The reconnection arrives as a new connection and logs in with the stored session.
        Socket second = relay.accept();
        assertEquals("S-2", next(second.getInputStream(), "login").getString("session_id"));
        // Reading the old socket to its end shows the client closed it; the 5 s read timeout fails
        // the test if it stays open.
        first.setSoTimeout(5000);
        while (first.getInputStream().read() >= 0) {
            // what the app sent before it closed the silent socket
        }
    }
}

// Stand-in for the command relay server: TCP on 127.0.0.1, compact JSON objects back to back in
// both directions. It logs an app in by its session, answers heartbeats, passes the app's device
// commands to the doorbells (DeviceStandIn) and pushes what a doorbell reports to the apps
// of every account that owns or shares it, and what the cloud API reports to an account's apps.
// An account that logs in from another phone has its other apps kicked out (kickout-app).
package com.ren68.rexing.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import org.json.JSONArray;
import org.json.JSONObject;

final class CommandRelay {
    private final StubState state;
    private final ServerSocket server;
    private final Set<Conn> conns = new CopyOnWriteArraySet<>();
    final DeviceStandIn devices;

    CommandRelay(StubState state, int port, MediaRelay media) throws IOException {
        this.state = state;
        this.devices = new DeviceStandIn(state, this, media);
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        // the cloud API's notifications (shares, removals) reach the apps through here
        state.userPushers.add(this::push);
        Thread accept = new Thread(this::accept, "stub-relay");
        accept.setDaemon(true);
        accept.start();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Conn conn = new Conn(server.accept());
                conns.add(conn);
                Thread t = new Thread(conn, "stub-relay-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One app's connection. */
    final class Conn implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        volatile String user;
        volatile String appSn = "";

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(JSONObject json) {
            try {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
                // the app polls every 10 ms and splits what it reads only on "}{": one object a read
                Thread.sleep(20);
            } catch (IOException | InterruptedException e) {
                conns.remove(this);
            }
        }

        @Override
        public void run() {
            StringBuilder pending = new StringBuilder();
            byte[] buffer = new byte[8192];
            try (Socket s = socket; InputStream in = s.getInputStream()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    pending.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                    for (String json; (json = nextObject(pending)) != null; ) {
                        try {
                            handle(this, new JSONObject(json));
                        } catch (Exception e) {
                            StubState.log("relay: " + e + " on " + json);
                        }
                    }
                }
            } catch (IOException e) {
                // the app closed the socket
            }
            conns.remove(this);
            devices.gone(this);
        }
    }

    /** Cuts the first whole JSON object off the front of the text, or returns null. */
    private static String nextObject(StringBuilder text) {
        int depth = 0;
        int start = -1;
        boolean inString = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                if (depth++ == 0) {
                    start = i;
                }
            } else if (c == '}' && depth > 0 && --depth == 0) {
                String json = text.substring(start, i + 1);
                text.delete(0, i + 1);
                return json;
            }
        }
        return null;
    }

    private void handle(Conn conn, JSONObject msg) throws Exception {
        String cmd = msg.optString("cmd");
        JSONObject reply = new JSONObject().put("cmd", cmd);
        switch (cmd) {
            case "login": {
                String user = state.userOfSession(msg.optString("session_id"));
                if (user == null) {
                    conn.send(reply.put("err_no", -1));
                    return;
                }
                conn.user = user;
                conn.appSn = msg.optString("app_sn");
                // the account now logged in on another phone: its other apps are signed out
                for (Conn other : conns) {
                    if (other != conn && user.equals(other.user) && !conn.appSn.equals(other.appSn)) {
                        other.user = null;
                        other.send(new JSONObject().put("msg_type", "app-notification").put("cmd", "kickout-app"));
                    }
                }
                JSONArray states = new JSONArray();
                JSONArray list = state.devicesOf(user);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject device = list.getJSONObject(i);
                    states.put(new JSONObject().put("udid", device.getString("sn"))
                            .put("state", device.optInt("state")).put("mode", device.optInt("mode")));
                }
                conn.send(reply.put("err_no", 0).put("devices", states));
                for (int i = 0; i < list.length(); i++) {
                    devices.online(conn, list.getJSONObject(i).getString("sn"));
                }
                break;
            }
            case "heartbeat":
                conn.send(reply.put("count", msg.optInt("count")));
                break;
            case "logout":
                conn.user = null;
                conn.send(reply.put("err_no", 0));
                break;
            case "push-token":
                break;
            default:
                if (conn.user != null) {
                    devices.handle(conn, msg);
                }
        }
    }

    /** The accounts that own or share the device, owner first; empty for an unknown device. */
    List<String> usersOf(String sn) {
        List<String> users = new ArrayList<>();
        synchronized (state) {
            JSONObject device = state.device(sn);
            if (device != null) {
                users.add(device.optString("owner_email"));
                JSONObject shares = device.optJSONObject("shares");
                for (Iterator<String> it = shares == null ? null : shares.keys(); it != null && it.hasNext(); ) {
                    users.add(it.next());
                }
            }
        }
        return users;
    }

    /** Sends the message to every app logged in as that account. */
    void push(String user, JSONObject message) {
        for (Conn conn : conns) {
            if (user.equals(conn.user)) {
                conn.send(message);
            }
        }
    }

    /** Sends the message to the apps of every account that owns or shares the device. */
    void pushToDevice(String sn, JSONObject message) {
        for (String user : usersOf(sn)) {
            push(user, message);
        }
    }
}

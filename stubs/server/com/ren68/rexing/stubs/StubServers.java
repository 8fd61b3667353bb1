package com.ren68.rexing.stubs;

/**
 * Starts the stand-in servers on 127.0.0.1, once per JVM: the app's HTTP API, the command relay
 * with the doorbell-device stand-in, the chat server, the OSS object store and the UDP media relay.
 * Their ports are settings (system properties) whose defaults the app's own defaults point at.
 */
public final class StubServers {
    public static final StubState STATE = new StubState();
    static ChatServer chat;
    static ApiServer api;
    static OssServer oss;
    static MediaRelay media;
    static CommandRelay relay;

    private StubServers() {
    }

    /** A port setting; with rexing.stub.base set, the defaults move along with it (8380 is the base). */
    static int port(String name, int fallback) {
        return Integer.getInteger("rexing.stub." + name, fallback - 8380 + Integer.getInteger("rexing.stub.base", 8380));
    }

    public static synchronized void startAll() throws Exception {
        if (chat != null) {
            return;
        }
        chat = new ChatServer(STATE, port("chat", 8382));
        api = new ApiServer(STATE, port("api", 8380));
        oss = new OssServer(STATE, port("oss", 8383));
        media = new MediaRelay(STATE, port("video", 8384), port("audio", 8385), port("speak", 8386), port("stun", 8388));
        relay = new CommandRelay(STATE, port("relay", 8381), media);
    }

    /**
     * A stand-in control line from the start command's input; prints a one-line result. False when
     * the line is none of: ring SN [ring|pir], scan QRPAYLOAD [MODEL] (fields split by "\\n" or "|",
     * or the key alone), support SN SCREEN TEXT.
     */
    public static boolean command(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 4);
        String result;
        if (words[0].equals("ring") && words.length >= 2) {
            result = relay.devices.ring(words[1], words.length > 2 ? words[2] : "ring");
        } else if (words[0].equals("scan") && words.length >= 2) {
            result = relay.devices.scan(words[1], words.length > 2 ? words[2] : "via-db-v5");
        } else if (words[0].equals("open") && words.length == 2) {
            // the person opens a link from a mail the server wrote to its log
            java.net.HttpURLConnection link = (java.net.HttpURLConnection) new java.net.URL(words[1]).openConnection();
            result = "opened " + words[1] + ": " + new String(link.getInputStream().readAllBytes());
        } else if (words[0].equals("support") && words.length == 4 && words[2].matches("\\d+")) {
            result = support(words[1], Integer.parseInt(words[2]), words[3]);
        } else {
            return false;
        }
        System.out.println("[server] " + result);
        return true;
    }

    /** The customer service writes on a device's screen: stored, and pushed to the device's accounts. */
    private static String support(String sn, int screen, String text) throws Exception {
        if (STATE.device(sn) == null) {
            return "no device " + sn;
        }
        org.json.JSONObject message;
        synchronized (STATE) {
            // role 1: the service's side, unread until the app marks it read
            message = STATE.addScreenMessage(sn, screen, "service", new org.json.JSONObject().put("txt", text))
                    .put("role", 1).put("is_read", 0);
            message = new org.json.JSONObject(message.toString()).put("cmd", "message");
        }
        for (String user : relay.usersOf(sn)) {
            chat.push(user, message);
        }
        return "service message " + message.getLong("msg_id") + " on " + sn + " screen " + screen + " to " + relay.usersOf(sn);
    }
}

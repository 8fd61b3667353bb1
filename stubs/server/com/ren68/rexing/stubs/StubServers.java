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
        // the JVM of the test class before may still be letting the ports go (one JVM per test class)
        for (int attempt = 0; relay == null; attempt++) {
            try {
                if (chat == null) {
                    chat = new ChatServer(STATE, port("chat", 8382));
                }
                if (api == null) {
                    api = new ApiServer(STATE, port("api", 8380));
                }
                if (oss == null) {
                    oss = new OssServer(STATE, port("oss", 8383));
                }
                if (media == null) {
                    media = new MediaRelay(STATE, port("video", 8384), port("audio", 8385), port("speak", 8386), port("stun", 8388));
                }
                relay = new CommandRelay(STATE, port("relay", 8381), media);
            } catch (java.net.BindException e) {
                if (attempt == 50) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * A stand-in control line from the start command's input; prints a one-line result. False when
     * the line is none of: share SN EMAIL, accept SN EMAIL, sharecode SN FILE.png, firmware SN VERSION MCU, ring SN [ring|pir], watchers SN N, browse SN [end], sdfail SN, drop SN, scan QRPAYLOAD [MODEL] (fields split by "\\n" or "|",
     * or the key alone), hear FILE.wav [MODEL] (the setup sound), support SN SCREEN TEXT, expire EMAIL, login EMAIL, record SN DAYS [ring|pir], service SN PRODUCT [DAYS_AGO], products none|all, card CODE PRODUCT, device EMAIL SN MODEL [FIRMWARE].
     */
    private static final java.util.List<org.json.JSONObject> ON_SALE = new java.util.ArrayList<>();

    public static boolean command(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 4);
        String result;
        if (words[0].equals("ring") && words.length >= 2) {
            result = relay.devices.ring(words[1], words.length > 2 ? words[2] : "ring");
        } else if (words[0].equals("watchers") && words.length == 3) {
            // other phones watch the doorbell (it streams to 3 at most)
            result = relay.devices.watchers(words[1], Integer.parseInt(words[2]));
        } else if (words[0].equals("browse") && words.length >= 2) {
            // another phone opens the doorbell's SD-card recordings (the doorbell is busy), or leaves them
            result = relay.devices.browse(words[1], words.length == 2);
        } else if (words[0].equals("sdfail") && words.length == 2) {
            result = relay.devices.sdFail(words[1]);
        } else if (words[0].equals("drop") && words.length == 2) {
            result = relay.devices.drop(words[1]);
        } else if (words[0].equals("record") && words.length >= 3 && STATE.device(words[1]) != null) {
            // a clip the doorbell recorded DAYS days ago (at this time of day): SD card and cloud
            result = "recorded " + relay.devices.keep(words[1], System.currentTimeMillis() - Long.parseLong(words[2]) * StubState.DAY,
                    words.length > 3 && words[3].equals("pir")) + " on " + words[1];
        } else if (words[0].equals("card") && words.length == 3) {
            // a gift card of 12 characters worth a product, as the customer service hands it out
            result = STATE.addCard(words[1], words[2]) ? "card " + words[1] + " for " + words[2] : "no product " + words[2];
        } else if (words[0].equals("service") && words.length >= 3 && STATE.device(words[1]) != null) {
            // the device holds a cloud-storage product (as if bought), from now on or from DAYS ago
            org.json.JSONObject service = STATE.addService(words[1], STATE.products.stream()
                    .filter(p -> p.optString("os_pay_id").equals(words[2])).findFirst().orElseThrow(), "script");
            synchronized (STATE) {
                long back = words.length > 3 ? Long.parseLong(words[3]) * StubState.DAY : 0;
                service.put("start", service.getLong("start") - back).put("end", service.getLong("end") - back);
            }
            result = "service " + service + " for " + words[1];
        } else if (words[0].equals("products") && words.length == 2) {
            // the cloud-storage products on sale: none, or those the server started with
            synchronized (STATE) {
                if (ON_SALE.isEmpty()) {
                    ON_SALE.addAll(STATE.products);
                }
                STATE.products.clear();
                if (words[1].equals("all")) {
                    STATE.products.addAll(ON_SALE);
                }
                result = STATE.products.size() + " products on sale";
            }
        } else if (words[0].equals("scan") && words.length >= 2) {
            result = relay.devices.scan(words[1], words.length > 2 ? words[2] : "via-db-v5");
        } else if (words[0].equals("hear") && words.length >= 2) {
            // a new doorbell hears the setup sound (a WAV file) the phone plays
            result = relay.devices.hear(new java.io.File(words[1]), words.length > 2 ? words[2] : "via-db-v5");
        } else if (words[0].equals("device") && words.length == 4) {
            // a doorbell already set up under an activated account (password secret123), for scripted runs
            synchronized (STATE) {
                if (STATE.account(words[1]) == null) {
                    STATE.addAccount(words[1], "secret123").activated = true;
                }
                String[] model = words[3].split("\\s+");
                result = STATE.device(words[2]) != null ? "device " + words[2] + " exists"
                        : "new " + STATE.addDevice(words[2], model[0], words[1]).optString("model") + " " + words[2] + " of " + words[1];
                if (model.length > 1) {
                    STATE.device(words[2]).put("firmware_ver", model[1]);
                }
            }
        } else if (words[0].equals("open") && words.length == 2) {
            // the person opens a link from a mail the server wrote to its log
            java.net.HttpURLConnection link = (java.net.HttpURLConnection) new java.net.URL(words[1]).openConnection();
            result = "opened " + words[1] + ": " + new String(link.getInputStream().readAllBytes());
        } else if (words[0].equals("expire") && words.length == 2) {
            // the account's sessions end on the server, as when they time out
            synchronized (STATE) {
                STATE.sessions.values().removeIf(words[1].toLowerCase()::equals);
            }
            result = "sessions of " + words[1] + " ended";
        } else if (words[0].equals("login") && words.length == 2 && STATE.account(words[1]) != null) {
            // another phone logs in as the account (a new session, then the relay, which kicks the app out)
            try (java.net.Socket other = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), port("relay", 8381))) {
                other.getOutputStream().write(new org.json.JSONObject().put("cmd", "login").put("session_id", STATE.newSession(words[1]))
                        .put("app_sn", "another-phone").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                other.getInputStream().read(new byte[256]); // the relay's answer
            }
            result = "another phone logged in as " + words[1];
        } else if (words[0].equals("share") && words.length == 3 && STATE.device(words[1]) != null) {
            synchronized (STATE) {
                int id = (int) STATE.ids.incrementAndGet();
                STATE.device(words[1]).getJSONObject("shares").put(words[2].toLowerCase(), id);
                STATE.shareDays.put(id, StubState.format("yyyy-MM-dd", System.currentTimeMillis()));
            }
            result = words[1] + " shared with " + words[2];
        } else if (words[0].equals("accept") && words.length == 3 && STATE.device(words[1]) != null) {
            result = accept(words[1], words[2]);
        } else if (words[0].equals("sharecode") && words.length == 3 && STATE.device(words[1]) != null) {
            // the owner's phone shows a share code for the device; the person saves a photo of it
            String key = java.util.UUID.randomUUID().toString().replace("-", "");
            synchronized (STATE) {
                STATE.shareKeys.put(key, words[1]);
            }
            String code = new org.json.JSONObject().put("qrkey", key).put("app_id", "owner-app").put("session_id", "").toString();
            com.google.zxing.common.BitMatrix bits = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(code, com.google.zxing.BarcodeFormat.QR_CODE, 400, 400);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(400, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 400; x++) {
                for (int y = 0; y < 400; y++) {
                    image.setRGB(x, y, bits.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            javax.imageio.ImageIO.write(image, "png", new java.io.File(words[2]));
            result = "share code of " + words[1] + " saved as " + words[2];
        } else if (words[0].equals("firmware") && words.length == 4) {
            STATE.offerUpgrade(words[1], words[2], words[3]);
            result = "firmware " + words[2] + " (mcu " + words[3] + ") for " + words[1];
        } else if (words[0].equals("support") && words.length == 4 && words[2].matches("\\d+")) {
            result = support(words[1], Integer.parseInt(words[2]), words[3]);
        } else {
            return false;
        }
        System.out.println("[server] " + result);
        return true;
    }

    /**
     * Another account's phone scans the share code the device's owner shows now (the newest the
     * owner's app fetched) and accepts it through the API, as the app does; the server's answer.
     */
    private static String accept(String sn, String email) throws Exception {
        String key = null;
        String session;
        synchronized (STATE) {
            for (java.util.Map.Entry<String, String> e : STATE.shareKeys.entrySet()) {
                key = e.getValue().equals(sn) ? e.getKey() : key;
            }
            if (STATE.account(email) == null) {
                return "no account " + email;
            }
            session = STATE.newSession(email);
        }
        if (key == null) {
            return "no share code of " + sn + " shown";
        }
        java.net.URL url = new java.net.URL("http://127.0.0.1:" + api.port() + "/api/share/accept?sessionId=" + session
                + "&appSn=" + email.replaceAll("\\W", "") + "&qrKey=" + key);
        return email + " accepted " + sn + ": " + new String(url.openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The customer service writes on a device's screen: stored, and pushed to the device's accounts. */
    private static String support(String sn, int screen, String text) throws Exception {
        if (STATE.device(sn) == null) {
            return "no device " + sn;
        }
        org.json.JSONObject message;
        synchronized (STATE) {
            // role 1: the service's side, unread until the app marks it read
            // TEXT, or a whole content object such as {"cloud_storage_txt":{...}} or {"rich_txt":{...}}
            message = STATE.addScreenMessage(sn, screen, "service", text.startsWith("{") ? new org.json.JSONObject(text)
                    : new org.json.JSONObject().put("txt", text))
                    .put("role", 1).put("is_read", 0);
            message = new org.json.JSONObject(message.toString()).put("cmd", "message");
        }
        for (String user : relay.usersOf(sn)) {
            chat.push(user, message);
        }
        return "service message " + message.getLong("msg_id") + " on " + sn + " screen " + screen + " to " + relay.usersOf(sn);
    }
}

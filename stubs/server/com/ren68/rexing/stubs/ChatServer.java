package com.ren68.rexing.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the customer-service chat server: TCP on 127.0.0.1, one JSON object per line.
 * Keeps the device screens' messages and the question chats in {@link StubState}, confirms what a
 * client says and passes question messages on to the other clients that joined the question.
 */
final class ChatServer {
    private final StubState state;
    private final ServerSocket server;
    private final Set<Client> clients = new CopyOnWriteArraySet<>();

    ChatServer(StubState state, int port) throws IOException {
        this.state = state;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "stub-chat");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return server.getLocalPort();
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Client client = new Client(server.accept());
                clients.add(client);
                Thread t = new Thread(client, "stub-chat-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private final class Client implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        private String user;
        private int questionId = -1;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(JSONObject json) {
            try {
                out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                clients.remove(this);
            }
        }

        @Override
        public void run() {
            StringBuilder pending = new StringBuilder();
            byte[] buffer = new byte[8192];
            try (Socket s = socket; InputStream in = s.getInputStream()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    pending.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                    for (int end; (end = pending.indexOf("\n")) >= 0; ) {
                        String line = pending.substring(0, end).trim();
                        pending.delete(0, end + 1);
                        if (!line.isEmpty()) {
                            handle(new JSONObject(line));
                        }
                    }
                }
            } catch (Exception e) {
                // the app closed or sent something unreadable: drop the client
            }
            clients.remove(this);
        }

        private void handle(JSONObject msg) throws Exception {
            String cmd = msg.optString("cmd");
            JSONObject reply = new JSONObject().put("cmd", cmd);
            switch (cmd) {
                case "login":
                    user = state.userOfSession(msg.optString("token"));
                    send(reply.put("resultCode", user != null ? 0 : 10006));
                    break;
                case "heartbeat":
                case "screen_ready":
                    send(reply.put("resultCode", user != null ? 0 : 10006));
                    break;
                case "screen_say": {
                    JSONObject stored = state.addScreenMessage(msg.optString("device_sn"),
                            msg.optInt("screen"), user, msg.optJSONObject("content"));
                    JSONObject content = new JSONObject().put("msg_id", stored.getLong("msg_id"))
                            .put("screen", msg.optInt("screen"))
                            .put("txt", msg.optJSONObject("content").optString("txt"));
                    send(reply.put("resultCode", 0).put("role", stored.getInt("role"))
                            .put("ctime", stored.getString("ctime")).put("content", content));
                    break;
                }
                case "screen_read_msg": {
                    JSONArray ids = msg.optJSONArray("msg_id");
                    state.markRead(msg.optString("device_sn"), msg.optInt("screen"), ids);
                    send(reply.put("resultCode", 0));
                    break;
                }
                case "join_group":
                    questionId = msg.optInt("question_id");
                    send(reply.put("resultCode", 0).put("question_id", questionId));
                    break;
                case "say": {
                    JSONObject stored = state.addQuestionTalk(msg);
                    send(reply.put("resultCode", 0).put("ctime", stored.getString("ctime"))
                            .put("content", new JSONObject().put("chat_id", stored.getLong("id"))));
                    JSONObject pushed = new JSONObject(stored.toString()).put("cmd", "message")
                            .put("chat_id", stored.getLong("id"));
                    for (Client other : clients) {
                        if (other != this && other.questionId == stored.getInt("question_id")) {
                            other.send(pushed);
                        }
                    }
                    break;
                }
                default:
                    send(reply.put("resultCode", -1));
            }
        }
    }

    /** Pushes a message of the service side to every client of that user (used by the start command). */
    void push(String user, JSONObject message) {
        for (Client client : clients) {
            if (user.equals(client.user)) {
                client.send(message);
            }
        }
    }
}

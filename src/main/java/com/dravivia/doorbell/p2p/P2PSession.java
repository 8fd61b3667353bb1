/*
 * Keeps one process-wide UDP socket for direct device links and runs login, logout, connect and
 * disconnect in call order on one background thread. Login first learns the phone's public address
 * through STUN on the same socket, then registers it and starts a receive thread bound to that
 * socket. Server answers fill the peers map with device addresses; a punch or RTP datagram from
 * such an address marks the device connected. Listeners then get RTP payloads and connect or
 * disconnect changes. Closing or replacing the socket ends its receive thread and reports every
 * connected device as gone.
 */
package com.dravivia.doorbell.p2p;

import android.content.Context;

import com.dravivia.doorbell.command.packet.PacketEncoder;
import com.dravivia.doorbell.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The direct path to a doorbell. loginP2P asks the STUN server (an RFC 5389 binding request) for
 * the address the phone is seen at and registers it at the P2P server; connectToPeer asks the P2P
 * server where the device is and opens the path by sending it a datagram. JSON datagrams:
 * to the server {"cmd":"p2p-login","udid","ip","port"}, {"cmd":"p2p-connect","udid","peer"},
 * {"cmd":"p2p-logout","udid"}; from the server {"cmd":"p2p-connect","peer","ip","port"}; both ways
 * with the device {"cmd":"p2p-punch","udid"}. RTP datagrams from a device go to the listeners, on
 * channel 1 for video (payload type 96) and 2 for audio. Until a device answers, nothing reaches
 * the listeners and the live view stays on the relay.
 */
public class P2PSession {

    /**
     * Data callbacks and connect=true arrive on the receive thread; connect=false arrives on the
     * command thread. Implementations must hand work to the UI themselves.
     */
    public interface P2PClientCall {
        void p2pReceiveDataCall(String peer, byte[] data, int channel);

        void p2pConnected(String peer, boolean connected);
    }

    /**
     * A single instance per process, created on first request and never replaced.
     */
    private static P2PSession instance;

    /**
     * Copy-on-write lets the receive thread iterate while screens add or remove listeners from
     * other threads.
     */
    private final CopyOnWriteArrayList<P2PClientCall> listeners = new CopyOnWriteArrayList<>();
    /** Devices asked for, with their address once the server has told it. */
    private final Map<String, SocketAddress> peers = new ConcurrentHashMap<>();
    /**
     * Holds only devices already reported as connected, so each listener hears true once per
     * connection and false once per loss.
     */
    private final Map<String, Boolean> connected = new ConcurrentHashMap<>();
    /**
     * A single thread keeps login, connect, disconnect and logout in the order they were called.
     * For example, a logout called right after a login always runs after it.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Replaced on each login and set to null on close. The receive loop watches this field to know
     * when its socket is no longer current.
     */
    private volatile DatagramSocket socket;
    private volatile SocketAddress server;
    private String uuid;
    /** -1 not known, 0 the phone's own address is its public one, 1 behind a NAT. */
    private volatile int natType = -1;

    public static synchronized P2PSession getInstance(Context context) {
        if (instance == null) {
            instance = new P2PSession();
        }
        return instance;
    }

    public void addListener(P2PClientCall listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(P2PClientCall listener) {
        listeners.remove(listener);
    }

    public int getNatType() {
        return natType;
    }

    /**
     * Work happens on the command thread, so this returns at once and reports failures only to the
     * log.
     */
    public void loginP2P(String uuid, String p2pIp, int p2pPort, String stunIp, int stunPort) {
        sender.execute(() -> {
            // Drops any earlier socket first, which stops its receive thread and reports its
            // connected devices as disconnected.
            closeSocket();
            try {
                DatagramSocket s = new DatagramSocket();
                // Caps each STUN wait and lets the receive loop wake every second to check whether
                // its socket has been replaced.
                s.setSoTimeout(1000);
                this.uuid = uuid;
                server = new InetSocketAddress(p2pIp, p2pPort);
                // STUN is skipped when no server or port is given; mapped then stays null.
                InetSocketAddress mapped = stunIp == null || stunIp.isEmpty() || stunPort <= 0 ? null : askStun(s, new InetSocketAddress(stunIp, stunPort));
                if (mapped != null) {
                    // If the STUN address belongs to one of the phone's own interfaces there is no
                    // translation (0); otherwise the phone is behind a NAT (1).
                    natType = NetworkInterface.getByInetAddress(mapped.getAddress()) != null ? 0 : 1;
                }
                socket = s;
                JSONObject login = command("p2p-login");
                login.put("ip", mapped == null ? "" : mapped.getAddress().getHostAddress());
                // Without a STUN answer the server gets an empty ip and the socket's local port.
                login.put("port", mapped == null ? s.getLocalPort() : mapped.getPort());
                send(login, server);
                // Re-sends connect requests for devices asked for before this login or on an
                // earlier socket. A connectToPeer made while no socket existed is therefore not
                // lost.
                for (String peer : peers.keySet()) {
                    send(command("p2p-connect").put("peer", peer), server);
                }
                // The thread is bound to this socket and ends on its own once another login or a
                // logout replaces it.
                new Thread(() -> receive(s), "p2p-receive").start();
            } catch (IOException | JSONException e) {
                AppLog.logWarning("P2PSession", "login failed: " + e);
            }
        });
    }

    /**
     * The peers map is kept, so the next login asks for the same devices again.
     */
    public void logoutP2P() {
        sender.execute(() -> {
            try {
                if (socket != null) {
                    send(command("p2p-logout"), server);
                }
            } catch (JSONException e) {
                // not sent
            }
            closeSocket();
        });
    }

    /**
     * Before login only the device is recorded; the request goes out when loginP2P runs.
     */
    public void connectToPeer(String sn) {
        sender.execute(() -> {
            // the address is not known until the server tells it
            peers.put(sn, new InetSocketAddress(0));
            try {
                if (socket != null) {
                    send(command("p2p-connect").put("peer", sn), server);
                }
            } catch (JSONException e) {
                // not sent
            }
        });
    }

    /**
     * Removing the device also makes later server answers and datagrams from its address ignored.
     * Listeners hear false only if it had been connected.
     */
    public void disconnectToPeer(String sn) {
        sender.execute(() -> {
            peers.remove(sn);
            if (connected.remove(sn) != null) {
                for (P2PClientCall listener : listeners) {
                    listener.p2pConnected(sn, false);
                }
            }
        });
    }

    private void receive(DatagramSocket s) {
        // 1600 bytes per datagram; longer datagrams are cut to this size by DatagramSocket.
        byte[] buffer = new byte[1600];
        // Stops as soon as closeSocket or a new login has swapped the field away from this socket.
        while (socket == s) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                // Timeouts land here every second, as do errors after close; the loop condition
                // then decides whether to go on.
                continue;
            }
            byte[] data = new byte[packet.getLength()];
            // The buffer is reused for the next receive, so each datagram is copied before
            // listeners keep it.
            System.arraycopy(buffer, 0, data, 0, data.length);
            // JSON control messages start with an opening brace; everything else is checked as
            // RTP.
            if (data.length > 0 && data[0] == '{') {
                onMessage(data, packet.getSocketAddress());
            } else if (data.length > 1 && (data[0] & 0xC0) == 0x80) {
                String peer = peerAt(packet.getSocketAddress());
                if (peer != null) {
                    markConnected(peer);
                    // Masks off the marker bit to get the payload type; 96 goes to channel 1
                    // (video) and every other type to channel 2.
                    int channel = (data[1] & 0x7F) == 96 ? 1 : 2;
                    for (P2PClientCall listener : listeners) {
                        listener.p2pReceiveDataCall(peer, data, channel);
                    }
                }
            }
        }
    }

    private void onMessage(byte[] data, SocketAddress from) {
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            String cmd = json.optString("cmd");
            // Only the server's answers for devices still being asked for are taken, so a late
            // answer after disconnectToPeer is ignored.
            if ("p2p-connect".equals(cmd) && from.equals(server) && peers.containsKey(json.optString("peer"))) {
                SocketAddress address = new InetSocketAddress(json.getString("ip"), json.getInt("port"));
                peers.put(json.getString("peer"), address);
                // Sending to the device's public address opens the NAT path in both directions;
                // its reply punch or first RTP datagram marks it connected.
                send(command("p2p-punch"), address);
            } else if ("p2p-punch".equals(cmd)) {
                String peer = peerAt(from);
                if (peer != null) {
                    markConnected(peer);
                }
            }
        } catch (IOException | JSONException e) {
            // not a message of ours
        }
    }

    /**
     * A linear search, since the map is keyed by device rather than address. Placeholder entries
     * never match a real sender.
     */
    private String peerAt(SocketAddress address) {
        for (Map.Entry<String, SocketAddress> entry : peers.entrySet()) {
            if (entry.getValue().equals(address)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private void markConnected(String peer) {
        // put returns null only the first time, so repeated punches and RTP packets do not notify
        // again.
        if (connected.put(peer, true) == null) {
            for (P2PClientCall listener : listeners) {
                listener.p2pConnected(peer, true);
            }
        }
    }

    /** The address the STUN server sees the socket at, or null without an answer. */
    private static InetSocketAddress askStun(DatagramSocket s, InetSocketAddress stun) {
        // A 20-byte binding request: type 0x0001, body length 0, the fixed magic cookie in bytes 4
        // to 7, then a random 12-byte transaction id.
        byte[] request = new byte[20];
        request[1] = 0x01;
        request[4] = 0x21;
        request[5] = 0x12;
        request[6] = (byte) 0xA4;
        request[7] = 0x42;
        byte[] id = new byte[12];
        new SecureRandom().nextBytes(id);
        System.arraycopy(id, 0, request, 8, 12);
        byte[] answer = new byte[512];
        // At most three tries with a one-second receive timeout each, so an unreachable server
        // delays login by about three seconds.
        for (int attempt = 0; attempt < 3; attempt++) {
            try {
                s.send(new DatagramPacket(request, request.length, stun));
                DatagramPacket packet = new DatagramPacket(answer, answer.length);
                s.receive(packet);
                // Only a success response (type 0x0101) with a full header is parsed.
                if (packet.getLength() < 20 || answer[0] != 0x01 || answer[1] != 0x01) {
                    continue;
                }
                // Walks the attributes after the header; the bound keeps a whole 12-byte IPv4
                // address attribute inside the datagram.
                for (int at = 20; at + 12 <= packet.getLength(); ) {
                    int type = ((answer[at] & 0xFF) << 8) | (answer[at + 1] & 0xFF);
                    int length = ((answer[at + 2] & 0xFF) << 8) | (answer[at + 3] & 0xFF);
                    // Takes MAPPED-ADDRESS or XOR-MAPPED-ADDRESS, and only for family 0x01 (IPv4).
                    if ((type == 0x0001 || type == 0x0020) && answer[at + 5] == 0x01) {
                        boolean xor = type == 0x0020;
                        // The XOR form masks the port with the cookie's top 16 bits and the
                        // address with the cookie bytes held in request[4..7].
                        int port = (((answer[at + 6] & 0xFF) << 8) | (answer[at + 7] & 0xFF)) ^ (xor ? 0x2112 : 0);
                        byte[] ip = new byte[4];
                        for (int i = 0; i < 4; i++) {
                            ip[i] = (byte) (answer[at + 8 + i] ^ (xor ? request[4 + i] : 0));
                        }
                        return new InetSocketAddress(InetAddress.getByAddress(ip), port);
                    }
                    // Attribute values are padded to 4 bytes; for example, a length of 5 gives a
                    // value of 8 bytes, and the next attribute starts 12 bytes later.
                    at += 4 + ((length + 3) & ~3);
                }
            } catch (IOException e) {
                // no answer yet
            }
        }
        return null;
    }

    private JSONObject command(String cmd) throws JSONException {
        return new JSONObject().put("cmd", cmd).put("udid", uuid);
    }

    private void send(JSONObject message, SocketAddress to) {
        // The socket is read once, so a close from another thread cannot swap it mid-send. Nothing
        // goes out before login.
        DatagramSocket s = socket;
        if (s == null || to == null) {
            return;
        }
        byte[] data = new PacketEncoder(message.toString().getBytes()).encode(PacketEncoder.PacketMode.NO_PRE, 0);
        try {
            s.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            AppLog.logWarning("P2PSession", "send failed: " + e);
        }
    }

    /**
     * socket is cleared before closing so the receive loop sees the change and exits instead of
     * looping on the closed socket.
     */
    private void closeSocket() {
        DatagramSocket s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
        for (String peer : connected.keySet()) {
            // remove returning non-null ensures a device that disconnectToPeer removed at the same
            // moment is reported once.
            if (connected.remove(peer) != null) {
                for (P2PClientCall listener : listeners) {
                    listener.p2pConnected(peer, false);
                }
            }
        }
    }
}

// Stand-in for the UDP media relay of live view (and the STUN server beside it), on 127.0.0.1.
// A viewer that sends a "sync" on the video or audio port, in a session the doorbell opened when it
// woke up for that app, is sent, from that port, RTP packets of a
// short stream made on this machine (stubs/media, looped): H.264 as payload type 96 (RFC 6184,
// single NAL units and FU-A, 90 kHz) and AAC with ADTS headers as payload type 97, inside KCP
// segments when the sync asks for KCP. The speak port takes talk-back audio and answers the
// RD-session heartbeat with what was sent. No P2P server: without a peer the app stays on the relay.
package com.ren68.rexing.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

final class MediaRelay {
    private static final int FPS = 10;
    private static final int MAX_PAYLOAD = 1200;
    /** A viewer that sent no sync for this long is gone (the app syncs every 2 s). */
    private static final long VIEWER_TIMEOUT_MS = 6000;
    private static final int TALK_BACK_KEPT = 1 << 20;

    private final StubState state;
    private final DatagramSocket video;
    private final DatagramSocket audio;
    private final DatagramSocket speak;
    private final DatagramSocket stun;
    /** Access units of the H.264 file, each a list of NAL units without start codes. */
    private final List<List<byte[]>> frames = new ArrayList<>();
    /** ADTS frames of the AAC files by sample rate. */
    private final Map<Integer, List<byte[]>> aac = new ConcurrentHashMap<>();
    private final Map<SocketAddress, Viewer> viewers = new ConcurrentHashMap<>();
    /** Bytes and packets sent per viewing app and device ("udid/peer"). */
    private final Map<String, long[]> sent = new ConcurrentHashMap<>();
    /** The live sessions the doorbells opened ("app/peer"): a viewer's sync is served only in one. */
    private final java.util.Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final ByteArrayOutputStream talkBack = new ByteArrayOutputStream();
    private long talkBackPackets;

    MediaRelay(StubState state, int videoPort, int audioPort, int speakPort, int stunPort) throws IOException {
        this.state = state;
        File dir = new File(System.getProperty("rexing.stub.media", "stubs/media"));
        readH264(Files.readAllBytes(new File(dir, "live.h264").toPath()));
        aac.put(16000, readAdts(Files.readAllBytes(new File(dir, "tone16k.aac").toPath())));
        aac.put(8000, readAdts(Files.readAllBytes(new File(dir, "tone8k.aac").toPath())));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        video = new DatagramSocket(videoPort, loopback);
        audio = new DatagramSocket(audioPort, loopback);
        speak = new DatagramSocket(speakPort, loopback);
        stun = new DatagramSocket(stunPort, loopback);
        daemon(() -> receive(video), "stub-media-video");
        daemon(() -> receive(audio), "stub-media-audio");
        daemon(() -> receive(speak), "stub-media-speak");
        daemon(this::answerStun, "stub-stun");
        daemon(this::stream, "stub-media-send");
    }

    int videoPort() {
        return video.getLocalPort();
    }

    int audioPort() {
        return audio.getLocalPort();
    }

    int speakPort() {
        return speak.getLocalPort();
    }

    /** The doorbell woke up for that app: its syncs are served. */
    void open(String app, String sn) {
        sessions.add(app + "/" + sn);
    }

    /** The doorbell's stream stops: its viewers get nothing more until it opens a session again. */
    void close(String sn) {
        sessions.removeIf(key -> key.endsWith("/" + sn));
        viewers.values().removeIf(viewer -> viewer.key.endsWith("/" + sn));
    }

    /** Talk-back packets received so far. */
    synchronized long talkBackPackets() {
        return talkBackPackets;
    }

    /** The talk-back payloads received so far (the first megabyte). */
    synchronized byte[] talkBack() {
        return talkBack.toByteArray();
    }

    private static void daemon(Runnable job, String name) {
        Thread t = new Thread(job, name);
        t.setDaemon(true);
        t.start();
    }

    /** One viewer of one stream: where it is, where it is in the stream and its RTP counters. */
    private static final class Viewer {
        final DatagramSocket socket;
        final SocketAddress address;
        final String key;
        final List<byte[]> audioFrames;
        final int clock;
        final boolean kcp;
        final int conv = (int) (Math.random() * Integer.MAX_VALUE);
        int kcpSn;
        int index;
        int sequence = (int) (Math.random() * 0x10000);
        long timestamp = (long) (Math.random() * 0x7FFFFFFF);
        long due = System.currentTimeMillis();
        volatile long lastSync = System.currentTimeMillis();

        Viewer(DatagramSocket socket, SocketAddress address, String key, List<byte[]> audioFrames, int clock, boolean kcp) {
            this.socket = socket;
            this.address = address;
            this.key = key;
            this.audioFrames = audioFrames;
            this.clock = clock;
            this.kcp = kcp;
        }
    }

    private void readH264(byte[] data) {
        List<byte[]> unit = new ArrayList<>();
        int start = -1;
        for (int i = 0; i + 3 <= data.length; i++) {
            boolean code = data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1;
            if (code || i + 3 == data.length) {
                if (start >= 0) {
                    int end = code ? i : data.length;
                    while (end > start && data[end - 1] == 0) {
                        end--;
                    }
                    byte[] nal = Arrays.copyOfRange(data, start, end);
                    unit.add(nal);
                    int type = nal[0] & 0x1F;
                    if (type == 1 || type == 5) {
                        // one slice per picture: a slice closes the access unit
                        frames.add(unit);
                        unit = new ArrayList<>();
                    }
                }
                if (code) {
                    start = i + 3;
                    i += 2;
                }
            }
        }
    }

    private static List<byte[]> readAdts(byte[] data) {
        List<byte[]> list = new ArrayList<>();
        for (int at = 0; at + 7 <= data.length; ) {
            int length = ((data[at + 3] & 0x03) << 11) | ((data[at + 4] & 0xFF) << 3) | ((data[at + 5] & 0xFF) >> 5);
            if ((data[at] & 0xFF) != 0xFF || (data[at + 1] & 0xF0) != 0xF0 || length < 7 || at + length > data.length) {
                break;
            }
            list.add(Arrays.copyOfRange(data, at, at + length));
            at += length;
        }
        return list;
    }

    private void receive(DatagramSocket socket) {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                byte[] data = Arrays.copyOf(buffer, packet.getLength());
                if (data.length > 0 && data[0] == '{') {
                    control(socket, packet.getSocketAddress(), new JSONObject(new String(data, StandardCharsets.UTF_8)));
                } else if (socket == speak && data.length >= 12 && (data[0] & 0xC0) == 0x80) {
                    synchronized (this) {
                        talkBackPackets++;
                        if (talkBack.size() < TALK_BACK_KEPT) {
                            talkBack.write(data, 12, data.length - 12);
                        }
                    }
                }
                // anything else on the video and audio ports is a KCP acknowledgement: the
                // relay sends on loopback and resends nothing
            } catch (Exception e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private void control(DatagramSocket socket, SocketAddress from, JSONObject json) throws Exception {
        String key = json.optString("udid") + "/" + json.optString("peer");
        if ("sync".equals(json.optString("cmd")) && socket != speak) {
            Viewer viewer = viewers.get(from);
            if (viewer != null) {
                viewer.lastSync = System.currentTimeMillis();
                return;
            }
            JSONObject device = state.device(json.optString("peer"));
            if (device == null || !sessions.contains(key)) {
                return;
            }
            // the doorbell's audio: 8 kHz on "via" models, 16 kHz on the others (as the app decodes)
            int rate = device.optString("model").toLowerCase().contains("via") ? 8000 : 16000;
            boolean kcp = json.optInt("kcp_enable") == 1;
            viewers.put(from, new Viewer(socket, from, key, socket == audio ? aac.get(rate) : null,
                    socket == audio ? rate : 90000, kcp));
            StubState.log("media: " + (socket == audio ? "audio" : "video") + " of " + json.optString("peer")
                    + " to " + from + (kcp ? " over KCP" : ""));
        } else if ("rdsession-heartbeat".equals(json.optString("cmd")) && socket == speak) {
            long[] counts = sent.computeIfAbsent(key, k -> new long[6]);
            JSONObject answer;
            synchronized (counts) {
                // counts: video packets, bytes, bytes at the last answer; the same for audio
                answer = new JSONObject().put("video_packets", counts[0]).put("video_data", counts[1])
                        .put("video_data_speed", (counts[1] - counts[2]) / 1024 / 5)
                        .put("audio_packets", counts[3]).put("audio_data", counts[4])
                        .put("audio_data_speed", (counts[4] - counts[5]) / 1024 / 5);
                counts[2] = counts[1];
                counts[5] = counts[4];
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            speak.send(new DatagramPacket(bytes, bytes.length, from));
        }
    }

    /** Sends every viewer what is due, frame by frame, at the stream's own pace. */
    private void stream() {
        while (true) {
            long now = System.currentTimeMillis();
            for (Viewer viewer : viewers.values()) {
                if (now - viewer.lastSync > VIEWER_TIMEOUT_MS) {
                    viewers.remove(viewer.address);
                    continue;
                }
                try {
                    while (viewer.due <= now) {
                        if (viewer.audioFrames == null) {
                            sendVideoFrame(viewer);
                            viewer.due += 1000 / FPS;
                        } else {
                            sendAudioFrame(viewer);
                            viewer.due += 1024 * 1000 / viewer.clock;
                        }
                    }
                } catch (IOException e) {
                    viewers.remove(viewer.address);
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void sendVideoFrame(Viewer viewer) throws IOException {
        List<byte[]> unit = frames.get(viewer.index);
        viewer.index = (viewer.index + 1) % frames.size();
        for (int n = 0; n < unit.size(); n++) {
            byte[] nal = unit.get(n);
            boolean lastNal = n == unit.size() - 1;
            if (nal.length <= MAX_PAYLOAD) {
                sendRtp(viewer, 96, lastNal, nal, 0, nal.length, null);
                continue;
            }
            // FU-A: indicator (F, NRI, type 28), header (start, end, NAL type), then the NAL's body
            for (int at = 1; at < nal.length; at += MAX_PAYLOAD) {
                int length = Math.min(MAX_PAYLOAD, nal.length - at);
                boolean end = at + length == nal.length;
                byte[] prefix = {(byte) ((nal[0] & 0xE0) | 28),
                        (byte) ((at == 1 ? 0x80 : 0) | (end ? 0x40 : 0) | (nal[0] & 0x1F))};
                sendRtp(viewer, 96, lastNal && end, nal, at, length, prefix);
            }
        }
        viewer.timestamp += 90000 / FPS;
    }

    private void sendAudioFrame(Viewer viewer) throws IOException {
        byte[] frame = viewer.audioFrames.get(viewer.index);
        viewer.index = (viewer.index + 1) % viewer.audioFrames.size();
        sendRtp(viewer, 97, true, frame, 0, frame.length, null);
        viewer.timestamp += 1024;
    }

    private void sendRtp(Viewer viewer, int payloadType, boolean marker, byte[] data, int offset, int length,
                         byte[] prefix) throws IOException {
        int head = prefix == null ? 0 : prefix.length;
        byte[] rtp = new byte[12 + head + length];
        rtp[0] = (byte) 0x80;
        rtp[1] = (byte) ((marker ? 0x80 : 0) | payloadType);
        rtp[2] = (byte) (viewer.sequence >> 8);
        rtp[3] = (byte) viewer.sequence;
        viewer.sequence = (viewer.sequence + 1) & 0xFFFF;
        writeInt(rtp, 4, viewer.timestamp, false);
        writeInt(rtp, 8, 0x5354 + payloadType, false);
        if (prefix != null) {
            System.arraycopy(prefix, 0, rtp, 12, head);
        }
        System.arraycopy(data, offset, rtp, 12 + head, length);
        byte[] datagram = rtp;
        if (viewer.kcp) {
            // one KCP push segment: conv, cmd 81, frg 0, wnd, ts, sn, una, len (little-endian)
            datagram = new byte[24 + rtp.length];
            writeInt(datagram, 0, viewer.conv, true);
            datagram[4] = 81;
            datagram[6] = (byte) 128;
            writeInt(datagram, 8, System.currentTimeMillis(), true);
            writeInt(datagram, 12, viewer.kcpSn++, true);
            writeInt(datagram, 20, rtp.length, true);
            System.arraycopy(rtp, 0, datagram, 24, rtp.length);
        }
        viewer.socket.send(new DatagramPacket(datagram, datagram.length, viewer.address));
        long[] counts = sent.computeIfAbsent(viewer.key, k -> new long[6]);
        synchronized (counts) {
            int at = payloadType == 96 ? 0 : 3;
            counts[at]++;
            counts[at + 1] += datagram.length;
        }
    }

    private static void writeInt(byte[] b, int at, long value, boolean littleEndian) {
        for (int i = 0; i < 4; i++) {
            b[at + (littleEndian ? i : 3 - i)] = (byte) (value >> (8 * i));
        }
    }

    /** RFC 5389 binding requests get a success answer with the sender's XOR-MAPPED-ADDRESS. */
    private void answerStun() {
        byte[] buffer = new byte[548];
        while (!stun.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                stun.receive(packet);
                byte[] address = packet.getAddress().getAddress();
                if (packet.getLength() < 20 || buffer[0] != 0 || buffer[1] != 1 || address.length != 4) {
                    continue;
                }
                byte[] answer = new byte[32];
                answer[0] = 0x01;
                answer[1] = 0x01;
                answer[3] = 12;
                // magic cookie and transaction id as asked
                System.arraycopy(buffer, 4, answer, 4, 16);
                answer[20] = 0x00;
                answer[21] = 0x20;
                answer[23] = 8;
                answer[25] = 0x01;
                int port = packet.getPort() ^ 0x2112;
                answer[26] = (byte) (port >> 8);
                answer[27] = (byte) port;
                for (int i = 0; i < 4; i++) {
                    answer[28 + i] = (byte) (address[i] ^ buffer[4 + i]);
                }
                stun.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                if (stun.isClosed()) {
                    return;
                }
            }
        }
    }
}

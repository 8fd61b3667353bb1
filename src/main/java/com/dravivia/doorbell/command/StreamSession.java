package com.dravivia.doorbell.command;

import java.io.ByteArrayOutputStream;
import java.util.TreeMap;

/**
 * The receiving end of a KCP session (the ARQ protocol the relay uses when the server turns KCP
 * on). Each datagram holds KCP segments: a 24-byte little-endian header (conv, cmd, frg, wnd, ts,
 * sn, una, len) and len bytes of data. Data segments are acknowledged through onOutput, put back in
 * order by sn, and each message (its fragments counting frg down to 0) goes to onReceive. The
 * conversation is the one of the first segment that comes in.
 */
public class StreamSession {
    private static final int CMD_PUSH = 81;
    private static final int CMD_ACK = 82;
    private static final int CMD_WASK = 83;
    private static final int CMD_WINS = 84;
    private static final int HEADER = 24;
    private static final int WINDOW = 128;

    public interface DataSessionListener {
        void onReceive(String udid, byte[] data, int len);

        void onOutput(byte[] data, int len);
    }

    private final String sn;
    private final DataSessionListener listener;
    private long conv = -1;
    private long nextSn;
    private final TreeMap<Long, byte[][]> pending = new TreeMap<>();
    private final ByteArrayOutputStream message = new ByteArrayOutputStream();

    public StreamSession(String sn, DataSessionListener listener) {
        this.sn = sn;
        this.listener = listener;
    }

    public synchronized void input(byte[] data, int len) {
        ByteArrayOutputStream replies = new ByteArrayOutputStream();
        for (int at = 0; at + HEADER <= len; ) {
            long segmentConv = readInt(data, at);
            int cmd = data[at + 4] & 0xFF;
            int frg = data[at + 5] & 0xFF;
            long ts = readInt(data, at + 8);
            long segmentSn = readInt(data, at + 12);
            int length = (int) readInt(data, at + 20);
            if (length < 0 || at + HEADER + length > len) {
                break;
            }
            if (conv == -1) {
                conv = segmentConv;
            }
            if (segmentConv == conv) {
                if (cmd == CMD_PUSH) {
                    long ahead = (segmentSn - nextSn) & 0xFFFFFFFFL;
                    if (ahead < WINDOW) {
                        byte[] body = new byte[length];
                        System.arraycopy(data, at + HEADER, body, 0, length);
                        pending.put(segmentSn, new byte[][]{body, {(byte) frg}});
                    }
                    writeSegment(replies, CMD_ACK, ts, segmentSn);
                } else if (cmd == CMD_WASK) {
                    writeSegment(replies, CMD_WINS, 0, 0);
                }
            }
            at += HEADER + length;
        }
        deliver();
        if (replies.size() > 0) {
            // the acks tell una, the next sn still expected, so they follow the delivery
            byte[] out = replies.toByteArray();
            for (int at = 0; at < out.length; at += HEADER) {
                writeInt(out, at + 16, nextSn);
            }
            listener.onOutput(out, out.length);
        }
    }

    private void deliver() {
        byte[][] segment;
        while ((segment = pending.remove(nextSn)) != null) {
            nextSn = (nextSn + 1) & 0xFFFFFFFFL;
            message.write(segment[0], 0, segment[0].length);
            if (segment[1][0] == 0) {
                byte[] whole = message.toByteArray();
                message.reset();
                listener.onReceive(sn, whole, whole.length);
            }
        }
    }

    private void writeSegment(ByteArrayOutputStream out, int cmd, long ts, long segmentSn) {
        byte[] header = new byte[HEADER];
        writeInt(header, 0, conv);
        header[4] = (byte) cmd;
        header[6] = (byte) WINDOW;
        writeInt(header, 8, ts);
        writeInt(header, 12, segmentSn);
        out.write(header, 0, HEADER);
    }

    private static long readInt(byte[] b, int at) {
        return (b[at] & 0xFFL) | (b[at + 1] & 0xFFL) << 8 | (b[at + 2] & 0xFFL) << 16 | (b[at + 3] & 0xFFL) << 24;
    }

    private static void writeInt(byte[] b, int at, long value) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }
}

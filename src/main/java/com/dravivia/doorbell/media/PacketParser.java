package com.dravivia.doorbell.media;

/**
 * One RTP packet (RFC 3550) of the live stream: the fixed header, any CSRC list, header
 * extension and padding taken apart, and the payload. Also writes the 12-byte header of the
 * talk-back packets.
 */
public class PacketParser {
    public static final int HEADER_SIZE = 12;

    public boolean marker;
    public int payloadType;
    /** 16-bit sequence number. */
    public int sequence;
    /** 32-bit timestamp, unsigned. */
    public long timestamp;
    public long ssrc;
    public byte[] payload;

    /**
     * Returns the packet in the datagram, or null when it is not an RTP version 2 packet or its
     * lengths do not fit. pk is the stream's payload key from the wakeup answer; the payload is
     * carried in the clear and taken as it is.
     */
    public static PacketParser parse(byte[] datagram, String pk) {
        if (datagram == null || datagram.length < HEADER_SIZE || (datagram[0] & 0xC0) != 0x80) {
            return null;
        }
        int csrcCount = datagram[0] & 0x0F;
        int start = HEADER_SIZE + 4 * csrcCount;
        if ((datagram[0] & 0x10) != 0) {
            // extension: 16-bit profile, 16-bit length in 32-bit words, then the words
            if (datagram.length < start + 4) {
                return null;
            }
            start += 4 + 4 * (((datagram[start + 2] & 0xFF) << 8) | (datagram[start + 3] & 0xFF));
        }
        int end = datagram.length;
        if ((datagram[0] & 0x20) != 0 && end > start) {
            end -= datagram[end - 1] & 0xFF;
        }
        if (end < start) {
            return null;
        }
        PacketParser packet = new PacketParser();
        packet.marker = (datagram[1] & 0x80) != 0;
        packet.payloadType = datagram[1] & 0x7F;
        packet.sequence = ((datagram[2] & 0xFF) << 8) | (datagram[3] & 0xFF);
        packet.timestamp = readInt(datagram, 4);
        packet.ssrc = readInt(datagram, 8);
        packet.payload = new byte[end - start];
        System.arraycopy(datagram, start, packet.payload, 0, end - start);
        return packet;
    }

    /** Writes a version 2 header without marker, CSRCs or extension into the first 12 bytes. */
    public static void writeHeader(byte[] buf, int timestamp, int seq, int payloadType) {
        buf[0] = (byte) 0x80;
        buf[1] = (byte) (payloadType & 0x7F);
        buf[2] = (byte) (seq >> 8);
        buf[3] = (byte) seq;
        for (int i = 0; i < 4; i++) {
            buf[4 + i] = (byte) (timestamp >> (24 - 8 * i));
            buf[8 + i] = 0;
        }
    }

    private static long readInt(byte[] b, int at) {
        return ((long) (b[at] & 0xFF) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
    }
}

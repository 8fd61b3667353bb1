package com.dravivia.doorbell.command.packet;

import java.util.Arrays;

/**
 * Frames a control message (the JSON of sync and RD-session heartbeats) as one UDP datagram for
 * the media relay.
 */
public class PacketEncoder {

    public enum PacketMode {
        /** No prefix in front of the message: a datagram carries its own length. */
        NO_PRE
    }

    private final byte[] payload;

    public PacketEncoder(byte[] payload) {
        this.payload = payload;
    }

    /**
     * The datagram for the message. n is the frame's number, which only a prefix would carry,
     * so a NO_PRE datagram is the message's bytes alone.
     */
    public byte[] encode(PacketMode mode, int n) {
        return Arrays.copyOf(payload, payload.length);
    }
}

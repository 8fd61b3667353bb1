package com.dravivia.doorbell.media;

import java.nio.ByteBuffer;

/**
 * One media frame out of the FrameBuffer: an H.264 access unit in Annex-B form or one AAC frame
 * with its ADTS header. The data buffer is backed by an array of exactly the frame's size.
 */
public class Frame {
    private final ByteBuffer data;
    /** Presentation time in microseconds, from the stream's RTP clock. */
    public final long timestamp;
    /** MediaCodec buffer flags; a key frame carries BUFFER_FLAG_KEY_FRAME. */
    public final int flags;

    public Frame(byte[] data, long timestamp, int flags) {
        this.data = ByteBuffer.wrap(data);
        this.timestamp = timestamp;
        this.flags = flags;
    }

    public ByteBuffer getData() {
        return data;
    }
}

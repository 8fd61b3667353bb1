/*
 * Drives FrameBuffer end to end. Each test builds RTP datagrams with PacketParser.writeHeader,
 * parses them back and feeds the result to addPacket. A listener, set before each test, records
 * every callback as a word in events and keeps each video frame in frames. Tests then compare that
 * event order and the assembled bytes in three cases: H.264 NAL units rebuilt from STAP-A and FU-A
 * payloads behind start codes, the loss of one sequence number, and AAC ADTS frames cut from audio
 * payloads that split a frame across packets. The sequence counter rises by one per send, so
 * skipping a number stands for a lost packet.
 */
package com.dravivia.doorbell.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** RTP packets built here go through PacketParser into the FrameBuffer, as the live view does. */
public class FrameBufferTest {
    private static final byte[] SPS = {0x67, 0x42, 0x00, 0x1F};
    private static final byte[] PPS = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
    /**
     * JUnit makes a new instance for each test, so the buffer, the recorded lists and the sequence
     * counter start fresh every time, with sequence numbers counting from 100.
     */
    private final FrameBuffer buffer = new FrameBuffer();
    private final List<String> events = new ArrayList<>();
    private final List<Frame> frames = new ArrayList<>();
    private int sequence = 100;

    @Before
    public void listen() {
        buffer.setFrameListener(new FrameBuffer.FrameListener() {
            public void onAudioFrame(Frame frame) { events.add("audio"); }
            public void onVideoFrame(Frame frame) { events.add("video"); frames.add(frame); }
            public void onSpsPps(byte[] sps, byte[] pps) {
                events.add("spspps");
                // The callback gets each parameter set with the four-byte start code 0,0,0,1 in
                // front, not the bare NAL unit carried in the packet.
                assertArrayEquals(join(new byte[]{0, 0, 0, 1}, SPS), sps);
                assertArrayEquals(join(new byte[]{0, 0, 0, 1}, PPS), pps);
            }
            public void onFrameDropped(Frame frame) { events.add("dropped"); }
            public void onKeyFrame(Frame frame) { events.add("key"); }
            public void onFrameLost(Frame frame) { events.add("lost"); }
            public void onFrameTimeout(Frame frame) { events.add("timeout"); }
        });
    }

    /**
     * Concatenates the arrays in order; used both to build payloads and to build expected results.
     */
    static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * Puts a 12-byte fixed RTP header before the payload and numbers it with the next sequence
     * value. For the packet that ends a frame it sets the marker bit, the top bit of the second
     * byte. Payload type 96 carries video and 97 audio in these tests.
     */
    private void send(int payloadType, int timestamp, boolean marker, byte[] payload) {
        byte[] datagram = join(new byte[12], payload);
        PacketParser.writeHeader(datagram, timestamp, sequence++, payloadType);
        if (marker) {
            datagram[1] |= (byte) 0x80;
        }
        buffer.addPacket(PacketParser.parse(datagram, ""));
    }

    /** A key frame: SPS and PPS in a STAP-A, then the IDR slice in two FU-A fragments. */
    private void sendKeyFrame(int timestamp) {
        // 0x18 is a STAP-A header (type 24), and each aggregated unit follows its two-byte size,
        // here 4, so SPS and PPS arrive in one packet.
        send(96, timestamp, false, join(new byte[]{0x18, 0, 4}, SPS, new byte[]{0, 4}, PPS));
        // 0x7C is an FU-A indicator (type 28, NRI bits 0x60), and header 0x85 sets the start bit
        // 0x80 with NAL type 5, an IDR slice. The rebuilt NAL header is 0x60 | 5 = 0x65, which the
        // first test expects before bytes 1, 2, 3.
        send(96, timestamp, false, new byte[]{0x7C, (byte) 0x85, 1, 2});
        // Header 0x45 sets the end bit 0x40 for type 5, and the marker closes the frame.
        send(96, timestamp, true, new byte[]{0x7C, 0x45, 3});
    }

    @Test
    public void assemblesKeyFrameFromStapAAndFuA() {
        sendKeyFrame(9000);
        assertEquals(List.of("spspps", "key", "video"), events);
        byte[] start = {0, 0, 0, 1};
        // SPS, PPS and the rebuilt IDR unit are joined into one frame, each behind its own start
        // code.
        assertArrayEquals(join(start, SPS, start, PPS, start, new byte[]{0x65, 1, 2, 3}), frames.get(0).getData().array());
        assertEquals(1, frames.get(0).flags);
        assertEquals(frames.get(0), buffer.getLastVideoFrame());
    }

    @Test
    public void lostPacketDropsVideoUntilTheNextKeyFrame() {
        sendKeyFrame(0);
        // Indicator 0x5C is FU-A with NRI 0x40, and header 0x81 starts a type-1 (non-IDR) slice,
        // which depends on earlier frames.
        send(96, 3000, false, new byte[]{0x5C, (byte) 0x81, 1});
        sequence++; // the middle fragment never arrives
        send(96, 3000, true, new byte[]{0x5C, 0x41, 3});
        // 0x41 is a single non-IDR NAL unit after the loss; it is reported dropped, and video
        // stays withheld until the key frame at 9000.
        send(96, 6000, true, new byte[]{0x41, 9});
        sendKeyFrame(9000);
        assertEquals(List.of("spspps", "key", "video", "lost", "dropped", "key", "video"), events);
        // Timestamps come out in microseconds: 9000 / 90000 s = 0.1 s = 100000.
        assertEquals(100000, frames.get(1).timestamp); // 9000 ticks of the 90 kHz clock
        // 1 matches the single skipped sequence number, and 10 matches the ten numbers, 100 to
        // 109, used by the sends and the skip.
        assertArrayEquals(new int[]{1, 10}, buffer.getErrorStats());
        buffer.resetErrorStats();
        assertArrayEquals(new int[]{0, 0}, buffer.getErrorStats());
    }

    @Test
    public void nothingIsHandedOnBeforeSpsAndPps() {
        // An IDR slice sent as a single NAL unit before any SPS/PPS cannot be decoded, so it is
        // only reported dropped and never becomes the last video frame.
        send(96, 0, true, new byte[]{0x65, 1});
        assertEquals(List.of("dropped"), events);
        assertNull(buffer.getLastVideoFrame());
    }

    @Test
    public void cutsAdtsFramesOutOfAudioPayloads() {
        byte[] first = adts(9, (byte) 0x11);
        byte[] second = adts(12, (byte) 0x22);
        byte[] both = join(first, second);
        // The two frames, 9 and 12 bytes, are split at byte 12. The first packet holds the whole
        // first frame plus 3 bytes of the second, and the second packet holds the other 9, so the
        // buffer must keep a partial frame across packets.
        send(97, 0, true, Arrays.copyOfRange(both, 0, 12));
        send(97, 1024, true, Arrays.copyOfRange(both, 12, both.length));
        // Each polled frame is one whole ADTS frame, header included, and pollAudioFrame gives
        // null once none are left.
        assertArrayEquals(first, buffer.pollAudioFrame().getData().array());
        Frame next = buffer.pollAudioFrame();
        assertArrayEquals(second, next.getData().array());
        assertEquals(64000, next.timestamp); // 1024 samples at 16 kHz
        assertNull(buffer.pollAudioFrame());
        assertEquals(List.of("audio", "audio"), events);
    }

    /** An ADTS frame of the given total length (16 kHz, mono) filled with the byte. */
    private static byte[] adts(int length, byte fill) {
        byte[] frame = new byte[length];
        Arrays.fill(frame, fill);
        // 0xFFF1 is the 12-bit sync word with MPEG-4 and no CRC, so the header is 7 bytes.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        // Profile bits 01 (AAC LC) and sampling index 8, which is 16 kHz. The low bit here is 0,
        // and with 0x40 in the next byte the channel configuration is 1, mono.
        frame[2] = (byte) (0x40 | (8 << 2));
        // The 13-bit frame length is spread over three bytes: its top 2 bits here, the next 8 in
        // frame[4] and the low 3 at the top of frame[5]. For 12 that gives 0x40, 0x01 and 0x9F.
        frame[3] = (byte) (0x40 | (length >> 11));
        frame[4] = (byte) (length >> 3);
        // 0x1F with 0xFC sets buffer fullness to 0x7FF and a raw-block count field of 0, meaning
        // one block.
        frame[5] = (byte) ((length & 7) << 5 | 0x1F);
        frame[6] = (byte) 0xFC;
        return frame;
    }
}

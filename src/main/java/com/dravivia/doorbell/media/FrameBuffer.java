package com.dravivia.doorbell.media;

import android.media.MediaCodec;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Turns the RTP packets of the live stream into frames. Video (payload type 96, H.264 packed as
 * in RFC 6184: single NAL units, STAP-A and FU-A, 90 kHz clock) is put together into access units
 * in Annex-B form, one per RTP timestamp, closed by the marker bit. Audio (payload type 97) carries
 * AAC frames with ADTS headers, which are cut out of the payloads and queued for pollAudioFrame.
 * Sequence gaps count as lost packets; a video unit that lost a packet is not handed on, and video
 * resumes with the next key frame. Nothing is handed on before SPS and PPS are known.
 */
public class FrameBuffer {
    public static final int VIDEO_PAYLOAD_TYPE = 96;
    public static final int AUDIO_PAYLOAD_TYPE = 97;
    private static final int MAX_AUDIO_FRAMES = 50;
    /** A jump of more sequence numbers than this is a restarted stream, not a loss. */
    private static final int MAX_GAP = 1000;
    private static final byte[] START_CODE = {0, 0, 0, 1};
    private static final int[] AAC_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    public interface FrameListener {
        void onAudioFrame(Frame frame);

        void onVideoFrame(Frame frame);

        void onSpsPps(byte[] sps, byte[] pps);

        /** A whole frame that is not handed on: no SPS/PPS or key frame yet, or a full queue. */
        void onFrameDropped(Frame frame);

        void onKeyFrame(Frame frame);

        /** A video frame that lost packets. */
        void onFrameLost(Frame frame);

        /** A video frame whose last fragment never came before the next frame began. */
        void onFrameTimeout(Frame frame);
    }

    private FrameListener listener;

    private final ByteArrayOutputStream unit = new ByteArrayOutputStream();
    private long unitTimestamp = -1;
    private boolean unitBroken;
    private boolean unitKey;
    private boolean fragmentOpen;
    private int nalOffset;
    private int nalType;
    private byte[] sps;
    private byte[] pps;
    private boolean spsPpsReported;
    private boolean waitingForKeyFrame = true;
    private long firstVideoTimestamp = -1;
    private Frame lastVideoFrame;

    private final ByteArrayOutputStream audioBytes = new ByteArrayOutputStream();
    private final ArrayDeque<Frame> audioFrames = new ArrayDeque<>();
    private long audioMicros;

    private final int[] nextSequence = {-1, -1};
    private int lost;
    private int total;

    public void setFrameListener(FrameListener listener) {
        this.listener = listener;
    }

    public synchronized void addPacket(PacketParser packet) {
        if (packet == null) {
            return;
        }
        int stream = packet.payloadType == VIDEO_PAYLOAD_TYPE ? 0 : packet.payloadType == AUDIO_PAYLOAD_TYPE ? 1 : -1;
        if (stream < 0) {
            return;
        }
        int missing = count(stream, packet.sequence);
        if (missing < 0) {
            return;
        }
        if (stream == 0) {
            addVideo(packet, missing);
        } else {
            addAudio(packet, missing);
        }
    }

    /** Counts the packet and those missing before it; -1 for a late or repeated packet. */
    private int count(int stream, int sequence) {
        int missing = 0;
        if (nextSequence[stream] >= 0) {
            missing = (sequence - nextSequence[stream]) & 0xFFFF;
            if (missing > 0x8000) {
                return -1;
            }
            if (missing > MAX_GAP) {
                missing = 0;
            }
        }
        nextSequence[stream] = (sequence + 1) & 0xFFFF;
        lost += missing;
        total += missing + 1;
        return missing;
    }

    private void addVideo(PacketParser packet, int missing) {
        if (unitTimestamp != -1 && packet.timestamp != unitTimestamp) {
            // the previous unit's marker packet did not come
            unitBroken |= missing > 0;
            finishUnit();
        }
        if (unitTimestamp == -1) {
            unitTimestamp = packet.timestamp;
        }
        unitBroken |= missing > 0;
        byte[] payload = packet.payload;
        int type = payload.length > 0 ? payload[0] & 0x1F : 0;
        if (type >= 1 && type <= 23) {
            appendNal(payload, 0, payload.length);
        } else if (type == 24) {
            for (int at = 1; at + 2 <= payload.length; ) {
                int size = ((payload[at] & 0xFF) << 8) | (payload[at + 1] & 0xFF);
                at += 2;
                if (size == 0 || at + size > payload.length) {
                    unitBroken = true;
                    break;
                }
                appendNal(payload, at, size);
                at += size;
            }
        } else if (type == 28 && payload.length > 2) {
            boolean start = (payload[1] & 0x80) != 0;
            if (start) {
                unitBroken |= fragmentOpen;
                beginNal((payload[0] & 0xE0) | (payload[1] & 0x1F));
                fragmentOpen = true;
            }
            if (fragmentOpen) {
                unit.write(payload, 2, payload.length - 2);
                if ((payload[1] & 0x40) != 0) {
                    fragmentOpen = false;
                    endNal();
                }
            } else {
                unitBroken = true;
            }
        }
        if (packet.marker) {
            finishUnit();
        }
    }

    private void appendNal(byte[] data, int offset, int length) {
        beginNal(data[offset]);
        unit.write(data, offset + 1, length - 1);
        endNal();
    }

    private void beginNal(int header) {
        unit.write(START_CODE, 0, START_CODE.length);
        nalOffset = unit.size();
        nalType = header & 0x1F;
        unit.write(header);
    }

    private void endNal() {
        if (nalType == 7 || nalType == 8) {
            byte[] all = unit.toByteArray();
            byte[] nal = Arrays.copyOfRange(all, nalOffset - START_CODE.length, all.length);
            if (nalType == 7) {
                sps = nal;
            } else {
                pps = nal;
            }
        } else if (nalType == 5) {
            unitKey = true;
        }
    }

    private void finishUnit() {
        byte[] data = unit.toByteArray();
        boolean timedOut = fragmentOpen;
        boolean broken = unitBroken;
        if (firstVideoTimestamp == -1) {
            firstVideoTimestamp = unitTimestamp;
        }
        long micros = ((unitTimestamp - firstVideoTimestamp) & 0xFFFFFFFFL) * 1000000L / 90000L;
        Frame frame = new Frame(data, micros, unitKey ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        unit.reset();
        unitTimestamp = -1;
        unitBroken = false;
        unitKey = false;
        fragmentOpen = false;
        FrameListener l = listener;
        if (data.length == 0 || l == null) {
            return;
        }
        if (!spsPpsReported && sps != null && pps != null) {
            spsPpsReported = true;
            l.onSpsPps(sps, pps);
        }
        if (timedOut || broken) {
            waitingForKeyFrame = true;
            if (timedOut) {
                l.onFrameTimeout(frame);
            } else {
                l.onFrameLost(frame);
            }
        } else if (!spsPpsReported || (waitingForKeyFrame && frame.flags == 0)) {
            l.onFrameDropped(frame);
        } else {
            waitingForKeyFrame = false;
            lastVideoFrame = frame;
            if (frame.flags != 0) {
                l.onKeyFrame(frame);
            }
            l.onVideoFrame(frame);
        }
    }

    private void addAudio(PacketParser packet, int missing) {
        if (missing > 0) {
            // the start of a frame that spans packets may be gone
            audioBytes.reset();
        }
        audioBytes.write(packet.payload, 0, packet.payload.length);
        byte[] pending = audioBytes.toByteArray();
        int at = 0;
        while (pending.length - at >= 7) {
            int length = ((pending[at + 3] & 0x03) << 11) | ((pending[at + 4] & 0xFF) << 3) | ((pending[at + 5] & 0xFF) >> 5);
            if ((pending[at] & 0xFF) != 0xFF || (pending[at + 1] & 0xF0) != 0xF0 || length < 7) {
                at++;
                continue;
            }
            if (pending.length - at < length) {
                break;
            }
            int rateIndex = (pending[at + 2] >> 2) & 0x0F;
            Frame frame = new Frame(Arrays.copyOfRange(pending, at, at + length), audioMicros, 0);
            audioMicros += 1024L * 1000000L / (rateIndex < AAC_RATES.length ? AAC_RATES[rateIndex] : 16000);
            at += length;
            queueAudio(frame);
        }
        audioBytes.reset();
        audioBytes.write(pending, at, pending.length - at);
    }

    private void queueAudio(Frame frame) {
        Frame dropped;
        synchronized (audioFrames) {
            dropped = audioFrames.size() >= MAX_AUDIO_FRAMES ? audioFrames.poll() : null;
            audioFrames.add(frame);
        }
        FrameListener l = listener;
        if (l != null) {
            if (dropped != null) {
                l.onFrameDropped(dropped);
            }
            l.onAudioFrame(frame);
        }
    }

    public Frame pollAudioFrame() {
        synchronized (audioFrames) {
            return audioFrames.poll();
        }
    }

    public synchronized Frame getLastVideoFrame() {
        return lastVideoFrame;
    }

    /** Lost and expected packets since the last reset, video and audio together. */
    public synchronized int[] getErrorStats() {
        return new int[]{lost, total};
    }

    public synchronized void resetErrorStats() {
        lost = 0;
        total = 0;
    }

    public synchronized void release() {
        listener = null;
        unit.reset();
        audioBytes.reset();
        synchronized (audioFrames) {
            audioFrames.clear();
        }
        lastVideoFrame = null;
    }

    public static String toHexString(byte[] data, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length && i < data.length; i++) {
            text.append(String.format("%02X ", data[i] & 0xFF));
        }
        return text.toString().trim();
    }
}

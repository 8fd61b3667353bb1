package com.dravivia.androidaec;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Talk-back audio of the live view: plays the far-end PCM it is given on the voice-call stream
 * and records the microphone, handing the recorded PCM back in the sizes asked for (16-bit
 * samples). The echo cancelling passes the microphone audio through unchanged, so the echo
 * delay it is given is not used. Playing and recording go through AudioTrack and AudioRecord;
 * the OpenSL ES player and recorder of the switches below are not part of it.
 */
public class EZAECSpeaker {
    /** At most one second of recorded audio waits; older audio is dropped. */
    private final int maxPending;
    private final int channels;
    private final int sampleRate;
    private final ByteArrayOutputStream recorded = new ByteArrayOutputStream();
    private AudioTrack track;
    private AudioRecord recorder;
    private Thread recordThread;
    private volatile boolean running;

    public EZAECSpeaker(int channels, int sampleRate, int delayMs) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.maxPending = sampleRate * 2 * channels;
    }

    public void disableSLPlayer(boolean disable) {
    }

    public void disableSLRecorder(boolean disable) {
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        if (track != null) {
            track.release();
            track = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        int out = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int in = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        try {
            int size = Math.max(AudioTrack.getMinBufferSize(sampleRate, out, AudioFormat.ENCODING_PCM_16BIT), maxPending / 5);
            track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, out, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            track.play();
        } catch (RuntimeException e) {
            track = null;
        }
        try {
            int size = Math.max(AudioRecord.getMinBufferSize(sampleRate, in, AudioFormat.ENCODING_PCM_16BIT), maxPending / 5);
            recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, in, AudioFormat.ENCODING_PCM_16BIT, size);
            recorder.startRecording();
        } catch (RuntimeException e) {
            // no microphone (or no permission): nothing is recorded
            recorder = null;
            return;
        }
        AudioRecord source = recorder;
        recordThread = new Thread(() -> {
            byte[] buffer = new byte[maxPending / 50];
            while (running) {
                int read = source.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                synchronized (recorded) {
                    recorded.write(buffer, 0, read);
                    if (recorded.size() > maxPending) {
                        byte[] all = recorded.toByteArray();
                        recorded.reset();
                        recorded.write(all, all.length - maxPending, maxPending);
                    }
                    recorded.notifyAll();
                }
            }
        }, "aec-record");
        recordThread.start();
    }

    /** Plays far-end PCM; blocks while the player's buffer is full. */
    public void enqueueFarendData(byte[] pcm, int size) {
        AudioTrack t = track;
        if (t != null && running) {
            t.write(pcm, 0, size);
        }
    }

    /** The next size bytes of recorded audio, waiting up to 100 ms for them; null if they do not come. */
    public byte[] dequeueAECData(int size) {
        synchronized (recorded) {
            long end = System.currentTimeMillis() + 100;
            while (recorded.size() < size && running) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    recorded.wait(left);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            if (recorded.size() < size) {
                return null;
            }
            byte[] all = recorded.toByteArray();
            recorded.reset();
            recorded.write(all, size, all.length - size);
            return Arrays.copyOf(all, size);
        }
    }

    public synchronized void stop() {
        running = false;
        if (recordThread != null) {
            recordThread.interrupt();
            recordThread = null;
        }
        if (recorder != null) {
            recorder.stop();
        }
        if (track != null) {
            track.stop();
        }
    }

    public synchronized void release() {
        stop();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (track != null) {
            track.release();
            track = null;
        }
    }
}

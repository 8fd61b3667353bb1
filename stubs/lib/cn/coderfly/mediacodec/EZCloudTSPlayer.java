// Stand-in for EZCloudTSPlayer of the cn.coderfly media library, which no registry serves. A plain
// player: it decodes nothing and draws nothing on the surface. It takes the MPEG-TS bytes it is
// fed, reads the presentation time stamps of the PES packets in them and reports them as the
// playing position (seconds) at the pace of the clock; after the end of the input (readData(null,
// 0)) it reports completion. The format flag and the key of encrypted formats are not applied.
package cn.coderfly.mediacodec;

import android.view.Surface;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class EZCloudTSPlayer {

    public interface Listener {
        void onPerpare();

        void onStart();

        void onPlaying(float position);

        void onCheckoutInfo(int format, int cid, float position);

        void onComplete();

        void onError(int error, String msg);

        void onStop();
    }

    private static final byte[] END = new byte[0];
    private final LinkedBlockingQueue<byte[]> input = new LinkedBlockingQueue<>();
    private final TsClock clock = new TsClock();
    /** Without an end mark, input that stays away this long ends the playback; 0 waits for the mark. */
    final long idleEndMs;
    private volatile Listener listener;
    private volatile boolean paused;
    private volatile boolean stopped;
    private Thread thread;

    public EZCloudTSPlayer() {
        this(0);
    }

    EZCloudTSPlayer(long idleEndMs) {
        this.idleEndMs = idleEndMs;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSurface(Surface surface) {
    }

    public void setFormatFlag(int flag) {
    }

    public void setPKey(String key) {
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        Listener l = listener;
        if (l != null) {
            l.onPerpare();
            l.onStart();
        }
        thread = new Thread(this::run, "ts-player");
        thread.start();
    }

    public void readData(byte[] data, int len) {
        input.add(data == null ? END : Arrays.copyOf(data, len));
    }

    public void pause(boolean pause) {
        paused = pause;
    }

    public void stop() {
        stopped = true;
    }

    public void release() {
        stopped = true;
        listener = null;
    }

    private void run() {
        long firstPts = -1;
        long startedAt = 0;
        long idleSince = System.currentTimeMillis();
        try {
            while (!stopped) {
                byte[] chunk = input.poll(100, TimeUnit.MILLISECONDS);
                if (chunk == END || (chunk == null && idleEndMs > 0 && System.currentTimeMillis() - idleSince > idleEndMs)) {
                    Listener l = listener;
                    if (l != null) {
                        l.onComplete();
                    }
                    return;
                }
                if (chunk == null) {
                    continue;
                }
                for (long pts : clock.feed(chunk)) {
                    if (firstPts < 0) {
                        firstPts = pts;
                        startedAt = System.currentTimeMillis();
                    }
                    // wait until the clock reaches the stamp, not counting the time spent paused
                    while (!stopped && (paused || System.currentTimeMillis() - startedAt < (pts - firstPts) / 90)) {
                        long before = System.currentTimeMillis();
                        Thread.sleep(20);
                        if (paused) {
                            startedAt += System.currentTimeMillis() - before;
                        }
                    }
                    Listener l = listener;
                    if (l != null && !stopped) {
                        l.onPlaying(pts / 90000f);
                    }
                }
                idleSince = System.currentTimeMillis();
            }
        } catch (InterruptedException e) {
            return;
        }
        Listener l = listener;
        if (l != null) {
            l.onStop();
        }
    }

    /** Reads whole 188-byte TS packets out of the bytes fed in and keeps the last PES time stamp. */
    static final class TsClock {
        private final byte[] packet = new byte[188];
        private int filled;

        /** The 90 kHz presentation time stamps in the packets completed by the bytes. */
        long[] feed(byte[] data) {
            long[] found = new long[data.length / 188 + 1];
            int count = 0;
            for (int at = 0; at < data.length; ) {
                if (filled == 0 && data[at] != 0x47) {
                    at++;
                    continue;
                }
                int n = Math.min(packet.length - filled, data.length - at);
                System.arraycopy(data, at, packet, filled, n);
                filled += n;
                at += n;
                if (filled == packet.length) {
                    filled = 0;
                    long pts = pts(packet);
                    if (pts >= 0) {
                        found[count++] = pts;
                    }
                }
            }
            return Arrays.copyOf(found, count);
        }

        private static long pts(byte[] p) {
            int control = (p[3] >> 4) & 3;
            if ((p[1] & 0x40) == 0 || (control & 1) == 0) {
                return -1;
            }
            int at = control == 3 ? 5 + (p[4] & 0xFF) : 4;
            if (at + 14 > p.length || p[at] != 0 || p[at + 1] != 0 || p[at + 2] != 1 || (p[at + 7] & 0x80) == 0) {
                return -1;
            }
            int b = at + 9;
            return ((long) (p[b] & 0x0E) << 29) | ((p[b + 1] & 0xFF) << 22) | ((p[b + 2] & 0xFE) << 14)
                    | ((p[b + 3] & 0xFF) << 7) | ((p[b + 4] & 0xFF) >> 1);
        }
    }
}

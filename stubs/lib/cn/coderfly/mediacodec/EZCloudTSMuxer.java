// Stand-in for EZCloudTSMuxer of the cn.coderfly media library, which no registry serves. A plain
// muxer: it writes the MPEG-TS bytes it is fed to the output file unchanged (no remuxing into
// MP4, no decryption with the key, no pixel format conversion), reports the stream time reached
// (seconds from the first time stamp) as it goes, and stops once the end of the input
// (readData(null, 0)) or stop() comes.
package cn.coderfly.mediacodec;

import java.io.FileOutputStream;
import java.io.IOException;

public class EZCloudTSMuxer {

    public interface Listener {
        void onStart(int error, String msg);

        void onRunning(float timestamp);

        void onStop();
    }

    private final String outputPath;
    private final EZCloudTSPlayer.TsClock clock = new EZCloudTSPlayer.TsClock();
    private Listener listener;
    private FileOutputStream out;
    private long firstPts = -1;
    private boolean stopped;

    public EZCloudTSMuxer(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setFormatFlag(int flag) {
    }

    public void setPKey(String key) {
    }

    public void setPixelFormat(int format) {
    }

    public synchronized void start() {
        int error = 0;
        String message = null;
        try {
            out = new FileOutputStream(outputPath);
        } catch (IOException e) {
            error = -1;
            message = e.toString();
        }
        if (listener != null) {
            listener.onStart(error, message);
        }
    }

    public void readData(byte[] data, int len) {
        Listener l;
        long pts = -1;
        synchronized (this) {
            if (out == null || stopped) {
                return;
            }
            if (data == null) {
                finish();
                return;
            }
            try {
                out.write(data, 0, len);
            } catch (IOException e) {
                finish();
                return;
            }
            byte[] chunk = new byte[len];
            System.arraycopy(data, 0, chunk, 0, len);
            long[] stamps = clock.feed(chunk);
            pts = stamps.length > 0 ? stamps[stamps.length - 1] : -1;
            if (pts >= 0 && firstPts < 0) {
                firstPts = stamps[0];
            }
            l = listener;
        }
        if (pts >= 0 && l != null) {
            l.onRunning((pts - firstPts) / 90000f);
        }
    }

    public void stop() {
        synchronized (this) {
            if (stopped) {
                return;
            }
        }
        finish();
    }

    public synchronized void release() {
        close();
        listener = null;
    }

    private void finish() {
        Listener l;
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
            close();
            l = listener;
        }
        if (l != null) {
            l.onStop();
        }
    }

    private void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // already written as far as it went
            }
            out = null;
        }
    }
}

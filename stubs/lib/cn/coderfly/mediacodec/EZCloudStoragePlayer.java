// Stand-in for EZCloudStoragePlayer of the cn.coderfly media library, which no registry serves. A
// plain player like EZCloudTSPlayer: the screen fetches the cloud recording itself and feeds its
// bytes in; play starts the playback, positions come from the stream's time stamps, and the end is
// reported once no more bytes have come for two seconds. No picture, audio (PCM) or detection
// boxes come out of it, and the key pair and cache path it is made with are not needed.
package cn.coderfly.mediacodec;

public class EZCloudStoragePlayer extends EZCloudTSPlayer {

    public interface Listener extends EZCloudTSPlayer.Listener {
        void onCached(float percent);

        void onRenderNNInfo(String info);

        void onPCMCallback(byte[] data, int dataSize, float videoTime);

        void onPCMParamCallback(int sampleRateInHz, int channelConfig, int audioFormat);
    }

    public EZCloudStoragePlayer(String accessKeyId, String accessKeySecret, String cachePath, boolean option) {
        super(2000);
    }

    public void setListener(Listener listener) {
        super.setListener(listener);
    }

    public void play(String endpoint, String bucket, String key) {
        start();
    }
}

/*
 * Fetches a cloud video record from OSS and streams its bytes into an EZCloudTSMuxer that writes a
 * local file, reporting start, progress, completion and failure through VideoCallback.
 * startDownload ends any previous session and starts a fresh muxer. It then builds a signing OSS
 * client on a new thread and posts the fetch to the handler after 200 ms. The muxer field marks
 * the current session: each fetch captures the muxer it started with and stops feeding data once
 * the field points elsewhere, which stopDownload causes by nulling it. When the muxer stops
 * without a cancel, the file is optionally exported to the album, onFinished fires and the session
 * is torn down.
 */
package com.dravivia.doorbell.presenter;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Handler;

import cn.coderfly.mediacodec.EZCloudTSMuxer;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.Range;
import com.dravivia.doorbell.model.VideoRecord;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.MediaFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CloudVideoPresenter {

    public interface VideoCallback{
        void onStart2();
        void onProgress2(int progress);
        void onFinished(String path,boolean save);
        void onFailure2();
    }

    OSS oss;
    Context context;
    Handler handler;
    VideoCallback callback;
    /**
     * Set true when the object stream opens and back to false once all data has been passed on.
     */
    boolean downloadDone = false;
    /**
     * Set by stopDownload before stopping the muxer so that its onStop callback skips the export
     * and onFinished.
     */
    boolean cancelled = false;
    /**
     * Defaults to planar YUV420; checkEncoderColorFormat switches it to semi-planar when the AVC
     * codec supports that.
     */
    int pixelFormat = MediaCodecInfo.CodecCapabilities
            .COLOR_FormatYUV420Planar;
    EZCloudTSMuxer muxer;
    String outputPath;
    /**
     * Kept so stopDownload can cancel a request that is still in flight.
     */
    OSSAsyncTask downloadTask;
    OSSCustomSignerCredentialProvider credentialProvider;

    public CloudVideoPresenter(Context context,Handler handler,VideoCallback callback) {
        super();
        this.context = context;
        this.handler = handler;
        this.callback = callback;

        // Makes sure the cache download directory exists before any record is written.
        String path = AppUtils.getExternalCachePath(context)+ ApiClient.DOWNLOAD_DIR;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        checkEncoderColorFormat();
    }

    public void checkEncoderColorFormat(){
        try {
            // Creates an AVC decoder only to read its supported color formats; the first
            // semi-planar match wins, and a creation failure aborts the constructor with a
            // RuntimeException.
            MediaCodec encoder = MediaCodec.createDecoderByType("video/avc");
            MediaCodecInfo codecInfo = encoder.getCodecInfo();
            MediaCodecInfo.CodecCapabilities encoderCapabilities = codecInfo.getCapabilitiesForType("video/avc");
            int[] colorFormats = encoderCapabilities.colorFormats;
            for (int colorFormat : colorFormats) {
                if (colorFormat ==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    pixelFormat =MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                    break;
                }
            }
            encoder.release();
        } catch (IOException e) {
            throw new RuntimeException("failed init encoder" , e);
        }
    }

    protected synchronized void setCancelled(boolean cancelled){
        this.cancelled = cancelled;
    }

    public void startDownload(VideoRecord record,boolean saveToAlbum){
        // Clears the old session first; otherwise startMuxer would return early and keep the
        // previous muxer.
        stopDownload();
        startMuxer(record,saveToAlbum);
        // Captured so the delayed fetch can tell whether this session is still current.
        final EZCloudTSMuxer recordMuxer = muxer;
        new Thread() {
            private void downloadRecord(VideoRecord record) {
                // The record's bucket name is passed as objectName, which downloadObject uses as
                // the bucket of the request.
                downloadObject(record.getBucketName(),record);
            }

            @Override
            public void run() {
                credentialProvider = new OSSCustomSignerCredentialProvider() {
                    @Override
                    public String signContent(String content) {
                        String id = ApiClient.getAccessKeyId(record.getCredentialType());
                        String key = ApiClient.getAccessKeySecret(record.getCredentialType());
                        return OSSUtils.sign(id, key, content);
                    }
                };
                oss = new OSSClient(context,record.getEndpoint(),credentialProvider);
                // Skipped when stopDownload or another startDownload replaced the muxer during the
                // 200 ms delay.
                handler.postDelayed(()->{
                    if (muxer == recordMuxer) {
                        downloadRecord(record);
                    }
                },200);
            }
        }.start();
    }

    public void downloadObject(String objectName,VideoRecord record) {
        // The muxer of this record: a cancel or a newer record replaces the field meanwhile.
        final EZCloudTSMuxer recordMuxer = muxer;
        GetObjectRequest request = new GetObjectRequest(objectName,record.getObjectKey());
        // Requests the object from offset 0 up to the record's file size.
        request.setRange(new Range(0,record.getFileSize()));
        // Download progress is not used here; progress reaches the UI from the muxer's onRunning
        // timestamps.
        OSSProgressCallback<GetObjectRequest> progressCallback =(request1, currentSize, totalSize)->{};
        request.setProgressListener(progressCallback);
        downloadTask = oss.asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                callback.onFailure2();
                // Service details are logged only when the server returned an error; client-side
                // failures just report onFailure2.
                if (serviceException != null) {
                    AppLog.logDebug("ErrorCode", serviceException.getErrorCode());
                    AppLog.logDebug("RequestId", serviceException.getRequestId());
                    AppLog.logDebug("HostId", serviceException.getHostId());
                    AppLog.logDebug("RawMessage", serviceException.getRawMessage());
                }
            }

            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 请求成功
                InputStream inputStream = result.getObjectContent();

                byte[] buffer = new byte[1024];
                int len;

                // The read loop also ends early if downloadDone becomes false, or the record's
                // muxer is no longer the current one, while streaming.
                downloadDone = true;

                try {
                    while ((len = inputStream.read(buffer)) != -1 && downloadDone && recordMuxer == muxer) {
                        // Each read hands the muxer only the bytes actually read, which can be
                        // fewer than the 1024-byte buffer.
                        recordMuxer.readData(buffer, len);
                    }
                    if (recordMuxer == muxer) {
                        // A null, zero-length chunk follows the last data, but only if this muxer
                        // is still current; a replaced muxer gets nothing more.
                        recordMuxer.readData(null,0);
                    }
                    downloadDone = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read failure caused by cancelling the task is not reported as a failure.
                    if (!downloadTask.isCanceled()) {
                        callback.onFailure2();
                    }
                } finally {
                    // The object stream is closed on every path, including after an exception.
                    AppUtils.closeQuietly(inputStream);
                }
            }
        });
    }

    protected void startMuxer(VideoRecord record,boolean saveToAlbum){
        // Only one muxer exists at a time; startDownload relies on stopDownload having nulled it
        // first.
        if(muxer!=null){
            return;
        }
        setCancelled(false);
        String path = MediaFileUtils.getRecordPath(context,record);
        // Deletes any earlier file for this record so the muxer writes into an empty path.
        MediaFileUtils.deleteFile(path);
        outputPath = path;
        muxer = new EZCloudTSMuxer(path);
        // Keys containing ".v6ts" get format flag 3 and all others flag 1, e.g. "clip.v6ts" gives
        // 3.
        if(record.getObjectKey().contains(".v6ts")){
            muxer.setFormatFlag(3);
            AppLog.logError("HMMPresenter","setFormatFlag DBCloudTSPlayerFormatFlagVIAv6TS");
        }else{
            muxer.setFormatFlag(1);
            AppLog.logError("HMMPresenter","setFormatFlag DBCloudTSMuxerFormatFlagTS2");
        }
        muxer.setPKey(record.getPKey());
        muxer.setPixelFormat(pixelFormat);
        muxer.setListener(new EZCloudTSMuxer.Listener() {
            @Override
            public void onRunning(float timestamp) {
                AppLog.logError("HMMPresenter","on running: "+timestamp);
                // Divides the muxer timestamp by the duration over 1000, e.g. timestamp 15 with
                // duration 60000 gives 15*100/60 = 25, then clamps at 100.
                int progress = (int)(timestamp*100/(record.getDuration()/1000));
                progress = progress > 100 ? 100 : progress;
                callback.onProgress2(progress);
            }

            @Override
            public void onStart(int error, String msg) {
                AppLog.logError("HMMPresenter","on start: "+(msg == null ? "NULL" : msg));
                callback.onStart2();
            }

            @Override
            public void onStop() {
                // A stop that stopDownload triggered returns here, so a cancelled session never
                // exports or reports onFinished.
                if(cancelled){
                    return;
                }
                AppLog.logError("HMMPresenter","on stop");
                if (saveToAlbum) {
                    File source = new File(outputPath);
                    File target = new File(MediaFileUtils.getAlbumFilePath(record));
                    MediaFileUtils.exportVideo(context, source, target);
                }
                callback.onFinished(outputPath,saveToAlbum);
                // Tears the finished session down: the muxer is stopped with cancelled set,
                // released and cleared.
                stopDownload();
            }

        });
        muxer.start();
    }

    /**
     * This cancels any started download task, then stops and releases the muxer if one exists.
     */
    public void stopDownload(){
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        if (muxer == null) {
            return;
        }
		// Set before stop so the muxer's onStop callback sees the cancel and returns early.
		setCancelled(true);
        muxer.stop();
        // Checked again because the field may be cleared while stop runs, in which case release is
        // not repeated.
        if (muxer == null) {
            return;//已经release
        }
		muxer.release();
        // Nulling the field ends any read loop still streaming and makes a pending delayed fetch
        // skip itself.
        muxer = null;
    }
}

/*
 * Downloads one object from an OSS bucket into a recording's thumbnail file, writing the
 * activity's headerPrefix bytes ahead of the object's bytes, then marks the record downloaded and
 * redraws the list on the UI thread. run only builds the client and starts the asynchronous
 * request, so the thread ends before the download does. The result arrives later in the anonymous
 * callback, and only a complete write changes the record's state.
 */
package com.dravivia.doorbell.activity;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.VideoRecord;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppLog;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Fetches a recording's thumbnail from OSS for HistoricalVideosForPlayAfterDownload, as
 * DownloadThread does for HistoricalVideosForPlayOnline: the file gets the "LiveHome" prefix the
 * list skips when it decodes, then the list is redrawn.
 */
class VideoDownloadThread extends Thread {
    private final HistoricalVideosForPlayAfterDownload activity;
    private final VideoRecord video;
    private final String objectKey;

    VideoDownloadThread(HistoricalVideosForPlayAfterDownload activity, VideoRecord video, String objectKey) {
        this.activity = activity;
        this.video = video;
        this.objectKey = objectKey;
    }

    @Override
    public void run() {
        // Each request is signed when signContent is called, with the key id and secret taken from
        // the record's sign info at that moment.
        OSSCustomSignerCredentialProvider signer = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                return OSSUtils.sign(ApiClient.getAccessKeyId(video.getSignInfo()),
                        ApiClient.getAccessKeySecret(video.getSignInfo()), content);
            }
        };
        new OSSClient(activity.getApplicationContext(), video.getEndpoint(), signer).asyncGetObject(
                new GetObjectRequest(video.getBucketName(), objectKey),
                new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                    @Override
                    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                        // Try-with-resources closes both streams on every path, and
                        // FileOutputStream truncates an existing file, so a repeated fetch
                        // replaces the thumbnail instead of appending to it.
                        try (InputStream in = result.getObjectContent();
                             FileOutputStream out = new FileOutputStream(video.getThumbnailPath())) {
                            // The prefix goes first, so a reader must skip exactly
                            // headerPrefix.length bytes before decoding the image.
                            out.write(activity.headerPrefix);
                            byte[] buffer = new byte[2048];
                            // read returns -1 at end of stream, and only the first len bytes of
                            // the buffer are valid on each pass.
                            for (int len; (len = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, len);
                            }
                        } catch (Exception e) {
                            AppLog.logDebug("VideoDownloadThread", e.toString());
                            // Returning here skips the UI update, so after any exception the
                            // record keeps its earlier download state.
                            return;
                        }
                        // The adapter and the record's state are touched only on the UI thread,
                        // after both streams have been closed.
                        activity.runOnUiThread(() -> {
                            video.setDownloadState(DownloadState.Downloaded);
                            activity.videoAdapter.notifyDataSetChanged();
                        });
                    }

                    @Override
                    public void onFailure(GetObjectRequest request, ClientException clientException,
                                          ServiceException serviceException) {
                        // A failed request is only logged with its object key, and the record's
                        // state is left unchanged.
                        AppLog.logDebug("VideoDownloadThread", "thumbnail not fetched: " + objectKey);
                    }
                });
    }
}

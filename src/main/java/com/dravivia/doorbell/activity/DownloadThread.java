/*
 * Starts one OSS download of objectKey from the video's bucket. run builds the request and a
 * client for the video's endpoint, signs it through OssSignerProvider, and hands the result to
 * DownloadCallback. asyncGetObject returns at once, so run finishes before the download does.
 */
package com.dravivia.doorbell.activity;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.dravivia.doorbell.model.VideoRecord;

class DownloadThread extends Thread {
    final HistoricalVideosForPlayOnline online;
    final VideoRecord video;
    final String objectKey;

    DownloadThread(HistoricalVideosForPlayOnline online, VideoRecord video, String objectKey) {
        this.online = online;
        this.video = video;
        this.objectKey = objectKey;
    }

    @Override
    public void run() {
        GetObjectRequest request = new GetObjectRequest(video.getBucketName(), objectKey);
        //设置进度回调
        request.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
            }
        });

        // The provider reads this thread's video on every signing, so signer and callback work
        // from the same record.
        OSSCredentialProvider credentialProvider = new OssSignerProvider(DownloadThread.this);

        OSS getDownOSS = new OSSClient(online.getApplicationContext(), video.getEndpoint(), credentialProvider);

        getDownOSS.asyncGetObject(request, new DownloadCallback(DownloadThread.this));
    }
}

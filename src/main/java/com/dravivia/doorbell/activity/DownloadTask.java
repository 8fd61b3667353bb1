/*
 * Fetches one history file's object from object storage, using the bucket and endpoint of the
 * first device in the activity's list. Each request is signed through a SignatureProvider that
 * reads the activity's current record. The fields are fixed at construction and read by both
 * helper classes.
 */
package com.dravivia.doorbell.activity;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.dravivia.doorbell.model.HistoryFile;

/**
 * Downloads one history file's object on its own thread. run() only starts the request;
 * DownloadTaskCallback handles the result.
 */
class DownloadTask extends Thread {

    final HistoricalVideosSupportSDCardPro activity;
    final String objectKey;
    final HistoryFile video;

    DownloadTask(HistoricalVideosSupportSDCardPro activity,
                 String objectKey,
                 HistoryFile video) {
        this.activity = activity;
        this.objectKey = objectKey;
        this.video = video;
    }

    @Override
    public void run() {
        // Bucket and endpoint both come from element 0, so deviceList must be non-empty before
        // start(); an empty list throws IndexOutOfBoundsException on this thread.
        String bucket = activity.deviceList.get(0).getBucketName();
        GetObjectRequest getObjectRequest = new GetObjectRequest(bucket, objectKey);
        getObjectRequest.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                // Progress is only logged, never shown in the UI.
                OSSLog.logDebug("getobj_progress: " + currentSize + "  total_size: " + totalSize, false);
            }
        });
        // 在DownloadTaskCallback中处理结果回调
        SignatureProvider signerProvider = new SignatureProvider(this);
        // A new client is built for every task; asyncGetObject returns at once, so this thread
        // ends while the transfer goes on.
        OSSClient oss = new OSSClient(activity.getApplicationContext(), activity.deviceList.get(0).getEndpoint(), signerProvider);
        oss.asyncGetObject(getObjectRequest, new DownloadTaskCallback(this));
    }
}

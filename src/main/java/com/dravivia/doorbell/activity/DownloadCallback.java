/*
 * Handles the end of an asynchronous OSS object download started by a DownloadThread. On success
 * it writes the online activity's header bytes, then the object's bytes, to the video's local
 * path. It then moves to the UI thread to mark the video Downloaded, show the decoded image if
 * that video is the one on screen, and refresh the list. On failure it only logs. All activity and
 * record state is reached through the shared DownloadThread.
 */
package com.dravivia.doorbell.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.VideoRecord;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.widget.ProgressDialogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class DownloadCallback implements OSSCompletedCallback<GetObjectRequest, GetObjectResult> {

    final DownloadThread thread;

    DownloadCallback(DownloadThread thread) {
        this.thread = thread;
    }

    @Override
    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
        // Write the header bytes followed by the downloaded object to the local file
        InputStream inputStream = result.getObjectContent();
        // A 2 KB buffer; a read may fill less than that, so len limits every write.
        byte[] buffer = new byte[1024 * 2];
        int len;
        FileOutputStream fos = null;
        try {
            File file = new File(thread.video.getLocalPath());
            // Any earlier file at this path is replaced, so a repeated download overwrites it
            // instead of appending.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);

            // The header goes first so the file has the layout that onDownloaded skips when
            // decoding.
            fos.write(thread.online.headerBytes);

            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();


            // View updates and the state change are posted to the activity's UI thread. This is
            // reached only if every write succeeded, so an IOException leaves the record's
            // download state as it was.
            thread.online.runOnUiThread(() -> onDownloaded(thread.video));

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Covers exception paths that skipped the close above; closing the output stream again
            // after success has no effect.
            AppUtils.closeQuietly(fos);
            AppUtils.closeQuietly(inputStream);
        }
    }

    private void onDownloaded(VideoRecord video) {
        video.setDownloadState(DownloadState.Downloaded);
        if (((thread.online.mImageViewPlayImg.getVisibility() == View.VISIBLE) && (video.equals(thread.online.currentVideo)))) {
            byte[] data = AppUtils.readFileBytes(video.getLocalPath());
            // Example: with a 16-byte header and a 1,000-byte file, the decode reads 984 bytes
            // from index 16. A file no longer than the header decodes to null, and the previous
            // image stays.
            if (data != null && data.length >= thread.online.headerBytes.length) {
                byte[] header = thread.online.headerBytes;
                // The image data follows the header bytes
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, header.length, data.length - header.length);
                if (bitmap != null) {
                    thread.online.mImageViewPlayImg.setImageBitmap(bitmap);
                }
            }
            if (ProgressDialogManager.isDialogShowing()) {
                ProgressDialogManager.dismissDialog();
            }
        }
        // Runs whether or not the image was shown, so the list always reflects the new Downloaded
        // state.
        thread.online.videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        if (clientExcepion != null) {
            // Error on the client side
            clientExcepion.printStackTrace();
        }
        if (serviceException != null) {
            // Error reported by the service
            AppLog.logDebug("ErrorCode", serviceException.getErrorCode());
            AppLog.logDebug("RequestId", serviceException.getRequestId());
            AppLog.logDebug("HostId", serviceException.getHostId());
            AppLog.logDebug("RawMessage", serviceException.getRawMessage());
        }
    }

}

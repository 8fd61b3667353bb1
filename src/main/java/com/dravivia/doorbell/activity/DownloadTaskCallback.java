/*
 * Handles the outcome of one DownloadTask fetch. On success it writes the activity's header bytes
 * and then the object body to the video's local path. It then, on the UI thread, marks the video
 * downloaded, refreshes the list and may show the file in the preview. Failures are only logged.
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
import com.dravivia.doorbell.model.HistoryFile;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.widget.ProgressDialogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class DownloadTaskCallback implements OSSCompletedCallback<GetObjectRequest, GetObjectResult> {

    final DownloadTask task;

    DownloadTaskCallback(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
        InputStream inputStream = result.getObjectContent();
        byte[] buffer = new byte[2048];
        FileOutputStream outputStream = null;
        // 将数据写入本地
        try {
            File videoFile = new File(task.video.getLocalPath());
            if (videoFile.exists()) {
                videoFile.delete();
            }
            videoFile.createNewFile();
            outputStream = new FileOutputStream(videoFile);
            // 文件开头先写入头部字节，读取时再跳过
            outputStream.write(task.activity.headerBytes);
            int len;
            // read returns -1 only at end of stream, and each pass writes just the len bytes read,
            // so a short last read adds no stale buffer bytes.
            while ((len = inputStream.read(buffer)) != -1) {
                // 处理下载的数据
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            // Closed before the UI step so onItemDownloaded reads the finished file from disk.
            outputStream.close();
            task.activity.runOnUiThread(() -> {
                onItemDownloaded(task.video);
            });
        } catch (IOException e) {
            // On an IOException the video keeps its old state, the list is not refreshed and a
            // partly written file may remain.
            e.printStackTrace();
        } finally {
            // Runs after success too, when the output stream is already closed, and with null if
            // it was never opened.
            AppUtils.closeQuietly(outputStream);
            AppUtils.closeQuietly(inputStream);
        }
    }

    private void onItemDownloaded(HistoryFile video) {
        video.setDownloadState(DownloadState.Downloaded);
        // The preview is redrawn only when it is visible and this video is the selected one.
        if (task.activity.mImageViewPlayImg.getVisibility() == View.VISIBLE
                && video.equals(task.activity.selectedVideo)
        ) {
            byte[] deviceBytes = AppUtils.readFileBytes(video.getLocalPath());
            if (deviceBytes != null && deviceBytes.length >= task.activity.headerBytes.length) {
                byte[] bytes = task.activity.headerBytes;
                // Decoding skips the header: a 16-byte header and a 1016-byte file decode 1000
                // bytes from offset 16. A null bitmap keeps the old image.
                Bitmap bitmap = BitmapFactory.decodeByteArray(deviceBytes,
                        bytes.length,
                        deviceBytes.length - bytes.length);
                if (bitmap != null) {
                    task.activity.mImageViewPlayImg.setImageBitmap(bitmap);
                }
            }
            if (ProgressDialogManager.isDialogShowing()) {
                ProgressDialogManager.dismissDialog();
            }
        }
        task.activity.videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
        // 请求异常
        if (clientException != null) {
            // 本地异常如网络异常等
            clientException.printStackTrace();
        }
        // Each exception is checked on its own; no UI or download state changes on failure.
        if (serviceException != null) {
            // 服务异常
            AppLog.logDebug("ErrorCode", serviceException.getErrorCode());
            AppLog.logDebug("RequestId", serviceException.getRequestId());
            AppLog.logDebug("HostId", serviceException.getHostId());
            AppLog.logDebug("RawMessage", serviceException.getRawMessage());
        }
    }
}

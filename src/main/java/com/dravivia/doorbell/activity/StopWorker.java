/*
 * Background thread for a LiveView session. It waits for the session's worker flags to clear, then
 * saves a snapshot, releases the frame buffer, stops AEC playback and closes rdSessionSocket.
 * Last, it posts StopWorkerUiUpdate to the view's handler. The action code is not used here; it is
 * passed through for that UI step to read.
 */
package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;

class StopWorker extends Thread {
    final int action;
    final LiveView liveView;

    StopWorker(LiveView liveView, int action) {
        this.liveView = liveView;
        this.action = action;
    }

    public void run() {
        // Busy-wait while any worker flag is still set
        boolean flag = true;
        // Spins without sleeping. The loop ends once all of these flags read false.
        while (flag) {
            // All eleven flags are read from the LiveView on each pass, and the steps below start
            // only after one pass reads every flag as false.
            flag = this.liveView.encoderRunning || this.liveView.speakSending || this.liveView.videoReceiving || this.liveView.videoDecoding || this.liveView.audioReceiving || this.liveView.audioDecoding || this.liveView.heartbeatRunning || this.liveView.keepAliveRunning || this.liveView.statsRunning || this.liveView.recording || this.liveView.rdReceiving;
        }
        AppLog.logWarning("VVV", "stopWork: flag=1");
        // The snapshot file is named after the device: external cache path,
        // ApiClient.PATH_SEPARATOR, the uuid, then ".livehome".
        this.liveView.saveSnapshot(AppUtils.getExternalCachePath(this.liveView)+ApiClient.PATH_SEPARATOR+this.liveView.device.getUuid()+".livehome",false,2);
        AppLog.logWarning("VVV", "stopWork: flag=2");
        // The buffer and socket may be null, so each is released only if present.
        if (this.liveView.frameBuffer != null) {
            this.liveView.frameBuffer.release();
        }
        AppLog.logWarning("VVV", "stopWork: flag=3");
        this.liveView.stopAECPlay();
        AppLog.logWarning("VVV", "stopWork: flag=4");
        if (this.liveView.rdSessionSocket != null) {
            this.liveView.rdSessionSocket.close();
        }
        AppLog.logWarning("VVV", "stopWork: flag=5");
        // The UI step is posted instead of called here, so that it changes views on the handler's
        // thread and not on this worker thread.
        this.liveView.handler.post(new StopWorkerUiUpdate(this));
    }
}

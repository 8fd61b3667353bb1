package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;

/**
 * Teardown thread for LiveViewForArgus. It follows the same order as the other workers, using
 * frameBuffer and rdSessionSocket.
 */
class LiveViewForArgusStopWorker extends Thread {
    final int action;
    final LiveViewForArgus owner;

    LiveViewForArgusStopWorker(LiveViewForArgus liveViewForArgus, int action) {
        this.owner = liveViewForArgus;
        this.action = action;
    }

    public void run() {
        // Busy-wait while any worker flag is still set
        boolean flag = true;
        // Spins without sleeping and exits once every flag is false.
        while (flag) {
            flag = this.owner.encoderRunning || this.owner.speakSending || this.owner.videoReceiving || this.owner.videoDecoding || this.owner.audioReceiving || this.owner.audioDecoding || this.owner.heartbeatRunning || this.owner.keepAliveRunning || this.owner.statsRunning || this.owner.recording || this.owner.rdReceiving;
        }
        AppLog.logWarning("VVV", "stopWork: flag=1");
        this.owner.saveSnapshot(AppUtils.getExternalCachePath(this.owner) + ApiClient.PATH_SEPARATOR + this.owner.device.getUuid() + ".livehome", false, 2);
        AppLog.logWarning("VVV", "stopWork: flag=2");
        if (this.owner.frameBuffer != null) {
            this.owner.frameBuffer.release();
        }
        AppLog.logWarning("VVV", "stopWork: flag=3");
        this.owner.stopAECPlay();
        AppLog.logWarning("VVV", "stopWork: flag=4");
        if (this.owner.rdSessionSocket != null) {
            this.owner.rdSessionSocket.close();
        }
        AppLog.logWarning("VVV", "stopWork: flag=5");
        // UI work is posted to the owner's handler, not done on this thread.
        this.owner.handler.post(new LiveViewForArgusStopWorkerUiUpdate(this));
    }
}

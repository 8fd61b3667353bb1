package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;

/**
 * Teardown thread for LiveViewForArgus. It follows the same order as the other workers, using
 * streamBuffer and relaySocket.
 */
class LiveViewForArgus$StopWorker extends Thread {
    final int action;
    final LiveViewForArgus owner;

    LiveViewForArgus$StopWorker(LiveViewForArgus liveViewForArgus, int action) {
        this.owner = liveViewForArgus;
        this.action = action;
    }

    public void run() {
        // Busy-wait while all worker flags are still set
        boolean flag = true;
        // Spins without sleeping and exits once any one flag is false.
        while (flag) {
            flag = this.owner.encodingRunning && this.owner.sendingAudio && this.owner.relayRecvRunning && this.owner.videoDecoding && this.owner.relayStarted && this.owner.audioDecoding && this.owner.relayHeartbeatRunning && this.owner.keepAliveRunning && this.owner.rateStatRunning && this.owner.pendingFrameFlag && this.owner.rdHeartbeatRunning;
        }
        AppLog.logWarning("VVV", "stopWork: flag=1");
        this.owner.saveScreenshot(AppUtils.getExternalCachePath(this.owner) + ApiClient.PATH_SEPARATOR + this.owner.device.getUuid() + ".livehome", false, 2);
        AppLog.logWarning("VVV", "stopWork: flag=2");
        if (this.owner.streamBuffer != null) {
            this.owner.streamBuffer.release();
        }
        AppLog.logWarning("VVV", "stopWork: flag=3");
        this.owner.stopAECPlay();
        AppLog.logWarning("VVV", "stopWork: flag=4");
        if (this.owner.relaySocket != null) {
            this.owner.relaySocket.close();
        }
        AppLog.logWarning("VVV", "stopWork: flag=5");
        // UI work is posted to the owner's handler, not done on this thread.
        this.owner.handler.post(new LiveViewForArgus$StopWorker$UiUpdate(this));
    }
}

/*
 * Runs on the owner's handler after LiveViewForArgusStopWorker's teardown. It refreshes the voice
 * icons through the owner and then acts on the action code: 2 or 4 finish the activity, 1 opens
 * historical videos, 5 reconnects, and any other value shows the placeholder background.
 */
package com.dravivia.doorbell.activity;

import android.view.View;

import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.DeviceHelper;
import com.dravivia.doorbell.widget.ProgressDialogUtil;

class LiveViewForArgusStopWorkerUiUpdate implements Runnable {
    final LiveViewForArgusStopWorker worker;

    LiveViewForArgusStopWorkerUiUpdate(LiveViewForArgusStopWorker stopWorker) {
        this.worker = stopWorker;
    }

    public void run() {
        worker.owner.updateVoiceIcons();

        // Action 5 keeps the progress dialog up during the reconnect.
        if (this.worker.action != 5) {
            ProgressDialogUtil.dismissDialog();
        }
        if (this.worker.action == 2 || this.worker.action == 4) {
            this.worker.owner.finish();
        } else if (this.worker.action == 1) {
            this.worker.owner.mPlayBackground.setVisibility(View.VISIBLE);
            this.worker.owner.openHistoricalVideos();
        } else if (this.worker.action == 5) {
            // For action 5, startSnPolling runs for the device uuid first. The listener is then
            // added before the peer is dropped and connected again, so callbacks from the new
            // connection reach the owner.
            DeviceHelper.startSnPolling(this.worker.owner.device.getUuid());
            P2PSession.getInstance(this.worker.owner).addListener(this.worker.owner);
            P2PSession.getInstance(this.worker.owner).disconnectToPeer(this.worker.owner.device.getUuid());
            P2PSession.getInstance(this.worker.owner).connectToPeer(this.worker.owner.device.getUuid());
        } else {
            this.worker.owner.mPlayBackground.setVisibility(View.VISIBLE);
        }
    }
}

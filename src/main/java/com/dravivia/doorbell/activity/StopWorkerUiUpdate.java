/*
 * Runs on LiveView's handler after StopWorker's teardown. It sets the voice and answer controls,
 * in both orientations, to their off images, then branches on the worker's action code. Codes 2
 * and 4 finish the activity, 1 opens historical videos, and 0 starts Main with the device. Code 5
 * notifies the device and reconnects the peer, and any other value only shows the placeholder
 * background.
 */
package com.dravivia.doorbell.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.ProgressDialogUtil;
import com.ren68.rexing.R;

class StopWorkerUiUpdate implements Runnable {
    final StopWorker worker;

    StopWorkerUiUpdate(StopWorker stopWorker) {
        this.worker = stopWorker;
    }

    public void run() {
        // The portrait voice button's off image is set as a background drawable, while the
        // landscape one uses setImageResource.
        Drawable unselectImage = this.worker.liveView.getResources().getDrawable(R.mipmap.live_view_voice_off);
        this.worker.liveView.mVoice.setBackground(unselectImage);
        this.worker.liveView.mVoiceLand.setImageResource(R.mipmap.live_view_land_voice_off);
        this.worker.liveView.mAnswer.setBackgroundResource(R.mipmap.live_view_speak_off);
        this.worker.liveView.mAnswerLand.setBackgroundResource(R.mipmap.live_view_call_off);
        // Only action 5 leaves the progress dialog showing, since that branch goes on to a new
        // connection.
        if (this.worker.action != 5) {
            ProgressDialogUtil.dismissDialog();
        }
        if (this.worker.action == 2 || this.worker.action == 4) {
            this.worker.liveView.finish();
        } else if (this.worker.action == 1) {
            this.worker.liveView.mPlayBackground.setVisibility(View.VISIBLE);
            this.worker.liveView.openHistoricalVideos();
        } else if (this.worker.action == 0) {
            this.worker.liveView.mPlayBackground.setVisibility(View.VISIBLE);
            // Action 0 starts Main with two extras: the ACTION_FROM_WHERE marker with the value
            // "ACTION_FROM_LIVE_VIEW", and the device object under DEVICE_EXTRA.
            Intent childIntent = new Intent(this.worker.liveView, Main.class);
            childIntent.putExtra("ACTION_FROM_WHERE", "ACTION_FROM_LIVE_VIEW");
            childIntent.putExtra("DEVICE_EXTRA", this.worker.liveView.device);
            this.worker.liveView.startActivity(childIntent);
        } else if (this.worker.action == 5) {
            // notifyDevice runs for the uuid first. The view is then added as a P2P listener
            // before the disconnect and connect calls, so events from the new connection reach it.
            DeviceApi.notifyDevice(this.worker.liveView.device.getUuid());
            P2PSession.getInstance(this.worker.liveView).addListener(this.worker.liveView);
            P2PSession.getInstance(this.worker.liveView).disconnectToPeer(this.worker.liveView.device.getUuid());
            P2PSession.getInstance(this.worker.liveView).connectToPeer(this.worker.liveView.device.getUuid());
        } else {
            this.worker.liveView.mPlayBackground.setVisibility(View.VISIBLE);
        }
    }
}

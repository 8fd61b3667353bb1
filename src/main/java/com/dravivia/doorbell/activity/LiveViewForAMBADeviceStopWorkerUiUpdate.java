/*
 * Runs on the owner's handler once LiveViewForAMBADeviceStopWorker has finished its teardown. It
 * first sets the portrait and landscape voice and intercom controls to their off images, then
 * picks a follow-up from the worker's action code. Codes 2 and 4 close the activity, 1 opens
 * historical videos, 0 starts Main with the device as an extra, and 5 restarts the peer
 * connection. Any other value only shows the placeholder background.
 */
package com.dravivia.doorbell.activity;

import android.content.Intent;
import android.widget.TextView;

import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.ProgressDialogUtil;
import com.ren68.rexing.R;

class LiveViewForAMBADeviceStopWorkerUiUpdate implements Runnable {
    final LiveViewForAMBADeviceStopWorker worker;

    LiveViewForAMBADeviceStopWorkerUiUpdate(LiveViewForAMBADeviceStopWorker stopWorker) {
        this.worker = stopWorker;
    }

    public void run() {
        ((TextView) this.worker.owner.mVoice).setCompoundDrawables(null, this.worker.owner.voiceOffDrawable, null, null);
        this.worker.owner.mVoiceLand.setImageResource(R.mipmap.live_view_land_voice_off);
        this.worker.owner.mAnswer.setBackgroundResource(R.mipmap.intercom_off);
        this.worker.owner.mAnswerLand.setBackgroundResource(R.mipmap.intercom_off);
        // Every action except 5 dismisses the progress dialog, so the dialog stays up while the
        // action 5 branch starts a new connection.
        if (this.worker.action != 5) {
            ProgressDialogUtil.dismissDialog();
        }
        if (this.worker.action == 2 || this.worker.action == 4) {
            this.worker.owner.finish();
        } else if (this.worker.action == 1) {
            // A visibility of 0 is View.VISIBLE, so the placeholder image is shown over the
            // stopped stream.
            this.worker.owner.mPlayBackground.setVisibility(0);
            this.worker.owner.openHistoricalVideos();
        } else if (this.worker.action == 0) {
            this.worker.owner.mPlayBackground.setVisibility(0);
            Intent childIntent = new Intent(this.worker.owner, Main.class);
            childIntent.putExtra("ACTION_FROM_WHERE", "ACTION_FROM_LIVE_VIEW");
            childIntent.putExtra("DEVICE_EXTRA", this.worker.owner.device);
            this.worker.owner.startActivity(childIntent);
        } else if (this.worker.action == 5) {
            // The state is set before message 17 is queued, so the handler sees SendingWakeup when
            // it handles that message. The listener is added before the disconnect and connect
            // calls, so callbacks from the new attempt reach the owner.
            this.worker.owner.streamState = LiveViewForAMBADevice.StreamState.SendingWakeup;
            this.worker.owner.handler.sendEmptyMessage(17);
            P2PSession.getInstance(this.worker.owner).addListener(this.worker.owner);
            P2PSession.getInstance(this.worker.owner).disconnectToPeer(this.worker.owner.device.getUuid());
            P2PSession.getInstance(this.worker.owner).connectToPeer(this.worker.owner.device.getUuid());
        } else {
            this.worker.owner.mPlayBackground.setVisibility(0);
        }
    }
}

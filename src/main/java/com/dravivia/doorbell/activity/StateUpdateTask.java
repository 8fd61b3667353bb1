/*
 * Runs on the owner's handler after StopWorkThread has finished its cleanup, and picks the
 * follow-up from the thread's state code. State 2 or 4 finishes the activity; 1 shows the
 * background and opens historical videos; 5 reconnects the P2P session; any other value only shows
 * the background.
 */
package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.widget.ProgressDialogUtil;

class StateUpdateTask implements Runnable {
  final StopWorkThread thread;

  StateUpdateTask(StopWorkThread thread) {
    this.thread = thread;
  }

  @Override
  public void run() {
    this.thread.owner.updateVoiceIcons();
    // The progress dialog stays up only for state 5, where a reconnect is started.
    if(this.thread.state != 5) {
      ProgressDialogUtil.dismissDialog();
    }

    if(this.thread.state != 2 && this.thread.state != 4) {
      if(this.thread.state == 1) {
        this.thread.owner.mPlayBackground.setVisibility(0);
        this.thread.owner.openHistoricalVideos();
      } else if(this.thread.state == 5) {
        DeviceApi.prepareReconnect(this.thread.owner.device.getDeviceId());
        P2PSession.getInstance(this.thread.owner).addListener(this.thread.owner);
        P2PSession.getInstance(this.thread.owner).disconnectToPeer(this.thread.owner.device.getDeviceId());
        P2PSession.getInstance(this.thread.owner).connectToPeer(this.thread.owner.device.getDeviceId());
      } else {
        this.thread.owner.mPlayBackground.setVisibility(0);
      }
    } else {
      this.thread.owner.finish();
    }

  }
}

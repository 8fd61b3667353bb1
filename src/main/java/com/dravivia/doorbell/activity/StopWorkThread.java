/*
 * Performs the blocking part of stopping a LiveViewForTwoWayIntercom on its own thread. It waits
 * until all eleven worker flags on the owner read false, then saves a snapshot, releases the frame
 * buffer, calls stopAECPlay and closes rdSessionSocket. Finally it posts a StateUpdateTask to the
 * owner's handler, which acts on state.
 */
package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.media.FrameBuffer;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;

import java.net.DatagramSocket;

class StopWorkThread extends Thread {
  final LiveViewForTwoWayIntercom owner;
  /**
   * Code passed through unchanged to StateUpdateTask, which decides what the activity does once
   * cleanup ends.
   */
  final int state;

  StopWorkThread(LiveViewForTwoWayIntercom owner, int state) {
    this.owner = owner;
    this.state = state;
  }

  @Override
  public void run() {
    // Spin as long as any worker flag is still set
    int flag = 1;
    // The loop has no sleep or timeout, so it ends only once the workers have cleared every flag.
    while(flag != 0) {
      if(this.owner.encoderRunning || this.owner.speakSending || this.owner.videoReceiving || this.owner.videoDecoding || this.owner.audioReceiving || this.owner.audioDecoding || this.owner.heartbeatRunning || this.owner.keepAliveRunning || this.owner.statsRunning || this.owner.recording || this.owner.rdReceiving) {
        flag = 1;
      } else {
        flag = 0;
      }
    }
    AppLog.logDebug("VVV", "stopWork: flag=1");

    // Target path is the external cache path, then CACHE_SUBDIR, the device id and ".livehome";
    // the save happens before the frame buffer is released.
    this.owner.saveSnapshot(AppUtils.getExternalCachePath(this.owner)+ApiClient.CACHE_SUBDIR+ this.owner.device.getDeviceId() +".livehome", false, 2);
    AppLog.logDebug("VVV", "stopWork: flag=2");

    FrameBuffer frameBuffer = this.owner.frameBuffer;
    if(frameBuffer != null) {
      frameBuffer.release();
    }

    AppLog.logDebug("VVV", "stopWork: flag=3");
    this.owner.stopAECPlay();
    AppLog.logDebug("VVV", "stopWork: flag=4");

    DatagramSocket rdSocket = this.owner.rdSessionSocket;
    if(rdSocket != null) {
      rdSocket.close();
    }

    AppLog.logDebug("VVV", "stopWork: flag=5");
    // UI changes and finish() are handed to the handler, keeping them off this worker thread.
    this.owner.handler.post(new StateUpdateTask(this));
  }
}

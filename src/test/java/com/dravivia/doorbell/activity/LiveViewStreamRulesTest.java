package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.ren68.rexing.stubs.Jobs;
import com.ren68.rexing.stubs.Phone;
import com.ren68.rexing.stubs.StubServers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The live view's stream rules: the switch from the relay to P2P and back, and the restart on a device heartbeat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewStreamRulesTest {
    private ActivityController<LiveView> opened;

    @Before
    public void phone() {
        Phone.hardware();
    }

    @After
    public void stop() throws Exception {
        if (opened != null && !opened.get().isDestroyed()) {
            opened.pause().stop().destroy();
        }
        // in the background now, the app closes its command socket itself a moment later
        Jobs.until(() -> !CommandSocketClient.loggedIn, 5000);
    }

    /** An older doorbell's live view with its stream decoding over the relay. */
    private LiveView streaming(String sn) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveView.class)
                .putExtra("DEVICE_EXTRA", Jobs.deviceOnline(sn.toLowerCase() + "@example.com", sn, "via-db-v5", "2.9.0"));
        opened = Robolectric.buildActivity(LiveView.class, intent).setup();
        LiveView live = opened.get();
        Jobs.until(() -> live.mVoice.isEnabled(), 15000);
        assertTrue(live.relayMode);
        return live;
    }

    /** The broadcasts sent of that action (and cmd, if given). */
    private static long sent(String action, String cmd) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())
                && (cmd == null || cmd.equals(i.getStringExtra("cmd")))).count();
    }

    @Test
    public void firstP2pPacketLeavesTheRelayAndARestartReturnsToIt() throws Exception {
        LiveView live = streaming("LVR1");
        // a video packet from the doorbell over P2P, as P2PSession hands it on
        live.p2pReceiveDataCall("LVR1", new byte[] {(byte) 0x80, 96, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0x09, 0x10}, 1);
        assertFalse(live.relayMode);
        assertTrue(live.p2pMode);
        Jobs.until(() -> !live.videoReceiving, 5000); // the relay's receiver ends
        live.createTime -= 10_000;
        StubServers.command("drop LVR1");
        Jobs.until(() -> live.relayMode && live.videoReceiving, 15000);
        assertFalse(live.p2pMode);
    }

    @Test
    public void deviceHeartbeatInTheFirstTenSecondsIsIgnored() throws Exception {
        LiveView live = streaming("LVR2");
        StubServers.command("drop LVR2");
        Jobs.until(() -> sent(DoorbellApplication.deviceStateAction, "device-heartbeat") == 1, 5000);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // delivered
        assertTrue(live.mVoice.isEnabled());
        assertEquals(1, sent("ACTION_DEVICE_STATE_WAKEUP", null));
    }
}

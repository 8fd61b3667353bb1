package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravivia.doorbell.activity.Devices;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.dravivia.doorbell.util.PrefsStore;
import com.ren68.rexing.stubs.Jobs;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/** Push delivery to the receivers the manifest registers: the Mi token, a vivo click opening live view. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {
    @After
    public void offline() {
        CommandSocketClient.getInstance().disconnect();
    }

    /** The service the manifest registers for FCM gets the message and logs its data. */
    @Test
    public void fcmMessageReachesService() throws Exception {
        ShadowLog.clear();
        Jobs.push("push fcm udid=RX18F00000A action=ring");
        assertTrue(ShadowLog.getLogsForTag("####~~~").stream()
                .anyMatch(log -> log.msg.startsWith("Message data payload: ") && log.msg.contains("udid=RX18F00000A")));
    }

    /** A clicked vivo notification that carries no time still sends the live-view broadcast for its device. */
    @Test
    public void vivoClickWithoutTimeStillStartsPreview() throws Exception {
        Jobs.push("push vivo udid=RX18P00000B action=ring");
        assertEquals("RX18P00000B", Devices.pendingUdid);
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> Devices.previewStartAction.equals(intent.getAction())));
        Devices.pendingUdid = ""; // no home screen took it; a later home screen would start its preview
    }

    @Test
    public void miRegisterKeepsAndUploadsTokenVivoClickOpensLiveView() throws Exception {
        Jobs.signedIn("push18@t18.test");
        Jobs.device("push18@t18.test", "RX18P00000A", "eken-t8");
        Jobs.push("push mi register mi-reg-18");
        assertEquals("M:mi-reg-18", PrefsStore.getPrefString(RuntimeEnvironment.getApplication(), "PUSH_TOKEN", ""));
        Jobs.until(() -> {
            try {
                return Jobs.accountOnServer("push18@t18.test").getJSONObject("pushTokens").toString().contains("M:mi-reg-18");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(Devices.class).setup();
        Jobs.until(() -> CommandSocketClient.loggedIn && DoorbellApplication.findDeviceBySn("RX18P00000A") != null, 10000);
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the home screen started so far
        }
        Jobs.push("push vivo udid=RX18P00000A action=ring time=1");
        Jobs.until(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        assertEquals("com.dravivia.doorbell.activity.LiveViewForArgus",
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks that two actions depend on a runtime permission: answering a ring on the incoming-call
 * screen needs the microphone, and the add-device list's scan button needs the camera. The click
 * helper sets the permission on the shadow application, empties the queue of started activities,
 * clicks, runs the main looper and returns the first Intent started after that. When the
 * permission is denied, it also asserts that the screen requested that permission. Each test
 * clicks once denied and checks the toast, then once granted and checks the screen that opened.
 */
package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.model.Device;
import com.ren68.rexing.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Answering a call and opening the scanner go on when the permission is granted, and ask for it when not. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDecisionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Clicks the view with the permission granted or not; returns the screen it opens, or null. */
    private Intent click(Activity screen, int id, String permission, boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(permission);
        } else {
            shadowOf(app).denyPermissions(permission);
        }
        // The body is empty because each getNextStartedActivity call removes one Intent, so the
        // loop drains the queue and the Intent read after the click can only come from it.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the screen started before the click
        }
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes clicks again once the looper runs
        Intent next = shadowOf(app).getNextStartedActivity();
        if (!granted) {
            // A denied click may start nothing or an Intent with no component; an Intent naming a
            // screen fails the test.
            assertTrue(next == null || next.getComponent() == null); // at most the system's permission prompt
            // Only the first permission of the last request is checked.
            assertEquals(permission, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        }
        return next;
    }

    @Test
    public void answeringCallNeedsMicrophone() throws Exception {
        Device front = Device.fromJson(new JSONObject().put("sn", "SN-CALL").put("name", "Front"));
        // The call screen finds its device by the "sn" extra in the app's shared list, so the list
        // is reset to this one device, the one the live view's extra must then carry.
        DoorbellApplication.devices.clear();
        DoorbellApplication.devices.add(front);
        Intent call = new Intent(app, IncomingTelegram.class).putExtra("sn", "SN-CALL");
        // Supplies media info for any data source, which Robolectric's shadow media player needs
        // before a source can be used.
        ShadowMediaPlayer.setMediaInfoProvider(ringtone -> new ShadowMediaPlayer.MediaInfo());

        Activity screen = Robolectric.buildActivity(IncomingTelegram.class, call).setup().get();
        click(screen, R.id.hang_on, Manifest.permission.RECORD_AUDIO, false);
        assertEquals(app.getString(R.string.preview_mic_previlege), ShadowToast.getTextOfLatestToast());

        // A fresh screen for the granted case, built from the same call Intent.
        screen = Robolectric.buildActivity(IncomingTelegram.class, call).setup().get();
        Intent live = click(screen, R.id.hang_on, Manifest.permission.RECORD_AUDIO, true);
        assertEquals(LiveViewForArgus.class.getName(), live.getComponent().getClassName());
        assertEquals(front, live.getParcelableExtra("DEVICE_EXTRA"));
    }

    @Test
    public void scannerNeedsCamera() {
        Activity screen = Robolectric.buildActivity(AddDeviceList.class).setup().get();
        click(screen, R.id.devices_add_v_scan, Manifest.permission.CAMERA, false);
        assertEquals(app.getString(R.string.scan_authority), ShadowToast.getTextOfLatestToast());

        // Unlike the call test, the same screen is reused for the granted click.
        Intent scan = click(screen, R.id.devices_add_v_scan, Manifest.permission.CAMERA, true);
        assertEquals(ScanQRCode.class.getName(), scan.getComponent().getClassName());
    }
}

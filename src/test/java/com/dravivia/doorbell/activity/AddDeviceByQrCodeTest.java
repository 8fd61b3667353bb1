/*
 * Walks the add-device flow screen by screen against the stub servers: each step taps a control,
 * then takes the activity the app started and builds it. The shared helpers tap, allowAll and next
 * settle the main looper and wait on network answers, and StubServers stands in for the doorbell
 * that reads the QR text or hears the WAV file.
 */
package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.dravivia.doorbell.util.ApiClient;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import com.ren68.rexing.stubs.StubServers;
import java.io.File;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a doorbell by the setup QR code, from the device list's add row to the device in the list. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceByQrCodeTest {
    @After
    public void stop() {
        // Disconnecting and idling the looper leave no live connection or pending post for the
        // next test.
        CommandSocketClient.getInstance().disconnect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, a frame after any earlier one (ButterKnife lets one tap through a frame; its re-enabling post may have been dropped with an earlier test's looper). */
    static void tap(android.view.View view) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Sets ButterKnife's static enabled flag to true by reflection, so a stale false cannot
        // swallow this click.
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        // performClick returns true only when the view has a click listener, so a tap on a view
        // without one fails here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The person allows what the app asks for (camera, location, storage). */
    static void allowAll() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Grants every permission that the manifest requests, read from the package info.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** The activity the app started last, created; waits for it while a network answer is due. */
    static <T extends Activity> T next(Class<T> cls) throws InterruptedException {
        Intent[] started = new Intent[1];
        // Waits up to 10 s; the array carries the intent out of the lambda.
        Jobs.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        // The first activity started must be the expected one, so an unexpected screen fails here
        // and not later.
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        // The activity is built from the captured intent so that its extras reach it.
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void addsDoorbellByQrCode() throws Exception {
        String email = "qradd14@example.com";
        allowAll();
        Jobs.signedIn(email);
        // The device list is kept as a controller so that the test can pause and resume it later.
        ActivityController<Devices> devices = Robolectric.buildActivity(Devices.class).setup();
        // The flow starts only after the command socket has logged in.
        Jobs.until(() -> CommandSocketClient.loggedIn, 10000);
        tap(devices.get().findViewById(R.id.devices_no_add));
        tap(next(AddDeviceList.class).findViewById(R.id.add_device_doorbell_1));
        tap(next(AddDeviceOpenWiFi.class).findViewById(R.id.open_wifi_next));
        tap(next(AddDeviceLEDBlinking.class).findViewById(R.id.blinking_yes));
        AddDeviceInputWiFiInfoForScan input = next(AddDeviceInputWiFiInfoForScan.class);

        tap(input.findViewById(R.id.input_wifi_next)); // each empty field named
        assertEquals(input.getString(R.string.add_input_device_name), ShadowToast.getTextOfLatestToast());
        fill(input, R.id.input_wifi_d_name_et, "Front Door");
        tap(input.findViewById(R.id.input_wifi_next));
        assertEquals(input.getString(R.string.add_input_wifi), ShadowToast.getTextOfLatestToast());
        fill(input, R.id.input_wifi_w_name_et, "HomeWiFi");
        fill(input, R.id.input_wifi_w_psw_et, "home1234");
        tap(input.findViewById(R.id.input_wifi_next));
        // The confirm dialog's go button starts QRCodeToDoorbell.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_go));
        QRCodeToDoorbell qr = next(QRCodeToDoorbell.class);

        // the payload: prefix, SSID, password, the key the server handed out, language, UTC offset
        String[] lines = qr.getIntent().getStringExtra(DoorbellApplication.qrCodeToDoorbellKey).split("\n", -1);
        assertEquals(7, lines.length);
        assertEquals(ApiClient.qrPrefix, lines[0]);
        assertEquals("HomeWiFi", lines[1]);
        assertEquals("home1234", lines[2]);
        // The key the server handed out is 32 characters long.
        assertEquals(32, lines[3].length());
        assertEquals("en", lines[4]);
        // Throws, and so fails the test, unless the offset parses as a number.
        Float.parseFloat(lines[5]);

        // the QR picture goes to the gallery folder
        tap(qr.findViewById(R.id.share_qr_code_btn));
        Jobs.until(() -> qr.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // At least one file now sits in picDir.
        assertTrue(new File(ApiClient.picDir).list().length > 0);

        // the doorbell reads the code, joins the Wi-Fi and the account; the app hears of it
        StubServers.command("scan " + String.join("|", lines));
        // Waits up to 10 s for the latest dialog to be a showing AlertDialog.
        Jobs.until(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals(qr.getString(R.string.register_success), ((TextView) qr.findViewById(R.id.progress_tv)).getText().toString());
        tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        // The positive button closes both the QR screen and the Wi-Fi input screen.
        assertTrue(qr.isFinishing() && input.isFinishing());

        // Pausing and resuming the device list, then waiting until its adapter holds two items,
        // checks what the list shows after the add.
        devices.pause().resume();
        RecyclerView list = devices.get().findViewById(R.id.devices_views);
        Jobs.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000);
        // The stub server stores the new device under the name typed into the form.
        JSONObject added = Jobs.devicesOf(email).getJSONObject(0);
        assertEquals("Front Door", added.getString("name"));
    }

    /** The same text as a sound the phone plays; the doorbell hears it and joins the account. */
    @Test
    public void addsDoorbellBySoundWave() throws Exception {
        String email = "wave14@example.com";
        allowAll();
        Jobs.signedIn(email);
        Devices devices = Robolectric.buildActivity(Devices.class).setup().get();
        Jobs.until(() -> CommandSocketClient.loggedIn, 10000);
        // The floating add button, then its voice entry, lead to the same add screens.
        tap(devices.findViewById(R.id.devices_add_float_btn));
        tap(devices.findViewById(R.id.devices_add_v_voice));
        tap(next(AddDeviceList.class).findViewById(R.id.add_device_doorbell_1));
        tap(next(AddDeviceOpenWiFi.class).findViewById(R.id.open_wifi_next));
        tap(next(AddDeviceLEDBlinking.class).findViewById(R.id.blinking_yes));
        AddDeviceInputWiFiInfoForScan input = next(AddDeviceInputWiFiInfoForScan.class);
        fill(input, R.id.input_wifi_d_name_et, "Porch");
        fill(input, R.id.input_wifi_w_name_et, "HomeWiFi");
        fill(input, R.id.input_wifi_w_psw_et, "home1234");
        tap(input.findViewById(R.id.input_wifi_next));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_go));
        QRCodeToDoorbell sound = next(QRCodeToDoorbell.class);
        // The voice views are visible on this run of QRCodeToDoorbell.
        assertEquals(android.view.View.VISIBLE, sound.findViewById(R.id.voice_views).getVisibility());

        // The sound is expected as test.wav in the audio folder under external storage; the wait
        // allows up to 5 s.
        File wav = new File(com.dravivia.doorbell.util.AppUtils.getExternalStoragePath() + ApiClient.audioDir + "test.wav");
        Jobs.until(wav::exists, 5000);
        // The stub doorbell is handed the file's path.
        StubServers.command("hear " + wav);
        Jobs.until(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals(sound.getString(R.string.register_success), ((TextView) sound.findViewById(R.id.progress_tv)).getText().toString());
        // The server lists the device under the typed name.
        assertEquals("Porch", Jobs.devicesOf(email).getJSONObject(0).getString("name"));
    }

    /** Each confirmed network's password is kept and offered again for that network. */
    @Test
    public void wifiPasswordsAreRememberedPerNetwork() throws Exception {
        allowAll();
        Jobs.signedIn("qrstore14@example.com");
        // HomeWiFi is saved twice, so its second password replaces the first.
        for (String[] net : new String[][]{{"HomeWiFi", "home1234"}, {"OfficeNet", "office99"}, {"HomeWiFi", "home5678"}}) {
            // These extras open the form in scan-register mode with a 0.0 location, as the add
            // flow would.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceInputWiFiInfoForScan.class)
                    .putExtra(DoorbellApplication.apModeFromTypeKey, DoorbellApplication.apModeFromRegisterByScanKey)
                    .putExtra(DoorbellApplication.apLatKey, "0.0").putExtra(DoorbellApplication.apLngKey, "0.0");
            AddDeviceInputWiFiInfoForScan input = Robolectric.buildActivity(AddDeviceInputWiFiInfoForScan.class, intent).setup().get();
            fill(input, R.id.input_wifi_d_name_et, "Yard");
            fill(input, R.id.input_wifi_w_name_et, net[0]);
            fill(input, R.id.input_wifi_w_psw_et, net[1]);
            tap(input.findViewById(R.id.input_wifi_next));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_go));
            // Reaching QRCodeToDoorbell is taken as the point where the network's password has
            // been kept.
            next(QRCodeToDoorbell.class);
        }
        // Opened with only an SSID, the form offers that network's latest password; Cafe was never
        // saved, so its field is empty.
        for (String[] net : new String[][]{{"HomeWiFi", "home5678"}, {"OfficeNet", "office99"}, {"Cafe", ""}}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceInputWiFiInfoForScan.class)
                    .putExtra(DoorbellApplication.apSsidKey, net[0]);
            AddDeviceInputWiFiInfoForScan input = Robolectric.buildActivity(AddDeviceInputWiFiInfoForScan.class, intent).setup().get();
            assertEquals(net[1], ((EditText) input.findViewById(R.id.input_wifi_w_psw_et)).getText().toString());
        }
    }
}

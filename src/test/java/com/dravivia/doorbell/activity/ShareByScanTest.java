/*
 * Drives a guest accepting a shared device through AddDeviceList in two ways: a QR picture saved
 * to a temp file and fed to ScanQRCode's photo picker, and a scan result handed straight to the
 * list as if the camera had read it. shareCode builds the JSON payload the list reads.
 * addDeviceList opens the list in register-by-scan mode after granting permissions. answer reads
 * and dismisses the dialog that reports the outcome. Jobs sets up the accounts and the device
 * beforehand, and its device list is checked afterwards.
 */
package com.dravivia.doorbell.activity;

import static com.dravivia.doorbell.activity.AddDeviceByQrCodeTest.allowAll;
import static com.dravivia.doorbell.activity.AddDeviceByQrCodeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.util.QrCodeUtil;
import com.google.zxing.client.android.Intents;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import java.io.File;
import java.io.FileOutputStream;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Accepting a device another user shares by QR code, scanned from a gallery picture or by the camera. */
@RunWith(RobolectricTestRunner.class)
public class ShareByScanTest {
    private static AddDeviceList addDeviceList() throws Exception {
        // allowAll runs before the activity is built, so whatever it grants is in place while the
        // list sets itself up.
        allowAll();
        // Both tests open the list this way, with the register-by-scan key stored under the type
        // key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceList.class)
                .putExtra(DoorbellApplication.apModeFromTypeKey, DoorbellApplication.apModeFromRegisterByScanKey);
        return Robolectric.buildActivity(AddDeviceList.class, intent).setup().get();
    }

    private static String shareCode(String sn) throws Exception {
        // The payload carries the share key Jobs issues for the serial, plus app and session
        // fields; the second test instead sends a JSON holding only an unknown qrkey.
        return new JSONObject().put("qrkey", Jobs.shareKey(sn)).put("app_id", "owner-app").put("session_id", "s").toString();
    }

    /** The title of the answer dialog, once one other than the earlier one shows (no camera here: the scanner says so in one). */
    private static String answer(AlertDialog earlier) throws Exception {
        // A one-element array lets the lambda keep the dialog it found, since a lambda can only
        // capture effectively final locals.
        AlertDialog[] dialog = new AlertDialog[1];
        // The dialog must differ from earlier and be showing, so a dialog left from a previous
        // step is not read again; passing null accepts any showing dialog.
        Jobs.until(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog[0] != earlier && dialog[0].isShowing(), 10000);
        String title = shadowOf(dialog[0]).getTitle().toString();
        // Tapping the positive button dismisses the dialog, so a later call to answer waits for a
        // fresh one.
        tap(dialog[0].getButton(AlertDialog.BUTTON_POSITIVE));
        return title;
    }

    @Test
    public void acceptsSharedDeviceFromGalleryPicture() throws Exception {
        Jobs.device("sharer14@example.com", "RXSHARE14001", "via-db-v5");
        Jobs.signedIn("guest14@example.com");
        File picture = File.createTempFile("share", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The code is drawn at 500 pixels and written as PNG, a lossless format, so the
            // scanner can decode it from the file.
            QrCodeUtil.createQrCode(shareCode("RXSHARE14001"), 500).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        AddDeviceList list = addDeviceList();
        tap(list.findViewById(R.id.devices_add_v_scan));
        // The list starts the scanner for a result; keeping that intent lets the test later
        // deliver the scanner's result under the same request.
        Intent scanIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        ScanQRCode scan = Robolectric.buildActivity(ScanQRCode.class, scanIntent).setup().get();
        tap(scan.findViewById(R.id.btn_switch_photo));
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Stands in for the picker returning the temp file's URI; the scanner decodes the picture
        // and finishes.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(scan.isFinishing());
        // The latest dialog at this point is recorded so that answer skips it and waits for the
        // list's reply.
        AlertDialog camera = ShadowAlertDialog.getLatestAlertDialog();
        // Passes the scanner's own result code and intent to the list, the step the system takes
        // when the scanner finishes.
        shadowOf(list).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());

        assertEquals(list.getString(R.string.share_success), answer(camera));
        assertTrue(list.isFinishing());
        // Acceptance is checked on the server side as well: the guest's device list holds the
        // shared serial at index 0.
        assertEquals("RXSHARE14001", Jobs.devicesOf("guest14@example.com").getJSONObject(0).getString("sn"));
    }

    /** The camera's answer: a device the user has already, and a code that is no share code. */
    @Test
    public void cameraScanAnswers() throws Exception {
        Jobs.device("owner14b@example.com", "RXSHARE14002", "via-db-v5");
        Jobs.signedIn("owner14b@example.com");
        AddDeviceList list = addDeviceList();
        tap(list.findViewById(R.id.devices_add_v_scan));
        Intent scanIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        // Skips ScanQRCode and gives the list a result shaped like the scanner's, with the scan
        // action and the payload under the RESULT extra.
        shadowOf(list).receiveResult(scanIntent, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, shareCode("RXSHARE14002")));
        // The signed-in account already owns this device, so the reply is the already-owned title
        // rather than success.
        assertEquals(list.getString(R.string.param_share_owned), answer(null));
        AlertDialog owned = ShadowAlertDialog.getLatestAlertDialog();

        // The same request intent is reused; an unknown qrkey brings the net error title, and
        // passing owned makes answer wait past the previous dialog.
        shadowOf(list).receiveResult(scanIntent, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "{\"qrkey\":\"nosuchkey\"}"));
        assertEquals(list.getString(R.string.net_error), answer(owned));
    }
}

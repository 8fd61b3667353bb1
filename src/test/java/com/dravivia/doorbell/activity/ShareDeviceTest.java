/*
 * Exercises the owner's share screens against the stubbed back end. ShareDeviceByEmail adds,
 * refuses and removes guests; ShareDeviceActivity lists and deletes shares and opens the QR code
 * screen; ShareDeviceByQRCode saves its code and hears of an acceptance; the transfer flow runs
 * from DeviceManage. ownedDevice signs the owner in and builds the Device that open passes to each
 * screen under DEVICE_EXTRA. shares reads the device's share map from Jobs, so each UI action can
 * be checked against server state. Toasts and dialogs are read through Robolectric shadows.
 */
package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.dravivia.doorbell.model.Device;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Gallery;
import com.ren68.rexing.stubs.Jobs;
import com.ren68.rexing.stubs.StubServers;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The owner shares a device by e-mail and by QR code, stops sharing it, and hands it over. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareDeviceTest {

    /** The owner signed in, a guest account, and the owner's device as the app lists it. */
    private static Device ownedDevice(String owner, String guest, String sn) throws Exception {
        // The guest account exists before any share is tried, so sharing to it can succeed.
        Jobs.account(guest);
        Jobs.signedIn(owner);
        Jobs.device(owner, sn, "via-db-v55");
        // The device is read back through the owner's list, so the Device carries the fields the
        // app receives from that list.
        JSONArray list = Jobs.devicesOf(owner);
        for (int i = 0; i < list.length(); i++) {
            if (sn.equals(list.getJSONObject(i).getString("sn"))) {
                return Device.fromJson(list.getJSONObject(i));
            }
        }
        // Reached only when the owner's list lacks the serial; the error names it.
        throw new AssertionError(sn);
    }

    private static <T extends Activity> T open(Class<T> screen, Device device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("DEVICE_EXTRA", device);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static JSONObject shares(String sn) throws Exception {
        // Changes put into the returned shares object show up in later checks and screens, which
        // the refusal and hub tests use to seed guests directly.
        return Jobs.device(null, sn, null).getJSONObject("shares");
    }

    private static void shareBy(Activity screen, String email) {
        ((EditText) screen.findViewById(R.id.share_email_et)).setText(email);
        shadowOf(Looper.getMainLooper()).idle(); // a bound button takes one click per frame
        screen.findViewById(R.id.share_email_btn).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void shareByEmailAddsListsAndRemoves() throws Exception {
        ShareDeviceByEmail screen = open(ShareDeviceByEmail.class,
                ownedDevice("owner13a@example.com", "guest13a@example.com", "RX13A"));
        RecyclerView list = screen.findViewById(R.id.email_list);
        // An address with no dot after the at sign is refused with account_illegal, and no share
        // reaches the server.
        shareBy(screen, "guest13a@example");
        assertEquals(screen.getString(R.string.account_illegal), toast());
        assertEquals(0, shares("RX13A").length());

        shareBy(screen, "guest13a@example.com");
        // The wait lasts until the new row is laid out; the toast and the server record are
        // checked only after that.
        Jobs.until(() -> list.getChildCount() == 1, 5000);
        assertEquals(screen.getString(R.string.share_success), toast());
        assertTrue(shares("RX13A").has("guest13a@example.com"));

        // Clicking the row is what removes the share in this screen.
        list.getChildAt(0).performClick();
        Jobs.until(() -> list.getAdapter().getItemCount() == 0, 5000);
        assertEquals(0, shares("RX13A").length());
    }

    /** Sharing is refused for the owner's own address, a guest who has the device already, and past ten guests. */
    @Test
    public void shareRefusals() throws Exception {
        ShareDeviceByEmail screen = open(ShareDeviceByEmail.class,
                ownedDevice("owner13b@example.com", "guest13b@example.com", "RX13B"));
        // The owner's own address is refused with param_share_owned.
        shareBy(screen, "owner13b@example.com");
        assertEquals(screen.getString(R.string.param_share_owned), toast());

        // The guest is seeded on the server only, so the refusal comes from the server's answer;
        // waiting for a second toast tells it apart from the first toast, which has the same text.
        shares("RX13B").put("guest13b@example.com", 1);
        shareBy(screen, "guest13b@example.com");
        Jobs.until(() -> screen.getString(R.string.param_share_owned).equals(toast()) && ShadowToast.shownToastCount() == 2, 5000);

        // i runs from 2 to 10, adding nine guests to the one above, ten in all; the next address
        // is then refused with device_share_max.
        for (int i = 2; i <= 10; i++) {
            shares("RX13B").put("g" + i + "@example.com", i);
        }
        // The late account exists, so the refusal is down to the limit and not to an unknown
        // address.
        Jobs.account("late13b@example.com");
        shareBy(screen, "late13b@example.com");
        Jobs.until(() -> screen.getString(R.string.device_share_max).equals(toast()), 5000);
        assertFalse(shares("RX13B").has("late13b@example.com"));
    }

    @Test
    public void hubListsDeletesAndSharesByQrCode() throws Exception {
        Device device = ownedDevice("owner13c@example.com", "guest13c@example.com", "RX13C");
        // Seeded before the hub opens, so the hub's first listing shows one row.
        shares("RX13C").put("guest13c@example.com", 7);
        ShareDeviceActivity hub = open(ShareDeviceActivity.class, device);
        RecyclerView list = hub.findViewById(R.id.share_list);
        Jobs.until(() -> list.getChildCount() == 1, 5000);

        hub.findViewById(R.id.btn_delete).performClick();
        Jobs.until(() -> list.getAdapter().getItemCount() == 0, 5000);
        assertEquals(0, shares("RX13C").length());

        // The started intent is polled rather than read once, so a start that comes after the
        // click returns still counts.
        hub.findViewById(R.id.share_qrcode_btn).performClick();
        Intent[] next = new Intent[1];
        Jobs.until(() -> (next[0] = shadowOf(hub).getNextStartedActivity()) != null, 5000);
        assertEquals(ShareDeviceByQRCode.class.getName(), next[0].getComponent().getClassName());
        // The content extra is the JSON the QR screen encodes; only a non-empty qrkey is required.
        assertFalse(new JSONObject(next[0].getStringExtra("content")).getString("qrkey").isEmpty());

        // Gallery.install runs before the QR screen is built, so saving the code can end in the
        // save_success toast.
        Gallery.install();
        ShareDeviceByQRCode qr = Robolectric.buildActivity(ShareDeviceByQRCode.class, next[0]).setup().get();
        qr.findViewById(R.id.share_qr_code_btn).performClick();
        Jobs.until(() -> qr.getString(R.string.save_success).equals(toast()), 5000);
    }

    /** The owner's code screen hears from the server when another account accepts the code. */
    @Test
    public void ownerToldWhenCodeAccepted() throws Exception {
        Device device = ownedDevice("owner13e@example.com", "guest13e@example.com", "RX13E");
        // The command socket is brought up before the QR screen opens, so the message
        // StubServers.command sends below has a connection to arrive on.
        Jobs.commandOnline();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDeviceByQRCode.class).putExtra("DEVICE_EXTRA", device)
                .putExtra("content", new JSONObject().put("qrkey", Jobs.shareKey("RX13E")).toString());
        ShareDeviceByQRCode qr = Robolectric.buildActivity(ShareDeviceByQRCode.class, intent).setup().get();
        // Tells the app, as the server would, that the guest account accepted a code for this
        // serial.
        StubServers.command("accept RX13E guest13e@example.com");
        AlertDialog[] told = new AlertDialog[1];
        Jobs.until(() -> (told[0] = ShadowAlertDialog.getLatestAlertDialog()) != null, 5000);
        // Disconnecting as soon as the dialog appears leaves no live socket for the tests that
        // follow.
        CommandSocketClient.getInstance().disconnect();
        assertEquals(qr.getString(R.string.share_success), shadowOf(told[0]).getMessage().toString());
        told[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.until(qr::isFinishing, 5000);
        // The acceptance is recorded server-side as a share for the guest.
        assertTrue(shares("RX13E").has("guest13e@example.com"));
    }

    /** From the device menu, which has no share list to hand on, to the new owner; the device list drops it. */
    @Test
    public void transferFromDeviceManage() throws Exception {
        Device device = ownedDevice("owner13d@example.com", "guest13d@example.com", "RX13D");
        // The home list is kept open so it can be watched dropping the device after the transfer.
        RecyclerView home = Robolectric.buildActivity(Devices.class).setup().get().findViewById(R.id.devices_views);
        Jobs.until(() -> home.getAdapter().getItemCount() == 2, 10000); // with the add row
        DeviceManage manage = open(DeviceManage.class, device);
        manage.findViewById(R.id.device_manage_transfer_views).performClick();
        // DeviceManage only asks for TransferDeviceActivity; the test builds that screen from the
        // requested intent.
        Intent next = shadowOf(manage).getNextStartedActivity();
        TransferDeviceActivity transfer = Robolectric.buildActivity(TransferDeviceActivity.class, next).setup().get();
        EditText email = transfer.findViewById(R.id.transfer_email_et);

        // The owner's address in different case is still refused as the owner's own.
        email.setText("OWNER13D@example.com");
        transfer.findViewById(R.id.transfer_btn).performClick();
        assertEquals(transfer.getString(R.string.param_share_owned), toast());

        email.setText("guest13d@example.com");
        transfer.findViewById(R.id.transfer_btn).performClick();
        Jobs.until(transfer::isFinishing, 5000);
        assertEquals(transfer.getString(R.string.param_transfer_succ), toast());
        // Ownership has moved on the server.
        assertEquals("guest13d@example.com", Jobs.device(null, "RX13D", null).getString("owner_email"));
        // The count that was two with the add row falls to zero, not one.
        Jobs.until(() -> home.getAdapter().getItemCount() == 0, 5000);
        CommandSocketClient.getInstance().disconnect();
    }
}

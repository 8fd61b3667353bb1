/*
 * Builds the Devices activity under Robolectric after preparing accounts and devices through Jobs
 * and StubServers, then polls with Jobs.until until the list has caught up before reading its
 * views. Drawer taps start activities that Robolectric only records, so the checks read the next
 * started intent instead of a new screen. The shared CommandSocketClient instance is disconnected
 * after each test so no session carries into the next one.
 */
package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import com.ren68.rexing.stubs.StubServers;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen: the account's own and shared devices, kept current from broadcasts; its drawer. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    @After
    public void offline() {
        CommandSocketClient.getInstance().disconnect();
    }

    @Test
    public void listsOwnAndSharedDevicesAndDropsRemovedOne() throws Exception {
        Jobs.signedIn("list12@t12.test");
        Jobs.device("other12@t12.test", "RX12L00000S", "via-db-v5");
        // The device is added under another account first, so this share command has a device to
        // hand to the signed-in account.
        StubServers.command("share RX12L00000S list12@t12.test");
        Jobs.device("list12@t12.test", "RX12L00000O", "via-db-v5");
        Devices home = Robolectric.buildActivity(Devices.class).setup().get();
        RecyclerView list = home.findViewById(R.id.devices_views);
        // The adapter counts one item more than there are devices (3 for 2 here, 2 for 1 after the
        // delete); the child count guards the getChildAt reads below.
        Jobs.until(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() >= 2, 10000);

        View shared = list.getChildAt(0);
        View own = list.getChildAt(1);
        // The expected label pairs the model with 000S, the last four characters of the serial.
        assertEquals("via-db-v5 000S", ((TextView) shared.findViewById(R.id.position)).getText().toString());
        assertEquals(View.GONE, shared.findViewById(R.id.is_owner).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.is_owner).getVisibility());

        // setPackage keeps the broadcast inside the app; the udid names the shared device.
        home.sendBroadcast(new Intent("ACTION_DEVICE_HAS_BEEN_DELETED").putExtra("udid", "RX12L00000S")
                .setPackage(home.getPackageName()));
        Jobs.until(() -> list.getAdapter().getItemCount() == 2, 2000);
        // Checks the static device list as well as the adapter: the own device is the one left.
        assertEquals("RX12L00000O", DoorbellApplication.devices.get(0).getSn());

        Jobs.tap(home.findViewById(R.id.drawer_sort));
        Intent sort = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SortDevicesActivity.class.getName(), sort.getComponent().getClassName());
        // One device remains after the delete, so the sort screen receives a list of one.
        assertEquals(1, sort.getParcelableArrayListExtra(DoorbellApplication.intentDevicesAction).size());

        Jobs.tap(home.findViewById(R.id.drawer_device_manage)); // the device is picked by name
        // Item 0 of the picker is the only remaining device.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent manage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceManage.class.getName(), manage.getComponent().getClassName());
        assertEquals("RX12L00000O", manage.<com.dravivia.doorbell.model.Device>getParcelableExtra("DEVICE_EXTRA").getSn());
    }

    /** A device that is not ready yet shows its name with the ready label on the home screen. */
    @Test
    public void notReadyDeviceShowsReadyLabel() throws Exception {
        Jobs.signedIn("ready12@t12.test");
        Jobs.device("ready12@t12.test", "RX12L00000R", "via-db-v5").put("ready_state", 0);
        Devices home = Robolectric.buildActivity(Devices.class).setup().get();
        RecyclerView list = home.findViewById(R.id.devices_views);
        Jobs.until(() -> list.getChildCount() >= 1 && list.getChildAt(0).findViewById(R.id.position) != null
                && ((TextView) list.getChildAt(0).findViewById(R.id.position)).getText().toString().startsWith("via-db-v5 000R"), 10000);
        // The ready label follows the name with no separator, which is why the wait above matches
        // only the prefix.
        assertEquals("via-db-v5 000R" + home.getString(R.string.dev_ready),
                ((TextView) list.getChildAt(0).findViewById(R.id.position)).getText().toString());
    }
}

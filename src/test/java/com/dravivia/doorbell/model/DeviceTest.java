/*
 * Checks Device identity and storage. Equals and hashCode match on the serial whichever setter
 * supplied it, even after a round trip through a Parcel. DoorbellApplication saves and loads the
 * device-list JSON under the login user name, and gives null for an empty name or another user.
 */
package com.dravivia.doorbell.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.util.PrefsStore;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One serial under every name, and the device list kept per user as the home screen keeps it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /** The socket's state-only probe, after its trip in a broadcast, finds the list entry built from the server's JSON. */
    @Test
    public void probeByAnyNameFindsListedDevice() throws Exception {
        Device front = Device.fromJson(new JSONObject("{\"sn\":\"SN-1\",\"name\":\"Front\",\"owner\":1}"));
        List<Device> devices = Arrays.asList(Device.fromJson(new JSONObject("{\"sn\":\"SN-0\"}")), front);
        // The probe carries only a serial, set through setUdid, and a state; it has no name or
        // owner.
        Device probe = new Device();
        probe.setUdid("SN-1");
        probe.setState(2);
        Parcel parcel = Parcel.obtain();
        probe.writeToParcel(parcel, 0);
        // Reading must start from the beginning of the parcel, where writeToParcel began.
        parcel.setDataPosition(0);
        Device received = Device.CREATOR.createFromParcel(parcel);

        // indexOf uses equals, so the unparcelled probe matches the JSON-built entry with the same
        // serial even though name and owner differ, and the state comes back through getStatus.
        assertEquals(1, devices.indexOf(received));
        assertEquals(front.hashCode(), received.hashCode());
        assertEquals(2, received.getStatus());
        assertEquals("SN-1", received.getDeviceSn());
        // setUuid and setDeviceSn each replace the serial that equals compares, so the probe first
        // stops matching SN-1 and then matches the first entry.
        probe.setUuid("SN-2");
        assertEquals(-1, devices.indexOf(probe));
        probe.setDeviceSn("SN-0");
        assertEquals(0, devices.indexOf(probe));
    }

    @Test
    public void deviceListKeptPerLoginUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String saved = new JSONObject().put("content", new JSONArray().put(new JSONObject("{\"sn\":\"SN-1\",\"name\":\"Front\","
                + "\"state\":2,\"owner\":1,\"timezone\":\"UTC+1\",\"service_tabs\":[1,2]}"))).toString();
        // With an empty login name, load finds nothing afterwards and returns null.
        PrefsStore.putPrefString(app, "login_username", "");
        DoorbellApplication.saveDevicesJson(app, saved);
        assertNull(DoorbellApplication.loadDevicesJson(app));

        PrefsStore.putPrefString(app, "login_username", "ann@example.com");
        DoorbellApplication.saveDevicesJson(app, saved);
        Device back = Device.fromJson(DoorbellApplication.loadDevicesJson(app).getJSONArray("content").getJSONObject(0));
        assertEquals("Front", back.getDeviceName());
        assertEquals(2, back.getState());
        assertEquals("UTC+1", back.getTimeZone());
        assertTrue(back.isOwner());
        assertArrayEquals(new int[]{1, 2}, back.getServiceTabs());

        // Another login name reads a separate slot, so the first user's list is not returned.
        PrefsStore.putPrefString(app, "login_username", "bob@example.com");
        assertNull(DoorbellApplication.loadDevicesJson(app));
    }
}

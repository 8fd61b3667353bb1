package com.dravivia.doorbell.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** getString/putString are the same store and keys as getPrefString/putPrefString. */
@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void bothNamesMeetOneStore() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the Wi-Fi passwords the add-device screens keep go through getString/putString
        AppUtils.saveWifiConfig(app, "Home", "pw1");
        AppUtils.saveWifiConfig(app, "Office", "pw2");
        assertEquals("pw1", AppUtils.getWifiConfig(app, "Home"));
        assertEquals("", AppUtils.getWifiConfig(app, "Cafe"));
        assertEquals("pw2", new JSONObject(PrefsStore.getPrefString(app, "WIFI_CONFIGS", "")).getString("Office"));

        // the session written at login is the one read under the other name
        PrefsStore.putPrefString(app, "session_id", "S1");
        assertEquals("S1", PrefsStore.getString(app, "session_id", ""));
    }
}

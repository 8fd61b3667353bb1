package com.dravivia.doorbell.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.model.Device;
import com.ren68.rexing.stubs.Jobs;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The firmware calls of ServerApi against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    /** The offered firmware comes back as the server's body; the report of its download lands on the server and drops the kept offer. */
    @Test
    public void upgradeInfoThenReport() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Jobs.signedIn("tf-ota@example.com");
        Jobs.device("tf-ota@example.com", "TF-OTA-1", "via-db-v5");
        JSONObject offer = Jobs.upgradeOffer("TF-OTA-1", "2.0.0", "1.1");
        CompletableFuture<Object> body = new CompletableFuture<>();
        ServerApi.getUpgradeInfo(app, "TF-OTA-1", (code, res) -> body.complete(res));
        assertEquals("2.0.0", new JSONObject((String) body.get(10, TimeUnit.SECONDS)).getJSONObject("content").getString("firmware_ver"));

        DoorbellApplication.lastSsid = "pending";
        ServerApi.reportUpgradeState(app, Device.fromJson(new JSONObject().put("sn", "TF-OTA-1")), 1);
        Jobs.until(() -> "".equals(DoorbellApplication.lastSsid), 5000);
        assertEquals("1", offer.getString("reported"));
    }
}

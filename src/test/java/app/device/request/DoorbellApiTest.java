package app.device.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import com.dravivia.doorbell.util.PrefsStore;
import com.ren68.rexing.stubs.Jobs;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What DoorbellApi asks the stand-in API server, and how its callbacks read the answers. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellApiTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The code and data the callback hands on. */
    private static Object[] call(Consumer<EventSink> request) throws Exception {
        CompletableFuture<Object[]> answer = new CompletableFuture<>();
        request.accept((code, data) -> answer.complete(new Object[]{code, data}));
        return answer.get(10, TimeUnit.SECONDS);
    }

    /** The login screen gets the server's whole answer (10005: wrong password); the session it gives lists the devices. */
    @Test
    public void loginThenDeviceList() throws Exception {
        Jobs.account("tf-api@example.com");
        Jobs.device("tf-api@example.com", "TF-API-1", "via-db-v5");
        Object[] wrong = call(sink -> DoorbellApi.getInstance().login(app, "tf-api@example.com", "nope", sink));
        assertEquals(0, wrong[0]);
        assertEquals(10005, ((JSONObject) wrong[1]).getInt("resultCode"));

        Object[] right = call(sink -> DoorbellApi.getInstance().login(app, "tf-api@example.com", Jobs.PASSWORD, sink));
        PrefsStore.putPrefString(app, "session_id", ((JSONObject) right[1]).getJSONObject("content").getString("session_id"));
        Object[] list = call(sink -> DoorbellApi.getInstance().getDeviceList(app, sink));
        assertEquals(0, list[0]);
        assertEquals("TF-API-1", ((JSONArray) list[1]).getJSONObject(0).getString("sn"));
    }

    /** A form call changes the device on the server; with a dead session (10006) the call fails and asks for a new login. */
    @Test
    public void settingThenDeadSession() throws Exception {
        Jobs.signedIn("tf-api2@example.com");
        JSONObject device = Jobs.device("tf-api2@example.com", "TF-API-2", "via-db-v5");
        assertEquals(0, call(sink -> DoorbellApi.getInstance().setTimezone(app, "TF-API-2", "UTC+2", sink))[0]);
        assertEquals("UTC+2", device.getString("timezone"));

        PrefsStore.putPrefString(app, "session_id", "expired");
        assertEquals(-1, call(sink -> DoorbellApi.getInstance().getDeviceList(app, sink))[0]);
        Jobs.until(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "TO_RELOGIN_ACTION".equals(intent.getAction())), 5000);
    }
}

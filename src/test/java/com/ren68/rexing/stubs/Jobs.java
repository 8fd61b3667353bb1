package com.ren68.rexing.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.dravivia.doorbell.util.PrefsStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the job tests share: the stand-in servers, a signed-in account, its devices, time passing. */
public final class Jobs {
    public static final String PASSWORD = "secret123";

    private Jobs() {
    }

    public static StubState servers() throws Exception {
        StubServers.startAll();
        return StubServers.STATE;
    }

    /** An activated account, without signing in. */
    public static void account(String email) throws Exception {
        StubState state = servers();
        synchronized (state) {
            if (state.account(email) == null) {
                state.addAccount(email, PASSWORD).activated = true;
            }
        }
    }

    /** The app as it is after a login of that account: the prefs the login writes. */
    public static String signedIn(String email) throws Exception {
        account(email);
        StubState state = servers();
        String session = state.newSession(email);
        Context app = RuntimeEnvironment.getApplication();
        PrefsStore.putPrefString(app, "login_username", email);
        PrefsStore.putPrefInt(app, "login_user_id", state.account(email).uid);
        PrefsStore.putPrefString(app, "login_pwd", PASSWORD);
        PrefsStore.putPrefString(app, "session_id", session);
        PrefsStore.putPrefInt(app, "MASTER", 1);
        return session;
    }

    public static JSONObject device(String owner, String sn, String model) throws Exception {
        JSONObject device = servers().device(sn);
        return device != null ? device : servers().addDevice(sn, model, owner);
    }

    /** Lets time pass on the main looper and the clock, as on a phone, until the condition holds. */
    public static void until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        for (long waited = 0; !condition.getAsBoolean(); waited += 10) {
            if (waited > timeoutMs) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}

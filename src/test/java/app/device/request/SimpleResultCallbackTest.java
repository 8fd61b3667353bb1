/*
 * Sends real OkHttp requests to a local HTTP server that answers every request with the body the
 * test last chose, and reads the code that a SimpleResultCallback passes on. Each test sets a
 * body, makes one request and waits for the callback.
 */
package app.device.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** How the app reads a server's {resultCode, content} answer: success, dead session, failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleResultCallbackTest {
    private HttpServer server;
    private String body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read when a request arrives, so call must set it before it enqueues the
            // request.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private int call(String answer, int port) throws Exception {
        body = answer;
        CompletableFuture<Integer> event = new CompletableFuture<>();
        Application app = RuntimeEnvironment.getApplication();
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + port + "/x").build())
                .enqueue(new SimpleResultCallback((code, data) -> event.complete(code), app));
        // Waits up to 10 s for the callback, so a callback that never reports fails the test with
        // a timeout.
        return event.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void successNeedsResultCodeZeroAndContent() throws Exception {
        int port = server.getAddress().getPort();
        assertEquals(0, call("{\"resultCode\":0,\"content\":{}}", port));
        // resultCode 0 alone is not enough: an answer without content counts as a failure, as do
        // other codes and a body that is not JSON.
        assertEquals(-1, call("{\"resultCode\":0}", port));
        assertEquals(-1, call("{\"resultCode\":10005,\"content\":{}}", port));
        assertEquals(-1, call("not json", port));
    }

    @Test
    public void deadSessionAsksForRelogin() throws Exception {
        assertEquals(-1, call("{\"resultCode\":10006}", server.getAddress().getPort()));
        // the broadcast follows the event on the callback's thread
        boolean relogin = false;
        // Polls up to 50 times, 100 ms apart, for about 5 s in all.
        for (int i = 0; i < 50 && !relogin; i++, Thread.sleep(100)) {
            List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            relogin = sent.stream().anyMatch(intent -> "TO_RELOGIN_ACTION".equals(intent.getAction()));
        }
        assertTrue(relogin);
    }

    @Test
    public void unreachableServerFails() throws Exception {
        int port = server.getAddress().getPort();
        // With the server stopped the connection fails, and the callback reports that as -1 as
        // well.
        server.stop(0);
        assertEquals(-1, call("{}", port));
    }
}

// Stand-in for EZCloudStorageDownloader of the cn.coderfly media library, which no registry
// serves. It downloads an object from OSS-style object storage over HTTP with OkHttp, signed with
// the key pair it is made with. startContinue keeps fetching the object with a Range request from
// where it got to, once a second, until the expected length has come (the device may still be
// uploading it); each response's headers go to onStart, its bytes to onDownloading. An IP address
// host (a server on this machine) is asked path-style over http (/bucket/key), any other host
// bucket.host over https.
package cn.coderfly.mediacodec;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EZCloudStorageDownloader {

    public interface Listener {
        void onStart(String responseHeader);

        void onDownloading(byte[] data);

        void onError(int error, String errStr);

        void onStop();
    }

    /** Passes without any new byte before giving up. */
    private static final int MAX_IDLE_PASSES = 60;

    private final String accessKeyId;
    private final String accessKeySecret;
    private final OkHttpClient client = new OkHttpClient.Builder().readTimeout(15, TimeUnit.SECONDS).build();
    private volatile Listener listener;
    private long expectedLength;
    private volatile boolean stopped;

    public EZCloudStorageDownloader(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setExceptLength(long length) {
        expectedLength = length;
    }

    public void startContinue(String host, String bucket, String key) {
        stopped = false;
        new Thread(() -> download(host, bucket, key), "oss-download").start();
    }

    public void stop() {
        stopped = true;
    }

    public void release() {
        stopped = true;
        listener = null;
    }

    private void download(String host, String bucket, String key) {
        String name = host.replaceAll(":\\d+$", "");
        boolean local = name.matches("[0-9.]+|\\[?[0-9a-fA-F:]+\\]?|localhost");
        HttpUrl.Builder url = HttpUrl.get((local ? "http://" + host : "https://" + bucket + "." + host) + "/").newBuilder();
        if (local) {
            url.addPathSegment(bucket);
        }
        HttpUrl objectUrl = url.addPathSegments(key).build();
        long received = 0;
        int idlePasses = 0;
        while (!stopped) {
            long before = received;
            try {
                received = fetch(objectUrl, "/" + bucket + "/" + key, received);
            } catch (IOException e) {
                report(-1, e.toString());
                return;
            }
            if (received < 0) {
                return;
            }
            if (expectedLength <= 0 || received >= expectedLength) {
                return;
            }
            idlePasses = received > before ? 0 : idlePasses + 1;
            if (idlePasses > MAX_IDLE_PASSES) {
                report(-2, "no more data after " + received + " of " + expectedLength + " bytes");
                return;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
        Listener l = listener;
        if (l != null) {
            l.onStop();
        }
    }

    /** One request from offset on; the bytes received so far afterwards, or -1 after an error. */
    private long fetch(HttpUrl url, String resource, long offset) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        Request.Builder request = new Request.Builder().url(url).header("Date", date);
        if (accessKeyId != null && !accessKeyId.isEmpty()) {
            request.header("Authorization", "OSS " + accessKeyId + ":" + sign("GET\n\n\n" + date + "\n" + resource));
        }
        if (offset > 0) {
            request.header("Range", "bytes=" + offset + "-");
        }
        try (Response response = client.newCall(request.build()).execute()) {
            if (response.code() == 416 || (response.code() == 404 && offset > 0)) {
                return offset;
            }
            if (!response.isSuccessful()) {
                report(response.code(), response.message());
                return -1;
            }
            // header names are case-insensitive; they are handed on in lower case
            StringBuilder headers = new StringBuilder();
            for (int i = 0; i < response.headers().size(); i++) {
                headers.append(response.headers().name(i).toLowerCase(Locale.US)).append(": ").append(response.headers().value(i)).append('\n');
            }
            Listener l = listener;
            if (l != null) {
                l.onStart(headers.toString());
            }
            InputStream body = response.body().byteStream();
            // a server that ignores Range sends the whole object again
            long skip = response.code() == 200 ? offset : 0;
            byte[] buffer = new byte[8192];
            int n;
            while (!stopped && (n = body.read(buffer)) != -1) {
                int from = (int) Math.min(skip, n);
                skip -= from;
                if (n > from) {
                    offset += n - from;
                    l = listener;
                    if (l != null) {
                        l.onDownloading(Arrays.copyOfRange(buffer, from, n));
                    }
                }
            }
            return offset;
        }
    }

    private String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    private void report(int error, String message) {
        Listener l = listener;
        if (l != null) {
            l.onError(error, message);
        }
    }
}

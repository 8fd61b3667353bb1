// Stand-in for Aliyun OSS, the object store of the cloud recordings, the files the doorbells upload
// from their SD cards, firmware and chat pictures: HTTP/1.1 on 127.0.0.1, path style
// /<bucket>/<key>. PUT stores an object, PUT or POST with ?append&position=N appends to an
// appendable one, GET (with Range) and HEAD read it. Objects are kept in StubState; signatures are
// not checked. It speaks HTTP over a plain socket because the OSS SDK reads the answer's headers by
// their exact names (ETag, x-oss-next-append-position), which com.sun's server would recase.
package com.ren68.rexing.stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OssServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** An answer: status, headers by their exact names, body (left out for HEAD). */
    private static final class Answer {
        final int status;
        final String reason;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        Answer(int status, String reason) {
            this.status = status;
            this.reason = reason;
            headers.put("Server", "AliyunOSS");
            headers.put("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US));
            headers.put("Date", httpDate(System.currentTimeMillis()));
        }
    }

    private final StubState state;
    private final ServerSocket server;

    OssServer(StubState state, int port) throws IOException {
        this.state = state;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "stub-oss");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "stub-oss-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Requests on one connection, kept alive until the client closes it. */
    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = new BufferedInputStream(s.getInputStream());
             OutputStream out = new BufferedOutputStream(s.getOutputStream())) {
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                String[] request = line.split(" ");
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String header; (header = readLine(in)) != null && !header.isEmpty(); ) {
                    int colon = header.indexOf(':');
                    if (colon > 0) {
                        headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
                    }
                }
                if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                byte[] body = readBody(in, headers);
                Answer answer;
                try {
                    answer = answer(request[0], request.length > 1 ? request[1] : "/", headers, body);
                } catch (Exception e) {
                    StubState.log("oss: " + e);
                    answer = error(500, "Internal Server Error", "InternalError", e.toString());
                }
                write(out, answer, request[0].equals("HEAD"));
                if ("close".equalsIgnoreCase(headers.get("Connection"))) {
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent something unreadable
        }
    }

    private Answer answer(String method, String target, Map<String, String> headers, byte[] body) {
        int q = target.indexOf('?');
        String query = q < 0 ? "" : target.substring(q + 1);
        String path = URI.create(q < 0 ? target : target.substring(0, q)).getPath();
        int slash = path.indexOf('/', 1);
        // A request for a bucket alone (/bucket or /bucket/) gets 400 here, whereas OSS answers a
        // GET on a bucket with a list of its objects.
        if (slash < 0 || slash == path.length() - 1) {
            return error(400, "Bad Request", "InvalidObjectName", "path style /<bucket>/<key> only");
        }
        String bucket = path.substring(1, slash);
        String key = path.substring(slash + 1);
        if (query.matches("(.*&)?append(=[^&]*)?(&.*)?") && (method.equals("POST") || method.equals("PUT"))) {
            return append(bucket, key, query, headers, body);
        }
        switch (method) {
            case "PUT": {
                // The query is ignored here, so a PUT that OSS would take as one part of a
                // multipart upload (partNumber and uploadId) replaces the whole object in this
                // stub.
                state.putObject(bucket, key, body, headers.get("Content-Type"));
                Answer answer = new Answer(200, "OK");
                answer.headers.put("ETag", etag(body));
                return answer;
            }
            case "GET":
            case "HEAD":
                return read(bucket, key, headers.get("Range"));
            default:
                // DELETE and any POST without append get 405 here, whereas OSS deletes the object
                // on DELETE and starts or completes a multipart upload on POST.
                return error(405, "Method Not Allowed", "MethodNotAllowed", method + " is not supported here");
        }
    }

    private Answer append(String bucket, String key, String query, Map<String, String> headers, byte[] body) {
        Matcher m = Pattern.compile("(?:^|&)position=(\\d+)").matcher(query);
        long position = m.find() ? Long.parseLong(m.group(1)) : 0;
        long next = state.appendObject(bucket, key, position, body, headers.get("Content-Type"));
        if (next < 0) {
            StubState.OssObject object = state.object(bucket, key);
            if (object == null || !object.appendable) {
                return error(409, "Conflict", "ObjectNotAppendable", "The object is not appendable");
            }
            Answer answer = error(409, "Conflict", "PositionNotEqualToLength", "Position is not equal to file length");
            answer.headers.put("x-oss-next-append-position", String.valueOf(state.objectBytes(bucket, key).length));
            return answer;
        }
        Answer answer = new Answer(200, "OK");
        answer.headers.put("ETag", etag(state.objectBytes(bucket, key)));
        answer.headers.put("x-oss-next-append-position", String.valueOf(next));
        return answer;
    }

    private Answer read(String bucket, String key, String range) {
        StubState.OssObject object;
        byte[] data;
        synchronized (state) {
            object = state.object(bucket, key);
            data = object == null ? null : object.data.toByteArray();
        }
        if (object == null) {
            return error(404, "Not Found", "NoSuchKey", "The specified key does not exist.");
        }
        int from = 0;
        int to = data.length - 1;
        Answer answer = new Answer(200, "OK");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
            } else {
                from = (int) Math.min(Long.parseLong(m.group(1)), Integer.MAX_VALUE);
                if (!m.group(2).isEmpty()) {
                    to = (int) Math.min(Long.parseLong(m.group(2)), data.length - 1L);
                }
            }
            // A range that starts past the end or runs backwards gets 416 here; OSS instead
            // ignores such a range and sends the whole object with 200, unless the request sets
            // x-oss-range-behavior: standard.
            if (from >= data.length || from > to) {
                answer = error(416, "Requested Range Not Satisfiable", "InvalidRange", "The requested range cannot be satisfied");
                answer.headers.put("Content-Range", "bytes */" + data.length);
                return answer;
            }
            answer = new Answer(206, "Partial Content");
            answer.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        answer.headers.put("Content-Type", object.contentType);
        answer.headers.put("ETag", etag(data));
        answer.headers.put("Last-Modified", httpDate(object.modified));
        answer.headers.put("Accept-Ranges", "bytes");
        answer.headers.put("x-oss-object-type", object.appendable ? "Appendable" : "Normal");
        if (object.appendable) {
            answer.headers.put("x-oss-next-append-position", String.valueOf(data.length));
        }
        answer.body = java.util.Arrays.copyOfRange(data, from, Math.max(from, to + 1));
        return answer;
    }

    private static Answer error(int status, String reason, String code, String message) {
        Answer answer = new Answer(status, reason);
        answer.headers.put("Content-Type", "application/xml");
        answer.body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + answer.headers.get("x-oss-request-id")
                + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8);
        return answer;
    }

    private static void write(OutputStream out, Answer answer, boolean head) throws IOException {
        StringBuilder text = new StringBuilder("HTTP/1.1 ").append(answer.status).append(' ').append(answer.reason).append("\r\n");
        answer.headers.put("Content-Length", String.valueOf(answer.body.length));
        for (Map.Entry<String, String> header : answer.headers.entrySet()) {
            text.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        out.write(text.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!head) {
            out.write(answer.body);
        }
        out.flush();
    }

    /** One line without its CRLF, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; ) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            while (!readLine(in).isEmpty()) {
                // trailers
            }
            return body.toByteArray();
        }
        String length = headers.get("Content-Length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
    }

    private static String etag(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.append('"').toString();
        } catch (Exception e) {
            return "\"\"";
        }
    }

    private static String httpDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }
}

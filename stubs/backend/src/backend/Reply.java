/*
 * Backend stand-in (not the real server): an answer a handler chooses itself, when returning a
 * value (sent as code "success" in the route's envelope) is not what it needs.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Reply {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    // An envelope reply: code, message, value in the route's envelope.
    final boolean enveloped;
    final String code;
    final String message;
    final Object value;
    // A raw reply.
    final int status;
    final String contentType;
    final byte[] bytes;
    final boolean ranged;

    private Reply(String code, String message, Object value) {
        this.enveloped = true;
        this.code = code;
        this.message = message;
        this.value = value;
        this.status = 200;
        this.contentType = null;
        this.bytes = null;
        this.ranged = false;
    }

    private Reply(int status, String contentType, byte[] bytes, boolean ranged) {
        this.enveloped = false;
        this.code = null;
        this.message = null;
        this.value = null;
        this.status = status;
        this.contentType = contentType;
        this.bytes = bytes;
        this.ranged = ranged;
    }

    /** {"code": code, "message": message, "value": value} in the route's envelope. */
    public static Reply of(String code, String message, Object value) {
        return new Reply(code, message, value);
    }

    /** Code "success" with a message (FindPassword and others show it). */
    public static Reply success(String message, Object value) {
        return new Reply("success", message, value);
    }

    /** A page (WebView pages: agreements, notices ...). */
    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), false);
    }

    /** Plain text with a status. */
    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8), false);
    }

    /** Plain JSON with a status, whatever the route's envelope. */
    public static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=UTF-8",
                Json.GSON.toJson(Json.tree(value)).getBytes(StandardCharsets.UTF_8), false);
    }

    /** A file (APK, image ...); answers "Range: bytes=N-" with the rest of it. */
    public static Reply file(String contentType, byte[] data) {
        return new Reply(200, contentType, data, true);
    }

    /** This reply's body in an envelope (for enveloped replies). */
    String body(Envelope envelope) {
        return envelope.body(code, message, value);
    }

    void send(HttpExchange exchange, Request request) throws IOException {
        int sendStatus = status;
        byte[] data = bytes;
        if (ranged) {
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = request.header("Range");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            if (m != null && m.matches()) {
                long start = Long.parseLong(m.group(1));
                if (start >= bytes.length) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                int from = (int) start;
                data = new byte[bytes.length - from];
                System.arraycopy(bytes, from, data, 0, data.length);
                sendStatus = 206;
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(request.method())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            exchange.sendResponseHeaders(sendStatus, -1);
            return;
        }
        exchange.sendResponseHeaders(sendStatus, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    /** A raw reply carrying an envelope body (used by Routes). */
    static Reply encoded(Envelope envelope, String body) {
        String type = envelope.key == null ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8";
        return new Reply(200, type, body.getBytes(StandardCharsets.UTF_8), false);
    }
}

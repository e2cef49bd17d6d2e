/*
 * Backend stand-in (not the real server): one request, read and parsed. Fields merge the query
 * string, an application/x-www-form-urlencoded body (loopj RequestParams) and the text parts of a
 * multipart/form-data body (loopj with files, OkHttp MultipartBody, Retrofit @Part); multipart parts
 * with a filename are files. Everything is UTF-8.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Request {

    /** A multipart part that came with a filename. */
    public static final class FilePart {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        FilePart(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(\"([^\"]*)\"|[^;\\s]+)");
    private static final Pattern DISPOSITION_NAME = Pattern.compile("(?i)(?:^|;)\\s*name=(\"([^\"]*)\"|[^;\\s]*)");
    private static final Pattern DISPOSITION_FILENAME = Pattern.compile("(?i)(?:^|;)\\s*filename=(\"([^\"]*)\"|[^;\\s]*)");

    private final String method;
    private final String host;
    private final String path;
    private final String query;
    private final boolean secure;
    private final Map<String, List<String>> headers;
    private final byte[] body;
    private final Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
    private final Map<String, List<FilePart>> files = new LinkedHashMap<String, List<FilePart>>();
    private final Map<String, String> pathVars = new LinkedHashMap<String, String>();

    Request(String method, String host, String path, String query, boolean secure,
            Map<String, List<String>> headers, byte[] body) {
        this.method = method.toUpperCase(Locale.ROOT);
        this.host = host;
        this.path = path;
        this.query = query;
        this.secure = secure;
        this.headers = headers;
        this.body = body;
        parseUrlEncoded(query);
        String contentType = header("Content-Type");
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/")) {
            Matcher m = BOUNDARY.matcher(contentType);
            if (m.find()) {
                parseMultipart(m.group(2) != null ? m.group(2) : m.group(1));
            }
        }
    }

    static Request read(HttpExchange exchange, boolean secure) throws IOException {
        Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
        }
        List<String> hostHeader = headers.get("host");
        String host = hostHeader == null || hostHeader.isEmpty() ? "" : hostHeader.get(0);
        if (host.startsWith("[")) {
            host = host.substring(0, host.indexOf(']') + 1);
        } else if (host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        String path = exchange.getRequestURI().getPath();
        path = path == null || path.isEmpty() ? "/" : path.replaceAll("/{2,}", "/");
        String query = exchange.getRequestURI().getRawQuery();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new Request(exchange.getRequestMethod(), host.toLowerCase(Locale.ROOT), path, query,
                secure, headers, out.toByteArray());
    }

    /** GET, POST ... (upper case). */
    public String method() {
        return method;
    }

    /** The host name the client asked for (Host header, no port, lower case). */
    public String host() {
        return host;
    }

    /** The path, decoded, without the query. */
    public String path() {
        return path;
    }

    public boolean secure() {
        return secure;
    }

    /** The URL as the client named it. */
    public String url() {
        return (secure ? "https://" : "http://") + host + path + (query == null ? "" : "?" + query);
    }

    /** The last value of a field, or null when the request has none. */
    public String field(String name) {
        List<String> values = fields.get(name);
        return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
    }

    /** The last value of a field, or fallback when the request has none. */
    public String field(String name, String fallback) {
        String value = field(name);
        return value == null ? fallback : value;
    }

    /** All values of a field, in order. */
    public List<String> fields(String name) {
        List<String> values = fields.get(name);
        return values == null ? Collections.<String>emptyList() : Collections.unmodifiableList(values);
    }

    /** Every field with its last value. */
    public Map<String, String> fields() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String name : fields.keySet()) {
            map.put(name, field(name));
        }
        return map;
    }

    /** The last file sent under a name, or null. */
    public FilePart file(String name) {
        List<FilePart> list = files.get(name);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** All files sent under a name. */
    public List<FilePart> files(String name) {
        List<FilePart> list = files.get(name);
        return list == null ? Collections.<FilePart>emptyList() : Collections.unmodifiableList(list);
    }

    /** All files, by field name. */
    public Map<String, List<FilePart>> files() {
        return Collections.unmodifiableMap(files);
    }

    /** A "{name}" segment of the route's path. */
    public String pathVar(String name) {
        return pathVars.get(name);
    }

    /** The first value of a request header (any case), or null. */
    public String header(String name) {
        List<String> values = headers.get(name.toLowerCase(Locale.ROOT));
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The raw body. */
    public byte[] body() {
        return body;
    }

    /** The body as UTF-8 text (e.g. a JSON body). */
    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    void setPathVars(Map<String, String> vars) {
        pathVars.clear();
        pathVars.putAll(vars);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(method).append(' ').append(url()).append(' ').append(fields());
        if (!files.isEmpty()) {
            s.append(" files=").append(files.keySet());
        }
        return s.toString();
    }

    private void addField(String name, String value) {
        List<String> values = fields.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            fields.put(name, values);
        }
        values.add(value);
    }

    private void parseUrlEncoded(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            addField(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd >= 0 && headersEnd + 4 <= end + 2) {
                String partHeaders = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, Math.min(headersEnd + 4, end), end);
                addPart(partHeaders, content);
            }
            pos = next;
        }
    }

    private void addPart(String partHeaders, byte[] content) {
        String disposition = null;
        String contentType = null;
        for (String line : partHeaders.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (name.equals("content-disposition")) {
                disposition = value;
            } else if (name.equals("content-type")) {
                contentType = value;
            }
        }
        if (disposition == null) {
            return;
        }
        String name = param(DISPOSITION_NAME, disposition);
        if (name == null) {
            return;
        }
        String fileName = param(DISPOSITION_FILENAME, disposition);
        if (fileName != null) {
            List<FilePart> list = files.get(name);
            if (list == null) {
                list = new ArrayList<FilePart>();
                files.put(name, list);
            }
            list.add(new FilePart(name, fileName, contentType, content));
        } else {
            addField(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    private static String param(Pattern pattern, String header) {
        Matcher m = pattern.matcher(header);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

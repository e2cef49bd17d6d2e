/*
 * Backend stand-in (not the real server): the route table. A route is a path pattern ("{name}"
 * matches one segment), optionally a method and a host, the envelope of the client that calls it,
 * and a handler. The most specific route wins: host before no host, method before any method,
 * more literal segments before fewer. A request that no route takes gets 404, logged on stderr.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Routes {

    /** Answers one request: returns the value (or a Reply), or throws Failure. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final String host;
        final String[] segments;
        final Envelope envelope;
        final Handler handler;
        final int literals;

        Route(String method, String host, String path, Envelope envelope, Handler handler) {
            this.method = method;
            this.host = host;
            this.segments = split(path);
            this.envelope = envelope;
            this.handler = handler;
            int count = 0;
            for (String segment : segments) {
                if (!isVar(segment)) {
                    count++;
                }
            }
            this.literals = count;
        }

        int score() {
            return (host != null ? 4000 : 0) + (method != null ? 2000 : 0) + literals;
        }

        Map<String, String> match(Request request, String[] path) {
            if (method != null && !method.equals(request.method())
                    && !("GET".equals(method) && "HEAD".equals(request.method()))) {
                return null;
            }
            if (host != null && !host.equals(request.host())) {
                return null;
            }
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> vars = new LinkedHashMap<String, String>();
            for (int i = 0; i < segments.length; i++) {
                if (isVar(segments[i])) {
                    vars.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    private final List<Route> routes;
    private final String host;

    Routes() {
        this(new ArrayList<Route>(), null);
    }

    private Routes(List<Route> routes, String host) {
        this.routes = routes;
        this.host = host;
    }

    /** Routes added through the returned view answer only requests for this host. */
    public Routes onHost(String hostName) {
        return new Routes(routes, hostName.toLowerCase(Locale.ROOT));
    }

    /** A route for any method. */
    public Routes add(Envelope envelope, String path, Handler handler) {
        return add(null, envelope, path, handler);
    }

    /** A route for GET (and HEAD) only. */
    public Routes get(Envelope envelope, String path, Handler handler) {
        return add("GET", envelope, path, handler);
    }

    /** A route for POST only. */
    public Routes post(Envelope envelope, String path, Handler handler) {
        return add("POST", envelope, path, handler);
    }

    /** A route for one method (null: any). */
    public Routes add(String method, Envelope envelope, String path, Handler handler) {
        routes.add(new Route(method == null ? null : method.toUpperCase(Locale.ROOT), host, path, envelope, handler));
        return this;
    }

    Reply dispatch(Request request) throws Exception {
        String[] path = split(request.path());
        Route best = null;
        Map<String, String> bestVars = null;
        for (Route route : routes) {
            Map<String, String> vars = route.match(request, path);
            if (vars != null && (best == null || route.score() > best.score())) {
                best = route;
                bestVars = vars;
            }
        }
        if (best == null) {
            System.err.println("[backend stand-in] no route: " + request);
            return Reply.text(404, "backend stand-in: no route for " + request.method() + " " + request.path());
        }
        request.setPathVars(bestVars);
        Object result;
        try {
            result = best.handler.handle(request);
        } catch (Failure failure) {
            String code = failure.code() != null ? failure.code() : best.envelope.failureCode;
            return Reply.encoded(best.envelope, best.envelope.body(code, failure.getMessage(), null));
        }
        if (result instanceof Reply) {
            Reply reply = (Reply) result;
            return reply.enveloped ? Reply.encoded(best.envelope, reply.body(best.envelope)) : reply;
        }
        return Reply.encoded(best.envelope, best.envelope.success(result));
    }

    private static boolean isVar(String segment) {
        return segment.length() > 2 && segment.startsWith("{") && segment.endsWith("}");
    }

    private static String[] split(String path) {
        String trimmed = path;
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }
}

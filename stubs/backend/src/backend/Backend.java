/*
 * Backend stand-in (not the real server): a small working replacement for the backend family that
 * the app talks to (the *.example hosts of stubs/hosts), on the JDK's own HTTP server. The tests and
 * the start command start it in-process: Backend.start() (idempotent), Backend.start().stop().
 * http on 127.0.0.1:80; https on 127.0.0.1:443 with stubs/backend/keystore.p12 (see make-keystore.sh).
 *
 * How an area adds its endpoints (AccountApi and UpdateApi are examples):
 *   1. Write backend/XxxApi.java implementing Api. In register(Routes r), one line an endpoint:
 *        r.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/login.htm", this::login);   any method, any host
 *        r.get(Envelope.PLAIN, "/zpay/yq/user/queryUserByUcode.htm", this::user);  GET only (post() too)
 *        r.onHost("m.payserver.example").add(Envelope.HTTP_RUNNER, path, this::x);  only for that host
 *      Paths are matched without the host (so one line serves every host that names the path);
 *      "{name}" matches one path segment, read back with req.pathVar("name").
 *   2. Add one line `new XxxApi(),` to APIS below.
 * A handler is `Object handle(Request req) throws Exception`:
 *   - fields: req.field("mobile") (query, url-encoded form and multipart text parts, merged),
 *     files: req.file("file") (multipart parts with a filename);
 *   - return the value: the route's Envelope wraps it as {"code":"success","message":"","value":...},
 *     Base64(DES) with the key of the client that reads it; Envelope.PLAIN writes it as it is;
 *   - throw new Failure("message") for {"code":"failure" ("error" for the okhttp clients),...};
 *   - return Reply.of(code, message, value) for other codes (need, noneed, noenoughbalance ...),
 *     Reply.html(..), Reply.file(..), Reply.json(..) for pages, files and plain JSON.
 * State: Backend.state() (Store: users, sessions, SMS codes; an area keeps its own state object
 * through Backend.state().area(..)). Catalogue: Backend.data() (Data, from stubs/backend/data.json).
 * Backend.reset() starts again from empty state. Handlers run one at a time.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** The areas: one line each. */
    private static final Api[] APIS = {
            new StubApi(),
            new UpdateApi(),
            new CityApi(), new CardApi(),
            new AccountApi(),
            new CoreApi(),
            new CemanagerApi(),
            new PayApi(),
            new CarApi(),
            new TripApi(),
            new StationApi(),
            new MessageApi(),
            new CareApi(),
    };

    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    private static final String KEYSTORE_PASSWORD = "changeit";
    /**
     * A test runner may load this class once per class loader (Robolectric: once per sandbox).
     * The copy that holds the ports leaves its stopper here, so another copy can take them over.
     */
    private static final String OWNER_KEY = "backend.stand-in.owner";

    private static Backend running;
    private static Store store;
    private static Data data;
    private static final List<String> requests = new ArrayList<String>();
    private static final Object LOCK = new Object();

    private final Routes routes = new Routes();
    private final Runnable stopper = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    private Backend() {
        for (Api api : APIS) {
            api.register(routes);
        }
    }

    /** Starts the stand-in, or returns the running one. */
    public static synchronized Backend start() {
        if (running != null && System.getProperties().get(OWNER_KEY) == running.stopper) {
            return running;
        }
        if (running != null) {
            running.stop();
        }
        Backend backend = new Backend();
        try {
            backend.listen();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("backend stand-in: cannot listen on 127.0.0.1:"
                    + HTTP_PORT + "/" + HTTPS_PORT + ": " + e, e);
        }
        running = backend;
        return backend;
    }

    /** Stops listening. State and catalogue stay as they are until reset(). */
    public void stop() {
        synchronized (Backend.class) {
            if (http != null) {
                http.stop(0);
                http = null;
            }
            if (https != null) {
                https.stop(0);
                https = null;
            }
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
            System.getProperties().remove(OWNER_KEY, stopper);
            if (running == this) {
                running = null;
            }
        }
    }

    /** The in-memory state the handlers share. */
    public static Store state() {
        synchronized (LOCK) {
            if (store == null) {
                store = new Store(data());
            }
            return store;
        }
    }

    /** The catalogue read from stubs/backend/data.json. */
    public static Data data() {
        synchronized (LOCK) {
            if (data == null) {
                data = Data.load(new File(home(), "data.json"));
            }
            return data;
        }
    }

    /** The requests received since the last reset(), oldest first: "POST https://host/path?query". */
    public static List<String> requests() {
        synchronized (LOCK) {
            return new ArrayList<String>(requests);
        }
    }

    /** Forgets all state and reads data.json again. */
    public static void reset() {
        synchronized (LOCK) {
            data = null;
            store = null;
            requests.clear();
        }
    }

    /**
     * The stubs/backend folder: system property backend.home, else stubs/backend under the working
     * folder, else found from where this class was loaded (target/test-classes).
     */
    public static File home() {
        String property = System.getProperty("backend.home");
        if (property != null) {
            return new File(property);
        }
        File fromWorkingDir = new File(System.getProperty("user.dir"), "stubs/backend");
        if (new File(fromWorkingDir, "data.json").isFile()) {
            return fromWorkingDir;
        }
        try {
            File dir = new File(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                File candidate = new File(dir, "stubs/backend");
                if (new File(candidate, "data.json").isFile()) {
                    return candidate;
                }
            }
        } catch (URISyntaxException | RuntimeException e) {
            // fall through
        }
        return fromWorkingDir;
    }

    private void listen() throws IOException, GeneralSecurityException {
        try {
            bind();
        } catch (BindException e) {
            Object owner = System.getProperties().get(OWNER_KEY);
            if (!(owner instanceof Runnable)) {
                throw e;
            }
            // Another class loader's copy holds the ports: take them over.
            ((Runnable) owner).run();
            bind();
        }
        System.getProperties().put(OWNER_KEY, stopper);
    }

    private void bind() throws IOException, GeneralSecurityException {
        InetAddress loopback = InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1"));
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private int count;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "backend-stand-in-" + (++count));
                thread.setDaemon(true);
                return thread;
            }
        });
        try {
            http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
            http.createContext("/", new Dispatcher(false));
            http.setExecutor(executor);

            https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", new Dispatcher(true));
            https.setExecutor(executor);
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            stop();
            throw e;
        }
        http.start();
        https.start();
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        char[] password = KEYSTORE_PASSWORD.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(new File(home(), "keystore.p12"));
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        // TLS of the first provider: under Robolectric that is Conscrypt, which it puts first; the
        // JDK's own TLS fails there once Conscrypt is first (its EC parameters refuse the JDK's
        // binary curves).
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        // Loads the TLS classes now, while the providers are as they are now.
        context.createSSLEngine();
        return context;
    }

    private final class Dispatcher implements HttpHandler {
        private final boolean secure;

        Dispatcher(boolean secure) {
            this.secure = secure;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                Request request = Request.read(exchange, secure);
                Reply reply;
                synchronized (LOCK) {
                    requests.add(request.method() + " " + request.url());
                    reply = routes.dispatch(request);
                }
                reply.send(exchange, request);
            } catch (Throwable t) {
                System.err.println("[backend stand-in] " + exchange.getRequestMethod() + " "
                        + exchange.getRequestURI() + ": " + t);
                t.printStackTrace();
                try {
                    byte[] body = ("backend stand-in: " + t).getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(500, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                } catch (IOException | RuntimeException ignored) {
                    // headers were already sent
                }
            } finally {
                exchange.close();
            }
        }
    }
}

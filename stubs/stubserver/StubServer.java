package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers that the code names: one local server, HTTP on 80 and HTTPS
 * on 443, that the JVM reaches through -Djdk.net.hosts.file (target/hosts) and trusts through
 * -Djavax.net.ssl.trustStore (target/stubserver.jks). A request goes to the service registered for
 * its Host header; a host without one gets {@link Store}: what is posted or put is kept under its
 * path and returned by a later GET, DELETE removes it.
 */
public final class StubServer {
    /** Host name -> service class in this package, loaded when present. */
    private static final String[][] SERVICES = {
            {"gateway.example", "stubserver.GatewayService"},
            {"rewards.example", "stubserver.RewardsService"},
            {"log.analytics.example", "stubserver.AnalyticsLogService"},
            {"sdk.example", "stubserver.SdkSettingsService"},
            {"sdkevents.example", "stubserver.SdkEventsService"},
            {"asg.zapr.in", "stubserver.AdServerService"},
            {"ads.tellalin.example", "stubserver.TellalinAdService"},
            {"datasdk.example", "stubserver.DataSdkService"},
            {"referral.example", "stubserver.ReferralService"},
    };
    private static final Map<String, HttpHandler> services = new ConcurrentHashMap<>();
    private static boolean started;

    private StubServer() {
    }

    /**
     * Starts the server once per JVM: under Robolectric each sandbox has its own copy of this class,
     * so the copy of the system class loader runs the one server that all sandboxes share.
     */
    public static synchronized void start() throws IOException {
        if (started) return;
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (StubServer.class.getClassLoader() != system) {
            try {
                system.loadClass(StubServer.class.getName()).getMethod("start").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
            started = true;
            return;
        }
        for (String[] s : SERVICES) {
            try {
                services.put(s[0], (HttpHandler) Class.forName(s[1]).getDeclaredConstructor().newInstance());
            } catch (ClassNotFoundException e) {
                services.put(s[0], new Store());
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
        HttpHandler dispatch = exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
            HttpHandler service = host == null ? null : services.get(host);
            try {
                (service != null ? service : new Store()).handle(exchange);
            } catch (RuntimeException e) {
                respond(exchange, 500, String.valueOf(e));
            }
        };
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", dispatch);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", dispatch);
            https.start();
        } catch (BindException alreadyRunning) {
            // served by the instance that bound first
        }
        started = true;
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stubserver.jks"))) {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    public static void respond(HttpExchange exchange, int code, String body) throws IOException {
        respond(exchange, code, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    public static void respond(HttpExchange exchange, int code, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Keeps what is posted or put (its bytes and content type) under its path; GET returns it, DELETE removes it. */
    public static class Store implements HttpHandler {
        private record Stored(byte[] body, String type) {
        }

        private static final Map<String, Stored> stored = new ConcurrentHashMap<>();

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String key = exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
            switch (exchange.getRequestMethod()) {
                case "POST":
                case "PUT":
                    String type = exchange.getRequestHeaders().getFirst("Content-Type");
                    Stored body;
                    try (InputStream in = exchange.getRequestBody()) {
                        body = new Stored(in.readAllBytes(), type != null ? type : "application/octet-stream");
                    }
                    stored.put(key, body);
                    respond(exchange, 200, body.body(), body.type());
                    break;
                case "DELETE":
                    respond(exchange, stored.remove(key) != null ? 200 : 404, null);
                    break;
                default:
                    Stored value = stored.get(key);
                    if (value != null) respond(exchange, 200, value.body(), value.type());
                    else respond(exchange, 404, null);
            }
        }
    }
}

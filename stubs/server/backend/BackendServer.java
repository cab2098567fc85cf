// Stand-in for the app's backends (main API, push API, payment gate, geoservice): one HTTP server on loopback.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the calls the app makes, with in-memory state. Each area of the backend is a {@link Routes} class that
 * registers its paths; the app's base URLs (string resources) point at {@code http://127.0.0.1:PORT/}.
 */
public final class BackendServer {

    public static final int PORT = 8089;

    /** One area of the backend: registers its paths and keeps its own state. */
    public interface Routes {
        void register(BackendServer server);
    }

    /** Answers one request. */
    public interface Handler {
        void handle(Call call) throws IOException;
    }

    private static BackendServer running;

    private final HttpServer server;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<Class<?>, Routes> areas = new LinkedHashMap<>();
    private final Set<String> down = ConcurrentHashMap.newKeySet();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    }

    /** Starts the stand-in once per process, with fresh state; later calls return the running one. */
    public static synchronized BackendServer start() {
        if (running == null) {
            try {
                running = new BackendServer(PORT);
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in could not listen on " + PORT, e);
            }
            running.install();
            running.server.start();
        }
        return running;
    }

    private void install() {
        // Each area of the backend is added here.
        add(new VtmRoutes());
        add(new AuthRoutes());
        add(new RequirementsRoutes());
        add(new AgreementRoutes());
        add(new ClientRoutes());
        add(new CustomizationRoutes());
        add(new PaymentRoutes());
        add(new ServiceRoutes());
        add(new AddressRoutes());
        add(new PushRoutes());
        add(new BundleRoutes());
        add(new OrderRoutes());
    }

    private void add(Routes routes) {
        areas.put(routes.getClass(), routes);
        routes.register(this);
    }

    /** The state of one area, for the start command and the tests to read what the server did. */
    public <T extends Routes> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    public void route(String path, Handler handler) {
        server.createContext(path, exchange -> {
            Call call = new Call(exchange);
            try {
                if (down.contains(path)) {
                    call.send(503, "{\"error\":\"" + path + " unavailable\"}");
                    return;
                }
                handler.handle(call);
            } catch (RuntimeException e) {
                call.send(500, "{\"error\":\"" + e + "\"}");
            } finally {
                exchange.close();
            }
        });
    }

    /** While down, the path's requests are refused with 503, as an unreachable service's would be. */
    public void setDown(String path, boolean isDown) {
        if (isDown) {
            down.add(path);
        } else {
            down.remove(path);
        }
    }

    /** What the server printed, such as the sign-in codes that an SMS would carry. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void print(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    /** One request and its answer. */
    public static final class Call {
        private static final Gson GSON = new Gson();
        private final HttpExchange exchange;
        private final Map<String, String> params = new LinkedHashMap<>();
        private final String body;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.body = read(exchange.getRequestBody());
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
        }

        public String method() {
            return exchange.getRequestMethod();
        }

        public String path() {
            return exchange.getRequestURI().getPath();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** A query or form parameter. */
        public String param(String name) {
            return params.get(name);
        }

        public String body() {
            return body;
        }

        public JsonObject json() {
            JsonElement element = body.isEmpty() ? null : JsonParser.parseString(body);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        public void send(int status, String text) throws IOException {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }

        public void sendJson(Object value) throws IOException {
            send(200, GSON.toJson(value));
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}

/*
 * One loopback server answers for every SDK host, not one per service. Through the proxy, the
 * request line carries an absolute URI, so handle takes the host from it, and otherwise from the
 * Host header.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK servers (OneSDK's, its analytics and the BrideTra ad server): one HTTP
 * server on loopback. The program reaches it through the JVM's http.proxyHost/http.proxyPort
 * settings, which start() points here, so no host named in the code is called. Each answer is
 * computed from the request by a route; every request is logged.
 */
public class SdkServer {

    public interface Route {
        String answer(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** The query's and a form body's parameters, decoded. */
        public Map<String, String> params() {
            Map<String, String> params = new LinkedHashMap<>();
            parse(query, params);
            if (body != null && !body.startsWith("{") && !body.startsWith("[")) {
                parse(body, params);
            }
            return params;
        }

        private static void parse(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(decode(key), decode(value));
            }
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (Exception e) {
                return text;
            }
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query);
        }
    }

    private static SdkServer running;

    public final List<Request> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Route> routes = Collections.synchronizedMap(new LinkedHashMap<>());
    private final HttpServer server;

    private SdkServer() throws IOException {
        // Port 0 lets the system choose a free port, which start then sets as the JVM's proxy
        // port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        OneSdkRoutes.register(this);
        AccountRoutes.register(this);
        AdRoutes.register(this);
    }

    /** Starts the server once and points the JVM's HTTP proxy at it. */
    public static synchronized SdkServer start() {
        if (running == null) {
            try {
                running = new SdkServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(running.port()));
            System.out.println("[server] SDK stand-in server on 127.0.0.1:" + running.port());
        }
        return running;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The route answers every request whose path ends with pathEnd. */
    public void route(String pathEnd, Route route) {
        routes.put(pathEnd, route);
    }

    /** The logged requests whose path ends with pathEnd. */
    public List<Request> requests(String pathEnd) {
        List<Request> found = new ArrayList<>();
        synchronized (log) {
            for (Request request : log) {
                if (request.path.endsWith(pathEnd)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        Request request = new Request(exchange.getRequestMethod(), host, uri.getPath(), uri.getRawQuery(),
                read(exchange.getRequestBody()));
        log.add(request);
        Route route = null;
        synchronized (routes) {
            for (Map.Entry<String, Route> entry : routes.entrySet()) {
                if (request.path.endsWith(entry.getKey())) {
                    route = entry.getValue();
                }
            }
        }
        int status = 200;
        String answer;
        try {
            answer = route == null ? "" : route.answer(request);
            if (route == null) {
                status = 404;
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        System.out.println("[server] " + request + " -> " + status + " " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}

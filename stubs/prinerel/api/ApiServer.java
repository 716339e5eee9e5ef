package prinerel.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the SDK's API server, which can't be had here: an HttpServer on 127.0.0.1 that
 * answers the country, zone and count paths that the SDK calls, and 404 to anything else. Once
 * started, the SDK's https URLs are sent to it through Android's own HTTP stack, so that the
 * response cache works as on a device.
 */
public class ApiServer {

    private static int PORT;
    private final HttpServer server;
    private final String country;
    private int hits;
    private int counts;

    public ApiServer(String country) throws IOException {
        this.country = country;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        if (PORT == 0) {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL(null, "http://127.0.0.1:" + PORT + u.getFile(), new com.android.okhttp.HttpHandler()).openConnection();
                }
            });
        }
        PORT = server.getAddress().getPort();
    }

    /** The host to give PrineRelRequest. */
    public String host() {
        return "http://127.0.0.1:" + PORT;
    }

    /** How many requests reached the server. */
    public synchronized int hits() {
        return hits;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        hits++;
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        String body = null;
        if (path.equals("/v1/country")) {
            body = "{\"country\": \"" + country + "\"}";
        } else if (path.matches("/v2/zone/[^/]+/country/[^/]+/version/[^/]+")) {
            body = "{\"id\": \"" + parts[3] + "\", \"country\": \"" + parts[5] + "\", \"version\": \"" + parts[7] + "\"}";
            exchange.getResponseHeaders().set("Cache-Control", "max-age=600");
        } else if (path.equals("/v3/count/1.2") && exchange.getRequestMethod().equals("POST")) {
            exchange.getRequestBody().readAllBytes();
            counts++;
            body = "{\"counts\": " + counts + "}";
        }
        byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

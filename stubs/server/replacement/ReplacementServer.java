// Replacement for the servers the app calls, which can't be reached here: one HTTP server on
// 127.0.0.1. The app's http:// requests reach it through the JVM's http.proxyHost/http.proxyPort
// setting, so the app's URLs stay as written; it answers by host and path from the data in
// stubs/data.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ReplacementServer {

    public static final Path DATA = Paths.get("stubs", "data");

    private HttpServer server;

    /** Starts the server and points the JVM's HTTP proxy setting at it. */
    public ReplacementServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String path = uri.getPath();
            if ("api.example".equals(host) && path.equals("/rail/v01/Stationsv2/")) {
                send(exchange, 200, "application/json", Files.readString(DATA.resolve("stations.json")));
            } else {
                send(exchange, 404, "text/plain", "not found: " + host + path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

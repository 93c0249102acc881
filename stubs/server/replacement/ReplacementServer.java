// Replacement for the servers the app calls, which can't be reached here: one HTTP server on
// 127.0.0.1. The app's http:// requests reach it through the JVM's http.proxyHost/http.proxyPort
// setting, so the app's URLs stay as written; it answers by host and path from the data in
// stubs/data.
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ReplacementServer {

    public static final Path DATA = Paths.get("stubs", "data");

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private HttpServer server;
    /** The time live train positions are reckoned at; null for the clock's time. */
    public volatile LocalDateTime now;
    /** Answers a test puts in place of what the server would say, by host and path, with or without the query. */
    public final Map<String, String> overrides = new ConcurrentHashMap<>();
    /** The push registrations received: the query of each. */
    public final List<Map<String, String>> pushRegistrations = Collections.synchronizedList(new ArrayList<>());
    /** The contact server's groups: for each contact, the groups it is in. */
    public final Map<String, Set<String>> contactGroups = new ConcurrentHashMap<>();
    /** Addresses (host and path) answered with a server error. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    /** Each request's host and path, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Timetable timetable;
    private final JsonObject feeds;

    public ReplacementServer() throws IOException {
        timetable = new Timetable(DATA.resolve("timetable.json"));
        feeds = new JsonParser().parse(Files.readString(DATA.resolve("feeds.json"))).getAsJsonObject();
    }

    /** Starts the server and points the JVM's HTTP proxy setting at it. */
    public ReplacementServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("contact.server", "http://capi.inforu.co.il");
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
            requests.add(host + path);
            Map<String, String> query = query(uri);
            String address = host + path + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
            if (failing.contains(host + path)) {
                send(exchange, 500, "text/plain", "failing: " + host + path);
            } else if (overrides.containsKey(address) || overrides.containsKey(host + path)) {
                send(exchange, 200, "text/plain", overrides.getOrDefault(address, overrides.get(host + path)));
            } else if (feeds.has(address)) {
                send(exchange, 200, "application/rss+xml", rss(feeds.getAsJsonObject(address)));
            } else if ("api.example".equals(host) && path.equals("/rail/v01/GeneralUpdates/")) {
                send(exchange, 200, "application/json", Files.readString(DATA.resolve("updates.json")));
            } else if ("api.example".equals(host) && path.equals("/rail/v01/Stationsv2/")) {
                send(exchange, 200, "application/json", Files.readString(DATA.resolve("stations.json")));
            } else if ("api.example".equals(host) && path.equals("/rail/v01/Schedules/")) {
                String[] date = query.get("date").trim().split(" ");
                LocalDateTime from = LocalDate.parse(date[0], DAY).atTime(date.length > 1 ? LocalTime.parse(date[1]) : LocalTime.MIDNIGHT);
                send(exchange, 200, "application/json", timetable.schedules(query.get("origin"), query.get("destination"),
                        from, now != null ? now : LocalDateTime.now()));
            } else if ("push.service.example".equals(host) && path.equals("/serviceapi/apns.aspx")) {
                pushRegistrations.add(query);
                send(exchange, 200, "text/plain", "OK");
            } else if ("capi.inforu.co.il".equals(host) && path.equals("/api/Contact/Update")) {
                send(exchange, 200, "application/json", updateContacts(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if ("www.train-operator.example".equals(host) && path.equals("/map/")) {
                send(exchange, 200, "text/html", mapPage());
            } else {
                send(exchange, 404, "text/plain", "not found: " + host + path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * The stations on a map page: a link each, placed by its coordinates, whose address ends with
     * the station id and "1"; StartPoint and EndPoint mark the chosen origin and destination.
     */
    private static String mapPage() throws IOException {
        StringBuilder page = new StringBuilder("<html><head><meta charset='utf-8'><style>"
                + "a{position:absolute;padding:4px;background:#1565C0;color:#fff}a.start{background:#2E7D32}a.end{background:#C62828}"
                + "</style><script>function mark(id,c){var a=document.getElementById(id);if(a)a.className=c;}"
                + "function StartPoint(id){mark(id,'start');}function EndPoint(id){mark(id,'end');}</script></head><body>");
        JsonArray stations = new JsonParser().parse(Files.readString(DATA.resolve("stations.json")))
                .getAsJsonObject().getAsJsonObject("Stations").getAsJsonArray("Station");
        for (JsonElement element : stations) {
            JsonObject station = element.getAsJsonObject();
            JsonObject location = station.getAsJsonObject("Location");
            long top = Math.round((33.0 - location.get("Latitude").getAsDouble()) * 600);
            long left = Math.round((location.get("Longitude").getAsDouble() - 34.5) * 600);
            String id = station.get("StationId").getAsString() + "1";
            page.append("<a id='s_").append(id).append("' href='station://").append(id).append("' style='top:").append(top)
                    .append("px;left:").append(left).append("px'>").append(station.get("DescriptionHe").getAsString()).append("</a>");
        }
        return page.append("</body></html>").toString();
    }

    /** Adds contacts to groups and removes them, as the update asks. */
    private String updateContacts(String body) {
        JsonArray contacts = new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("Data").getAsJsonArray("Contacts");
        for (JsonElement element : contacts) {
            JsonObject contact = element.getAsJsonObject();
            Set<String> groups = contactGroups.computeIfAbsent(contact.get("ContactRefId").getAsString(), id -> ConcurrentHashMap.newKeySet());
            if (contact.has("AddToGroupNumbers")) {
                groups.add(contact.get("AddToGroupNumbers").getAsString());
            }
            if (contact.has("RemoveFromGroupNumbers")) {
                groups.remove(contact.get("RemoveFromGroupNumbers").getAsString());
            }
        }
        return "{\"StatusId\":1,\"StatusDescription\":\"Success\"}";
    }

    /** An RSS 2.0 document of the feed's items. */
    private static String rss(JsonObject feed) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel><title>")
                .append(escape(feed.get("title").getAsString())).append("</title>");
        for (JsonElement element : feed.getAsJsonArray("items")) {
            JsonArray item = element.getAsJsonArray();
            xml.append("<item><title>").append(escape(item.get(0).getAsString())).append("</title><link>")
                    .append(escape(item.get(1).getAsString())).append("</link></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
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

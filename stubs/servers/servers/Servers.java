/*
 * Starts the three replacement servers the app talks to, on loopback only: TrackerServer (replaces
 * the tracker API at ENDPOINTS.BASE_URL, https://tracker-service.example/), SoundServer (replaces
 * the sound catalogue at http://sounds.example/stt/) and GeocoderServer (a plain stand-in for
 * Google's geocoder). It then points the app at them through the system properties the app code
 * reads: tracker.url, sounds.url and geocoder.url.
 *
 * From a test: Servers s = Servers.start();  (free ports)  or  Servers.shared()  (one set per JVM;
 * use this when ENDPOINTS may already be loaded, since ENDPOINTS reads tracker.url once, at class
 * load). As a launcher: main() with -Dtracker.port, -Dsounds.port, -Dgeocoder.port (defaults
 * 8765, 8766, 8767) and optionally -Dsounds.dir (default stubs/servers/sounds).
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Servers {
    public final TrackerServer tracker;
    public final SoundServer sounds;
    public final GeocoderServer geocoder;
    /** Base addresses, each ending with a slash: e.g. http://127.0.0.1:8765/ */
    public final String trackerUrl, soundsUrl, geocoderUrl;

    private static Servers shared;

    private Servers(TrackerServer t, SoundServer s, GeocoderServer g) {
        tracker = t;
        sounds = s;
        geocoder = g;
        trackerUrl = t.base;
        soundsUrl = s.listUrl;
        geocoderUrl = g.base;
    }

    /** Starts all three on free ports and sets the app's system properties to them. */
    public static Servers start() throws IOException {
        return start(0, 0, 0);
    }

    public static Servers start(int trackerPort, int soundsPort, int geocoderPort) throws IOException {
        Path dir = Paths.get(System.getProperty("sounds.dir", "stubs/servers/sounds"));
        Servers s = new Servers(new TrackerServer(trackerPort), new SoundServer(soundsPort, dir),
                new GeocoderServer(geocoderPort));
        System.setProperty("tracker.url", s.trackerUrl);
        System.setProperty("sounds.url", s.soundsUrl);
        System.setProperty("geocoder.url", s.geocoder.formatUrl);
        return s;
    }

    /** One set of servers per JVM, started on first use (the tracker's state is shared too). */
    public static synchronized Servers shared() throws IOException {
        if (shared == null) shared = start();
        return shared;
    }

    public void stop() {
        tracker.stop();
        sounds.stop();
        geocoder.stop();
    }

    public static void main(String[] args) throws IOException {
        Servers s = start(Integer.getInteger("tracker.port", 8765), Integer.getInteger("sounds.port", 8766),
                Integer.getInteger("geocoder.port", 8767));
        System.out.println("tracker.url=" + s.trackerUrl);
        System.out.println("sounds.url=" + s.soundsUrl);
        System.out.println("geocoder.url=" + s.geocoder.formatUrl);
        System.out.println("Serving on loopback until stopped.");
    }

    // ---- small helpers shared by the three servers ----

    /** Binds an HttpServer on 127.0.0.1 (port 0 = any free port) with one handler for every path. */
    static HttpServer bind(int port, HttpHandler handler) throws IOException {
        HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        h.createContext("/", ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                try {
                    message(ex, 500, "Internal error: " + e);
                } catch (IOException | RuntimeException ignored) { // the answer had already begun
                }
            } finally {
                ex.close();
            }
        });
        h.start();
        return h;
    }

    static String base(HttpServer h) {
        return "http://127.0.0.1:" + h.getAddress().getPort() + "/";
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
    }

    static void json(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    /** An error (or plain note) the app shows: API.getMessage reads "Message". */
    static void message(HttpExchange ex, int status, String text) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Message", text);
        json(ex, status, m);
    }

    static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Decodes a=b&c=d (a query string or a form body); '+' reads as a space, as in any form. */
    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }
}

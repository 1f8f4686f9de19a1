/*
 * Replaces Google's reverse geocoder (http://maps.googleapis.com/maps/api/geocode/json, read by
 * Class/Location/GetRegionWsCallback). Google's geocoder cannot be rebuilt: this is a plain
 * stand-in that keeps a small table of regions (latitude/longitude boxes with a city, a state and
 * a country) and answers the first region whose box holds the point, in the shape
 * GetRegionWsCallback reads: {"status":"OK","results":[{"address_components":[{"long_name",
 * "short_name","types"}...]}]}. A point outside every box gets an empty results array
 * (status ZERO_RESULTS). Only the latlng parameter is used.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GeocoderServer {
    public static final String PATH = "/maps/api/geocode/json";

    /** A region: a box from (south, west) to (north, east); state may be null (country only). */
    record Region(double south, double west, double north, double east, String city, String state, String country) {
        boolean holds(double lat, double lng) {
            return lat >= south && lat <= north && lng >= west && lng <= east;
        }
    }

    static final List<Region> REGIONS = List.of(
            new Region(42.60, 21.05, 42.72, 21.25, "Pristina", "District of Pristina", "Kosovo"),
            new Region(41.25, 19.70, 41.40, 19.92, "Tirana", "Tirana County", "Albania"),
            new Region(37.70, -122.52, 37.83, -122.35, "San Francisco", "California", "United States"),
            new Region(40.49, -74.26, 40.92, -73.70, "New York", "New York", "United States"),
            new Region(48.06, 11.36, 48.25, 11.72, "Munich", "Bavaria", "Germany"),
            new Region(43.72, 7.40, 43.76, 7.44, "Monaco", null, "Monaco"));

    final HttpServer http;
    public final String base;
    /** The address format GetRegionWsCallback fills with String.format(..., latitude, longitude). */
    public final String formatUrl;

    public GeocoderServer(int port) throws IOException {
        http = Servers.bind(port, this::handle);
        base = Servers.base(http);
        // No API key is sent or needed here; Google's geocoder answers REQUEST_DENIED to a request
        // without one.
        formatUrl = base + PATH.substring(1) + "?latlng=%f,%f&sensor=false";
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals(PATH)) {
            Servers.json(ex, 404, Map.of("status", "NOT_FOUND", "results", List.of()));
            return;
        }
        double[] p = point(Servers.query(ex).get("latlng"));
        if (p == null) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("error_message", "latlng must be <latitude>,<longitude>");
            m.put("results", List.of());
            m.put("status", "INVALID_REQUEST");
            Servers.json(ex, 400, m);
            return;
        }
        List<Object> results = new ArrayList<>();
        for (Region r : REGIONS) {
            // Only the first box holding the point answers, so there is at most one result.
            // Google's reverse geocoder usually gives several, from street address out to country.
            if (r.holds(p[0], p[1])) {
                results.add(result(r));
                break;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("results", results);
        m.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        Servers.json(ex, 200, m);
    }

    /**
     * Reads "lat,lng". The app formats the numbers with %f in the default locale, so in a locale
     * with a decimal comma it sends "46,056946,14,505751": four parts are read as two numbers.
     */
    static double[] point(String latlng) {
        if (latlng == null) return null;
        String[] parts = latlng.trim().split(",");
        try {
            double lat, lng;
            if (parts.length == 2) {
                lat = Double.parseDouble(parts[0].trim());
                lng = Double.parseDouble(parts[1].trim());
            } else if (parts.length == 4) {
                lat = Double.parseDouble(parts[0].trim() + "." + parts[1].trim());
                lng = Double.parseDouble(parts[2].trim() + "." + parts[3].trim());
            } else {
                return null;
            }
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) return null;
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Map<String, Object> result(Region r) {
        List<Object> components = new ArrayList<>();
        // Google marks a city "locality"; GetRegionWsCallback looks for "city", so both are given.
        components.add(component(r.city(), "locality", "city", "political"));
        if (r.state() != null) components.add(component(r.state(), "administrative_area_level_1", "political"));
        components.add(component(r.country(), "country", "political"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("address_components", components);
        m.put("formatted_address", r.city() + (r.state() != null ? ", " + r.state() : "") + ", " + r.country());
        m.put("types", List.of("locality", "political"));
        return m;
    }

    static Map<String, Object> component(String name, String... types) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("long_name", name);
        m.put("short_name", name);
        m.put("types", List.of(types));
        return m;
    }
}

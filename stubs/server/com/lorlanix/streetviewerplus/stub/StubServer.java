// Stub server, for the tests and the start only (not in the app): a small working replacement,
// on 127.0.0.1, of the servers that the app asks (its own panorama lists, the geocoder and local
// search, the nearby search, the street-view and panorama lookups and the reverse geocoder). It
// answers from the places in places.json beside it, in the form that the app's code reads.
package com.lorlanix.streetviewerplus.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the live services, every path is answered from one fixed list of places loaded once at
 * start: no key is checked, no paging is done, and results are ranked only by straight-line
 * distance.
 */
public final class StubServer {
    /** How near, in km, a tap or a named place must be to a panorama or an address. */
    private static final double PANORAMA_KM = 0.3;
    private static final double NAMED_PLACE_KM = 1;
    private static final double ADDRESS_KM = 1;
    private static final double NEARBY_KM = 50;
    private static final Pattern POINT = Pattern.compile("!2d(-?[0-9.]+)!3d(-?[0-9.]+)");

    private final HttpServer server;
    private final JSONObject data;
    private final List<JSONObject> places = new ArrayList<JSONObject>();

    private StubServer(JSONObject data) throws IOException, JSONException {
        this.data = data;
        JSONArray array = data.getJSONArray("places");
        for (int i = 0; i < array.length(); i++) {
            places.add(array.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free port of 127.0.0.1, with the places of places.json. */
    public static StubServer start() throws IOException, JSONException {
        try (InputStream in = StubServer.class.getResourceAsStream("/places.json")) {
            return new StubServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    /** The scheme, host and port, as the app's "Server" setting takes them. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> query = parse(rawQuery);
        String body;
        int status = 200;
        try {
            if (path.equals("/Search/mapPanorama.php")) {
                JSONArray list = new JSONArray().put(entry("abc", data.getString("abc"), 0, 0))
                        .put(entry("efg", data.getString("efg"), 0, 0));
                body = join(list, list("underwater", query, null)).toString();
            } else if (path.equals("/Search/mapIndoor.php")) {
                body = list("indoor", query, null).toString();
            } else if (path.equals("/Search/mapWorld.php")) {
                body = list("heritage", query, query.get("Keyword")).toString();
            } else if (path.equals("/geocode/V1/geoCoder")) {
                body = features(matching(query.get("query"), true), "address").toString();
            } else if (path.equals("/search/local/V1/localSearch")) {
                double lat = Double.parseDouble(query.get("lat"));
                double lng = Double.parseDouble(query.get("lon"));
                List<JSONObject> found = within(matching(query.get("query"), false), lat, lng,
                        Double.parseDouble(query.get("dist")));
                body = features(found, "ja").toString();
            } else if (path.equals("/maps/api/place/nearbysearch/json")) {
                String[] location = query.get("location").split(",");
                body = nearby(query, Double.parseDouble(location[0]), Double.parseDouble(location[1])).toString();
            } else if (path.equals("/search")) {
                body = streetView(point(rawQuery), query.get("q"));
            } else if (path.equals("/maps/preview/photo")) {
                body = panorama(point(rawQuery), query.get("hl"));
            } else if (path.equals("/maps/api/geocode/json")) {
                String[] latlng = query.get("latlng").split(",");
                body = address(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])).toString();
            } else {
                status = 404;
                body = "not found: " + path;
            }
        } catch (RuntimeException | JSONException e) {
            status = 400;
            body = "bad request: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    /** The point that a Maps URL names as !2d(lng)!3d(lat), as {lat, lng}. */
    private static double[] point(String rawQuery) {
        Matcher m = POINT.matcher(rawQuery);
        if (!m.find()) {
            throw new IllegalArgumentException("no point in " + rawQuery);
        }
        return new double[] {Double.parseDouble(m.group(2)), Double.parseDouble(m.group(1))};
    }

    private static boolean japanese(String language) {
        return language != null && (language.startsWith("JP") || language.startsWith("ja"));
    }

    private static JSONObject entry(String name, String id, double lat, double lng) throws JSONException {
        return new JSONObject().put("name", name).put("id", id)
                .put("lat", String.valueOf(lat)).put("lng", String.valueOf(lng));
    }

    private static JSONArray join(JSONArray first, JSONArray second) throws JSONException {
        for (int i = 0; i < second.length(); i++) {
            first.put(second.get(i));
        }
        return first;
    }

    /** The places of a kind, named in the language asked for, narrowed by a keyword if any. */
    private JSONArray list(String kind, Map<String, String> query, String keyword) throws JSONException {
        String language = japanese(query.get("Language")) ? "ja" : "en";
        JSONArray list = new JSONArray();
        for (JSONObject place : keyword == null ? places : matching(keyword, false)) {
            if (place.getString("kind").equals(kind)) {
                list.put(entry(place.getString(language), place.getString("pano"),
                        place.getDouble("lat"), place.getDouble("lng")));
            }
        }
        return list;
    }

    /** The places whose name in either language (or address, if asked) holds the text. */
    private List<JSONObject> matching(String text, boolean address) throws JSONException {
        String needle = text.toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject place : places) {
            if (place.getString("en").toLowerCase(Locale.ROOT).contains(needle)
                    || place.getString("ja").contains(needle)
                    || (address && place.getString("address").toLowerCase(Locale.ROOT).contains(needle))) {
                found.add(place);
            }
        }
        return found;
    }

    /** Those of the places within km of the point, nearest first. */
    private static List<JSONObject> within(List<JSONObject> candidates, double lat, double lng, double km) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject place : candidates) {
            if (distance(place, lat, lng) <= km) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble(place -> distance(place, lat, lng)));
        return found;
    }

    /** Great-circle distance in km from the place to the point. */
    private static double distance(JSONObject place, double lat, double lng) {
        double lat1 = Math.toRadians(place.optDouble("lat"));
        double lat2 = Math.toRadians(lat);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(lng - place.optDouble("lng"));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** {"Feature":[{"Name", "Geometry":{"Coordinates":"lng,lat"}}]}, as the local search answers. */
    private static JSONObject features(List<JSONObject> found, String nameField) throws JSONException {
        JSONArray features = new JSONArray();
        for (JSONObject place : found) {
            features.put(new JSONObject().put("Name", place.getString(nameField)).put("Geometry",
                    new JSONObject().put("Coordinates", place.getDouble("lng") + "," + place.getDouble("lat"))));
        }
        return new JSONObject().put("Feature", features);
    }

    /**
     * Unlike the Places nearby search, any radius, type or keyword parameter is ignored here.
     * Places are matched by name within a fixed 50 km, listed nearest first, and the reply has no
     * status field.
     */
    private JSONObject nearby(Map<String, String> query, double lat, double lng) throws JSONException {
        String language = japanese(query.get("language")) ? "ja" : "en";
        JSONArray results = new JSONArray();
        for (JSONObject place : within(matching(query.get("name"), false), lat, lng, NEARBY_KM)) {
            results.put(new JSONObject().put("name", place.getString(language))
                    .put("place_id", place.getString("place"))
                    .put("geometry", new JSONObject().put("location",
                            new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng")))));
        }
        return new JSONObject().put("results", results);
    }

    /** A search page that holds the panorama link of the named place near the point, if it has one. */
    private String streetView(double[] point, String name) throws JSONException {
        StringBuilder page = new StringBuilder(")]}'\n[\"search\",\"").append(name).append("\"");
        for (JSONObject place : within(places, point[0], point[1], NAMED_PLACE_KM)) {
            if (!place.isNull("pano") && (place.getString("en").equals(name) || place.getString("ja").equals(name))) {
                page.append(",\"https://streetviewpixels/cbk?panoid\\\\u003d").append(place.getString("pano"))
                        .append("\\\\u0026output\\\\u003dthumbnail\\\\u0026w\\\\u003d86\\\\u0026h\\\\u003d86\"");
                break;
            }
        }
        for (int i = 0; i < 50; i++) {
            page.append(",null");
        }
        return page.append("]").toString();
    }

    /** The panorama nearest the point: its id after the first [" and its name after 11,". */
    private String panorama(double[] point, String hl) throws JSONException {
        for (JSONObject place : within(places, point[0], point[1], PANORAMA_KM)) {
            if (!place.isNull("pano")) {
                return ")]}'\n[[\"" + place.getString("pano") + "\",2],11,\""
                        + place.getString(japanese(hl) ? "ja" : "en") + "\"]";
            }
        }
        return ")]}'\n[null]";
    }

    /**
     * The Geocoding API adds a status field and gives each result address components, geometry and
     * a place id. Here a result carries only the formatted_address of the nearest place within 1
     * km, and where there is no match an empty results list is returned without a ZERO_RESULTS
     * status.
     */
    private JSONObject address(double lat, double lng) throws JSONException {
        JSONArray results = new JSONArray();
        List<JSONObject> near = within(places, lat, lng, ADDRESS_KM);
        if (!near.isEmpty()) {
            results.put(new JSONObject().put("formatted_address", near.get(0).getString("address")));
        }
        return new JSONObject().put("results", results);
    }
}

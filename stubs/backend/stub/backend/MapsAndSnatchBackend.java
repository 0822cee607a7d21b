// Stand-in for two outside hosts that older classes reach: the maps service's reverse
// geocoder (core/LocationUtil) and the ticket-snatch campaign's pages (snatch/SnatchTicketWebActivity).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * The geocoder names the nearest city of a small table (the speed-test servers' cities) for the
 * coordinates asked; the campaign's pages are plain pages, the result page showing what the app
 * hands its {@code showResult}.
 */
final class MapsAndSnatchBackend {
    private static final double EARTH_RADIUS_KM = 6371;

    private MapsAndSnatchBackend() {
    }

    static void start(BackendStub stub) throws IOException {
        stub.serve("maps.google.com", "", Map.of("/maps/api/geocode/json", MapsAndSnatchBackend::geocode));
        stub.serve("speedtest.ufile.ucloud.com.cn", "", Map.of("/speedtest/", MapsAndSnatchBackend::page));
    }

    /** {status, results: [{formatted_address: "City, CC"}]} for ?latlng=lat,lng. */
    private static void geocode(HttpExchange ex) throws IOException {
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        try {
            String[] latLng = BackendStub.query(ex.getRequestURI().getRawQuery()).get("latlng").split(",");
            // Google's geocoder refuses calls without an API key and returns street-level
            // addresses with components and geometry; this stub checks no key and answers one
            // result, the nearest of the seven SERVERS cities as "City, CC", however far away, so
            // a point in Paris comes back as "Munich, DE".
            String address = nearestCity(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", address);
            results.add(result);
            reply.addProperty("status", "OK");
        } catch (RuntimeException e) {
            reply.addProperty("status", "INVALID_REQUEST");
        }
        reply.add("results", results);
        BackendStub.send(ex, 200, "application/json; charset=utf-8", reply.toString());
    }

    static String nearestCity(double lat, double lng) {
        Object[] nearest = null;
        double best = Double.MAX_VALUE;
        for (Object[] city : EnginesBackend.SERVERS) {
            double km = distanceKm(lat, lng, (double) city[2], (double) city[3]);
            if (km < best) {
                best = km;
                nearest = city;
            }
        }
        return nearest[0] + ", " + nearest[1];
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    private static void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body;
        switch (path) {
            case "/speedtest/snatch_ticket.html":
                body = "<h1>Ticket snatch</h1><p>Test your network to see your chance of getting a ticket.</p>";
                break;
            case "/speedtest/snatch_ticket_result.html":
                body = "<h1>Your chance</h1><p id=\"rate\"></p><script>function showResult(json) {"
                        + " document.getElementById('rate').textContent = JSON.parse(json).successRate; }"
                        + " function onCaptureFinished() {}</script>";
                break;
            case "/speedtest/snatch_ticket_error.html":
                body = "<h1>The test did not finish</h1><p>Check the network and try again.</p>";
                break;
            default:
                BackendStub.send(ex, 404, "text/plain", "not found");
                return;
        }
        BackendStub.send(ex, 200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>");
    }
}

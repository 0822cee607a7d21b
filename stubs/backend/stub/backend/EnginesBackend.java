// Stand-in for what the older engines and REST tasks reach beyond ApiBackend: the region, upload
// token, online-version and report paths of the REST API, the speed-test service's client config,
// server list and test servers (server discovery), the feedback and rank-profile hosts, and one
// more IP echo.
package stub.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Posted reports, feedback and profiles are kept by path; the region is the one this machine is in
 * for addresses on it; tokens are issued for an hour. The test servers sit at the coordinates of
 * {@link #SERVERS} and answer latency.txt after their own delay, so the nearest is not the fastest.
 */
public final class EnginesBackend {
    /** Where the speed-test service places this device: Berlin. */
    static final double CLIENT_LAT = 52.52, CLIENT_LON = 13.40;
    /** Test servers: name, country code, latitude, longitude, delay of latency.txt in ms. */
    static final Object[][] SERVERS = {
            {"Madrid", "ES", 40.42, -3.70, 5}, {"Potsdam", "DE", 52.39, 13.06, 200}, {"Hamburg", "DE", 53.55, 9.99, 10},
            {"Tokyo", "JP", 35.68, 139.69, 1}, {"Munich", "DE", 48.14, 11.58, 30}, {"Berlin", "DE", 52.52, 13.41, 300},
            {"Prague", "CZ", 50.08, 14.44, 120}};
    private static final long TOKEN_SECONDS = 3600;

    private final BackendStub stub;
    private final Map<String, List<JsonObject>> posted = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] block = new byte[1 << 16];
    private String serversBase;

    EnginesBackend(BackendStub stub) {
        this.stub = stub;
        random.nextBytes(block);
    }

    /** The REST API's contexts: ApiBackend's, and these paths of the older tasks. */
    Map<String, HttpHandler> apiContexts() {
        Map<String, HttpHandler> contexts = new HashMap<>();
        contexts.put("/st/", stub.api::handle);
        contexts.put("/st/v1/region/", this::region);
        contexts.put("/st/v1/token/", this::token);
        contexts.put("/st/v1/online/version/", this::onlineVersion);
        contexts.put("/st/v1/reports/error/", this::store);
        contexts.put("/st/v2/reports/", this::store);
        contexts.put("/st/v2/resources/list/", ex -> BackendStub.send(ex, 200, "application/json; charset=utf-8",
                stub.api.testConfig().toString()));
        return contexts;
    }

    void start() throws IOException {
        serversBase = stub.serve(null, "", Map.of("/srv/", this::testServer));
        stub.serve("www.speedtest.net", "", Map.of("/speedtest-config.php", this::clientConfig,
                "/speedtest-servers.php", this::serverList, "/api/js/get-connection-info.php", this::connectionInfo));
        stub.serve("203.0.113.10", "", Map.of("/fb/v1/reports/", this::store));
        stub.serve("api.rank-service.example", "", Map.of("/set_user_snprofile/", this::store));
        stub.serve("ip4.seeip.org", "", Map.of("/", ex -> BackendStub.send(ex, 200, "text/plain", address(ex))));
    }

    // ---- what tests read ----

    /** JSON bodies posted to the path (on any host), in the order received. */
    public List<JsonObject> posted(String path) {
        return new ArrayList<>(posted.getOrDefault(path, List.of()));
    }

    /** Whether the token was issued and has not expired. */
    public boolean tokenValid(String token) {
        Long expiry = tokens.get(token);
        return expiry != null && expiry > System.currentTimeMillis() / 1000;
    }

    // ---- REST API ----

    /** Keeps the posted JSON object; anything else is refused. */
    private void store(HttpExchange ex) throws IOException {
        JsonObject body = "POST".equals(ex.getRequestMethod()) ? BackendStub.jsonBody(ex) : null;
        if (body == null) {
            BackendStub.send(ex, 400, "application/json", "{\"code\":400,\"msg\":\"POST a JSON object\"}");
            return;
        }
        posted.computeIfAbsent(ex.getRequestURI().getPath(), p -> new CopyOnWriteArrayList<>()).add(body);
        BackendStub.send(ex, 200, "application/json", "{\"code\":0,\"msg\":\"ok\"}");
    }

    /** The asking address's country: this machine's own for addresses on it or its network. */
    private void region(HttpExchange ex) throws IOException {
        InetAddress address = ex.getRemoteAddress().getAddress();
        String country = address.isLoopbackAddress() || address.isSiteLocalAddress()
                ? Locale.getDefault().getCountry() : "";
        JsonObject reply = new JsonObject();
        if (country.isEmpty()) {
            reply.addProperty("code", 1);
            reply.addProperty("msg", "no region known for " + address.getHostAddress());
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("country", country);
            reply.addProperty("code", 0);
            reply.add("data", data);
        }
        BackendStub.send(ex, 200, "application/json", reply.toString());
    }

    /** An upload token for {platform, key}, valid for an hour: {upload_token, expire_at (epoch s)}. */
    private void token(HttpExchange ex) throws IOException {
        JsonObject body = BackendStub.jsonBody(ex);
        if (body == null || ApiBackend.str(body, "platform") == null || ApiBackend.str(body, "key") == null) {
            BackendStub.send(ex, 400, "application/json", "{\"code\":400,\"msg\":\"platform and key required\"}");
            return;
        }
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 16; i++) token.append(String.format("%02x", random.nextInt(256)));
        long expireAt = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        tokens.put(token.toString(), expireAt);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("upload_token", token.toString());
        reply.addProperty("expire_at", expireAt);
        BackendStub.send(ex, 200, "application/json", reply.toString());
    }

    /** The online version of {app_package_name, app_dist_channel}, as the version server knows it. */
    private void onlineVersion(HttpExchange ex) throws IOException {
        JsonObject body = BackendStub.jsonBody(ex);
        String online = body == null ? null : stub.onlineVersions
                .getOrDefault(ApiBackend.str(body, "app_package_name"), Map.of()).get(ApiBackend.str(body, "app_dist_channel"));
        JsonObject reply = new JsonObject();
        if (online == null) {
            reply.addProperty("code", 404);
            reply.addProperty("msg", "no online version");
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("version", online);
            data.addProperty("release_time", System.currentTimeMillis() / 1000);
            reply.addProperty("code", 0);
            reply.add("data", data);
        }
        BackendStub.send(ex, 200, "application/json", reply.toString());
    }

    // ---- speed-test service ----

    private void clientConfig(HttpExchange ex) throws IOException {
        BackendStub.send(ex, 200, "text/xml; charset=utf-8", String.format(Locale.US,
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><settings><client ip=\"%s\" lat=\"%.4f\" lon=\"%.4f\" isp=\"%s\"/></settings>",
                address(ex), CLIENT_LAT, CLIENT_LON, isp(ex)));
    }

    /** Each server's url is the upload.php beside its latency.txt and random images. */
    private void serverList(HttpExchange ex) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><settings><servers>");
        for (int i = 0; i < SERVERS.length; i++) {
            Object[] s = SERVERS[i];
            xml.append(String.format(Locale.US, "<server url=\"%s/srv/%d/upload.php\" lat=\"%.4f\" lon=\"%.4f\" name=\"%s\""
                            + " country=\"%s\" cc=\"%s\" sponsor=\"Stand-in\" id=\"%d\" host=\"%s\"/>",
                    serversBase, i, (double) s[2], (double) s[3], s[0], s[1], s[1], i + 1, serversBase.substring(7)));
        }
        BackendStub.send(ex, 200, "text/xml; charset=utf-8", xml.append("</servers></settings>").toString());
    }

    /** .../latency.txt under /srv/{i}/ after server i's delay; .../random{N}x{N}.jpg: N*N bytes. */
    private void testServer(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        int index = parts.length >= 4 && parts[2].matches("\\d+") ? Integer.parseInt(parts[2]) : -1;
        String file = parts[parts.length - 1];
        if (index < 0 || index >= SERVERS.length) {
            BackendStub.send(ex, 404, "text/plain", "not found");
        } else if (file.equals("latency.txt")) {
            try {
                Thread.sleep((int) SERVERS[index][4]);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            BackendStub.send(ex, 200, "text/plain", "test=test");
        } else if (file.matches("random(\\d+)x\\1\\.jpg")) {
            long side = Long.parseLong(file.substring(6, file.indexOf('x')));
            long size = side * side;
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, size);
            try (OutputStream out = ex.getResponseBody()) {
                for (long sent = 0; sent < size; sent += block.length) {
                    out.write(block, 0, (int) Math.min(block.length, size - sent));
                }
            }
        } else {
            BackendStub.send(ex, 404, "text/plain", "not found");
        }
    }

    private void connectionInfo(HttpExchange ex) throws IOException {
        JsonObject info = new JsonObject();
        info.addProperty("ipAddress", address(ex));
        info.addProperty("ispName", isp(ex));
        BackendStub.send(ex, 200, "application/json", info.toString());
    }

    private static String address(HttpExchange ex) {
        return ex.getRemoteAddress().getAddress().getHostAddress();
    }

    /** The network an address belongs to, as far as this machine can tell. */
    private static String isp(HttpExchange ex) {
        InetAddress address = ex.getRemoteAddress().getAddress();
        return address.isLoopbackAddress() ? "Loopback" : address.isSiteLocalAddress() ? "Local network" : "Internet";
    }
}

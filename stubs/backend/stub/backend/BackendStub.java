// Stand-in for the app's backend servers: every host the app calls, each on its own 127.0.0.1 port.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;

/**
 * Starts one HttpServer per host and sets the system property {@code host.<name>} to its base URL.
 * The speed-test server stands in for {@code speedtest.example}, the app's built-in fallback server;
 * the test config hands out its URLs as well.
 */
public final class BackendStub {
    /** Size of one download body; the engine repeats the URL while reads succeed. */
    static final long DOWNLOAD_BYTES = 100L * 1024 * 1024;
    /** Largest upload body accepted (the app sends a 10,000,000-byte file). */
    static final long UPLOAD_MAX = 10_000_000L;
    /** Key of the URL in each api.fast.com entry. */
    static final String FAST_URL_KEY = "url";
    /**
     * Hosts the app sends to by name or address without HTTP: ping targets, the SSDP multicast
     * group, and "lan", where the device scan's traffic for local-network addresses goes. They map
     * to the loopback address itself.
     */
    static final String[] PING_HOSTS = {"www.baidu.com", "www.google.com", "bing.com", "239.255.255.250", "lan"};
    static final String[] IP_HOSTS = {"api.ipify.org", "ipapi.co", "whatismyip.akamai.com", "myip.dnsomatic.com"};
    /** A few IEEE OUI assignments, for the vendor look-up. */
    static final Map<String, String> OUI = Map.of(
            "00000C", "Cisco Systems, Inc", "000393", "Apple, Inc.", "005056", "VMware, Inc.",
            "080027", "PCS Systemtechnik GmbH", "B827EB", "Raspberry Pi Foundation", "001A11", "Google, Inc.");

    final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });
    private final byte[] block = new byte[1 << 20];
    private final Throttle download = new Throttle(10240), upload = new Throttle(10240);
    private final String fastScript, fastToken;
    /** The online version version-api.example names, by package and channel. */
    volatile Map<String, Map<String, String>> onlineVersions =
            Map.of("com.bravidor.speedtestmaster", Map.of("huawei", "5.21.2"));
    final ApiBackend api = new ApiBackend(this);
    final PurchaseBackend purchases = new PurchaseBackend();
    public final EnginesBackend engines = new EnginesBackend(this);
    String speedBase;
    /** Round-trip time the connectivity probes answer with, as a distant server would. */
    private static final int LATENCY_MS = 25;
    private volatile boolean connectivityUp = true;
    private final Map<String, AtomicLong> requests = new ConcurrentHashMap<>();

    private BackendStub() {
        SecureRandom random = new SecureRandom();
        random.nextBytes(block);
        fastScript = "/app-" + hex(random, 4) + ".js";
        fastToken = hex(random, 16);
    }

    public static BackendStub start() throws IOException {
        BackendStub s = new BackendStub();
        Map<String, HttpHandler> speed = new LinkedHashMap<>();
        speed.put("/speedtest/", s::speed);
        // The app's built-in fallback test server (resource arrays) uses these paths.
        speed.put("/download/", s::speed);
        speed.put("/upload", s::speed);
        speed.put("/generate_204", ex -> {
            s.delay();
            send(ex, s.connectivityUp ? 204 : 503, null, null);
        });
        speed.put("/success.txt", ex -> {
            s.delay();
            send(ex, s.connectivityUp ? 200 : 503, "text/plain", ApiBackend.PROBE_CONTENT);
        });
        s.speedBase = s.serve("speedtest.example", "", speed);
        s.serve("api.backend.example", "", s.engines.apiContexts());
        s.engines.start();
        s.serve("version-api.example", "/", Map.of("/", s::version));
        s.serve("fast.com", "", Map.of("/", s::fastPage));
        s.serve("api.fast.com", "", Map.of("/netflix/speedtest", s::fastApi));
        for (String host : IP_HOSTS) {
            s.serve(host, "", Map.of(host.equals("ipapi.co") ? "/ip" : "/", ex -> send(ex, 200, "text/plain",
                    ex.getRemoteAddress().getAddress().getHostAddress())));
        }
        s.serve("macvendors.co", "", Map.of("/api/vendorname/", s::vendor));
        s.serve("docs.google.com", "", Map.of("/forms/", s::form));
        s.serve("policy.example", "", Map.of("/", s::policy));
        s.serve("billing.example", "/", Map.of("/", s.purchases::handle));
        for (String host : PING_HOSTS) {
            s.property(host, InetAddress.getLoopbackAddress().getHostAddress());
        }
        s.listenForTcpPing();
        OldestBackend.start();
        ToolsBackend.start(s);
        MapsAndSnatchBackend.start(s);
        return s;
    }

    /**
     * The app's ping falls back to a TCP connect on port 80 of each ping host (loopback here); a
     * listener answers it when this machine allows binding that port, else pings fail as on a
     * network where nothing listens.
     */
    private void listenForTcpPing() {
        try {
            ServerSocket socket = new ServerSocket(80, 50, InetAddress.getLoopbackAddress());
            executor.execute(() -> {
                while (!socket.isClosed()) {
                    try (Socket ignored = socket.accept()) {
                        // Accepting the connection is the answer.
                    } catch (IOException e) {
                        // this connection failed; keep listening
                    }
                }
            });
        } catch (IOException e) {
            // port 80 is not ours to bind here
        }
    }

    // ---- knobs for tests ----

    /** How many requests the stand-in's servers got on paths starting with prefix. */
    public long requestCount(String prefix) {
        return requests.entrySet().stream().filter(e -> e.getKey().startsWith(prefix))
                .mapToLong(e -> e.getValue().get()).sum();
    }

    /** When false the connectivity probes answer 503, as an unreachable network would. */
    public void setConnectivityUp(boolean up) { this.connectivityUp = up; }

    /** The app's online version on its channel, as the version-check server answers it. */
    public void setOnlineVersion(String version) {
        onlineVersions = Map.of("com.bravidor.speedtestmaster", Map.of("huawei", version));
    }

    private void delay() {
        try {
            Thread.sleep(LATENCY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sets both rate limits in KB/s (1 KB = 1024 bytes) across all connections; 0 = no limit. */
    public void setRateKBps(int kbps) {
        download.kbps = kbps;
        upload.kbps = kbps;
    }

    public List<JsonObject> records(long userId) { return api.records(userId); }

    /** Receipts the purchase backend got, each with the posting user's "user_id". */
    public List<JsonObject> receipts() { return purchases.receipts(); }

    /** The store reports a subscription's renewal payment: 0 pending (grace until expiresMs, then hold), 1 paid. */
    public void setPaymentState(String productId, int state, long expiresMs) { purchases.setPaymentState(productId, state, expiresMs); }

    /** Forgets every receipt and entitlement. */
    public void clearPurchases() { purchases.clear(); }
    /** Fields of each response posted to the feedback form, in the order received. */
    public final List<Map<String, String>> formResponses = new java.util.concurrent.CopyOnWriteArrayList<>();

    // ---- hosts ----

    /** GET streams DOWNLOAD_BYTES of random bytes; POST reads an upload body. Both are throttled. */
    private void speed(HttpExchange ex) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) {
            byte[] buf = new byte[16384];
            long total = 0;
            int n;
            try (InputStream in = ex.getRequestBody()) {
                while ((n = in.read(buf)) > 0) {
                    if ((total += n) > UPLOAD_MAX) {
                        send(ex, 413, "text/plain", "upload larger than " + UPLOAD_MAX + " bytes");
                        return;
                    }
                    upload.pace(n);
                }
            }
            send(ex, 200, null, null);
        } else if ("GET".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, DOWNLOAD_BYTES);
            try (OutputStream out = ex.getResponseBody()) {
                for (long sent = 0; sent < DOWNLOAD_BYTES; ) {
                    int off = (int) (sent % block.length);
                    int n = (int) Math.min(Math.min(16384, block.length - off), DOWNLOAD_BYTES - sent);
                    download.pace(n);
                    out.write(block, off, n);
                    sent += n;
                }
            }
        } else {
            send(ex, 405, null, null);
        }
    }

    private void fastPage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/")) {
            send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>fast.com stand-in</title>"
                    + "<script src=\"" + fastScript + "\"></script></head><body></body></html>");
        } else if (path.equals(fastScript)) {
            send(ex, 200, "application/javascript", "var fastConfig={token:\"" + fastToken + "\",urlCount:5};");
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    /** N URLs of the speed server, only for the token the script gave out. */
    private void fastApi(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (!fastToken.equals(q.get("token"))) {
            send(ex, 403, "application/json", "{\"message\":\"invalid token\"}");
            return;
        }
        int count = q.containsKey("urlCount") ? Integer.parseInt(q.get("urlCount")) : 5;
        JsonArray servers = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject server = new JsonObject();
            server.addProperty(FAST_URL_KEY, speedBase + "/speedtest/fast" + i);
            servers.add(server);
        }
        send(ex, 200, "application/json", servers.toString());
    }

    private void version(HttpExchange ex) throws IOException {
        String key = ex.getRequestHeaders().getFirst("x-api-key");
        if (key == null || key.isEmpty()) {
            send(ex, 401, "application/json", "{\"code\":401,\"msg\":\"x-api-key required\"}");
            return;
        }
        String path = ex.getRequestURI().getPath();
        JsonObject body = "POST".equals(ex.getRequestMethod()) ? jsonBody(ex) : null;
        JsonObject reply = new JsonObject();
        if (body == null || !(path.equals("/appsOnlineVersions") || path.equals("/reportAppChannelVersion"))) {
            send(ex, 404, "application/json", "{\"code\":404,\"msg\":\"not found\"}");
            return;
        }
        String pkg = ApiBackend.str(body, "app_package_name"), channel = ApiBackend.str(body, "app_dist_channel");
        if (path.equals("/appsOnlineVersions")) {
            String online = pkg == null ? null : onlineVersions.getOrDefault(pkg, Map.of()).get(channel);
            if (online == null) {
                reply.addProperty("code", 404);
                reply.addProperty("msg", "no online version for " + pkg + " / " + channel);
            } else {
                JsonObject data = new JsonObject();
                data.addProperty("app_package_name", pkg);
                data.addProperty("app_dist_channel", channel);
                data.addProperty("version", online);
                reply.addProperty("code", 200);
                reply.add("data", data);
            }
        } else if (pkg == null || channel == null || ApiBackend.str(body, "app_version") == null) {
            reply.addProperty("code", 400);
            reply.addProperty("msg", "app_package_name, app_dist_channel and app_version required");
        } else {
            reply.addProperty("code", 200);
        }
        send(ex, 200, "application/json", reply.toString());
    }

    private void vendor(HttpExchange ex) throws IOException {
        String mac = ex.getRequestURI().getPath().substring("/api/vendorname/".length())
                .replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
        String name = mac.length() >= 6 ? OUI.get(mac.substring(0, 6)) : null;
        send(ex, name == null ? 404 : 200, "text/plain", name == null ? "Not Found" : name);
    }

    private void form(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        // /forms/u/0/d/e/<form id>/formResponse
        if (!"POST".equals(ex.getRequestMethod()) || parts.length != 8 || !parts[7].equals("formResponse")) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        formResponses.add(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        send(ex, 200, "text/html; charset=utf-8", "<html><body>Response recorded.</body></html>");
    }

    private void policy(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String title = path.equals("/terms_of_service_cn.html") ? "Terms of service"
                : path.equals("/privacy_policy_cn.html") ? "Privacy policy" : null;
        if (title == null) {
            send(ex, 404, "text/plain", "not found");
        } else {
            send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + title + "</title></head><body><h1>" + title + "</h1><p>Page of the policy.example stand-in.</p></body></html>");
        }
    }

    // ---- plumbing ----

    String serve(String host, String suffix, Map<String, HttpHandler> contexts) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        contexts.forEach((path, handler) -> server.createContext(path, ex -> {
            requests.computeIfAbsent(ex.getRequestURI().getPath(), p -> new AtomicLong()).incrementAndGet();
            try {
                handler.handle(ex);
            } catch (RuntimeException e) {
                try {
                    send(ex, 500, "text/plain", String.valueOf(e));
                } catch (IOException ignored) {
                    // headers were already sent
                }
            } catch (IOException e) {
                // the client went away mid-transfer
            } finally {
                ex.close();
            }
        }));
        server.setExecutor(executor);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        if (host != null) {
            property(host, base + suffix);
        }
        return base;
    }

    private void property(String host, String value) {
        System.setProperty("host." + host, value);
    }

    static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The request body as a JSON object, or null when it is not one. */
    static JsonObject jsonBody(HttpExchange ex) throws IOException {
        try {
            return JsonParser.parseString(body(ex)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String hex(SecureRandom random, int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    /** One rate limit shared by every connection of a direction: each chunk books its slot in time. */
    static final class Throttle {
        volatile int kbps;
        private long next;

        Throttle(int kbps) { this.kbps = kbps; }

        void pace(int bytes) {
            long wait;
            synchronized (this) {
                int rate = kbps;
                if (rate <= 0) {
                    return;
                }
                long now = System.nanoTime();
                next = Math.max(now, next) + bytes * 1_000_000_000L / (rate * 1024L);
                wait = next - now;
            }
            LockSupport.parkNanos(wait);
        }
    }
}

// Stand-in for the app's backend servers: the REST API of api.backend.example (paths st/v1, st/v2).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Users, records, ranks and VIP days live in memory. Replies are {@code {code, msg, data}}
 * with code 0 = ok; a request the server cannot serve gets a non-zero code.
 */
final class ApiBackend {
    /** Body of the 200-connectivity probe, and the {@code content} the test config expects of it. */
    static final String PROBE_CONTENT = "success";
    /** Channel key under which speedtest_resource and toolbox_ping_resources hold their values. */
    static final String CHANNEL = "cn";
    /** Record ids come from one counter shared by all users, as on a server with many users. */
    private long nextRecordId = 100_000;
    private long nextUserId = 1;
    private int nextRankId = 1;

    private final BackendStub stub;
    private final Map<String, JsonObject> users = new HashMap<>();          // app_uuid -> {user_id, activated_at}
    private final Map<Long, List<JsonObject>> records = new HashMap<>();     // user id -> uploaded records
    private final List<Long> ranks = new ArrayList<>();                      // download speeds
    private final Map<Long, Long> vipExpiry = new HashMap<>();              // user id -> epoch ms

    ApiBackend(BackendStub stub) {
        this.stub = stub;
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/st/v2/resources/list") && "GET".equals(ex.getRequestMethod())) {
            Map<String, String> q = BackendStub.query(ex.getRequestURI().getRawQuery());
            if (!q.containsKey("app_type")) {
                BackendStub.send(ex, 400, "application/json", "{\"code\":400,\"msg\":\"app_type required\"}");
            } else {
                BackendStub.send(ex, 200, "application/json; charset=utf-8", testConfig().toString());
            }
            return;
        }
        JsonObject body = "POST".equals(ex.getRequestMethod()) ? BackendStub.jsonBody(ex) : null;
        JsonObject reply;
        if (body == null) {
            BackendStub.send(ex, path.startsWith("/st/v") ? 400 : 404, "application/json",
                    "{\"code\":400,\"msg\":\"POST a JSON object\"}");
            return;
        }
        synchronized (this) {
            switch (path) {
                case "/st/v1/config/": reply = ok(onlineConfig()); break;
                case "/st/v1/activate/": reply = activate(body); break;
                case "/st/v1/reports/result/": reply = storeRecord(body); break;
                case "/st/v1/fetch/results/": reply = fetchRecords(body); break;
                case "/st/v1/sync/results/": reply = deleteRecords(body); break;
                case "/st/v1/rank/": reply = rank(body); break;
                case "/st/v2/reports/":
                case "/st/v1/reports/error/": reply = ok(null); break;
                case "/st/v1/activity/": reply = activity(body); break;
                default:
                    BackendStub.send(ex, 404, "application/json", "{\"code\":404,\"msg\":\"not found\"}");
                    return;
            }
        }
        BackendStub.send(ex, 200, "application/json; charset=utf-8", reply.toString());
    }

    /** Download/upload URLs and probes of the stand-in's speed server; ping entries are loopback. */
    JsonObject testConfig() {
        String base = stub.speedBase;
        JsonObject config = new JsonObject();
        JsonArray download = new JsonArray(), upload = new JsonArray(), ping = new JsonArray(), probes = new JsonArray();
        for (int i = 0; i < 6; i++) download.add(base + "/speedtest/download" + i);
        for (int i = 0; i < 3; i++) upload.add(base + "/speedtest/upload" + i);
        ping.add("127.0.0.1");
        probes.add(probe(base + "/generate_204", 204, ""));
        probes.add(probe(base + "/success.txt", 200, PROBE_CONTENT));
        config.add("download", download);
        config.add("upload", upload);
        config.add("ping", ping);
        config.add("game_ping", ping.deepCopy());
        config.add("connectivity_detects", probes);
        return config;
    }

    /** Keys the app reads; values keep the app's own defaults. Keys left out fall back in the app. */
    private JsonObject onlineConfig() {
        JsonObject config = new JsonObject();
        JsonObject resource = new JsonObject();
        resource.add(CHANNEL, testConfig());
        config.add("speedtest_resource", resource);
        config.addProperty("free_count", 5);
        config.addProperty("reward_count", 3);
        config.addProperty("android_test_again_btn_position", 0);
        config.addProperty("upgrade_feature_boot", "NO");
        config.add("toolbox_ping_resources", ToolsBackend.pingResources());
        return config;
    }

    private JsonObject activate(JsonObject body) {
        String uuid = str(body, "app_uuid");
        if (uuid == null) {
            return error(1, "app_uuid required");
        }
        JsonObject user = users.get(uuid);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", nextUserId++);
            user.addProperty("activated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            users.put(uuid, user);
        }
        return ok(user.deepCopy());
    }

    /** Keeps the posted record as sent, with the new record_id added. */
    private JsonObject storeRecord(JsonObject body) {
        List<JsonObject> list = userRecords(body);
        if (list == null) {
            return error(2, "unknown user_id");
        }
        String testedAt = str(body, "tested_at");
        if (testedAt != null && !testedAt.matches("\\d+")) {
            return error(4, "tested_at must be epoch milliseconds");
        }
        JsonObject record = body.deepCopy();
        record.addProperty("record_id", String.valueOf(nextRecordId++));
        list.add(record);
        JsonObject data = new JsonObject();
        data.addProperty("record_id", record.get("record_id").getAsString());
        return ok(data);
    }

    /**
     * {@code {records:[GetRecordItem]}}, newest first. With tested_at (epoch ms) only records tested
     * before it: the history screen passes its oldest row to page further back.
     */
    private JsonObject fetchRecords(JsonObject body) {
        List<JsonObject> list = userRecords(body);
        if (list == null) {
            return error(2, "unknown user_id");
        }
        String before = str(body, "tested_at");
        if (before != null && !before.matches("\\d+")) {
            return error(4, "tested_at must be epoch milliseconds");
        }
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject r : list) {
            if (before == null || testedAt(r) < Long.parseLong(before)) chosen.add(r);
        }
        chosen.sort((a, b) -> Long.compare(testedAt(b), testedAt(a)));
        JsonArray items = new JsonArray();
        for (JsonObject r : chosen) {
            JsonObject item = new JsonObject();
            item.addProperty("record_id", str(r, "record_id"));
            item.addProperty("download", str(r, "download"));
            item.addProperty("upload", str(r, "upload"));
            item.addProperty("ping", str(r, "ping"));
            item.addProperty("network", str(r, "network"));
            item.addProperty("ssid", str(r, "ssid"));
            item.addProperty("internal_ip", str(r, "internal_ip"));
            item.addProperty("external_ip", str(r, "external_ip"));
            item.addProperty("seconds_consumed", str(r, "seconds_consumed"));
            item.addProperty("traffic_consumed", str(r, "traffic_consumed"));
            item.addProperty("tested_at", str(r, "tested_at"));
            item.addProperty("test_scene", r.has("test_scene") ? r.get("test_scene").getAsInt() : 0);
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("records", items);
        return ok(data);
    }

    private JsonObject deleteRecords(JsonObject body) {
        List<JsonObject> list = userRecords(body);
        if (list == null) {
            return error(2, "unknown user_id");
        }
        List<String> ids = new ArrayList<>();
        if (body.has("record_id") && body.get("record_id").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("record_id")) ids.add(id.getAsString());
        }
        int before = list.size();
        list.removeIf(r -> ids.contains(str(r, "record_id")));
        JsonObject data = new JsonObject();
        data.addProperty("deleted", before - list.size());
        return ok(data);
    }

    /** Stores this test's download speed; broke = stored tests (this one included in total) it is faster than. */
    private JsonObject rank(JsonObject body) {
        long speed = body.has("speed") ? body.get("speed").getAsLong() : 0;
        int broke = 0;
        for (long r : ranks) {
            if (r < speed) broke++;
        }
        ranks.add(speed);
        JsonObject user = users.get(str(body, "app_uuid"));
        JsonObject rank = new JsonObject();
        rank.addProperty("appinst_id", user == null ? 0 : user.get("user_id").getAsLong());
        rank.addProperty("record_id", nextRankId++);
        rank.addProperty("total", ranks.size());
        rank.addProperty("broke", broke);
        return rank;
    }

    /** Adds vip_days to the user's VIP time; replies the new expiry (UnlockPremiumResponse shape). */
    private JsonObject activity(JsonObject body) {
        if (userRecords(body) == null) {
            return error(2, "unknown user_id");
        }
        int days = body.has("vip_days") ? body.get("vip_days").getAsInt() : 0;
        if (days <= 0) {
            return error(3, "vip_days must be positive");
        }
        long userId = body.get("user_id").getAsLong();
        long expiry = Math.max(System.currentTimeMillis(), vipExpiry.getOrDefault(userId, 0L)) + days * 86_400_000L;
        vipExpiry.put(userId, expiry);
        JsonObject data = new JsonObject();
        data.addProperty("expire_time", expiry);
        data.addProperty("is_valid", true);
        return ok(data);
    }

    // ---- knobs (through BackendStub) ----

    synchronized List<JsonObject> records(long userId) {
        return copy(records.getOrDefault(userId, List.of()));
    }

    private List<JsonObject> copy(List<JsonObject> list) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : list) copy.add(o.deepCopy());
        return copy;
    }

    // ---- helpers ----

    /** The record list of the body's user_id, or null when activate never handed out that id. */
    private List<JsonObject> userRecords(JsonObject body) {
        long userId = body.has("user_id") ? body.get("user_id").getAsLong() : 0;
        if (userId <= 0 || userId >= nextUserId) {
            return null;
        }
        return records.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private static long testedAt(JsonObject record) {
        String t = str(record, "tested_at");
        return t == null ? 0 : Long.parseLong(t);
    }

    private static JsonObject probe(String url, int code, String content) {
        JsonObject probe = new JsonObject();
        probe.addProperty("url", url);
        probe.addProperty("code", code);
        probe.addProperty("content", content);
        return probe;
    }

    /** First of the keys present with a non-null value, as text; null if none. */
    static String str(JsonObject o, String... keys) {
        for (String key : keys) {
            if (o.has(key) && !o.get(key).isJsonNull()) return o.get(key).getAsString();
        }
        return null;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "ok");
        if (data != null) reply.add("data", data);
        return reply;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }
}

// Stand-in for the purchase backend (host billing.example): stores the receipts the app posts and
// answers each user's entitlements from what it stores.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PurchaseBackend {
    private static final long DAY_MS = 24 * 3600 * 1000L;
    private static final Pattern MONTHS = Pattern.compile("(\\d+)_months?");
    /** user id -> product id -> entitlement {product_identifier, payment_state, expires_date_ms} */
    private final Map<String, Map<String, JsonObject>> entitlements = new LinkedHashMap<>();
    private final List<JsonObject> receipts = new ArrayList<>();

    synchronized void handle(HttpExchange ex) throws IOException {
        String user = ex.getRequestHeaders().getFirst("X-User-Id");
        String secret = ex.getRequestHeaders().getFirst("X-Entitlement-Shared-Secret");
        if (user == null || secret == null || secret.isEmpty()) {
            BackendStub.send(ex, 401, "application/json", "{\"msg\":\"user and shared secret required\"}");
            return;
        }
        String path = ex.getRequestURI().getPath();
        if (path.equals("/receipts") && "POST".equals(ex.getRequestMethod())) {
            JsonObject receipt = BackendStub.jsonBody(ex);
            if (receipt == null || ApiBackend.str(receipt, "fetch_token") == null
                    || ApiBackend.str(receipt, "product_id") == null) {
                BackendStub.send(ex, 400, "application/json", "{\"msg\":\"fetch_token and product_id required\"}");
                return;
            }
            receipt.addProperty("user_id", user);
            receipts.add(receipt);
            String product = ApiBackend.str(receipt, "product_id");
            JsonObject entitlement = new JsonObject();
            entitlement.addProperty("product_identifier", product);
            entitlement.addProperty("payment_state", 1);
            entitlement.addProperty("expires_date_ms", expiry(product, ApiBackend.str(receipt, "product_type")));
            entitlements.computeIfAbsent(user, u -> new LinkedHashMap<>()).put(product, entitlement);
        } else if (!path.equals("/entitlements") || !"GET".equals(ex.getRequestMethod())) {
            BackendStub.send(ex, 404, "application/json", "{\"msg\":\"not found\"}");
            return;
        }
        JsonArray list = new JsonArray();
        entitlements.getOrDefault(user, Map.of()).values().forEach(list::add);
        JsonObject reply = new JsonObject();
        reply.add("entitlements", list);
        BackendStub.send(ex, 200, "application/json; charset=utf-8", reply.toString());
    }

    /** A subscription of n months runs n * 30 days from now; a one-time product does not expire. */
    private static long expiry(String product, String type) {
        Matcher matcher = MONTHS.matcher(product);
        if ("inapp".equals(type) || !matcher.find()) {
            return Long.MAX_VALUE;
        }
        return System.currentTimeMillis() + Integer.parseInt(matcher.group(1)) * 30 * DAY_MS;
    }

    synchronized List<JsonObject> receipts() {
        return new ArrayList<>(receipts);
    }

    /** The store reports a renewal's payment: state 0 = pending (grace or hold, by expiry), 1 = paid. */
    synchronized void setPaymentState(String product, int state, long expiresMs) {
        for (Map<String, JsonObject> owned : entitlements.values()) {
            JsonObject entitlement = owned.get(product);
            if (entitlement != null) {
                entitlement.addProperty("payment_state", state);
                entitlement.addProperty("expires_date_ms", expiresMs);
            }
        }
    }

    synchronized void clear() {
        entitlements.clear();
        receipts.clear();
    }
}

// Stand-in for Google Play Billing 4.0.0 (com.android.billingclient.api.BillingClient), in place of the
// AAR: the store here is this machine's own. It answers SKU details for the ids asked (period and
// price from the id), owns nothing and charges nothing: a billing flow ends unpaid (USER_CANCELED)
// unless a test's own call (setTestPays) lets the user pay. Results arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike Play Billing, nothing here reaches a service: the owned purchases and the pay and
 * availability switches are static, so every client in the process shares one store, the Context
 * is ignored, and onBillingServiceDisconnected is never called.
 */
public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** The store account of this device: what it owns, whether its user pays, whether billing works. */
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static volatile boolean testPays = false;
    private static volatile boolean testAvailable = true;
    private static final Pattern MONTHS = Pattern.compile("(\\d+)_months?");

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Play Billing's build() throws without a listener or without enablePendingPurchases();
         * this one builds with either missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // ---- test hooks: only a test's own call makes the user pay ----

    /** While true, a billing flow ends with the user paying; otherwise it ends unpaid (USER_CANCELED). */
    public static void setTestPays(boolean pays) {
        testPays = pays;
    }

    /** While false, the store is out of reach: setup answers BILLING_UNAVAILABLE. */
    public static void setTestAvailable(boolean available) {
        testAvailable = available;
    }

    /** The account owns sku, paid and acknowledged earlier (e.g. on another install). */
    public static void addTestOwnedPurchase(String sku) {
        synchronized (OWNED) {
            OWNED.add(newPurchase(sku, true));
        }
    }

    /** Back to an account that owns nothing and does not pay, with billing available. */
    public static void resetTestStore() {
        synchronized (OWNED) {
            OWNED.clear();
        }
        testPays = false;
        testAvailable = true;
    }

    // ---- the client ----

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        int code = testAvailable ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE;
        main.post(() -> {
            ready = code == BillingResponseCode.OK;
            stateListener.onBillingSetupFinished(result(code, ready ? "" : "Billing service unavailable on device."));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        // Here only SUBSCRIPTIONS is OK and every other feature is FEATURE_NOT_SUPPORTED, whatever
        // the device; Play Billing asks the Play service.
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK
                : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null);
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (OWNED) {
            for (Purchase purchase : OWNED) {
                if (skuType.equals(typeOf(purchase.getSkus().get(0)))) {
                    list.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), list);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        if (!ready) {
            main.post(() -> detailsListener.onSkuDetailsResponse(
                    result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null));
            return;
        }
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            // Ids of the other type, or matching neither the lifetime nor the months pattern, are
            // dropped from the answer. Prices come from details(), not from a Play Console
            // catalogue.
            if (params.getSkuType().equals(typeOf(sku))) {
                list.add(details(sku));
            }
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), list));
    }

    /** The purchase sheet: the result goes to the client's listener, as the store's sheet closes. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        // No sheet is shown and the activity is ignored: the outcome is decided at once from the
        // account and setTestPays, then posted to the listener.
        String sku = params.getSkuDetails().getSku();
        Purchase bought = null;
        int code;
        synchronized (OWNED) {
            if (owned(sku) != null) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (testPays) {
                bought = newPurchase(sku, false);
                OWNED.add(bought);
                // Replacing a subscription drops the old purchase from the account as soon as the
                // new one is added, the same way consumeAsync drops a purchase.
                if (params.getOldSkuPurchaseToken() != null) {
                    replace(params.getOldSkuPurchaseToken(), false);
                }
                code = BillingResponseCode.OK;
            } else {
                code = BillingResponseCode.USER_CANCELED;
            }
        }
        List<Purchase> purchases = bought == null ? null : List.of(bought);
        main.post(() -> listener.onPurchasesUpdated(result(code, ""), purchases));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        int code = replace(params.getPurchaseToken(), true) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(result(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED, "")));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = replace(params.getPurchaseToken(), false) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> consumeListener.onConsumeResponse(result(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED, ""),
                params.getPurchaseToken()));
    }

    // ---- the store's catalogue and account ----

    /** "lifetime" ids are one-time products; "<n>_month(s)" ids are subscriptions of n months (12 = a year). */
    static String typeOf(String sku) {
        if (sku.contains("lifetime")) {
            return SkuType.INAPP;
        }
        return MONTHS.matcher(sku).find() ? SkuType.SUBS : null;
    }

    /** Acknowledges (keep) or consumes (drop) the owned purchase with this token. */
    private static boolean replace(String token, boolean keep) {
        synchronized (OWNED) {
            for (int i = 0; i < OWNED.size(); i++) {
                Purchase purchase = OWNED.get(i);
                if (purchase.getPurchaseToken().equals(token)) {
                    if (keep) {
                        OWNED.set(i, withAcknowledged(purchase));
                    } else {
                        OWNED.remove(i);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static Purchase owned(String sku) {
        for (Purchase purchase : OWNED) {
            if (purchase.getSkus().contains(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private static SkuDetails details(String sku) {
        Matcher matcher = MONTHS.matcher(sku);
        int months = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
        // Prices are fixed by id. A lifetime id gives 29,990,000 micros ($29.99) and 1_month gives
        // 1,990,000 ($1.99). 6_months gives 6 × 995,000 = 5,970,000 ($5.97) with period P6M, and
        // 12_months gives 11,940,000 ($11.94) with P1Y.
        long micros = months == 0 ? 29_990_000L : months == 1 ? 1_990_000L : months * 995_000L;
        try {
            JSONObject json = new JSONObject()
                    .put("productId", sku)
                    .put("type", typeOf(sku))
                    .put("price", String.format(Locale.US, "$%.2f", micros / 1e6))
                    .put("price_amount_micros", micros)
                    .put("price_currency_code", "USD")
                    .put("title", "Premium (" + (months == 0 ? "lifetime" : months + " months") + ")")
                    .put("description", "Premium features");
            if (months > 0) {
                json.put("subscriptionPeriod", months % 12 == 0 ? "P" + months / 12 + "Y" : "P" + months + "M");
            }
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase newPurchase(String sku, boolean acknowledged) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", "com.bravidor.speedtestmaster")
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("autoRenewing", SkuType.SUBS.equals(typeOf(sku)))
                    .put("acknowledged", acknowledged);
            // Unsigned: this store holds no developer key.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase withAcknowledged(Purchase purchase) {
        try {
            return new Purchase(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString(),
                    purchase.getSignature());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}

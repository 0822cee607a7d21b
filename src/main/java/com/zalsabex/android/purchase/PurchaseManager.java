/*
 * Process-wide singleton over one Play Billing client that connects on demand and disconnects
 * after a quiet period. Requests given to submit run at once when the client is connected.
 * Otherwise they are queued and one connection attempt starts; on setup they all run in order, or
 * they all receive onFail with the setup code. Every executed request restarts a Handler timer
 * that releases the client after keyAliveSeconds. initiatePurchaseFlow reads the cached verified
 * purchases and the last SKU query, so SKU details must be queried before launching a purchase.
 */
package com.zalsabex.android.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PurchaseManager implements PurchasesUpdatedListener {

    /**
     * volatile, so the double-checked locking in init hands other threads a fully built instance.
     */
    private static volatile PurchaseManager INSTANCE;

    private Context mContext;

    /**
     * Null until the first connection and again after release; startServiceConnection rebuilds it
     * when it is null.
     */
    private BillingClient mBillingClient;
    // Tracks connection to GooglePlay service
    private boolean mIsServiceConnected;
    /**
     * Passed to Security.verifyPurchase for every purchase signature check.
     */
    private String publicKey;
    /**
     * True while a startConnection call waits for its setup result, so further submits only queue
     * instead of starting another connection.
     */
    private boolean isConnecting = false;
    /**
     * Holds only purchases whose signature checked out; queryAllPurchases returns this list, and
     * initiatePurchaseFlow searches it for replacement tokens.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Holds only the result of the most recent SKU details query, because each response replaces
     * it.
     */
    private final List<SkuDetails> mSkuDetails = new ArrayList<>();
    /**
     * Requests waiting for the connection; setup success runs them and failure fails them, and
     * both paths empty the queue.
     */
    private final List<BillRequest> requestQueue = new LinkedList<>();
    private ReleaseHandler handler;
    /**
     * Idle time before release; it is 60 unless init passes another value.
     */
    private int keyAliveSeconds = 60;

    private PurchaseManager(Context context, String publicKey, int keyAliveSeconds) {
        // Keeps only the application context, so an Activity passed in is not retained by the
        // singleton.
        this.mContext = context.getApplicationContext();
        this.publicKey = publicKey;
        this.keyAliveSeconds = keyAliveSeconds;
        // A Handler built without a Looper binds to the calling thread's Looper, so the first init
        // must run on a thread that has one, such as the main thread.
        this.handler = new ReleaseHandler(this);
    }

    /**
     * Flips the static flag that every Logger method checks.
     */
    public static void enableDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void init(Context context, String publicKey) {
        init(context, publicKey, 60);
    }

    /**
     * Only the first call creates the instance; later calls are ignored, even with a different key
     * or keep-alive time.
     */
    public static void init(Context context, String publicKey, int keyAliveSeconds) {
        if (INSTANCE == null) {
            synchronized (PurchaseManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PurchaseManager(context, publicKey, keyAliveSeconds);
                }
            }
        }
    }

    /**
     * Throws until init has been called once.
     */
    public static PurchaseManager getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("Must init before getInstance!");
        }
        return INSTANCE;
    }

    /**
     * Runs synchronously on the current client and gathers in-app purchases plus subscription
     * purchases when supported. Any result that is null, not OK or empty is skipped. mPurchases is
     * then cleared and refilled through onPurchasesUpdated with a built OK result, so each
     * purchase passes the same signature check as a live update. The returned list is mPurchases
     * itself, not a copy. With no client both queries yield null, and the result is empty.
     */
    List<Purchase> queryAllPurchases() {
        List<Purchase> list = new ArrayList<>();
        Purchase.PurchasesResult result = queryInAppPurchases();
        if (result != null && result.getResponseCode() == BillingResponseCode.OK
                && result.getPurchasesList() != null && !result.getPurchasesList().isEmpty()) {
            list.addAll(result.getPurchasesList());
        }
        result = querySubsPurchases();
        if (result != null && result.getResponseCode() == BillingResponseCode.OK
                && result.getPurchasesList() != null && !result.getPurchasesList().isEmpty()) {
            list.addAll(result.getPurchasesList());
        }

        mPurchases.clear();
        onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), list);
        return mPurchases;
    }

    /**
     * Queries in-app purchases.
     *
     * @return Purchase.PurchasesResult as a list of purchases
     */
    private Purchase.PurchasesResult queryInAppPurchases() {
        if (mBillingClient == null) return null;
        return mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
    }

    /**
     * If subscriptions are supported, queries subscription purchases.
     *
     * @return Purchase.PurchasesResult as a list of purchases
     */
    private Purchase.PurchasesResult querySubsPurchases() {
        // Also returns null when mBillingClient is null, because areSubscriptionsSupported is
        // false then.
        if (areSubscriptionsSupported()) {
            return mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        }
        return null;
    }

    /**
     * This function is called on response of both inApp & subs purchases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Called both by the billing client after a purchase flow and by queryAllPurchases. On OK,
        // each verified purchase is appended to mPurchases without clearing it first. Cancel and
        // all other codes are only logged.
        int resultCode = billingResult.getResponseCode();
        switch (resultCode) {
            case BillingResponseCode.OK:
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
                break;
            case BillingResponseCode.USER_CANCELED:
                Logger.logD("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                break;
            default:
                Logger.logW("onPurchasesUpdated() got unknown resultCode: " + resultCode);
        }
    }

    /**
     * Keeps the purchase if its signature is valid.
     *
     * @param purchase Purchase which was returned.
     */
    private void handlePurchase(Purchase purchase) {
        // A null purchase takes the else branch and is logged as a bad signature.
        if (purchase != null && verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Logger.logD("Got a verified purchase: " + purchase);
            mPurchases.add(purchase);
        } else {
            Logger.logD("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
        }
    }

    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            // Any exception from the check counts as an invalid signature, so the purchase is
            // dropped and the caller does not fail.
            return Security.verifyPurchase(publicKey, signedData, signature);
        } catch (Exception e) {
            Logger.logE("Got an exception trying to validate a purchase: ", e);
            return false;
        }
    }

    public void submit(BillRequest request) {
        // When connected, the request runs now and the release timer is pushed back. Otherwise it
        // is queued, and a connection starts only if none is pending, so many early submits share
        // one attempt.
        if (mIsServiceConnected && mBillingClient != null) {
            request.run();
            active();
        } else {
            requestQueue.add(request);
            if (!isConnecting) {
                isConnecting = true;
                startServiceConnection();
            }
        }
    }

    private void active() {
        // Milliseconds, computed in int arithmetic before widening to long: 60 seconds gives
        // 60000.
        long delay = keyAliveSeconds * 1000;
        Logger.logW("mBillingClient is active, plan to release it after millis:" + delay);
        // Clearing any pending release first restarts the countdown, so the client stays up until
        // keyAliveSeconds after the last request.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delay);
    }

    private void startServiceConnection() {
        // Builds a client only when none exists, so after a disconnect the old client is reused
        // for the new attempt. This manager is the purchase listener, so purchase-flow results
        // reach onPurchasesUpdated.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mContext).setListener(this).build();
            mIsServiceConnected = false;
        }

        Logger.logD("BillingClient startConnection...");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                // Reset before acting on the result, so a later submit can start a fresh attempt
                // whether setup succeeded or failed.
                isConnecting = false;
                if (billingResponseCode == BillingResponseCode.OK) {
                    Logger.logD("Setup finished, response code: " + billingResponseCode);
                } else {
                    Logger.logE("Setup finished, response code: " + billingResponseCode + ". See what the code means in class \"BillingResponse\"");
                }

                if (billingResponseCode == BillingResponseCode.OK) {
                    // Set before executeRequests, so requests submitted while the queue drains run
                    // at once instead of queuing.
                    mIsServiceConnected = true;
                    executeRequests();
                } else {
                    try {
                        // On failure the caches are dropped and every queued request gets onFail
                        // with the setup code. The client is kept and mIsServiceConnected stays
                        // false, so the next submit retries.
                        mPurchases.clear();
                        mSkuDetails.clear();
                        shutDownRequests(billingResponseCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flags are reset and the client is kept, so the next submit queues and
                // reconnects it.
                mIsServiceConnected = false;
                isConnecting = false;
            }
        });
    }

    private void shutDownRequests(@BillingResponseCode int billingResponseCode) {
        // A single try wraps the whole loop: if one onFail throws, later requests get no callback,
        // but the queue is still cleared.
        try {
            for (BillRequest request : requestQueue) {
                if (request != null) {
                    request.onFail(billingResponseCode);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        requestQueue.clear();
    }

    private void executeRequests() {
        // Runs requests in submission order and restarts the release timer after each one; the
        // queue is cleared afterwards.
        for (BillRequest request : requestQueue) {
            if (request != null) {
                request.run();
                active();
            }
        }
        requestQueue.clear();
    }

    /**
     * Checks if subscriptions are supported for current client
     */
    private boolean areSubscriptionsSupported() {
        // With no client there is nothing to ask, so support is reported as false.
        if (mBillingClient == null) return false;
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        if (responseCode != BillingResponseCode.OK) {
            Logger.logW("areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingResponseCode.OK;
    }

    private void release() {
        // Does nothing unless the client is ready, so a client still connecting is kept. Setting
        // it to null makes the next submit build a new client.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mIsServiceConnected = false;
            mBillingClient.endConnection();
            mBillingClient = null;
            Logger.logW("Release mBillingClient done");
        }
    }

    void querySkuDetailsAsync(@BillingClient.SkuType final String billingType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        // Returns without calling the listener when there is no client or when the type or SKU
        // list is empty, so callers get no response in those cases.
        if (mBillingClient == null || TextUtils.isEmpty(billingType) || skuList == null || skuList.isEmpty())
            return;
        Logger.logD("Start querySkuDetailsAsync...");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(billingType);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        Logger.logD("querySkuDetailsAsync onSkuDetailsResponse: " + skuDetailsList);
                        // The whole cache is replaced, so querying one SKU type after another
                        // leaves only the later results. A null list leaves the cache empty, and
                        // the listener receives mSkuDetails itself.
                        mSkuDetails.clear();
                        if (skuDetailsList != null) {
                            mSkuDetails.addAll(skuDetailsList);
                        }
                        if (listener != null) {
                            listener.onSkuDetailsResponse(billingResult, mSkuDetails);
                        }
                    }
                });
    }

    // Workflow to start purchase flow
    void initiatePurchaseFlow(final Activity activity, final String skuId, final ArrayList<String> oldSkus,
                              final @BillingClient.SkuType String billingType) {
        // Returns silently when no client exists.
        if (mBillingClient == null) return;
        Logger.logD("Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
        // Play Billing 4 buys by SkuDetails (from the last SKU query) and replaces a subscription by
        // its purchase token.
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        // Picks the cached details that match both SKU and type. If several match, the last one
        // wins; with no match, setSkuDetails is never called.
        for (SkuDetails details : mSkuDetails) {
            if (details.getSku().equals(skuId) && details.getType().equals(billingType)) {
                builder.setSkuDetails(details);
            }
        }
        // Only the first SKU of each purchase is compared with oldSkus. If several purchases
        // match, the last token set is used; with oldSkus null, no update params are set.
        for (Purchase purchase : mPurchases) {
            if (oldSkus != null && oldSkus.contains(purchase.getSkus().get(0))) {
                builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldSkuPurchaseToken(purchase.getPurchaseToken()).build());
            }
        }
        BillingFlowParams mBillingFlowParams = builder.build();
        mBillingClient.launchBillingFlow(activity, mBillingFlowParams);
    }

    /**
     * Holds the manager through a weak reference, so a pending release message does not keep it
     * alive; any message, whatever its what value, triggers release.
     */
    private static class ReleaseHandler extends Handler {
        WeakReference<PurchaseManager> ref;

        public ReleaseHandler(PurchaseManager manager) {
            ref = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            PurchaseManager manager = ref == null ? null : ref.get();
            if (manager != null) {
                manager.release();
            }
        }
    }

}

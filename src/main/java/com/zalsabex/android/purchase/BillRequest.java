/*
 * Unit of billing work that PurchaseManager either runs or queues: run does the work, onSuccess
 * takes the result, and onFail only logs by default.
 */
package com.zalsabex.android.purchase;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

public abstract class BillRequest<T> implements Runnable {

    public abstract void onSuccess(T data);

    public void onFail(@BillingResponseCode int responseCode) {
        Logger.logD("onFail, billingResponseCode: " + responseCode + "(" + this + ")");
    }
}

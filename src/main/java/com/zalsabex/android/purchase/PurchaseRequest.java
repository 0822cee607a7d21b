/*
 * Billing request that, when run, launches the purchase flow for one SKU of the given type,
 * optionally replacing a purchase of one of oldSkus. The outcome arrives later through
 * PurchaseManager.onPurchasesUpdated, which is why onSuccess is a final no-op.
 */
package com.zalsabex.android.purchase;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;

public class PurchaseRequest extends BillRequest {
    private Activity activity;
    private String skuId;
    private @BillingClient.SkuType
    String billingType;
    private ArrayList<String> oldSkus;

    public PurchaseRequest(Activity activity, String skuId, @BillingClient.SkuType String billingType) {
        // A null oldSkus means no existing purchase is replaced.
        this(activity, skuId, billingType, null);
    }

    public PurchaseRequest(Activity activity, String skuId, @BillingClient.SkuType String billingType, ArrayList<String> oldSkus) {
        this.activity = activity;
        this.skuId = skuId;
        this.billingType = billingType;
        this.oldSkus = oldSkus;
    }

    @Override
    public void run() {
        PurchaseManager.getInstance().initiatePurchaseFlow(activity, skuId, oldSkus, billingType);
    }

    @Override
    public final void onSuccess(Object o) {

    }
}

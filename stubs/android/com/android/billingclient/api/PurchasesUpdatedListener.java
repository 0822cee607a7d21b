// Stand-in for Google Play Billing 4.0.0's PurchasesUpdatedListener (listener interface).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

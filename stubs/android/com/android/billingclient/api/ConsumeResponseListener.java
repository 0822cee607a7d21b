// Stand-in for Google Play Billing 4.0.0's ConsumeResponseListener (listener interface).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

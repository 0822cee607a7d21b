// Stand-in for Google Play Billing 4.0.0's AcknowledgePurchaseResponseListener (listener interface).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}

// Stand-in for Google Play Billing 4.0.0's BillingClientStateListener (listener interface).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

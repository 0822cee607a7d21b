// Stand-in for Google Play Billing 4.0.0's SkuDetailsResponseListener (listener interface).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}

// Stand-in for Google Play Billing 4.0.0's AcknowledgePurchaseParams: the purchase token to act on.
package com.android.billingclient.api;

/**
 * Play Billing's build() throws without a purchase token; this one accepts none.
 */
public final class AcknowledgePurchaseParams {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}

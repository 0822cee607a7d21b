// Stand-in for Google Play Billing 4.0.0's BillingFlowParams: the product a purchase flow buys.
package com.android.billingclient.api;

/**
 * Play Billing's build() throws when no SkuDetails is set; this one accepts none and returns the
 * builder's own object rather than a new one.
 */
public class BillingFlowParams {
    private SkuDetails skuDetails;
    private SubscriptionUpdateParams subscriptionUpdateParams;

    SkuDetails getSkuDetails() {
        return skuDetails;
    }

    /** Token of the subscription this purchase replaces, or null. */
    String getOldSkuPurchaseToken() {
        return subscriptionUpdateParams == null ? null : subscriptionUpdateParams.oldSkuPurchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) {
            params.subscriptionUpdateParams = subscriptionUpdateParams;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }

    /** The subscription a purchase replaces, by its purchase token. */
    public static class SubscriptionUpdateParams {
        private String oldSkuPurchaseToken;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final SubscriptionUpdateParams params = new SubscriptionUpdateParams();

            public Builder setOldSkuPurchaseToken(String purchaseToken) {
                params.oldSkuPurchaseToken = purchaseToken;
                return this;
            }

            public SubscriptionUpdateParams build() {
                return params;
            }
        }
    }
}

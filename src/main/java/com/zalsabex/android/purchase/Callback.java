/*
 * Two-outcome result contract: data on success, or a billing response code on failure.
 */
package com.zalsabex.android.purchase;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

public interface Callback<T> {
    void onSuccess(T data);

    void onFail(@BillingResponseCode int responseCode);
}

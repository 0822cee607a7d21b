package com.zalsabex.android.purchase;

import com.android.billingclient.api.BillingClient.BillingResponse;

public interface Callback<T> {
    void onSuccess(T data);

    void onFail(@BillingResponse int responseCode);
}

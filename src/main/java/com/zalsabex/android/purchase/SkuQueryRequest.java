/*
 * Wraps a SKU details query as a billing request whose results go to the subclass's onSuccess.
 */
package com.zalsabex.android.purchase;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public abstract class SkuQueryRequest extends BillRequest<List<SkuDetails>> implements SkuDetailsResponseListener {

    private List<String> skuList;
    private String itemType;

    public SkuQueryRequest(String itemType, List<String> skuList) {
        this.itemType = itemType;
        this.skuList = skuList;
    }

    @Override
    public void run() {
        // Passing this as the listener routes the answer back to onSkuDetailsResponse.
        PurchaseManager.getInstance().querySkuDetailsAsync(itemType, skuList, this);
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        // The billingResult is not inspected, so the list reaches onSuccess whatever the response
        // code.
        onSuccess(list);
    }
    @Override
    public abstract void onSuccess(List<SkuDetails> details);
}

/*
 * Billing request that, when run, reads all verified purchases synchronously and passes the list
 * to the subclass's onSuccess; it never calls onFail itself.
 */
package com.zalsabex.android.purchase;

import com.android.billingclient.api.Purchase;

import java.util.List;

public abstract class PurchaseQueryRequest extends BillRequest<List<Purchase>> {

    @Override
    public void run() {
        onSuccess(PurchaseManager.getInstance().queryAllPurchases());
    }

    @Override
    public abstract void onSuccess(List<Purchase> purchases);
}

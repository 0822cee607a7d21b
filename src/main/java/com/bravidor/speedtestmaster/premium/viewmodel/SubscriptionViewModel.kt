/*
 * Exposes the tracked purchase list as LiveData and derives three products from it: the first with
 * period "P1M", the first with "P1Y", and the first of type "inapp". selectedPeriod holds the
 * chosen index (0, 1 or 2, starting at 1), which selectProduct maps to one of those products. The
 * source given to init is sent with the sku to PurchaseEventAgent when a choice resolves to a
 * product.
 */
package com.bravidor.speedtestmaster.premium.viewmodel

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.purchase.PurchaseManager
import com.android.billingclient.api.SkuDetails
import com.bravidor.speedtestmaster.utils.purchase.PurchaseEventAgent

class SubscriptionViewModel : ViewModel() {
    val products = PurchaseManager.subscriptionTracker.purchases
    val showBanner = MutableLiveData(true)
    val selectedPeriod = MutableLiveData(1)
    private var source: String? = null
    val monthlyProduct = Transformations.map(PurchaseManager.subscriptionTracker.purchases) { list ->
        list.firstOrNull { it.subscriptionPeriod == "P1M" }
    }
    val yearlyProduct = Transformations.map(PurchaseManager.subscriptionTracker.purchases) { list ->
        list.firstOrNull { it.subscriptionPeriod == "P1Y" }
    }
    val inAppProduct = Transformations.map(PurchaseManager.subscriptionTracker.purchases) { list ->
        list.firstOrNull { it.type == "inapp" }
    }
    val selectedProduct: SkuDetails? get() {
        // A null selectedPeriod falls back to 1, so the yearly product is returned.
        return selectProduct(selectedPeriod.value ?: 1)
    }
    fun init(source: String?) {
        this.source = source
    }
    // 0 = monthly, 1 = yearly, 2 = one-time in-app purchase
    private fun selectProduct(period: Int): SkuDetails? {
        return when (period) {
            // These values come from Transformations.map, which updates them only while they are
            // observed, so unobserved ones may still be null.
            0 -> monthlyProduct.value
            1 -> yearlyProduct.value
            2 -> inAppProduct.value
            else -> null
        }
    }
    fun selectPeriod(view: View, period: Int) {
        // postValue applies later on the main thread, so the product is looked up from the
        // argument rather than from selectedPeriod.value.
        selectedPeriod.postValue(period)
        val product = selectProduct(period)
        if (product != null) {
            PurchaseEventAgent.onSelectProduct(view.context, source, product.sku)
        }
    }
}

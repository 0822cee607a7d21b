package com.bravidor.speedtestmaster.premium.viewmodel

import androidx.databinding.ObservableInt
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.purchase.PurchaseManager

class YearlyViewModel : ViewModel() {
    /**
     * First product with period P1Y. Null when none matches or the list is empty.
     */
    val yearlyProduct = Transformations.map(PurchaseManager.subscriptionTracker.purchases) { products ->
        products.firstOrNull { "P1Y" == it.subscriptionPeriod }
    }
    val discountBadge = ObservableInt(0)
    /** The guide page shown, kept by PurchaseGuideActivity when the pager settles. */
    val currentPage = ObservableInt(0)
}

/*
 * Decides paid status. Domestic channel builds are never premium, yet hasAccess still lets them
 * through.
 */
package com.bravidor.speedtestmaster.premium

import com.bravidor.speedtestmaster.application.ChannelUtil
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil
import app.purchase.PurchaseManager

object PremiumStatus {
    fun isPremium(): Boolean {
        if (ChannelUtil.isDomestic()) {
            return false
        }

        // The user counts as premium if either the stored "is_premium" flag or the billing
        // entitlement store says so.
        return BaseSharedPreferencesUtil.getBoolean("is_premium", false)
                || PurchaseManager.entitlementStore.isEntitled()
    }

    fun hasAccess(): Boolean {
        return isPremium() || ChannelUtil.isDomestic()
    }
}

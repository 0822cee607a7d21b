/*
 * Triggers at most one purchase restore: only after both billing purchases and server entitlements
 * have been delivered, and only when entitlements are empty while purchases exist. Two observers,
 * registered forever at construction, set flags and call restorePurchase, which checks all three
 * flags. For example, purchases [P] arriving first are skipped, and an empty entitlement list then
 * triggers the restore. Non-empty entitlements or empty purchases set restored, so no restore
 * follows.
 */
package app.entitlement

import android.util.Log
import androidx.lifecycle.Observer
import app.purchase.PurchaseManager as PurchaseAgent
import com.android.billingclient.api.Purchase
import com.synerix.android.purchase.data.EntitlementsBean

class RestorePurchaseHelper {

    private var hasPurchases = false
    private var hasEntitlements = false
    private var restored = false


    init {
        PurchaseAgent.purchasesLiveData.observeForever(object : Observer<ArrayList<Purchase>> {
            override fun onChanged(purchases: ArrayList<Purchase>?) {
                hasPurchases = true
                if (purchases.isNullOrEmpty()) {
                    restored = true
                } else {
                    restorePurchase()
                }
            }
        })
        PurchaseAgent.subscriptionRepository.liveData.observeForever(object: Observer<List<EntitlementsBean>?> {
            override fun onChanged(entitlements: List<EntitlementsBean>?) {
                hasEntitlements = true
                if (entitlements.isNullOrEmpty()) {
                    restorePurchase()
                } else {
                    restored = true
                }
            }
        })
    }

    private fun restorePurchase() {
        if (hasEntitlements && hasPurchases && !restored) {
            if (PurchaseAgent.isDebugMode) Log.w("PurchaseAgent::", "RestorePurchaseHelper: restorePurchase")
            PurchaseAgent.billingRepository?.restorePurchase()
            // Set after the call, so later updates never restore again.
            restored = true
        } else {
            if (PurchaseAgent.isDebugMode) Log.w("PurchaseAgent::", "RestorePurchaseHelper: hasGetEntitlements=$hasEntitlements, hasGetPurchases=$hasPurchases, skipRestore=$restored, return")
        }
    }
}

/*
 * Turns every posted entitlement list into an entitled flag in the snapshot store: true for a
 * non-empty list, false for null or empty. Only postValue is overridden. The store is updated at
 * once on the posting thread, before observers receive the value.
 */
package app.entitlement

import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.purchase.PurchaseManager as PurchaseAgent
import app.purchase.entitlement.EntitlementStore
import com.synerix.android.purchase.data.EntitlementsBean

/**
 * Keeps the entitlement snapshot in step with every posted list
 */
class EntitlementLiveData(private val snapshot: EntitlementStore) :
    MutableLiveData<List<EntitlementsBean>?>() {

    override fun postValue(value: List<EntitlementsBean>?) {
        if (PurchaseAgent.isDebugMode) {
            Log.d("PurchaseAgent::", "[EntitlementLiveData]postValue -> $value")
        }
        snapshot.setEntitled(!value.isNullOrEmpty())
        super.postValue(value)
    }

}

/*
 * Persists one entitlement flag in shared preferences and mirrors it in LiveData, which starts
 * from the stored value when the store is built.
 */
package app.purchase.entitlement

import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.purchase.PurchaseManager

class EntitlementStore(private val preferences: SharedPreferences) {

    fun isEntitled(): Boolean {
        return preferences.getBoolean("has_entitlement", false).also {
            if (PurchaseManager.isDebugMode) {
                Log.d("PurchaseAgent::", "[snapshot]get -> $it ")
            }
        }
    }

    val entitlementLiveData = MutableLiveData(isEntitled())

    fun setEntitled(entitled: Boolean) {
        // Skipping unchanged values avoids a redundant write and keeps observers from getting a
        // repeated notification.
        if (isEntitled() == entitled) {
            return
        }
        if (PurchaseManager.isDebugMode) {
            Log.d("PurchaseAgent::", "[snapshot]save -> $entitled ")
        }
        preferences
            .edit()
            .putBoolean("has_entitlement", entitled)
            .apply()

        // postValue lets callers on any thread update observers.
        entitlementLiveData.postValue(entitled)
    }
}

/*
 * Holds SKU details as live data, starting from an empty list.
 */
package app.entitlement

import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.SkuDetails

class PurchaseStore {

    //Google Play 商品详情
    val purchases = MutableLiveData<List<SkuDetails>>(arrayListOf())

}

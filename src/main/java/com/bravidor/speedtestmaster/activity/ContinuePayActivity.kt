/*
 * Shows a prompt offering to retry a subscription purchase for the SKU passed in the intent.
 * startIfNeeded opens it only when a stored preference allows it, then records that it was shown.
 * onCreate looks the SKU up in the subscription tracker's current purchases; with no match it
 * closes at once, otherwise the continue button restarts the billing flow. The screen closes
 * itself once the entitlement LiveData reports true, and destroying it resets the billing
 * connection state.
 */
package com.bravidor.speedtestmaster.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import app.purchase.PurchaseManager
import com.synerix.android.common.lib.utils.getDefaultPreferences
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.base.BaseActivity
import com.bravidor.speedtestmaster.utils.ext.saveShowContinuePay
import com.bravidor.speedtestmaster.utils.ext.shouldShowContinuePay
import com.bravidor.speedtestmaster.utils.purchase.PurchaseEventAgent

class ContinuePayActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_continue_pay)
        findViewById<View>(R.id.ivClose).setOnClickListener {
            finish()
        }
        // This is null when the "sku" extra is missing, the purchase list is not loaded yet, or no
        // tracked purchase has that SKU.
        val skuDetails =
            PurchaseManager.subscriptionTracker.purchases.value?.find { it.sku==intent.getStringExtra("sku") }
        // Returning here means the continue button and the entitlement observer are never set up
        // for this instance.
        if (skuDetails == null) {
            finish()
            return
        }
        findViewById<View>(R.id.tvContinue).setOnClickListener {
            PurchaseEventAgent.onSubscribeFailContinue(this)
            PurchaseManager.launchPurchaseFlow(this, skuDetails)
        }
        // The observer is tied to this activity's lifecycle, so it stops when the screen is
        // destroyed.
        PurchaseManager.entitlementStore.entitlementLiveData.observe(this, Observer {
            if (it) {
                finish()
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        PurchaseManager.billingStateManager.resetConnectionState()
    }

    override fun onResume() {
        super.onResume()
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    companion object {

        fun startIfNeeded(context: Context, sku: String): Boolean {
            if (context.getDefaultPreferences().shouldShowContinuePay()) {
                val intent = Intent(context, ContinuePayActivity::class.java)
                intent.putExtra("sku", sku)
                context.startActivity(intent)
                // The flag is saved only after the activity has been started, so a false return
                // leaves preferences untouched.
                context.getDefaultPreferences().saveShowContinuePay()
                return true
            }
            return false
        }
    }
}

package com.synerix.android.purchase.billing.issue

import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import com.synerix.android.common.lib.utils.safetyShow
import com.synerix.android.purchase.data.EntitlementsBean
import purchase.dialog.PurchaseWarningDialog
import java.lang.ref.WeakReference

/**
 * Tells the user about payment issues: when an entitlement enters account hold or a grace period,
 * or is valid again after one, a PurchaseWarningDialog for it is shown on the bound activity. The
 * last state told per product is kept in the preferences, so each change is told once.
 */
class PaymentIssueManager(private val preferences: SharedPreferences) {

    private var activityRef = WeakReference<AppCompatActivity>(null)

    fun bindActivity(activity: AppCompatActivity) {
        activityRef = WeakReference(activity)
    }

    /**
     * May run on any thread; the dialog is shown on the main thread. Without a bound activity the
     * change is still recorded.
     */
    fun update(oldList: List<EntitlementsBean>, newList: List<EntitlementsBean>) {
        if (oldList == newList) {
            return
        }
        newList.forEach { bean ->
            val key = "payment_issue_${bean.product_identifier}"
            val told = preferences.getString(key, STATE_NONE)
            val state = when {
                bean.isAccountHold() -> STATE_HOLD
                bean.isInGracePeriod() -> STATE_GRACE
                bean.isValid() -> STATE_VALID
                else -> STATE_NONE
            }
            if (state == told) {
                return@forEach
            }
            preferences.edit().putString(key, state).apply()
            val recovered = state == STATE_VALID && (told == STATE_HOLD || told == STATE_GRACE)
            if (state == STATE_HOLD || state == STATE_GRACE || recovered) {
                show(bean)
            }
        }
    }

    private fun show(bean: EntitlementsBean) {
        val activity = activityRef.get() ?: return
        activity.runOnUiThread {
            if (!activity.isDestroyed) {
                PurchaseWarningDialog(activity, bean).safetyShow()
            }
        }
    }

    private companion object {
        const val STATE_NONE = "none"
        const val STATE_VALID = "valid"
        const val STATE_GRACE = "grace"
        const val STATE_HOLD = "hold"
    }
}

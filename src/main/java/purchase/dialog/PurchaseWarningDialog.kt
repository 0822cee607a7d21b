/*
 * Builds a payment-status dialog from an entitlements bean. The constructor sets the layout and
 * stops outside taps from cancelling it. onCreate fills in the picture, title and texts, and
 * onStart sizes the window. Account hold is checked first, then grace period, then validity, and
 * only the first match is shown. If none of them match, the layout keeps its defaults and the OK
 * view gets no listener.
 */
package purchase.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.purchase.PurchaseManager
import com.synerix.android.purchase.data.EntitlementsBean
import com.bravidor.speedtestmaster.R

/**
 * 付款失败或订阅恢复等提示弹窗，根据订阅的状态决定显示内容
 */
class PurchaseWarningDialog(context: Context, private val entitlementsBean: EntitlementsBean) :
    Dialog(context, R.style.CustomDialog) {

    init {
        setContentView(R.layout.purchase_warning_dialog)
        setCanceledOnTouchOutside(false)
    }

    /**
     * Opens the URL through a view intent; any exception, such as no app able to handle it, is
     * caught and printed so the dialog still closes normally.
     */
    private fun launchViewIntent(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).also {
                it.data = Uri.parse(url)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tvDesc1 = findViewById<TextView>(R.id.tvDesc1)
        val tvDesc2 = findViewById<TextView>(R.id.tvDesc2)

        val tvTopTitle = findViewById<TextView>(R.id.tvTopTitle)
        val ivTopPic = findViewById<ImageView>(R.id.ivTopPic)
        val tvOk = findViewById<View>(R.id.tvOk)

        if (entitlementsBean.isAccountHold()) {
            //Account hold
            ivTopPic.setImageResource(R.mipmap.top_pic_pay_failed)
            tvTopTitle.setText(R.string.premium_payment_failed)
            tvDesc1.setText(R.string.desc_account_hold)
            tvDesc2.setText(R.string.desc_fix_payment)
            tvOk.setOnClickListener {
                dismiss()
                val url = "https://play.google.com/store/account/subscriptions"
                launchViewIntent(url)
            }
        } else if (entitlementsBean.isInGracePeriod()) {
            //Grace period
            ivTopPic.setImageResource(R.mipmap.top_pic_pay_failed)
            tvTopTitle.setText(R.string.premium_payment_failed)
            // Whole days left until expiry, truncated by Long division: 36 hours left gives 1, 12
            // hours gives 0, and an already passed expiry gives zero or a negative count.
            val remainDay = ((entitlementsBean.getExpires_date_ms() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000))


            tvDesc1.setText(context.resources.getString(R.string.desc_grace_period, remainDay))
            tvDesc2.setText(R.string.desc_fix_payment)
            tvOk.setOnClickListener {
                dismiss()
                // Links to the Play subscription page for this product; the package name is read
                // from PurchaseManager.application when the view is tapped.
                val url =
                    "https://play.google.com/store/account/subscriptions?sku=${entitlementsBean.getProduct_identifier()}&package=" +
                PurchaseManager.application.packageName
                launchViewIntent(url)
            }
        } else if (entitlementsBean.isValid()) {
            //订阅
            ivTopPic.setImageResource(R.mipmap.top_pic_pay_succeed)
            tvTopTitle.setText(R.string.congratulations)
            tvDesc1.setText(R.string.subscription_recovered)
            // A recovered subscription needs no second line of text, so that view is removed from
            // the layout.
            tvDesc2.visibility = View.GONE
            tvOk.setOnClickListener {
                dismiss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Sets the width to 90% of the screen width, for example 1080 px gives 972, with the
        // height wrapping the content.
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}

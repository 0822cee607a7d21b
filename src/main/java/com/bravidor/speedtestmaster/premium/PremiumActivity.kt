/*
 * Shows the subscription screen and starts a purchase. onCreate inflates the data-bound layout,
 * creates the SubscriptionViewModel and hands it the base class's source. Clicks on the subscribe
 * view log the event, record the chosen SKU and launch the billing flow. The product callbacks and
 * pending-payment handling are overrides called by BasePremiumActivity. Callers should open it
 * through start(), which checks that billing is ready first.
 */
package com.bravidor.speedtestmaster.premium

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.activity.ContinuePayActivity
import com.bravidor.speedtestmaster.databinding.PremiumBinding
import com.bravidor.speedtestmaster.premium.viewmodel.SubscriptionViewModel
import com.bravidor.speedtestmaster.utils.purchase.PurchaseEventAgent
import com.bravidor.speedtestmaster.vo.ProductVO
import app.purchase.PurchaseManager
import purchase.dialog.GooglePayUnavailableDialog

class PremiumActivity : BasePremiumActivity(), View.OnClickListener {

    private var binding: PremiumBinding? = null

    private fun bindClickListeners() {
        binding?.titleView?.setOnClickListener(this)
        binding?.topBinding?.leftIcon?.setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.premium)
        binding?.lifecycleOwner = this

        // ViewModelProvider returns the existing model after a configuration change, so init runs
        // against that same instance. A null source becomes "".
        binding?.viewModel = ViewModelProvider(this).get(SubscriptionViewModel::class.java).apply {
            init(this@PremiumActivity.source ?: "")
        }
        bindClickListeners()
    }

    override fun onProductsLoaded(productList: List<ProductVO>) {
        // postValue lets this callback run off the main thread. The banner is hidden here and also
        // when the product list is empty.
        binding?.viewModel?.showBanner?.postValue(false)
    }

    override fun onProductsEmpty() {
        binding?.viewModel?.showBanner?.postValue(false)

    }

    override fun handlePendingPayment() {
        // Without a bound model or a selected product there is no SKU to resume, so the method
        // returns.
        val sku = binding?.viewModel?.selectedProduct?.sku ?: return
        // The screen closes only when startIfNeeded reports true. A false or null result keeps it
        // open.
        if (ContinuePayActivity.startIfNeeded(this, sku) == true) {
            finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.subscribe -> {
                val offerVO = binding?.viewModel?.selectedProduct ?: return
                // This reads the same "source" extra that start() stores. It is "" when the
                // activity was launched without it.
                val source = intent.getStringExtra("source") ?: ""
                PurchaseEventAgent.onClickSubscribe(this, source, offerVO.sku)
                // The SKU is stored on the listener before the flow is launched. If there is no
                // listener, this step is skipped.
                purchaseListener?.let {
                    it.targetSku = offerVO.sku
                }
                PurchaseManager.launchPurchaseFlow(this, offerVO)
            }

            R.id.text_up_to -> {
                finish()
            }
        }
    }

    companion object {

        @JvmStatic
        fun start(context: Context?, source: String?) {
            // A null context makes this a no-op. Otherwise billing readiness decides between
            // opening this screen and showing the unavailable dialog.
            if (context == null) return
            if (PurchaseManager.isBillingReady()) {
                val intent = Intent(context, PremiumActivity::class.java)
                intent.putExtra("source", source)
                context.startActivity(intent)
            } else {
                GooglePayUnavailableDialog(context).show()
            }
        }
    }
}

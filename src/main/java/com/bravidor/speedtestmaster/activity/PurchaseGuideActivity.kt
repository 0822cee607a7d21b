/*
 * Runs a paged onboarding guide that ends in a yearly-subscription offer. A ViewPager2 fed by
 * GuideAdapter reports when scrolling comes to rest; the current page is then stored in the
 * YearlyViewModel and a per-page event is logged. Clicks from the guide pages and from the offer
 * view all go through onClick. Starting the offer hides the pager and shows the shadow view, whose
 * text shows the yearly product's price and whose subscribe button launches the billing flow for
 * that product. Skipping, pressing back, or the entitlement becoming true opens MainActivity and
 * finishes. onCreate also initialises PurchaseManager and installs a listener that reports
 * purchase success and failure.
 */
package com.bravidor.speedtestmaster.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.purchase.PurchaseManager
import app.listener.PurchaseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.application.SpeedTestApplication
import com.bravidor.speedtestmaster.base.AppUtil
import com.bravidor.speedtestmaster.databinding.OnboardingBinding
import com.bravidor.speedtestmaster.premium.PremiumSource
import com.bravidor.speedtestmaster.premium.guide.GuideAdapter
import com.bravidor.speedtestmaster.premium.viewmodel.YearlyViewModel
import com.bravidor.speedtestmaster.utils.ext.shake
import com.bravidor.speedtestmaster.utils.purchase.PurchaseEventAgent

class PurchaseGuideActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        private val noGuideCountries = listOf("US", "JP", "GB", "SA", "TW")

    }

    /**
     * This is set in onCreate, and every later access goes through safe calls.
     */
    private var binding: OnboardingBinding? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        binding = DataBindingUtil.setContentView(this, R.layout.onboarding)
        binding?.lifecycleOwner = this
        binding?.viewModel = ViewModelProvider(this).get(YearlyViewModel::class.java)
        binding?.pager?.adapter = GuideAdapter(this)
        // The first page is logged here because the callback below fires only when a scroll
        // settles.
        logPageSelected(0)
        binding?.pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    // Only the idle state is handled, so a swipe is logged once, when it comes to
                    // rest. A swipe that snaps back to the same page logs that page again.
                    ViewPager2.SCROLL_STATE_IDLE -> {
                        binding?.pager?.currentItem?.let {
                            binding?.viewModel?.currentPage?.set(it)
                            logPageSelected(it)
                        }
                    }
                }
            }
        })

        binding?.shadowView?.findViewById<TextView>(R.id.tvContent)?.setTextColor(Color.WHITE)
        binding?.shadowView?.findViewById<TextView>(R.id.tvContentExtra1)?.setTextColor(Color.WHITE)
        binding?.shadowView?.findViewById<TextView>(R.id.tvContentExtra2)?.setTextColor(Color.WHITE)
        binding?.shadowView?.findViewById<TextView>(R.id.tvContentExtra3)?.setTextColor(Color.WHITE)
        binding?.shadowView?.findViewById<TextView>(R.id.tvContentExtra4)?.setTextColor(Color.WHITE)

        // Registering the activity as listener routes taps to the tvSub branch of onClick.
        binding?.shadowView?.findViewById<TextView>(R.id.tvSub)?.let {
            it.shake()
            it.setOnClickListener(this)
        }
        binding?.indicatorView?.setOnClickListener(this)
        // The disclaimer is formatted with the price first and the cancel-anytime text second. It
        // is filled only when a non-null product arrives, so tvLeft keeps its layout text until
        // then.
        binding?.viewModel?.yearlyProduct?.observe(this, Observer {
            if (it != null) {
                val cancelAnytime = getString(R.string.cancel_anytime)
                val yearPrice = it.price
                binding?.shadowView?.findViewById<TextView>(R.id.tvLeft)?.text =
                    getString(R.string.yearly_disclaim, yearPrice, cancelAnytime)
            }
        })
        // LiveData delivers its current value when the observer becomes active, so an already
        // entitled user is sent on to MainActivity.
        PurchaseManager.entitlementStore.entitlementLiveData.observe(this, Observer {
            if (it) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        })
        //内购初始化
        PurchaseManager.init(this)
        // This replaces any previously set analytics listener. Every event it sends is tagged with
        // the LAUNCH_VIP source.
        PurchaseManager.analyticsAgent = object : PurchaseListener {
            override fun onPurchaseSuccess(sku: String, autoBuy: Boolean) {
                // Purchases flagged autoBuy send no success events; only purchases with autoBuy
                // false are counted.
                if (!autoBuy) {
                    AppUtil.logEvent("launchVip_04_subscribe_succeed")
                    PurchaseEventAgent.onSubscribeSuccess(
                        SpeedTestApplication.getInstance(),
                        PremiumSource.LAUNCH_VIP.value,
                        sku
                    )
                }
            }

            override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
                // Any non-OK response code, including a user cancelling, is reported as a failure.
                // The SKU falls back to "" when no yearly product is loaded.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    PurchaseEventAgent.onSubscribeFail(
                        SpeedTestApplication.getInstance(),
                        PremiumSource.LAUNCH_VIP.value,
                        binding?.viewModel?.yearlyProduct?.value?.sku ?: ""
                    )
                }
            }

        }
    }

    /**
     * Page 0 maps to 01 and page 1 to 02; any other index, such as 2, maps to 03.
     */
    private fun logPageSelected(it: Int) {
        AppUtil.logEvent(
            when (it) {
                0 -> "launchVip_01_show"
                1 -> "launchVip_02_show"
                else -> "launchVip_03_show"
            }
        )
    }

    /**
     * Back leaves the guide for MainActivity instead of only closing this screen.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is reported on every destroy, including after a skip or a successful purchase.
        PurchaseEventAgent.onVipClose(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The guide pages' skip and start buttons report here through the pager's adapter.
            R.id.tvSkip, R.id.btnSkip -> {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
            // ViewPager2 clamps an index past the last page. The idle callback then stores and
            // logs the new page.
            R.id.nextView -> binding?.pager?.apply {
                this.setCurrentItem(
                    this.currentItem + 1
                    , true
                )
            }
            // The guide switches to the offer view here. No branch restores the hidden views, so
            // the offer stays on screen until the activity finishes.
            R.id.indicatorView, R.id.btnStart -> {
                binding?.pager?.visibility = View.GONE
                binding?.indicatorView?.visibility = View.VISIBLE
                binding?.shadowView?.visibility = View.VISIBLE
                binding?.buttonView?.visibility = View.GONE
                binding?.dividerView?.visibility = View.GONE
                binding?.closeView?.visibility = View.GONE
                AppUtil.logEvent("launchVip_04_show")
                PurchaseEventAgent.onVipShow(this, PremiumSource.LAUNCH_VIP.value)
            }
            R.id.tvSub -> {
                binding?.run {
                    // If no yearly product is loaded yet, the tap does nothing and logs no event.
                    viewModel?.yearlyProduct?.value?.let {
                        AppUtil.logEvent("launchVip_04_subscribe")
                        PurchaseEventAgent.onClickSubscribe(
                            this@PurchaseGuideActivity,
                            PremiumSource.LAUNCH_VIP.value,
                            it.sku
                        )
                        PurchaseManager
                            .launchPurchaseFlow(this@PurchaseGuideActivity, it)
                    }

                }
            }
        }
    }

}

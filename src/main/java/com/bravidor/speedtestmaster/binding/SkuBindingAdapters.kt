/*
 * Data binding adapters that style premium purchase screens from plain integers, booleans and
 * billing SkuDetails. Layouts reference them by attribute name, and each adapter maps its input to
 * a drawable, dimension or string resource. The skuDesc case 1 reads the current subscription list
 * from PurchaseManager and derives a monthly price from the yearly one. Inputs that match no
 * branch leave the view as it was, except premiumTopBg, which falls back to a default image.
 */
package com.bravidor.speedtestmaster.binding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.databinding.BindingAdapter
import app.purchase.PurchaseManager
import com.android.billingclient.api.SkuDetails
import com.bravidor.speedtestmaster.R
import java.util.Currency
import java.util.Locale

object SkuBindingAdapters {

    @JvmStatic
    @BindingAdapter("premiumTopBg")
    fun setPremiumTopBg(view: ImageView, from: Int) {
        view.setImageResource(
            when (from) {
                1 -> R.drawable.img_premium_life_time
                2 -> R.drawable.img_premium_detect
                else -> R.drawable.img_premium_normal
            }
        )
    }


    @JvmStatic
    @BindingAdapter("selectDot")
    fun setSelectDot(view: View, isSelect: Boolean) {
        view.setBackgroundResource(
            if (isSelect) R.drawable.shape_top_stroke_ellipse_shadow else R.drawable.shape_bottom_stroke_ellipse_shadow
        )
        // Selected dots are widened to dp9 and unselected ones narrowed to dp7; getDimension
        // returns pixels, truncated by toInt.
        view.updateLayoutParams {
            width = view.resources.getDimension(
                if (isSelect) R.dimen.dp9 else R.dimen.dp7
            ).toInt()
        }
    }

    @JvmStatic
    @BindingAdapter("skuDesc")
    fun setSkuDesc(view: TextView, type: Int) {
        when (type) {
            0 -> {
                val cancelAnytime = view.context.resources.getString(R.string.cancel_anytime)
                view.text = view.context.resources.getString(R.string.str_text_sku_normal_desc, cancelAnytime)
            }
            1 -> {
                // 获取年度订阅sku
                val yearSku =
                    PurchaseManager.subscriptionTracker.purchases.value?.firstOrNull { it.subscriptionPeriod == "P1Y" }

                if (yearSku != null) {
                    val cancelAnytime = view.context.resources.getString(R.string.cancel_anytime)
                    // Micros divided by 12 and by one million gives the monthly price, e.g.
                    // 11990000 micros becomes 0.99917 and is printed as "1.00"; the decimal
                    // separator follows the default locale.
                    val month = String.format("%.2f", yearSku.priceAmountMicros * 1.0f / 12 / 1000000)
                    val symbol = Currency.getInstance(yearSku.priceCurrencyCode).symbol
                    val money = String.format(Locale.getDefault(), "%s%s", symbol, month)
                    view.text = view.resources.getString(R.string.str_text_sku_month_dsc, money, cancelAnytime)
                }
            }
            2 -> {
                view.setText(R.string.text_sku_free_detect_feature)
            }
        }
    }

    @JvmStatic
    @BindingAdapter("skuIcon")
    fun setSkuIcon(view: ImageView, skuDetails: SkuDetails?) {
        if (skuDetails != null) {
            // Checked in order: monthly, yearly, then one-time in-app products; any other SKU
            // leaves the image unchanged.
            if (skuDetails.subscriptionPeriod == "P1M") {
                view.setImageResource(R.drawable.img_sku_month)
            } else if (skuDetails.subscriptionPeriod == "P1Y") {
                view.setImageResource(R.drawable.img_sku_year)
            } else if (skuDetails.type == "inapp") {
                view.setImageResource(R.drawable.img_sku)
            }
        }
    }


    @JvmStatic
    @BindingAdapter("skuPeriod")
    fun setSkuPeriod(view: TextView, skuDetails: SkuDetails?) {
        if (skuDetails != null) {
            if (skuDetails.subscriptionPeriod == "P1M") {
                view.setText(R.string.str_sku_month)
            } else if (skuDetails.subscriptionPeriod == "P1Y") {
                view.setText(R.string.str_sku_year)
            } else if (skuDetails.type == "inapp") {
                view.setText(R.string.str_sku_lifetime)
            }
        }
    }

}

/*
 * Turns purchase-screen actions into analytics events passed to AppUtil.logEvent. Each method
 * picks one event name and, where it has them, packs the entry point under "from" and the product
 * id into a Bundle; events with no parameters send a null bundle. The private Bundle helpers
 * return the same Bundle, so several puts chain on one instance.
 */
package com.bravidor.speedtestmaster.utils.purchase

import android.content.Context
import android.os.Bundle

import com.bravidor.speedtestmaster.base.AppUtil

object PurchaseEventAgent {
    private const val KEY_PRODUCT_ID = "product_id"
    private const val KEY_FROM = "from"
    private const val EVENT_VIP_SHOW = "vip_show"

    private const val EVENT_VIP_SUBSCRIBE = "vip_subscribe"
    private const val EVENT_VIP_SUBSCRIBE_SUCCEED = "vip_subscribe_succeed"
    private const val EVENT_VIP_SUBSCRIBE_FAILED = "vip_subscribe_failed"
    private const val EVENT_VIP_SUBSCRIBE_FAILED_CONTINUE = "vip_subscribe_failed_continue"
    private const val EVENT_VIP_RESTORE = "vip_restore"
    private const val EVENT_VIP_RESTORE_SUCCESS = "vip_restore_success"
    private const val EVENT_VIP_PRODUCT = "vip_product"
    private const val EVENT_VIP_CLOSE = "vip_close"

    fun onVipShow(context: Context, from: String?) {
        // A null from is still stored, as a null string under the "from" key.
        val bundle = Bundle().putFrom(from)
        AppUtil.logEvent(EVENT_VIP_SHOW, bundle)
    }

    /**
     * Selection and subscribe events carry the same two parameters, so they can be matched by
     * source and product id.
     */
    fun onSelectProduct(context: Context, from: String?, productId: String) {
        val bundle = Bundle().putFrom(from).putProductId(productId)
        AppUtil.logEvent(EVENT_VIP_PRODUCT, bundle)
    }

    fun onClickSubscribe(context: Context, from: String?, productId: String) {
        val bundle = Bundle().putFrom(from).putProductId(productId)
        AppUtil.logEvent(EVENT_VIP_SUBSCRIBE, bundle)
    }

    /**
     * Success and failure use separate event names but the same parameters as the subscribe click.
     */
    fun onSubscribeSuccess(context: Context, from: String?, productId: String) {
        val bundle = Bundle().putFrom(from).putProductId(productId)
        AppUtil.logEvent(EVENT_VIP_SUBSCRIBE_SUCCEED, bundle)
    }

    fun onSubscribeFail(context: Context, from: String?, productId: String) {
        val bundle = Bundle().putFrom(from).putProductId(productId)
        AppUtil.logEvent(EVENT_VIP_SUBSCRIBE_FAILED, bundle)
    }

    /**
     * The failure-continue, restore and close events carry neither source nor product.
     */
    fun onSubscribeFailContinue(context: Context) {
        AppUtil.logEvent(EVENT_VIP_SUBSCRIBE_FAILED_CONTINUE, null)
    }

    fun onRestore(context: Context) {
        AppUtil.logEvent(EVENT_VIP_RESTORE, null)
    }

    fun onRestoreSuccess(context: Context) {
        AppUtil.logEvent(EVENT_VIP_RESTORE_SUCCESS, null)
    }

    fun onVipClose(context: Context) {
        AppUtil.logEvent(EVENT_VIP_CLOSE, null)
    }

    private fun Bundle.putFrom(from: String?) = apply {
        putString(KEY_FROM, from)
    }

    private fun Bundle.putProductId(id: String) = apply {
        putString(KEY_PRODUCT_ID, id)
    }
}

package com.synerix.android.purchase.data;

/**
 * Body of the purchase backend's answer to a posted receipt: the user's entitlements after the
 * receipt was checked.
 */
public class ReceiptData extends EntitlementsData {
}

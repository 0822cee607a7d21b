package com.synerix.android.purchase.data;

import java.util.List;

/**
 * Body of the purchase backend's entitlements answer: every entitlement of the user, valid or not.
 */
public class EntitlementsData {
    private List<EntitlementsBean> entitlements;

    public List<EntitlementsBean> getEntitlements() {
        return entitlements;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{entitlements=" + entitlements + "}";
    }
}

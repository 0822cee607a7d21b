/*
 * Chooses a UserCategory and hands it to a CategoryCallback on the calling thread. resolveCategory
 * settles the locale, test-check and channel cases itself and passes other users to
 * dispatchCategory. dispatchCategory uses the category held by SpeedTestApplication and, when that
 * is UNKNOWN, the cached "is_premium" flag and then the purchase entitlement store. A null
 * callback is allowed on every path; the result is then discarded.
 */
package com.bravidor.speedtestmaster.premium.category;

import com.bravidor.speedtestmaster.base.Cheater;
import com.bravidor.speedtestmaster.base.UserCategory;
import com.bravidor.speedtestmaster.application.ChannelUtil;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

import app.purchase.PurchaseManager;

public class CategoryResolver {

    /**
     * Volatile so that a thread skipping the lock never sees a partly constructed instance.
     */
    private static volatile CategoryResolver instance;

    public static CategoryResolver getInstance() {
        if (instance == null) {
            synchronized (CategoryResolver.class) {
                if (instance == null) {
                    instance = new CategoryResolver();
                }
            }
        }
        return instance;
    }

    public void resolveCategory(CategoryCallback callback) {
        // True only when ChannelUtil reports no non-Chinese locale and Cheater is not checking;
        // every other case gets VIP at once, without consulting purchases.
        boolean testModeOff = !ChannelUtil.isNonChineseLocale() && !Cheater.getInstance().isChecking();
        if (testModeOff) {
            if (ChannelUtil.isDomestic()) {
                if (callback != null) {
                    callback.onUserCategory(UserCategory.CLASSIC);
                }
            } else {
                dispatchCategory(callback);
            }
        } else {
            if (callback != null) {
                callback.onUserCategory(UserCategory.VIP);
            }
        }
    }

    public void dispatchCategory(CategoryCallback callback) {
        UserCategory category = SpeedTestApplication.getInstance().getUserCategory();
        switch (category) {
            case VIP:
                if (callback != null) {
                    callback.onUserCategory(UserCategory.VIP);
                }
                break;
            case GENERAL:
                if (callback != null) {
                    callback.onUserCategory(UserCategory.GENERAL);
                }
                break;
            case UNKNOWN:
                // Fall back to the locally cached premium flag before asking the purchase store
                boolean isPremium = BaseSharedPreferencesUtil.getBoolean("is_premium", false);
                if (isPremium) {
                    if (callback != null) {
                        callback.onUserCategory(UserCategory.VIP);
                    }
                } else if (callback != null) {
                    // Neither the application nor the cached flag marks the user premium, so the
                    // entitlement store decides between VIP and GENERAL.
                    callback.onUserCategory(getUserCategory());
                }
        }
    }

    /**
     * Reads only the purchase entitlement, ignoring both the cached flag and the application's
     * stored category.
     */
    public UserCategory getUserCategory() {
        return PurchaseManager.INSTANCE.getEntitlementStore().isEntitled() ? UserCategory.VIP : UserCategory.GENERAL;
    }
}

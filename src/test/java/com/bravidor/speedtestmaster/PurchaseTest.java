/*
 * Follows one paid subscription from the main screen to premium status, with the store set to let
 * the user pay. A subscribe tap on the paywall must end with an entitlement, a single receipt at
 * the purchase backend, the entitlement flag saved, the store purchase acknowledged and the user
 * category moved from GENERAL to VIP. The paywall is reached through PremiumTest's helpers, and an
 * ad cached before the purchase must be gone afterwards.
 */
package com.bravidor.speedtestmaster;

import com.android.billingclient.api.BillingClient;
import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.ad.AdManager;
import com.bravidor.speedtestmaster.ad.AdScene;
import com.bravidor.speedtestmaster.base.UserCategory;
import com.bravidor.speedtestmaster.premium.PremiumActivity;
import com.bravidor.speedtestmaster.premium.category.CategoryResolver;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.purchase.PurchaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A purchase the user pays for (the store stand-in lets them only at this test's call): the receipt
 * reaches the purchase backend, the purchase is acknowledged, the entitlement is stored and the
 * user counts as premium; the paywall clears the cached ads and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PurchaseTest extends AppTestBase {

    @Test
    public void aPaidPurchaseIsVerifiedAcknowledgedAndMakesTheUserPremiumWithAdsCleared() throws Exception {
        // This is the same reset as PremiumTest's setup, plus setTestPays, which is what lets the
        // subscribe tap complete.
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
        BillingClient.resetTestStore();
        AppDriver.backend().clearPurchases();
        BillingClient.setTestPays(true);
        MainActivity main = PremiumTest.startMain();
        // The result-screen interstitial must be cached first, so its later absence shows that the
        // purchase cleared it rather than that it never loaded.
        String unit = AdScene.INTERSTITIAL_RESULT.getUnitId();
        assertTrue(AppDriver.waitFor(() -> AdManager.getInstance().getCachedAd(unit) != null, 5000));
        // This is the baseline category before paying; the last assertion expects VIP.
        assertEquals(UserCategory.GENERAL, CategoryResolver.getInstance().getUserCategory());
        PremiumActivity paywall = PremiumTest.openPaywall(main);
        // Waiting for the yearly price ensures the products are loaded before subscribe is tapped.
        assertTrue(AppDriver.waitFor(() -> PremiumTest.texts(paywall.getWindow().getDecorView()).contains("$11.94"), 5000));

        paywall.findViewById(R.id.subscribe).performClick();
        // The entitlement is the state to wait for; the checks after it assume the purchase flow
        // has reached it within ten seconds.
        assertTrue(AppDriver.waitFor(() -> PurchaseManager.INSTANCE.getEntitlementStore().isEntitled(), 10000));
        assertTrue(paywall.isFinishing());
        assertNull("ads are cleared", AdManager.getInstance().getCachedAd(unit));
        List<JsonObject> receipts = AppDriver.backend().receipts();
        assertEquals(1, receipts.size());
        assertEquals("premium_12_months_20190618", receipts.get(0).get("product_id").getAsString());
        // is_restore must be false for a new purchase. user_id must be the locally stored user id
        // in string form.
        assertFalse(receipts.get(0).get("is_restore").getAsBoolean());
        assertEquals(String.valueOf(BaseSharedPreferencesUtil.readUserId()), receipts.get(0).get("user_id").getAsString());
        // The entitlement is also written to the purchase_preferences file under has_entitlement.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("purchase_preferences", 0)
                .getBoolean("has_entitlement", false));
        // Acknowledgement is polled on its own rather than asserted at once. The first
        // subscription purchase the billing client reports must be acknowledged within five
        // seconds.
        assertTrue(AppDriver.waitFor(() -> PurchaseManager.INSTANCE.getBillingRepository().getPlayStoreBillingClient()
                .queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList().get(0).isAcknowledged(), 5000));
        assertEquals(UserCategory.VIP, CategoryResolver.getInstance().getUserCategory());
    }
}

/*
 * Covers the trial that grants premium without a purchase, and the older purchase manager's
 * answers. The trial state lives in shared preferences as a test counter and a deadline, both set
 * up when the trial starts. The test edits those keys directly to move the deadline or restart the
 * week. The older manager is initialised with the product key and queried through ProxyManager,
 * whose answers are collected in lists and awaited before they are checked.
 */
package com.bravidor.speedtestmaster;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.BaseCallback;
import com.bravidor.speedtestmaster.base.UserCategory;
import com.bravidor.speedtestmaster.premium.product.PropertyFactory;
import com.bravidor.speedtestmaster.premium.proxy.ProxyManager;
import com.bravidor.speedtestmaster.premium.trial.TrialManager;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.purchase.PurchaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Premium without a purchase: only the trial rule (15 tests within its week) unlocks it, and the
 * older purchase manager reports no paid user, even for a purchase the store holds, since no
 * purchase carries a signature its key accepts.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumRulesTest extends AppTestBase {

    @Test
    public void fifteenTestsWithinTheTrialWeekUnlockPremiumAndNothingLessDoes() {
        TrialManager trial = TrialManager.getInstance();
        trial.incrementTestCount();
        // Counting before startActivity writes nothing, so the counter key does not exist yet.
        assertFalse("no trial runs before it is started", BaseSharedPreferencesUtil.contains("unlock_test_times"));
        trial.startActivity();
        for (int i = 0; i < 15; i++) {
            trial.incrementTestCount();
        }
        // With the deadline moved into the past, fifteen counted tests unlock nothing.
        BaseSharedPreferencesUtil.putLong("activity_deadline", System.currentTimeMillis() - 1);
        assertFalse("the week ended before the result", trial.unlockIfTestsDone());

        // A new trial week, as startActivity sets it up.
        BaseSharedPreferencesUtil.putLong("unlock_test_times", 0);
        BaseSharedPreferencesUtil.putLong("activity_deadline", System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);
        for (int i = 0; i < 14; i++) {
            trial.incrementTestCount();
        }
        // Fourteen of fifteen tests leave one remaining and no unlock; the fifteenth unlocks.
        assertEquals(1, trial.getRemainingTests());
        assertFalse(trial.unlockIfTestsDone());
        trial.incrementTestCount();
        assertTrue(trial.unlockIfTestsDone());
        // The unlock writes the premium flag and makes the user VIP, separately from the purchase
        // entitlement, which stays off.
        assertTrue(BaseSharedPreferencesUtil.getBoolean("is_premium", false));
        assertEquals(UserCategory.VIP, SpeedTestApplication.getInstance().getUserCategory());
        assertFalse("no purchase was made", PurchaseManager.INSTANCE.getEntitlementStore().isEntitled());
    }

    @Test
    public void theOlderPurchaseManagerFindsNoPaidUserEvenWhenTheStoreHoldsAPurchase() throws Exception {
        BillingClient.resetTestStore();
        com.zalsabex.android.purchase.PurchaseManager.init(RuntimeEnvironment.getApplication(), PropertyFactory.PUBLIC_KEY);
        List<UserCategory> answers = new ArrayList<>();
        ProxyManager.getInstance().fetchPurchases(answers::add);
        // Each fetch calls back once, so waiting for the list size tells the two calls apart.
        assertTrue(AppDriver.waitFor(() -> answers.size() == 1, 5000));
        BillingClient.addTestOwnedPurchase("premium_12_months_20190618");
        ProxyManager.getInstance().fetchPurchases(answers::add);
        assertTrue(AppDriver.waitFor(() -> answers.size() == 2, 5000));
        // Both answers are GENERAL, before and after the store holds a yearly purchase.
        assertEquals(List.of(UserCategory.GENERAL, UserCategory.GENERAL), answers);

        List<Object> details = new ArrayList<>();
        ProxyManager.getInstance().getSkuDetail(new BaseCallback() {
            @Override
            public void onNext(Object result) {
                details.add(result);
            }

            @Override
            public void onFailed() {
            }
        });
        assertTrue(AppDriver.waitFor(() -> details.size() == 1, 5000));
        // The first detail returned is the monthly product.
        assertEquals("premium_1_month_20190618", ((SkuDetails) details.get(0)).getSku());
    }
}

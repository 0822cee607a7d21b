/*
 * Runs the app's purchase flow against a store and a purchase backend that the test controls, and
 * watches the warnings the main screen shows. Each payment state is set on the backend, then the
 * app is closed and started again. After each restart, the count of warning dialogs shown so far
 * must be one more than before. Dialogs are counted from Robolectric's list of all shown dialogs,
 * which keeps growing across relaunches, so the counts are cumulative. The Chinese locale is set,
 * and expected texts are read through getString so they match whatever that locale resolves to.
 */
package com.bravidor.speedtestmaster;

import android.app.Dialog;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.purchase.PurchaseManager;
import purchase.dialog.PurchaseWarningDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What happens to a purchase after it is made: one the store holds but the purchase backend does
 * not know is restored at start; the store's later payment states reach the user as a warning on
 * the main screen, each change once (grace period, account hold without premium, recovered).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PaymentRulesTest extends AppTestBase {
    private static final String MONTHLY = "premium_1_month_20190618";
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void anOwnedPurchaseIsRestoredThenEachPaymentStateChangeIsToldOnce() throws Exception {
        // Store, backend and consent flag are all set before the first start, so the only purchase
        // present is the owned monthly one.
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
        BillingClient.resetTestStore();
        AppDriver.backend().clearPurchases();
        BillingClient.addTestOwnedPurchase(MONTHLY);
        MainActivity main = PremiumTest.startMain();
        assertTrue(AppDriver.waitFor(PurchaseManager.INSTANCE.getEntitlementStore()::isEntitled, 10000));
        List<JsonObject> receipts = AppDriver.backend().receipts();
        assertEquals(1, receipts.size());
        assertEquals(MONTHLY, receipts.get(0).get("product_id").getAsString());
        // The owned purchase reaches the backend exactly once, marked as a restore.
        assertTrue(receipts.get(0).get("is_restore").getAsBoolean());
        assertEquals(0, warnings());

        // State 0 with an end three days and an hour ahead is shown as a grace period of 3 days,
        // and premium stays active during it.
        AppDriver.backend().setPaymentState(MONTHLY, 0, System.currentTimeMillis() + 3 * DAY + 3600_000L);
        Dialog grace = relaunchAndWarn(1);
        assertEquals(main.getString(R.string.desc_grace_period, 3L), text(grace, R.id.tvDesc1));
        assertTrue(PurchaseManager.INSTANCE.getEntitlementStore().isEntitled());

        // The same state with an end one day in the past is an account hold, and the entitlement
        // is then withdrawn.
        AppDriver.backend().setPaymentState(MONTHLY, 0, System.currentTimeMillis() - DAY);
        Dialog hold = relaunchAndWarn(2);
        assertEquals(main.getString(R.string.desc_account_hold), text(hold, R.id.tvDesc1));
        assertTrue(AppDriver.waitFor(() -> !PurchaseManager.INSTANCE.getEntitlementStore().isEntitled(), 5000));

        // State 1 with an end 30 days ahead reads as recovered and restores the entitlement.
        AppDriver.backend().setPaymentState(MONTHLY, 1, System.currentTimeMillis() + 30 * DAY);
        Dialog recovered = relaunchAndWarn(3);
        assertEquals(main.getString(R.string.subscription_recovered), text(recovered, R.id.tvDesc1));
        assertTrue(AppDriver.waitFor(PurchaseManager.INSTANCE.getEntitlementStore()::isEntitled, 5000));

        relaunch();
        // The condition is never true, so this just waits 1.5 seconds for any dialog that might
        // appear.
        AppDriver.waitFor(() -> false, 1500);
        assertEquals("an unchanged state is not told again", 3, warnings());
    }

    private static void relaunch() {
        AppDriver.closeAll();
        PremiumTest.startMain();
    }

    private static Dialog relaunchAndWarn(int count) throws Exception {
        relaunch();
        // count is the total of warnings across all launches, not only those of this launch.
        assertTrue(AppDriver.waitFor(() -> warnings() == count, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PurchaseWarningDialog && dialog.isShowing());
        return dialog;
    }

    private static long warnings() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PurchaseWarningDialog).count();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

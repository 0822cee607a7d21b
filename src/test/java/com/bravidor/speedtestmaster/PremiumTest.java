/*
 * Drives the app from its main screen through the History tab's robot prompt to the paywall, and
 * checks what the paywall shows and what a subscribe tap does when the store does not let the
 * purchase through. Each test starts from a reset store, an empty purchase backend and the consent
 * flag cleared. The static helpers are also called by PurchaseTest, in this order: startMain, then
 * openPaywall, then texts to read what the paywall displays.
 */
package com.bravidor.speedtestmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.bravidor.speedtestmaster.activity.ContinuePayActivity;
import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.premium.PremiumActivity;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.purchase.PurchaseManager;
import purchase.dialog.GooglePayUnavailableDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paywall as this (domestic, Chinese-locale) build reaches it: the History tab's robot prompt
 * of a classic user opens premium/PremiumActivity with the store's products once billing, started
 * by the main screen, is ready; the store stand-in charges only when a test lets its user pay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PremiumTest extends AppTestBase {

    /**
     * Runs before each test so that no store setting or stored purchase from an earlier test
     * carries over. Clearing the consent flag keeps the consent dialog from opening on start.
     */
    @Before
    public void unpaidStore() throws Exception {
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
        BillingClient.resetTestStore();
        AppDriver.backend().clearPurchases();
    }

    @Test
    public void paywallShowsTheStoresProductsAndASubscribeEndsUnpaid() throws Exception {
        // The three prices are looked for anywhere in the visible view tree, so the check holds
        // whichever views carry them. The test fails if they do not all appear within five
        // seconds.
        MainActivity main = startMain();
        PremiumActivity paywall = openPaywall(main);
        assertTrue(AppDriver.waitFor(() -> texts(paywall.getWindow().getDecorView()).containsAll(
                List.of("$1.99", "$11.94", "$29.99")), 5000));

        // With the store not paying, subscribe does not buy anything; it replaces the paywall with
        // the continue-payment screen.
        paywall.findViewById(R.id.subscribe).performClick();
        // Unpaid: the continue-payment screen opens in the paywall's place, once.
        Intent next = waitForStarted(paywall, ContinuePayActivity.class);
        assertTrue(paywall.isFinishing());
        // The sku extra names the product the paywall tried to buy. The retry screen is launched
        // with the very intent the paywall sent.
        assertEquals("premium_12_months_20190618", next.getStringExtra("sku"));
        ContinuePayActivity retry = AppDriver.start(ContinuePayActivity.class, next).get();
        retry.findViewById(R.id.tvContinue).performClick();
        // A condition that never holds makes waitFor use its whole timeout, which gives pending
        // work 500 ms to run before the checks that follow.
        AppDriver.waitFor(() -> false, 500);
        // Continuing the payment still ends unpaid: no entitlement is held and the backend has
        // received no receipt.
        assertFalse(PurchaseManager.INSTANCE.getEntitlementStore().isEntitled());
        assertTrue(AppDriver.backend().receipts().isEmpty());

        // A second paywall from the same main screen checks that the continue screen is offered
        // only once: subscribe now starts nothing and the paywall stays open.
        PremiumActivity again = openPaywall(main);
        AppDriver.waitFor(() -> false, 500);
        again.findViewById(R.id.subscribe).performClick();
        AppDriver.waitFor(() -> false, 500);
        assertNull("continue-payment shows once", shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    @Test
    public void withTheStoreOutOfReachThePromptSaysBillingIsUnavailable() throws Exception {
        // Billing is made unavailable before the main screen starts, so the prompt never sees a
        // ready store.
        BillingClient.setTestAvailable(false);
        MainActivity main = startMain();
        AppDriver.waitFor(() -> false, 500);
        tapRobot(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The robot tap shows the unavailable dialog instead of starting any activity.
        assertTrue(dialog instanceof GooglePayUnavailableDialog && dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Uses the launcher intent, retargeted at MainActivity, so the start follows the same path as
     * a user's launch.
     */
    static MainActivity startMain() {
        return AppDriver.startMain(AppDriver.launcherIntent().setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
    }

    /** Taps the History tab's robot prompt and opens the screen it starts, once billing is ready. */
    static PremiumActivity openPaywall(MainActivity main) throws Exception {
        // The tap waits until billing is ready and the purchases list has a value. If that state
        // is not reached within five seconds, the test fails here rather than at a later, less
        // clear check.
        assertTrue(AppDriver.waitFor(() -> PurchaseManager.INSTANCE.isBillingReady()
                && PurchaseManager.INSTANCE.getPurchasesLiveData().getValue() != null, 5000));
        tapRobot(main);
        // Robolectric records started activities instead of creating them, so the paywall is
        // launched by hand from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(PremiumActivity.class.getName(), intent.getComponent().getClassName());
        return AppDriver.start(PremiumActivity.class, intent).get();
    }

    static void tapRobot(MainActivity main) throws Exception {
        // selectTab switches the bottom navigation and returns the fragment found under the given
        // tag. The fragment's view must already exist, so call this only on a started main screen.
        Fragment history = AppDriver.selectTab(main, R.id.navigation_history, "history");
        history.getView().findViewById(R.id.robot_icon).performClick();
    }

    static Intent waitForStarted(Activity from, Class<? extends Activity> started) throws Exception {
        // A one-element array lets the lambda pass out the intent it pulled, because a lambda can
        // only capture effectively final locals. Each getNextStartedActivity call consumes the
        // intent it returns, so the intent must be kept on the first non-null read.
        Intent[] next = new Intent[1];
        assertTrue(AppDriver.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5000));
        assertEquals(started.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Collects the text of every visible TextView under view, depth first in child order. A view
     * that is not VISIBLE cuts off its whole subtree, so text inside a hidden container is never
     * returned. Subclasses of TextView, such as buttons, count as well.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

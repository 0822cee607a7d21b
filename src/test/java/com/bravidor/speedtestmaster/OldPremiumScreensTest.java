/*
 * Robolectric tests that open two premium screens by explicit intents and follow their purchase
 * flows against an unpaid store. The @Before step clears the consent-dialog flag, resets the
 * billing test store and empties the backend stub's purchases, so each test starts with no
 * entitlement. The guide test walks the pager to its last page, on to the yearly offer and back to
 * skip; the paywall test waits for billing, opens the screen through its static start helper and
 * checks which SKU the purchase button hands to ContinuePayActivity.
 */
package com.bravidor.speedtestmaster;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.bravidor.speedtestmaster.activity.ContinuePayActivity;
import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.activity.PurchaseGuideActivity;
import com.bravidor.speedtestmaster.premium.AdvancedPingPremiumActivity;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.purchase.PurchaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The premium screens no current route opens, started by their intents: the purchase guide (its
 * pages, then its yearly offer) and the older paywall; both buy through the same store, unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class OldPremiumScreensTest extends AppTestBase {

    @Before
    public void unpaidStore() throws Exception {
        // Sets consent_info_dialog to false before any screen is started in these tests.
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
        BillingClient.resetTestStore();
        AppDriver.backend().clearPurchases();
    }

    @Test
    public void purchaseGuidePagesLeadToTheYearlyOfferAndSkipGoesToTheMainScreen() throws Exception {
        PurchaseGuideActivity guide = AppDriver.start(PurchaseGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PurchaseGuideActivity.class)).get();
        ViewPager2 pager = guide.findViewById(R.id.pager);
        // The pager must have three pages; the button on page index 2 is looked up only after that
        // page is shown, because ViewPager2 builds page views as pages are reached.
        assertEquals(3, pager.getAdapter().getItemCount());
        assertTrue(AppDriver.waitFor(() -> PremiumTest.texts(pager).contains(guide.getString(R.string.str_know_your_clean)), 3000));
        pager.setCurrentItem(2, false);
        assertTrue(AppDriver.waitFor(() -> guide.findViewById(R.id.btnStart) != null, 3000));
        guide.findViewById(R.id.btnStart).performClick();
        assertEquals(View.GONE, pager.getVisibility());
        // After the start button the pager is gone and the shadow view is shown; the price line
        // below must then fill in within 5 s.
        assertEquals(View.VISIBLE, guide.findViewById(R.id.shadowView).getVisibility());
        TextView price = guide.findViewById(R.id.tvLeft);
        assertTrue(AppDriver.waitFor(() -> price.getText().toString().startsWith("$11.94 per year."), 5000));

        guide.findViewById(R.id.tvSub).performClick();
        // A waitFor whose condition is never true serves as a plain 500 ms pause; its false result
        // is ignored.
        AppDriver.waitFor(() -> false, 500);
        assertFalse(guide.isFinishing());
        // Tapping subscribe leaves the guide open and grants no entitlement, since the reset store
        // holds no purchase.
        assertFalse(PurchaseManager.INSTANCE.getEntitlementStore().isEntitled());

        // The start button hid the pager, so it is made visible again and moved to page 0 before
        // skip is tapped.
        pager.setVisibility(View.VISIBLE);
        pager.setCurrentItem(0, false);
        AppDriver.waitFor(() -> false, 300);
        guide.findViewById(R.id.btnSkip).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void olderPaywallListsTheProductsAndBuysTheSelectedOne() throws Exception {
        MainActivity main = PremiumTest.startMain();
        assertTrue(AppDriver.waitFor(PurchaseManager.INSTANCE::isBillingReady, 5000));
        AdvancedPingPremiumActivity.start(main, "advanced_ping");
        Intent intent = shadowOf(main).getNextStartedActivity();
        AdvancedPingPremiumActivity paywall = AppDriver.start(AdvancedPingPremiumActivity.class, intent).get();
        RecyclerView products = paywall.findViewById(R.id.rv_subscribe);
        // Polls up to 5 s for the product list to hold three entries.
        assertTrue(AppDriver.waitFor(() -> products.getAdapter().getItemCount() == 3, 5000));
        assertEquals(guideText(paywall, R.string.advanced_ping_premium_title), ((TextView) paywall.findViewById(R.id.title)).getText().toString());

        paywall.findViewById(R.id.atv_purchase).performClick();
        Intent next = PremiumTest.waitForStarted(paywall, ContinuePayActivity.class);
        // No product was tapped, so this SKU is the one the paywall has selected when it opens.
        assertEquals("premium_1_month_20190618", next.getStringExtra("sku"));
        assertFalse(PurchaseManager.INSTANCE.getEntitlementStore().isEntitled());
    }

    /**
     * Reads a string resource from the given activity, here to compare with the paywall's title
     * text.
     */
    private static String guideText(android.app.Activity activity, int id) {
        return activity.getString(id);
    }
}

/*
 * Checks the older ad mediation: AdProvider's parsed config must hold every platform section but
 * not the placement list, must map places to scenario ids, and must have initialised each
 * platform, which is seen through that platform's log tag. A config applied later must merge in
 * new places and re-initialise a platform with its new id. The two background-ad activities must
 * finish without fill and stay open with the ad shown when StandInAd fills. StandInAd's fill flag
 * is shared static state, so it is switched off after every test.
 */
package com.bravidor.speedtestmaster;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.bravidor.speedtestmaster.activity.GotoBackgroundAdActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import co.melrenex.ad.base.AdHelper;
import co.melrenex.ad.base.AdProvider;
import co.melrenex.ad.base.StandInAd;
import co.melrenex.ad.libadmob.view.NativeInterstitialActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The older ad mediation: AdProvider starts with the process from the manifest, reads its raw
 * config and initialises the platforms the manifest names; the background-ad screens show the
 * place's ad or close.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMediationTest extends AppTestBase {

    @After
    public void noFill() {
        // This runs even when an assertion fails inside the loop below, so a later test never
        // inherits fill left switched on.
        StandInAd.setTestFill(false);
    }

    @Test
    public void theProviderLoadsItsConfigAndInitialisesEachConfiguredPlatform() {
        // containsAll allows the config to hold more platforms than these six; only their presence
        // is required.
        assertTrue(AdProvider.Companion.getAdConfigs().keySet().containsAll(Arrays.asList(
                "admob_ad", "facebook_ad", "gdt_ad", "du_ad", "cloudmobi_ad", "youmi_ad")));
        // The placement list is read through getScenarioIds rather than being kept as a platform
        // config.
        assertFalse(AdProvider.Companion.getAdConfigs().containsKey("ad_placement"));
        // Place 4 maps to exactly one scenario, 3, in the config read at start.
        assertEquals(Collections.singletonList(3), AdProvider.Companion.getScenarioIds(4));
        // Each platform shows that it was initialised by logging its app id under its own tag.
        assertTrue(logged("CTService", "init app id YOUR_CLOUDMOBI_APP_ID"));
        assertTrue(logged("YoumiAd", "init app id YOUR_YOUMI_APP_ID"));
        // Without its own asset, the Du platform gets a config naming its native placement.
        assertTrue(logged("DuAdNetwork", "\"pid\":\"YOUR_DU_NATIVE_ID\""));

        // A config applied later adds its places and replaces a platform's ids.
        AdProvider.Companion.loadConfigMap(AdHelper.Companion.parse("{\"ad_placement\":[{\"place_id\":5,\"ad_scenario\":2}],"
                + "\"cloudmobi_ad\":{\"ad_app_id\":\"NEW\",\"ad_app_secret\":\"\",\"splash_ad_id\":\"\","
                + "\"interstitial_ad_id\":\"\",\"native_ad_id\":\"\"}}"));
        // The merged placement adds place 5 with scenario 2.
        assertEquals(Collections.singletonList(2), AdProvider.Companion.getScenarioIds(5));
        assertEquals("NEW", AdProvider.Companion.getAdConfigs().get("cloudmobi_ad").getString("ad_app_id"));
        // The platform is initialised again with the replaced id, so a second init message under
        // the same tag now carries the new id.
        assertTrue(logged("CTService", "init app id NEW"));
    }

    @Test
    public void theBackgroundAdScreensShowTheirPlacesAdOrClose() {
        // Both screens get the same two-step check, and fill is switched off again at the end of
        // each pass, so the second screen also starts its first step without fill.
        for (Class<? extends Activity> screen : Arrays.asList(GotoBackgroundAdActivity.class, NativeInterstitialActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
            // Without fill the screen finishes itself during setup.
            assertTrue(screen.getName(), AppDriver.start(screen, intent).get().isFinishing());
            StandInAd.setTestFill(true);
            // A new instance is built from the same intent, now with fill switched on.
            Activity shown = AppDriver.start(screen, intent).get();
            assertFalse(screen.getName(), shown.isFinishing());
            // The ad counts only if the "Ad" text is found and shown inside the activity's content
            // view.
            assertTrue(AdScenesTest.showsAd((ViewGroup) shown.findViewById(android.R.id.content)));
            StandInAd.setTestFill(false);
        }
    }

    private static boolean logged(String tag, String text) {
        // The match uses contains, so a log message with more text around the expected words still
        // counts.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }
}

/*
 * Tests the ticket-snatch web page with its test screen, and the location service, each started
 * from a plain intent. The page starts the test screen for a result and receives a
 * SnatchTicketSession back. It then loads the result page and, once that page finishes, calls its
 * showResult JavaScript with the figures as JSON; the tests read that call back from the web
 * view's last loaded URL. The location service is fed simulated GPS fixes, and its stored address
 * and coordinates are read from shared preferences.
 */
package com.bravidor.speedtestmaster;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.core.CommonPreferenceDao;
import com.bravidor.speedtestmaster.core.LocationService;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.snatch.SnatchTicketActivity;
import com.bravidor.speedtestmaster.snatch.SnatchTicketSession;
import com.bravidor.speedtestmaster.snatch.SnatchTicketWebActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ticket-snatch screens and the location service, each started
 * by its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class SnatchAndLocationTest extends AppTestBase {

    @Test
    public void snatchScreenRunsItsTestAndItsPageShowsTheSuccessRate() throws Exception {
        // Two slower saved tests, so the new one ranks above them.
        HistoryTest.save(30, 1, 20, 1, "home-wifi");
        // Both saved tests share the new test's network name, so they are the ones it is ranked
        // against.
        HistoryTest.save(20, 1, 20, 1, "home-wifi");
        Application app = RuntimeEnvironment.getApplication();
        SnatchTicketWebActivity web = AppDriver.start(SnatchTicketWebActivity.class,
                new Intent(app, SnatchTicketWebActivity.class)).visible().get();
        WebView page = web.findViewById(R.id.web_view);
        ShadowWebView shadowPage = shadowOf(page);
        // The page host comes from a system property. The path's slash is percent-encoded in the
        // loaded URL.
        String pages = System.getProperty("host.speedtest.ufile.ucloud.com.cn");
        assertEquals(pages + "/speedtest%2Fsnatch_ticket.html", shadowPage.getLastLoadedUrl());

        // The page starts the test screen for its result; its test runs from the test button.
        Intent start = new Intent(web, SnatchTicketActivity.class);
        // The same intent object is kept so receiveResult can match the result to this request.
        web.startActivityForResult(start, 1743);
        SnatchTicketActivity snatch = AppDriver.start(SnatchTicketActivity.class,
                shadowOf(web).getNextStartedActivity()).visible().get();
        // Gives the test screen 1.5 seconds to set up its fragment before the test button is
        // tapped.
        AppDriver.waitFor(() -> false, 1500);
        snatch.getSupportFragmentManager().findFragmentByTag(SnatchTicketActivity.TAG).getView()
                .findViewById(R.id.test_button).performClick();
        // A full speed test runs, so up to 90 seconds are allowed for the screen to finish.
        assertTrue(AppDriver.waitFor(snatch::isFinishing, 90000));

        assertEquals(Activity.RESULT_OK, shadowOf(snatch).getResultCode());
        Intent result = shadowOf(snatch).getResultIntent();
        SnatchTicketSession session = result.getParcelableExtra(SnatchTicketSession.TAG);
        Record record = session.getRecord();
        assertTrue(record.getDownloadSpeed() > 0);
        assertTrue(session.getExtraScore() > 0);

        // Back on the page: the result page gets the figures and the success rate worked out.
        shadowOf(web).receiveResult(start, Activity.RESULT_OK, result);
        String resultPage = pages + "/speedtest%2Fsnatch_ticket_result.html";
        assertEquals(resultPage, shadowPage.getLastLoadedUrl());
        // The shadow web view does not load pages, so onPageFinished is called by hand; it is what
        // issues the showResult call.
        shadowPage.getWebViewClient().onPageFinished(page, resultPage);
        String call = shadowPage.getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:showResult('"));
        // substring(23, length - 2) drops the 23-character prefix javascript:showResult(' and the
        // trailing ') to leave the JSON argument.
        JsonObject shown = JsonParser.parseString(call.substring(23, call.length() - 2)).getAsJsonObject();
        assertEquals(record.getDownloadSpeed().longValue(), shown.get("downloadSpeed").getAsLong());
        // A positive score counts for 0.4, the rank band of an unranked session (0.9) for 0.4.
        assertEquals(AppUtil.formatPercentage(0.2 + session.getExtraScore() * 0.4 + 0.9 * 0.4),
                shown.get("successRate").getAsString());

        // Share: a screenshot of the page, handed to WeChat's Moments screen.
        web.share();
        AppDriver.waitFor(() -> false, 400);
        // The share must start a component in the named external package and must have written a
        // non-empty screenshot as snatch_ticket.jpg in the app's external files directory.
        Intent share = shadowOf(web).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        assertTrue(new File(web.getExternalFilesDir(null), "snatch_ticket.jpg").length() > 0);
    }

    @Test
    public void snatchPageWithoutAScoreUsesTheRankBandAndWithoutASessionShowsTheFailurePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SnatchTicketWebActivity web = AppDriver.start(SnatchTicketWebActivity.class,
                new Intent(app, SnatchTicketWebActivity.class)).get();
        WebView page = web.findViewById(R.id.web_view);
        Intent start = new Intent(web, SnatchTicketActivity.class);
        web.startActivityForResult(start, 1743);

        // Rank 100 is in the 80-160 band: a random factor of 0.8-0.9 and a fixed one of 0.8.
        SnatchTicketSession session = new SnatchTicketSession();
        // save stores a record whose fields come from the given figures. No extra score is set on
        // this session, so only the rank band decides the rate.
        session.setRecord(HistoryTest.save(5, 2_000_000, 20, 500_000, "home-wifi"));
        session.setRank(100);
        // On a device whose language writes decimals with a comma.
        Locale locale = Locale.getDefault();
        // The default locale is changed only around delivering the result and finishing the page,
        // and it is restored in finally so later tests do not run in German.
        Locale.setDefault(Locale.GERMANY);
        try {
            shadowOf(web).receiveResult(start, Activity.RESULT_OK, new Intent().putExtra(SnatchTicketSession.TAG, session));
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        } finally {
            Locale.setDefault(locale);
        }
        String call = shadowOf(page).getLastLoadedUrl();
        String rate = JsonParser.parseString(call.substring(23, call.length() - 2)).getAsJsonObject().get("successRate").getAsString();
        // Every non-digit is stripped before parsing, so a percent sign does not stop the parse.
        // The accepted range, 84 to 88, covers the random factor.
        int percent = Integer.parseInt(rate.replaceAll("[^0-9]", ""));
        assertTrue(rate, percent >= 84 && percent <= 88);

        web.startActivityForResult(start, 1743);
        // A result without a session extra loads the error page.
        shadowOf(web).receiveResult(start, Activity.RESULT_OK, new Intent());
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/speedtest%2Fsnatch_ticket_error.html"));
    }

    @Test
    public void locationServiceStoresEachFixWithItsAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the service starts, and GPS is enabled with
        // a fix already simulated.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.simulateLocation(fix(52.40, 13.07));

        // The service is created and started by hand with start id 1. The fix simulated before the
        // start is the one it stores first.
        Robolectric.buildService(LocationService.class, new Intent(app, LocationService.class)).create().startCommand(0, 1);
        CommonPreferenceDao dao = new CommonPreferenceDao(app);
        // The address is stored as a city and a country code; the coordinates are compared within
        // 1e-4.
        assertTrue(AppDriver.waitFor(() -> "Potsdam, DE".equals(address(app)), 10000));
        assertEquals(52.40, dao.getLatitude(), 1e-4);
        assertEquals(13.07, dao.getLongitude(), 1e-4);

        // A later fix reaches the service's listener and replaces the stored one.
        locations.simulateLocation(fix(40.40, -3.60));
        assertTrue(AppDriver.waitFor(() -> "Madrid, ES".equals(address(app)), 10000));
        assertEquals(40.40, dao.getLatitude(), 1e-4);
    }

    private static Location fix(double latitude, double longitude) {
        // Each fix comes from the GPS provider and is stamped with the current time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static String address(Application app) {
        // Returns null until the service has saved an address.
        return app.getSharedPreferences("common_preference", 0).getString("address", null);
    }
}

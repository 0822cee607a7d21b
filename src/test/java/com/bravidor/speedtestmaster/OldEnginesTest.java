/*
 * Robolectric tests that drive the older speed engines, latency probes, server discovery, report
 * posts, token refresh and sample-trimming helpers against the backend stub reached through
 * AppDriver. The class lowers the stub's rate to RATE_KBPS before any test and sets 10240 after
 * all of them, so assertFollowsRate can compare a measured bytes-per-second figure with a known
 * band. Most tests first call app(), which blocks until the application holds its test-URL config.
 * Tests that swap that config, a system property or the stub's connectivity flag put the old value
 * back in a finally block, so later tests start from the defaults.
 */
package com.bravidor.speedtestmaster;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.BaseFlowSpeedTest;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.core.DetectSpeedListener;
import com.bravidor.speedtestmaster.core.ServiceException;
import com.bravidor.speedtestmaster.core.SpeedUtil;
import com.bravidor.speedtestmaster.core.TestDownloadSpeed;
import com.bravidor.speedtestmaster.core.TestLatency;
import com.bravidor.speedtestmaster.core.TestUploadSpeed;
import com.bravidor.speedtestmaster.core.UpdateQiniuTokenThread;
import com.bravidor.speedtestmaster.core.download.DownloadSpeedTest;
import com.bravidor.speedtestmaster.core.latency.AvgResult;
import com.bravidor.speedtestmaster.core.latency.LatencySpeedTest;
import com.bravidor.speedtestmaster.core.latency.OnDetectLatencyListener;
import com.bravidor.speedtestmaster.core.upload.UploadSpeedTask;
import com.bravidor.speedtestmaster.core.upload.UploadSpeedTest;
import com.bravidor.speedtestmaster.friend.GetClientInfoTask;
import com.bravidor.speedtestmaster.friend.GetServerInfoTask;
import com.bravidor.speedtestmaster.friend.Server;
import com.bravidor.speedtestmaster.report.ErrorReportTask;
import com.bravidor.speedtestmaster.report.FeedbackUploadTask;
import com.bravidor.speedtestmaster.report.ReportManager;
import com.google.gson.Gson;
import com.synerix.android.dynamic.SplitBaseActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The older engines (G2: BaseFlowSpeedTest and its tasks; G1: BaseSpeedTestService on the same
 * tasks), server discovery and the older REST and report calls, each against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OldEnginesTest extends AppTestBase {
    /**
     * Rate in KBps given to the stub for the whole class; assertFollowsRate accepts 0.6 to 1.4
     * times RATE_KBPS × 1024, so for 2048 (2,097,152 bytes per second) the band is about 1,258,291
     * to 2,936,013.
     */
    private static final int RATE_KBPS = 2048;

    @BeforeClass
    public static void setStandInRate() throws Exception {
        // Static, so the rate is set once, before the first test of the class starts any engine.
        AppDriver.backend().setRateKBps(RATE_KBPS);
    }

    @AfterClass
    public static void restoreStandInRate() throws Exception {
        // Puts the stub back to 10240 KBps so test classes run after this one do not inherit the
        // slower rate set here.
        AppDriver.backend().setRateKBps(10240);
    }

    /** Waits for the app's test resources (the stand-in's servers), then returns the app. */
    private static SpeedTestApplication app() throws Exception {
        SpeedTestApplication app = (SpeedTestApplication) RuntimeEnvironment.getApplication();
        // Fails the calling test if the config is still null after 10 s; the tests below read,
        // serialise and replace that config, so they need it loaded first.
        assertTrue(AppDriver.waitFor(() -> app.getTestUrlsConfig() != null, 10000));
        return app;
    }

    /** Collects the one outcome of a speed run. */
    private static final class Outcome extends DetectSpeedListener {
        /**
         * Holds the first outcome only, either a Long speed from onFinished or the
         * ServiceException from onError; compareAndSet from null stops a later callback from
         * replacing it.
         */
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onFinished(long speed, List<Long> speeds) {
            // The long speed is boxed to Long here, which is the type assertFollowsRate checks
            // with instanceof; the per-sample list is ignored.
            result.compareAndSet(null, speed);
        }

        @Override
        public void onError(ServiceException e) {
            result.compareAndSet(null, e);
        }

        Object await(long timeoutMs) throws InterruptedException {
            // The waitFor result is ignored, so this returns null when nothing arrives within
            // timeoutMs, and the caller then fails on its instanceof check.
            AppDriver.waitFor(() -> result.get() != null, timeoutMs);
            return result.get();
        }
    }

    /**
     * Fails both on a non-Long outcome (a ServiceException or null from a timeout) and on a Long
     * outside the 0.6–1.4 band around the stub rate.
     */
    private static void assertFollowsRate(Object speed) {
        assertTrue("speed " + speed, speed instanceof Long);
        long bytesPerSecond = (Long) speed;
        assertTrue("speed " + bytesPerSecond, bytesPerSecond > 0.6 * RATE_KBPS * 1024 && bytesPerSecond < 1.4 * RATE_KBPS * 1024);
    }

    @Test
    public void flowEngineDownloadAndUploadFollowTheStandInRate() throws Exception {
        app();
        // Runs the download engine, then the upload engine, each with its own Outcome, so a result
        // from one can never be counted for the other.
        for (BaseFlowSpeedTest test : new BaseFlowSpeedTest[]{new DownloadSpeedTest(Constant.NET_WIFI), new UploadSpeedTest(Constant.NET_WIFI)}) {
            Outcome outcome = new Outcome();
            test.setOnDetectSpeedListener(outcome);
            test.execute();
            try {
                assertFollowsRate(outcome.await(30000));
            } finally {
                // shutdown runs in finally so the engine's work is stopped even when the assertion
                // fails, before the next loop pass starts another engine.
                test.shutdown();
            }
        }
    }

    @Test
    public void serviceEngineDownloadAndUploadFollowTheStandInRate() throws Exception {
        SpeedTestApplication app = app();
        Outcome download = new Outcome();
        TestDownloadSpeed downloadTest = new TestDownloadSpeed(app, app, Constant.NET_WIFI);
        downloadTest.setSpeedListener(download);
        downloadTest.startTasks();
        assertFollowsRate(download.await(30000));

        // The upload run starts only after the download await returns, so the two service-engine
        // runs never overlap.
        Outcome upload = new Outcome();
        TestUploadSpeed uploadTest = new TestUploadSpeed(app, app, Constant.NET_WIFI);
        uploadTest.setSpeedListener(upload);
        uploadTest.startTasks();
        assertFollowsRate(upload.await(30000));
    }

    @Test
    public void latencyEnginesTimeTheStandInAndAFailedProbeIsAnError() throws Exception {
        SpeedTestApplication app = app();
        AtomicReference<Object> flow = new AtomicReference<>();
        LatencySpeedTest latency = new LatencySpeedTest(app);
        latency.setOnLatencyListener(listener(flow));
        latency.start();
        // Passes when the newer latency engine reports an AvgResult with a positive average time
        // within 15 s; the string "error" from the shared listener would fail the instanceof
        // check.
        assertTrue(AppDriver.waitFor(() -> flow.get() != null, 15000));
        assertTrue("latency " + flow.get(), flow.get() instanceof AvgResult && ((AvgResult) flow.get()).getAvgTimeMillis() > 0);

        // The older test splits its hosts in six: a config with six of them (loopback by their settings).
        String saved = new Gson().toJson(app.getTestUrlsConfig());
        // The replacement JSON carries only a ping list of six hosts; the finally block feeds the
        // JSON saved just above back through parseTestUrls so later tests get the original lists.
        app.parseTestUrls("{\"ping\":[\"www.baidu.com\",\"www.google.com\",\"bing.com\",\"lan\",\"127.0.0.1\",\"localhost\"]}");
        try {
            AtomicReference<Object> service = new AtomicReference<>();
            TestLatency old = new TestLatency(app);
            old.setListener(listener(service));
            old.start();
            assertTrue(AppDriver.waitFor(() -> service.get() != null, 12000));
            assertTrue("latency " + service.get(), service.get() instanceof AvgResult);
        } finally {
            app.parseTestUrls(saved);
        }

        // With every connectivity probe failing the run ends in an error, whatever the pings say.
        BackendStub backend = AppDriver.backend();
        // Turns off the stub's connectivity answers; the finally block turns them back on so later
        // tests are not left offline.
        backend.setConnectivityUp(false);
        try {
            AtomicReference<Object> failed = new AtomicReference<>();
            LatencySpeedTest offline = new LatencySpeedTest(app);
            offline.setOnLatencyListener(listener(failed));
            offline.start();
            assertTrue(AppDriver.waitFor(() -> failed.get() != null, 15000));
            // The shared listener turns onError into the string "error", so equality with that
            // string is how this test tells an error from an AvgResult.
            assertEquals("error", failed.get());
        } finally {
            backend.setConnectivityUp(true);
        }
    }

    /**
     * Builds a listener that stores the first of onFinished's AvgResult or the string "error" into
     * outcome; onCancel records nothing, so a cancelled run leaves outcome null and the caller's
     * waitFor times out.
     */
    private static OnDetectLatencyListener listener(AtomicReference<Object> outcome) {
        return new OnDetectLatencyListener() {
            @Override
            public void onFinished(AvgResult result) {
                outcome.compareAndSet(null, result);
            }

            @Override
            public void onError() {
                outcome.compareAndSet(null, "error");
            }

            @Override
            public void onCancel() {
            }
        };
    }

    @Test
    public void aDownloadWhoseServersAllFailEndsInAnError() throws Exception {
        SpeedTestApplication app = app();
        // Builds a URL on the backend host property that the stub does not serve, and makes it the
        // only download server, with every other list empty.
        String missing = System.getProperty("host.api.backend.example") + "/st/no-such-file";
        String config = "{\"download\":[\"" + missing + "\"],\"upload\":[],\"ping\":[],\"game_ping\":[],\"connectivity_detects\":[]}";
        String saved = new Gson().toJson(app.getTestUrlsConfig());
        // Kept so the finally block can restore the built-in host; System.setProperty throws
        // NullPointerException on a null value, so this property must already be set when the test
        // runs.
        String builtIn = System.getProperty("host.speedtest.example");
        app.parseTestUrls(config);
        // The built-in servers, the engine's fallback, are down too.
        System.setProperty("host.speedtest.example", missing);
        try {
            Outcome outcome = new Outcome();
            DownloadSpeedTest test = new DownloadSpeedTest(Constant.NET_WIFI);
            test.setOnDetectSpeedListener(outcome);
            test.execute();
            Object result = outcome.await(20000);
            test.shutdown();
            assertTrue("result " + result, result instanceof ServiceException);
            // The test expects error code -1 once the configured server and the built-in fallback
            // both fail.
            assertEquals(-1, ((ServiceException) result).getErrorCode());
        } finally {
            app.parseTestUrls(saved);
            System.setProperty("host.speedtest.example", builtIn);
            // Clears ReportManager so anything it recorded during the failed run does not carry
            // into later tests.
            ReportManager.getInstance().clear();
        }
    }

    @Test
    public void serverDiscoveryListsTheStandInServersNearestFirstAndPicksTheFastestNearOne() throws Exception {
        Context context = app();
        GetClientInfoTask.getInstance().startFetch();
        // The client fetch must finish first; the latitude check then pins it to the stub's
        // answer, 52.52 within 0.01.
        assertTrue(AppDriver.waitFor(() -> GetClientInfoTask.getInstance().getClient() != null, 10000));
        assertEquals(52.52, Double.parseDouble(GetClientInfoTask.getInstance().getClient().getLatitude()), 0.01);

        GetServerInfoTask servers = GetServerInfoTask.getInstance(context);
        servers.refreshServers();
        // Waits until the list is sorted, a best server id is set, and each of the first four
        // servers has a latency value other than 3600.
        assertTrue(AppDriver.waitFor(() -> servers.isSorted() && servers.getBestServerId() != null
                && servers.getServers().stream().limit(4).allMatch(s -> s.getLatencyMs() != 3600), 20000));
        List<Server> list = servers.getServers();
        assertEquals(7, list.size());
        // Checks the order pairwise, each distance at most the next, so servers at equal distance
        // may appear in either order.
        for (int i = 1; i < list.size(); i++) {
            assertTrue(list.get(i - 1).getDistance() <= list.get(i).getDistance());
        }
        // The four nearest (Berlin, Potsdam, Hamburg, Prague) are timed; Hamburg answers first.
        assertTrue(list.get(0).getDistance() < 5);
        assertEquals("3", servers.getBestServerId());
    }

    @Test
    public void olderReportsAndTokenRequestReachTheStandIn() throws Exception {
        app();
        BackendStub backend = AppDriver.backend();
        // Reporting is asynchronous, so the test polls up to 10 s for a POST to the error path
        // whose err_msg matches the message sent.
        ErrorReportTask.reportError(ErrorReportTask.ERROR_DOWNLOAD_TEST, "download stalled", "no bytes in 3 s");
        assertTrue(AppDriver.waitFor(() -> backend.engines.posted("/st/v1/reports/error/").stream()
                .anyMatch(r -> "download stalled".equals(r.get("err_msg").getAsString())), 10000));

        FeedbackUploadTask.reportFeedback("the result page is slow", "user@example.org");
        // Same polling for feedback: the body must carry the given email and put the message text
        // as detail in the first entry of its questions array.
        assertTrue(AppDriver.waitFor(() -> backend.engines.posted("/fb/v1/reports/").stream()
                .anyMatch(r -> "user@example.org".equals(r.get("email").getAsString())
                        && r.getAsJsonArray("questions").get(0).getAsJsonObject().get("detail").getAsString().equals("the result page is slow")), 10000));

        // The thread is started and the test polls the app.prefs preferences for the token key,
        // then asks the stub whether it issued that token.
        new UpdateQiniuTokenThread().start();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app.prefs", Context.MODE_PRIVATE);
        assertTrue(AppDriver.waitFor(() -> prefs.getString("qiniu_token_android_upload_key", null) != null, 10000));
        assertTrue(backend.engines.tokenValid(prefs.getString("qiniu_token_android_upload_key", null)));
        // The stored expiry must be later than the current time counted in seconds since the
        // epoch.
        assertTrue(prefs.getLong("qiniu_token_expire_time_android_upload_key", 0) > System.currentTimeMillis() / 1000);
    }

    @Test
    public void speedFiguresTrimTheirSamplesAsEachDirectionRequires() {
        // Download drops the slowest 30% and the fastest 10%; upload drops the slower half.
        assertEquals(6, SpeedUtil.getTrimmedMean(samples(), 0.3f, 0.1f));
        assertEquals(8, SpeedUtil.getTrimmedMean(samples(), 0.5f, 0.0f));
        // The running figure leaves out samples at least half again away from the mean.
        assertEquals(100, SpeedUtil.getProcessedAvg(new ArrayList<>(Arrays.asList(100L, 100L, 100L, 1000L))));
    }

    @Test
    public void uploadOnThreeGCountsTheBytesSentOffWifi() throws Exception {
        // 3G runs the upload on two threads; its bytes leave by another interface than wlan0.
        UploadSpeedTask upload = new UploadSpeedTask(2);
        // This first reading is taken before any packets go out and its value is discarded; only
        // the reading after the loop is checked.
        upload.getRealTimeSpeed();
        try (DatagramSocket socket = new DatagramSocket()) {
            for (int i = 0; i < 20; i++) {
                // Sends twenty 8192-byte UDP datagrams, 163,840 bytes in all, to loopback port 9;
                // a UDP send needs no receiver, only that the bytes leave the socket.
                socket.send(new DatagramPacket(new byte[8192], 8192, InetAddress.getLoopbackAddress(), 9));
            }
        }
        assertTrue(upload.getRealTimeSpeed() > 0);
    }

    /**
     * Returns a new list 10, 9, …, 1 on each call, in descending order, so each helper gets
     * unsorted input and no call can see another's changes.
     */
    private static List<Long> samples() {
        List<Long> samples = new ArrayList<>();
        for (long i = 10; i >= 1; i--) samples.add(i);
        return samples;
    }

    @Test
    public void splitBaseScreenOpensByItsIntent() {
        SplitBaseActivity screen = AppDriver.start(SplitBaseActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplitBaseActivity.class)).get();
        // Started by an explicit intent; the only check is that the screen did not finish itself
        // while being created.
        assertFalse(screen.isFinishing());
    }
}

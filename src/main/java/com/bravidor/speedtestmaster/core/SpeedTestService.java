/*
 * Runs a speed test as a locally bound service, chaining three stages through their listeners:
 * each stage's success callback starts the next one. The atomic testing flag gates the whole run.
 * startTest sets it, and stopTest, fail and complete each clear it exactly once, so a callback
 * that arrives after the run has ended finds the flag false and stops. The stages fill one Record
 * as they finish. On completion, that Record is saved, posted on RxBus, sent for ranking and, for
 * a VIP, uploaded.
 */
package com.bravidor.speedtestmaster.core;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.api.ApiRepository;
import com.bravidor.speedtestmaster.api.IpServiceUrls;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.NetworkUtil;
import com.bravidor.speedtestmaster.base.UserCategory;
import com.bravidor.speedtestmaster.base.reward.RewardManager;
import com.bravidor.speedtestmaster.base.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.bean.Rank;
import com.bravidor.speedtestmaster.bean.RankRequestBody;
import com.bravidor.speedtestmaster.core.fastcom.SpeedTestState;
import com.bravidor.speedtestmaster.core.latency.LatencyController;
import com.bravidor.speedtestmaster.core.latency.LatencyListener;
import com.bravidor.speedtestmaster.core.latency.LatencyResult;
import com.bravidor.speedtestmaster.core.traffic.TrafficSpeedTask;
import com.bravidor.speedtestmaster.core.upload.UploadSpeedTask;
import com.bravidor.speedtestmaster.db.DbUtils;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.notification.RxBus;
import com.bravidor.speedtestmaster.premium.category.CategoryResolver;
import com.bravidor.speedtestmaster.sync.RemoteRecordSync;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs one speed test at a time: latency (LatencyController), then download (TrafficSpeedTask),
 * then upload (UploadSpeedTask). Progress goes out as the detect_* broadcasts of
 * SpeedTestUtils.getIntentFilter; the finished test is saved as a Record and ranked by the
 * backend.
 */
public class SpeedTestService extends Service {
    private static final String TAG = "SpeedTestService";

    /**
     * Hands clients this service object directly, which works only when they bind from the same
     * process.
     */
    public class LocalBinder extends Binder {
        public SpeedTestService getService() {
            return SpeedTestService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Every start and end goes through compareAndSet, so only one ending wins per test. For
     * example, an upload error after stopTest finds the flag already false, and no error broadcast
     * is sent.
     */
    private final AtomicBoolean testing = new AtomicBoolean();
    private String startSource;
    /** The screen the progress broadcasts are for, sent as their "tag" extra; none by default. */
    private String tag;
    /**
     * Replaced on each start and kept after the test ends, so getTestRecord returns the last test.
     */
    private Record testRecord;
    private int currentRank = -1;
    private long startTime;
    /**
     * A device-wide byte total taken at start; complete subtracts it from the total at the end.
     */
    private long startTrafficBytes;
    private LatencyController latencyController;
    private TrafficSpeedTask downloadTask;
    private UploadSpeedTask uploadTask;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopTasks();
        super.onDestroy();
    }

    public boolean isTesting() {
        return testing.get();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setStartSource(String startSource) {
        this.startSource = startSource;
    }

    public Record getTestRecord() {
        return testRecord;
    }

    /**
     * The backend rank of the last finished test on a 0-1000 scale, -1 until it is known.
     */
    public int getCurrentRank() {
        return currentRank;
    }

    /**
     * How many of the saved tests a download speed beats, on a 0-1000 scale.
     */
    public int getRankBySpeed(float downloadSpeed) {
        // Reads every saved record, from offset 0 up to Integer.MAX_VALUE. For example, with 4
        // records of which 3 are strictly slower, the result is 3 * 1000 / 4 = 750. Ties do not
        // count, and the integer division rounds down.
        List<Record> records = DbUtils.getRecordList(0, Integer.MAX_VALUE);
        if (records.isEmpty()) {
            return -1;
        }
        int slower = 0;
        for (Record record : records) {
            if (record.getDownloadSpeed() < downloadSpeed) {
                slower++;
            }
        }
        return slower * 1000 / records.size();
    }

    public void startTest() {
        // Returns at once while a test runs, so a second call neither restarts nor resets it.
        if (!testing.compareAndSet(false, true)) {
            return;
        }
        // Reset so the result screens see -1 until this test's rank arrives.
        currentRank = -1;
        AppUtil.logEvent("speed_test_start_" + startSource);
        startTime = System.currentTimeMillis();
        startTrafficBytes = totalTrafficBytes();
        testRecord = newRecord();
        // Only the free tests of users without VIP are counted.
        if (testRecord.getIsVIP() != 1) {
            RewardManager.getInstance().consume();
        }
        // The thread writes into this test's record even if a later test replaces testRecord.
        final Record record = testRecord;
        // Runs beside the latency stage; the address lands in the record whenever a service
        // answers.
        new Thread(() -> fetchExternalIp(record), "external-ip").start();
        broadcast(new Intent(Constant.INTENT_FILTER_LATENCY_TEST_START));
        latencyController = new LatencyController();
        latencyController.setListener(new LatencyListener() {
            @Override
            public void onResult(LatencyResult result) {
                // A late result after a stop or failure is dropped, so no download starts.
                if (!testing.get()) {
                    return;
                }
                testRecord.setLatency(result.getLatency());
                testRecord.setStddev(result.getJitter());
                testRecord.setPacketLoss(result.getLossRate());
                Intent intent = new Intent(Constant.INTENT_FILTER_LATENCY_DONE);
                intent.putExtra(Constant.LATENC_RESULT_KEY, result.getLatency());
                intent.putExtra("stddev_result_key", result.getJitter());
                intent.putExtra("packet_loss_result_key", result.getLossRate());
                broadcast(intent);
                startDownload();
            }

            @Override
            public void onFailure() {
                fail(Constant.INTENT_FILTER_LATENCY_ERROR);
            }
        });
        latencyController.start();
    }

    public void stopTest() {
        // Only a running test is stopped, so TEST_STOP is sent at most once per test.
        if (!testing.compareAndSet(true, false)) {
            return;
        }
        stopTasks();
        broadcast(new Intent(Constant.INTENT_FILTER_TEST_STOP));
    }

    /**
     * Ends the test during upload; the upload counts as not measured and the test is saved.
     */
    public void stopUploadTest() {
        // Before any test, testRecord is null and testing is false, so complete does nothing
        // either.
        if (testRecord != null) {
            testRecord.setUploadSpeed(0L);
        }
        complete();
    }

    private void startDownload() {
        // The latency callback already checked the flag, but this check repeats it before any
        // broadcast goes out.
        if (!testing.get()) {
            return;
        }
        broadcast(new Intent(Constant.INTENT_FILTER_DOWNLOAD_TEST_START));
        // The boolean picks the thread count for download (false) or upload (true).
        downloadTask = new TrafficSpeedTask(NetworkThreadPolicy.recommendedThreadCount(false));
        downloadTask.setListener(new SpeedListener() {
            @Override
            public void onProgress(float progress, long speed) {
                broadcastSpeed(Constant.INTENT_FILTER_DOWNLOAD_PROCESSING, speed);
            }

            @Override
            public void onFinish(long finalSpeed, List<Long> speeds) {
                if (!testing.get()) {
                    return;
                }
                testRecord.setDownloadSpeed(finalSpeed);
                broadcastSpeed(Constant.INTENT_FILTER_DOWNLOAD_DONE, finalSpeed);
                startUpload();
            }

            @Override
            public void onError(Exception e) {
                fail(Constant.INTENT_FILTER_DOWNLOAD_ERROR);
            }
        });
        downloadTask.startWorkers();
    }

    private void startUpload() {
        broadcast(new Intent(Constant.INTENT_FILTER_UPLOAD_TEST_START));
        uploadTask = new UploadSpeedTask(NetworkThreadPolicy.recommendedThreadCount(true));
        uploadTask.setListener(new SpeedListener() {
            @Override
            public void onProgress(float progress, long speed) {
                broadcastSpeed(Constant.INTENT_FILTER_UPLOAD_PROCESSING, speed);
            }

            @Override
            public void onFinish(long finalSpeed, List<Long> speeds) {
                if (!testing.get()) {
                    return;
                }
                testRecord.setUploadSpeed(finalSpeed);
                broadcastSpeed(Constant.INTENT_FILTER_UPLOAD_DONE, finalSpeed);
                complete();
            }

            @Override
            public void onError(Exception e) {
                fail(Constant.INTENT_FILTER_UPLOAD_ERROR);
            }
        });
        uploadTask.startThreads();
    }

    private void fail(String action) {
        // Only the first ending of a run stops the tasks and sends the error action.
        if (!testing.compareAndSet(true, false)) {
            return;
        }
        stopTasks();
        broadcast(new Intent(action));
    }

    private void complete() {
        // Skipped when the test was already stopped or failed, so nothing is saved twice.
        if (!testing.compareAndSet(true, false)) {
            return;
        }
        stopTasks();
        // Whole seconds, truncated: a test of 12.8 s stores 12.
        testRecord.setUsedTime((int) ((System.currentTimeMillis() - startTime) / 1000));
        // Counts every byte the device moved during the test, not just this app's. It is capped at
        // Integer.MAX_VALUE: 3,000,000,000 bytes store as 2,147,483,647.
        testRecord.setUseFlowByte((int) Math.min(Integer.MAX_VALUE, totalTrafficBytes() - startTrafficBytes));
        // The record is saved before ranking, and fetchRank saves it again once a rank arrives.
        DbUtils.updateRecordTablesAsync(testRecord);
        RxBus.getInstance().post(testRecord);
        fetchRank(testRecord);
        // A VIP's records are kept by the backend too; the History tab fetches them back.
        if (testRecord.getIsVIP() == 1) {
            RemoteRecordSync.getInstance().uploadRecords(Collections.singletonList(testRecord));
        }
    }

    private void stopTasks() {
        // References are cleared, so a later call such as onDestroy after complete stops nothing
        // twice.
        if (latencyController != null) {
            latencyController.dispose();
            latencyController = null;
        }
        if (downloadTask != null) {
            downloadTask.stop();
            downloadTask = null;
        }
        if (uploadTask != null) {
            uploadTask.stop();
            uploadTask = null;
        }
    }

    private Record newRecord() {
        Record record = new Record();
        // -1 until the backend ranks it (getCurrentRank), as the result screens read it.
        record.setRank(-1);
        record.setUid(BaseSharedPreferencesUtil.readUserId());
        int networkType = NetworkOperate.getNetworkType();
        record.setNetType((short) networkType);
        // Only on Wi-Fi does the record get the network's display name and an RSSI; otherwise it
        // gets the network type name, and signal strength is left unset.
        if (SpeedTestUtils.isWifiConnected(this)) {
            record.setNetTypeName(SpeedTestUtils.getDisplayWifi());
            record.setSignalStrength(AppUtil.getRssi(this));
        } else {
            record.setNetTypeName(SpeedTestUtils.getNetType());
        }
        record.setIsp(SpeedTestUtils.getSimOperator());
        String localIp = NetworkUtil.getLocalIp();
        if (!TextUtils.isEmpty(localIp)) {
            record.setInternalIp(localIp);
        }
        record.setTestScene(SpeedTestState.getInstance().getMode().ordinal());
        // The callback stores 1 for VIP and 0 for any other category.
        CategoryResolver.getInstance().resolveCategory(category -> record.setIsVIP(category == UserCategory.VIP ? 1 : 0));
        return record;
    }

    private void fetchExternalIp(Record record) {
        // Tries each service in order and keeps the first non-empty trimmed body. Failures are
        // logged and the next service is tried; if every service fails, the external IP stays
        // unset. The try-with-resources closes each response and skips a null one.
        for (String url : IpServiceUrls.urls) {
            try (okhttp3.Response response = SpeedTestUtils.sendRequest(url, 3000)) {
                String ip = response != null && response.isSuccessful() ? response.body().string().trim() : null;
                if (!TextUtils.isEmpty(ip)) {
                    record.setExternalIp(ip);
                    return;
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "external ip: " + e);
            }
        }
    }

    private void fetchRank(Record record) {
        RankRequestBody body = new RankRequestBody();
        body.setAppUuid(SpeedTestUtils.getUuid());
        body.setNetworking(record.getNetType());
        body.setSpeed(record.getDownloadSpeed());
        body.setUploadSpeed(record.getUploadSpeed());
        ApiRepository.getInstance().fetchRank(body, new Callback<Rank>() {
            @Override
            public void onResponse(Call<Rank> call, Response<Rank> response) {
                Rank rank = response.body();
                // A total of zero would divide by zero, so such replies are ignored, as are
                // replies with no body.
                if (rank != null && rank.getTotal() > 0) {
                    // Multiplied as a long before dividing to avoid overflow: broke 420 of total
                    // 600 gives 420000 / 600 = 700.
                    currentRank = (int) (rank.getBroke() * 1000L / rank.getTotal());
                    record.setRank(currentRank);
                    DbUtils.updateRecordTablesAsync(record);
                }
            }

            @Override
            public void onFailure(Call<Rank> call, Throwable t) {
                LogUtil.d(TAG, "rank failed: " + t);
            }
        });
    }

    private void broadcastSpeed(String action, long bytesPerSecond) {
        Intent intent = new Intent(action);
        // SPEED_VALUE_KEY carries the "data" entry formatted in the user's unit, and speed_bytes
        // carries the raw bytes per second.
        intent.putExtra(Constant.SPEED_VALUE_KEY, UnitStateFactory.getUnitState().getSpeedFormatter()
                .formatTrafficForMap(bytesPerSecond).get("data"));
        intent.putExtra("speed_bytes", bytesPerSecond);
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        // Limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        if (tag != null) {
            intent.putExtra("tag", tag);
        }
        sendBroadcast(intent);
    }

    private static long totalTrafficBytes() {
        // TrafficStats returns UNSUPPORTED (-1) on devices without counters; clamping each value
        // to 0 keeps the sum from going negative.
        return Math.max(0, TrafficStats.getTotalRxBytes()) + Math.max(0, TrafficStats.getTotalTxBytes());
    }

    // Members called by activity/BoostActivity, which shows the native ad loaded here
    private com.facebook.ads.NativeAd facebookNativeAd;

    /**
     * Requests the boost screen's native ad. Until one has loaded, getFacebookNativeAd's ad is not
     * loaded and no banner or preloaded image is held, so the screen keeps asking.
     */
    public void loadAds(android.content.Context context) {
        // Each call creates and starts loading a new ad, replacing the one held before.
        facebookNativeAd = new com.facebook.ads.NativeAd(context, "boost_native");
        facebookNativeAd.loadAd();
    }

    public com.facebook.ads.NativeAd getFacebookNativeAd() {
        return facebookNativeAd;
    }

    public android.graphics.Bitmap getAdIconBitmap() {
        return null;
    }

    public android.graphics.Bitmap getAdCoverBitmap() {
        return null;
    }

    public com.google.android.gms.ads.AdView getAdmobAdView() {
        return null;
    }
}

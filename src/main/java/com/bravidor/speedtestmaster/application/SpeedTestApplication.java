package com.bravidor.speedtestmaster.application;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import app.purchase.PurchaseManager;
import com.bravidor.speedtestmaster.AppFlavorInitiator;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.api.ApiRepository;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.Cheater;
import com.bravidor.speedtestmaster.base.UserCategory;
import com.bravidor.speedtestmaster.db.DbUtils;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.util.ConverterProvider;
import com.bravidor.speedtestmaster.base.reward.RewardManager;
import com.bravidor.speedtestmaster.language.LocaleManager;
import com.bravidor.speedtestmaster.model.TestUrlsConfig;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.OnlineConfig;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;

import org.json.JSONObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Process-wide application. It holds the remote test config and reacts to foreground and
 * background changes reported by AppLifecycleTracker. It extends the oldest app version's
 * application (com.bravidor.speedtest.gui.activity.App), so that version's screens run in it too.
 */
public class SpeedTestApplication extends com.bravidor.speedtest.gui.activity.App implements AppLifecycleTracker.ForegroundListener {

    private static SpeedTestApplication instance;
    /**
     * -1 means no rating check is pending. A positive value is a time in milliseconds, compared
     * against the clock on the next foreground.
     */
    public static long rateCheckTime = -1;
    private TestUrlsConfig testUrlsConfig;
    /**
     * Config fetch state: 1 before any request, 2 while a request is in flight, 3 after a
     * successful response with a body, 4 after a failure.
     */
    public int configStatus = 1;
    public boolean startupReady = true;
    private boolean inBackground = false;
    private UserCategory userCategory = UserCategory.UNKNOWN;
    public boolean reviewPrompted = false;

    public static SpeedTestApplication getInstance() {
        return instance;
    }


    @Override
    public void onBackground(Activity activity) {
        LogUtil.d("SpeedTest", "onAppGotoBackground");
        inBackground = true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SplitCompat.install(this);
    }

    @Override
    public void onForeground(Activity activity) {
        LogUtil.d("SpeedTest", "onAppGotoForeground");
        // Coming back more than 5 seconds after rateCheckTime counts as rated. For example,
        // leaving at 0 ms and returning at 6000 ms saves has_rated. The check is cleared either
        // way, so it runs once.
        if (rateCheckTime > 0) {
            if (System.currentTimeMillis() - rateCheckTime > 5000) {
                SharedPreferenceUtil.saveBooleanParam(this, "has_rated", true);
            }
            rateCheckTime = -1;
        }
        // A pending share reward and the config refresh only happen after a real background
        // transition.
        if (inBackground) {
            LogUtil.d("SpeedTest", "onAppGotoForeground from background");
            inBackground = false;
            if (RewardManager.getInstance().isUseShareMethod()) {
                RewardManager.getInstance().addReward();
                RewardManager.getInstance().setUseShareMethod(false);
                Toast.makeText(this, String.format(getString(R.string.alert_test_count_added), AppUtil.getRewardCount()), Toast.LENGTH_LONG).show();
                AppUtil.logEvent("share_reward_success");
            }
            // The config refresh is skipped while MainActivity reports a running test. Any other
            // activity counts as not running.
            boolean speedTestRunning = false;
            if (activity instanceof MainActivity) {
                speedTestRunning = ((MainActivity) activity).isSpeedTestRunning();
            }
            if (!speedTestRunning) {
                // 每次从后台回到前台时，更新线上参数
                OnlineConfig.updateConfig();
                if (configStatus != 2) {
                    loadRemoteConfig();
                }
            }
        }
    }

    /**
     * Reads the cached config first. When that is empty, falls back to the online config entry
     * keyed by channel. Returns "" if both are missing or if anything throws.
     */
    public String getRemoteTestConfig() {
        String result = "";
        try {
            result = BaseSharedPreferencesUtil.getString("remote_test_config", "");
            if (TextUtils.isEmpty(result)) {
                JSONObject jsonObject = OnlineConfig.getJSON("speedtest_resource");
                if (jsonObject != null) {
                    result = jsonObject.getString(ChannelUtil.getChannel());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public TestUrlsConfig getTestUrlsConfig() {
        return testUrlsConfig;
    }

    public UserCategory getUserCategory() {
        return userCategory;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    /**
     * A parse error is only printed.
     */
    public void parseTestUrls(String jsonString) {
        try {
            Gson gson = new Gson();
            testUrlsConfig = gson.fromJson(jsonString, TestUrlsConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUserCategory(UserCategory userCategory) {
        this.userCategory = userCategory;
    }

    public void loadRemoteConfig() {
        // Status 2 blocks a second request while one is in flight. After success (3) or failure
        // (4), a new fetch is allowed.
        if (configStatus != 2) {
            configStatus = 2;
            AppUtil.logEvent("api_load_res_start");
            ApiRepository.getInstance().fetchResources(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject body = response.body();
                    // A null body counts as a failure (4), so a later loadRemoteConfig call can
                    // fetch again.
                    if (body != null) {
                        String configString = body.toString();
                        if (!TextUtils.isEmpty(configString)) {
                            // getRemoteTestConfig reads this cached string before anything else.
                            BaseSharedPreferencesUtil.putString("remote_test_config", configString);
                            parseTestUrls(configString);
                        }
                        configStatus = 3;
                        LogUtil.d("SpeedTest", "STResRequest.run: update remote config success");
                        AppUtil.logEvent("api_load_res_succee");
                    } else {
                        configStatus = 4;
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    LogUtil.d("SpeedTest", "STResRequest.run: update remote config failed!");
                    configStatus = 4;
                    AppUtil.logEvent("api_load_res_fail");
                }
            });
        } else {
            LogUtil.d("SpeedTest", "STResRequest.failed: update too frequently or is updating!");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the calls below, since AppUtil.logEvent and activate reach the app
        // through getInstance().
        instance = this;
        PurchaseManager.INSTANCE.setApplication(this);
        LocaleManager.getInstance().applyLocaleLegacy(this);
        OnlineConfig.init();
        initHook();
        AppUtil.activate(null);
        String channel = "huawei";
        FirebaseAnalytics.getInstance(this).setUserProperty("channel", channel);
        LogUtil.d("SpeedTest", "App.onCreate initFromLocal, channel: " + channel);
        // From here on, onForeground and onBackground fire for this app.
        AppLifecycleTracker.registerLifecycle(this, this);
        // First config fetch at start-up; later fetches run on each return from background.
        loadRemoteConfig();
        Cheater.getInstance().autoConfig(this);
    }

    protected void initHook() {
        new AppFlavorInitiator().initialize(this);
    }

    // Members called by view/FloatWindowManager, fragment/RateDialogFragment, localization/*

    /** When the float window was last shown; FloatWindowManager waits 4 s before showing it again. */
    public static long getLastFloatWindowTime(Context context) {
        return SharedPreferenceUtil.getLongParam(context, "last_float_window_time");
    }

    public static void setLastFloatWindowTime(Context context, long time) {
        SharedPreferenceUtil.saveLongParam(context, "last_float_window_time", time);
    }

    /** The rating policy in the online config's JSON; an empty or unreadable config keeps the defaults. */
    public RatePolicy getRatePolicy(String config) {
        RatePolicy policy = null;
        try {
            policy = new Gson().fromJson(config, RatePolicy.class);
        } catch (Exception e) {
            LogUtil.d("SpeedTest", "rate policy: " + e);
        }
        return policy != null ? policy : new RatePolicy();
    }

    public static class RatePolicy {
        /** The fewest stars that go on to the market; fewer open the feedback form. */
        @com.google.gson.annotations.SerializedName("rate_star_filter")
        private int rateStarFilter = 5;

        public int getRateStarFilter() {
            return rateStarFilter;
        }
    }

    /** Unsent rows of the localization form, kept while the app runs. */
    private java.util.List<com.bravidor.speedtestmaster.localization.bean.CheckItem> localizationDrafts;

    public java.util.List<com.bravidor.speedtestmaster.localization.bean.CheckItem> getItems() {
        return localizationDrafts;
    }

    public void setItems(java.util.List<com.bravidor.speedtestmaster.localization.bean.CheckItem> items) {
        localizationDrafts = items;
    }

    // Members called by activity/SpeedTestActivity, fragment/*, result/*

    /** The old main screen clears it when the network goes; nothing sets it in this build. */
    public static boolean isWifiTest;
    /** Set once a test's download or upload is done (old main screen). */
    public boolean speedTestDone;
    /** Set when the old test tab shows a result: the rate box may show, and the user came back from it. */
    public static boolean sShowRateBox;
    public static boolean sBackFromTestResult;
    /** Set once the old full-screen result (activity/TestResultActivity) has opened in this process. */
    public static boolean hasOpenedResultPage;

    /** "A" or "B" from the online config's interstitial_ad_strategy; "A" when unset. */
    public String getInterstitialADStrategy() {
        String strategy = OnlineConfig.getString("interstitial_ad_strategy");
        return TextUtils.isEmpty(strategy) ? com.bravidor.speedtestmaster.ad.ADStrategy.A : strategy;
    }

    /** Results the old result page counted toward its survey prompt. */
    public long getSpeedTestCount() {
        return BaseSharedPreferencesUtil.getLong("speed_test_count", 0);
    }

    public void increaseSpeedTestCount() {
        BaseSharedPreferencesUtil.putLong("speed_test_count", getSpeedTestCount() + 1);
    }

    /** Partner-app icons downloaded for the old history detail page, by app name. */
    private final java.util.Map<String, android.graphics.Bitmap> iconCache = new java.util.HashMap<>();

    public android.graphics.Bitmap getCachedIcon(String name) {
        return iconCache.get(name);
    }

    public void cacheIcon(String name, android.graphics.Bitmap icon) {
        iconCache.put(name, icon);
    }

    /**
     * Sites of the old browsing test (fragment/BrowsingTestFragment), by region ("CN": [urls]),
     * from the online config's browsing_urls.
     */
    public JSONObject getBrowsingUrls(Context context) {
        JSONObject urls = OnlineConfig.getJSON("browsing_urls");
        return urls != null ? urls : new JSONObject();
    }

    // members called by core/{BaseSpeedTestService, QueryRegionThread, UpdateRemoteConfigTask, UpdateTestResTask}
    /** Country of this device's IP as the backend's region query answered it; null until then. */
    public static String sCurrIpRegion;
    /** Set once a test-resource download has replaced the test URLs. */
    public static boolean remoteConfigLoaded;
    /** Set when the test resources were last fetched from the network. */
    public static boolean sIsNetConnected;

    /** Speed level (1 to 6) of the newest saved test's download speed; 0 with no saved test. */
    public int getDownloadSpeedLevel() {
        List<Record> records = DbUtils.getRecordList(1, 1);
        return records.isEmpty() ? 0 : ConverterProvider.getInstance().getRecordFormatter(this)
                .getSpeedLevel(records.get(0).getDownloadSpeed().intValue());
    }

    /** Speed level (1 to 6) of the newest saved test's upload speed; 0 with no saved test. */
    public int getUploadSpeedLevel() {
        List<Record> records = DbUtils.getRecordList(1, 1);
        return records.isEmpty() ? 0 : ConverterProvider.getInstance().getRecordFormatter(this)
                .getSpeedLevel(records.get(0).getUploadSpeed().intValue());
    }

    // Members called by wifianalysis/{FiledownRunnable, HotPointView}
    private org.json.JSONObject routerBrands;

    /**
     * Reads the router brands (BSSID prefix to brand) that FiledownRunnable saved; none until then.
     */
    public void loadRouterBrandsInfo(Context context) {
        try (java.io.InputStream in = context.openFileInput("RouterBrandsInfo.json")) {
            routerBrands = new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            routerBrands = null;
        }
    }

    public org.json.JSONObject loadTplinkData(Context context) {
        if (routerBrands == null) {
            loadRouterBrandsInfo(context);
        }
        return routerBrands;
    }
}

package com.bravidor.speedtest.gui.activity;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.wifianalysis.BannerInfoTask;
import com.bravidor.wifianalysis.PartnerInfoTask;
import com.bravidor.wifianalysis.RecommendApp;
import com.bravidor.wifianalysis.RecommendAppTask;
import com.bravidor.wifianalysis.RecommendStateStore;
import com.bravidor.wifianalysis.STInfo;
import com.bravidor.wifianalysis.Top10InfoTask;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The oldest app version's application. The manifest's application (application/SpeedTestApplication)
 * extends it, so the old screens' casts hold in the one running app. It keeps what the old screens
 * share: the switches, the lists they show (the online lists the splash's tasks kept, else the
 * bundled defaults in assets) and their analytics trackers.
 */
public class App extends MultiDexApplication {
    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Categories of the site speed test's rows; the first is the one of the sites the user adds.
     */
    public static final String[] activityName = {"custom"};

    private static App instance;
    private final Map<TrackerName, Tracker> trackers = new EnumMap<>(TrackerName.class);
    private boolean appSwitch = true;
    private boolean speedTestFlag;
    private String speedTestParam;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    }

    public synchronized Tracker getTracker(TrackerName name) {
        Tracker tracker = trackers.get(name);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(name.name());
            trackers.put(name, tracker);
        }
        return tracker;
    }

    public static void setAppViewGaEvent(Context context, TrackerName name, String screenName) {
        Tracker tracker = ((App) context.getApplicationContext()).getTracker(name);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void setGaEvent(Context context, TrackerName name, String category, String action, String label) {
        ((App) context.getApplicationContext()).getTracker(name)
                .send(new HitBuilders.EventBuilder(category, action).setLabel(label).build());
    }

    public static void setSocialGaEvent(Context context, TrackerName name, String network, String action, String target) {
        ((App) context.getApplicationContext()).getTracker(name)
                .send(new HitBuilders.SocialBuilder().setNetwork(network).setAction(action).setTarget(target).build());
    }

    /**
     * The connection as the analytics labels name it: "WIFI", "GPRS" (mobile) or "NONET".
     */
    public static String getNetType(Context context) {
        switch (NetworkOperate.getNetworkType()) {
            case 2:
                return "WIFI";
            case 1:
                return "GPRS";
            default:
                return "NONET";
        }
    }

    /**
     * The float window ("float") and status bar ("statusbar") switches; both start off.
     */
    public static boolean loadFloatWindowStatus(Context context, String key) {
        return SharedPreferenceUtil.getBooleanParam(context, key, false);
    }

    public static boolean loadStatusBar(Context context, String key) {
        return SharedPreferenceUtil.getBooleanParam(context, key, false);
    }

    public static void saveFloatWindowStatus(Context context, String key, boolean on) {
        SharedPreferenceUtil.saveBooleanParam(context, key, on);
    }

    /**
     * Whether recommendations of other apps are shown.
     */
    public void setSwitch(boolean on) {
        appSwitch = on;
    }

    public boolean getSwitch() {
        return appSwitch;
    }

    /**
     * Set while a test started from the toolbox runs, so its result goes back to the toolbox.
     */
    public void setSpeedTestFlag(boolean flag) {
        speedTestFlag = flag;
    }

    public boolean getSpeedTestFlag() {
        return speedTestFlag;
    }

    /**
     * The online "speedtest" parameter: further test servers, comma-separated base URLs.
     */
    public void setSpeedTestParam(String param) {
        speedTestParam = param;
    }

    public String getSpeedTestParam() {
        return speedTestParam;
    }

    /**
     * A JSON object from the app's assets, or null when the file is missing or not JSON.
     */
    public static JSONObject readFromFiles(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The icons of the result page's categories, bundled with the app.
     */
    public static JSONObject getDefaultIconJson() {
        JSONObject icons = new JSONObject();
        try {
            for (String name : new String[]{"game", "video", "shop", "browser"}) {
                icons.put(name + "icon", "assets://oldest/" + name + ".png");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return icons;
    }

    private static JSONObject config(Context context, String key) {
        String json = RecommendStateStore.getConfig(context, key);
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The partner apps of the online list, or null when none was kept.
     */
    public List<RecommendApp> getPartterinfoList(Context context) {
        JSONObject json = config(context, PartnerInfoTask.KEY);
        return json == null ? null : parseApps(json.optJSONArray("apps"));
    }

    public List<RecommendApp> getDefaultPartterinfo(Context context) {
        JSONObject json = readFromFiles(context, "partner_info.json");
        return parseApps(json == null ? null : json.optJSONArray("apps"));
    }

    private static List<RecommendApp> parseApps(JSONArray apps) {
        List<RecommendApp> list = new ArrayList<>();
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject item = apps.optJSONObject(i);
            if (item == null) {
                continue;
            }
            RecommendApp app = new RecommendApp();
            app.name = item.optString("name");
            app.packageName = item.optString("packagename");
            app.downloadUrl = item.optString("download");
            app.iconUrl = item.optString("iconurl");
            list.add(app);
        }
        return list;
    }

    /**
     * The sites of the online list, or null when none was kept.
     */
    public List<STInfo> getTopInfoList() {
        JSONObject json = config(this, Top10InfoTask.KEY);
        return json == null ? null : toSites(ParseTopinfoDefault(this, json));
    }

    public List<STInfo> getDefaultTop10Info(Context context, String fileName) {
        JSONObject json = readFromFiles(context, fileName);
        return json == null ? null : toSites(ParseTopinfoDefault(context, json));
    }

    private static List<STInfo> toSites(List<RecommendApp> apps) {
        List<STInfo> sites = new ArrayList<>();
        for (RecommendApp app : apps) {
            STInfo site = new STInfo();
            site.recommendApp = app;
            sites.add(site);
        }
        return sites;
    }

    /**
     * The "top10" array of a site list: title, url, packagename, icon, category and download of
     * each site.
     */
    public List<RecommendApp> ParseTopinfoDefault(Context context, JSONObject json) {
        List<RecommendApp> list = new ArrayList<>();
        JSONArray sites = json.optJSONArray("top10");
        for (int i = 0; sites != null && i < sites.length(); i++) {
            JSONObject item = sites.optJSONObject(i);
            if (item == null) {
                continue;
            }
            RecommendApp site = new RecommendApp();
            site.title = item.optString("title");
            site.name = site.title;
            site.url = item.optString("url");
            site.packageName = item.optString("packagename");
            site.icon = item.optString("icon");
            site.iconUrl = site.icon;
            site.category = item.optString("category");
            site.downloadUrl = item.optString("download");
            list.add(site);
        }
        return list;
    }

    public JSONObject getRecommAppInfo(Context context) {
        return config(context, RecommendAppTask.KEY);
    }

    public JSONObject getDefaultRecommenAppInfo(Context context, String fileName) {
        return readFromFiles(context, fileName);
    }

    public JSONObject getStatSpeedResultBannerInfo(Context context) {
        return config(context, BannerInfoTask.KEY);
    }

    /**
     * The result banner for China, or null.
     */
    public JSONObject getCnBanner(Context context) {
        JSONObject banner = getStatSpeedResultBannerInfo(context);
        return banner == null ? null : banner.optJSONObject("CN");
    }
}

/*
 * Serves configuration values from one of two sources. Firebase Remote Config is one source; the
 * other is a JSON object fetched from the app's own endpoint through ApiRepository, with the last
 * reply cached in SharedPreferences. init must run first to create the Firebase instance, apply a
 * two-hour minimum fetch interval and XML defaults, and start updateConfig. The volatile onFire
 * flag picks the reader path. While it is true and Firebase exists, getters read Firebase. After a
 * successful endpoint reply it turns false, and getters prefer configMap, then Firebase, then a
 * fallback. updateConfig picks the source by distribution channel, and Firebase failure falls back
 * to the endpoint.
 */
package com.bravidor.speedtestmaster.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.JsonObject;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.api.ApiRepository;
import com.bravidor.speedtestmaster.application.ChannelUtil;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.bean.BaseResponse;
import com.bravidor.speedtestmaster.nord.NordConfigProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class OnlineConfig {
    private static final String TAG = "OnlineConfig";

    private static final String ONLINE_CONFIG = "st_online_config";

    //for release build config
    private static final int RELEASE_CACHE_TIME = 60 * 120;

    private static FirebaseRemoteConfig remoteConfig;
    /**
     * Holds the last parsed endpoint or cached JSON, with every value stored as a string from
     * optString, so nested objects arrive as JSON text.
     */
    private static Map<String, String> configMap = new HashMap<>();

    /**
     * Starts true, so before any endpoint reply the getters read Firebase defaults or fetched
     * values, provided init has run.
     */
    private static volatile boolean onFire = true;

    /**
     * parseBoolean is true only for "true" in any case, so a stored "1" or "yes" reads as false. A
     * key found nowhere, with no Firebase instance, is false.
     */
    public static boolean getBoolean(String key) {
        if (isOnFire()) {
            return remoteConfig.getBoolean(key);
        }
        if (configMap.containsKey(key)) {
            return Boolean.parseBoolean(configMap.get(key));
        }
        return (remoteConfig != null) && remoteConfig.getBoolean(key);
    }

    /**
     * Checks Firebase (only while onFire), then configMap, then Firebase again, taking the first
     * non-empty value. Example: Firebase returns "" for the key and configMap holds "3", so the
     * result is 3. A non-numeric value makes Integer.parseInt throw NumberFormatException, which
     * is not caught here.
     */
    public static int getInt(String key, int defaultValue) {
        String value = "";
        if (isOnFire()) {
            value = remoteConfig.getString(key);
            if (!TextUtils.isEmpty(value)) {
                return Integer.parseInt(value);
            }
        }
        if (configMap.containsKey(key)) {
            value = configMap.get(key);
            if (!TextUtils.isEmpty(value)) {
                return Integer.parseInt(value);
            }
        }
        if (remoteConfig != null) {
            value = remoteConfig.getString(key);
            if (!TextUtils.isEmpty(value)) {
                return Integer.parseInt(value);
            }
        }
        return defaultValue;
    }

    /**
     * Returns null when the value is empty or is not a JSON object, with the parse error printed.
     */
    public static JSONObject getJSON(String key) {
        try {
            String value = getString(key);
            if (!TextUtils.isEmpty(value)) {
                return new JSONObject(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void getOnlineConfig() {
        ApiRepository.getInstance().fetchConfig(new Callback<BaseResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                BaseResponse<JsonObject> baseResponse = response.body();
                // A reply without a body changes nothing: no cache write, no parse, and onFire
                // stays as it was.
                if (baseResponse != null) {
                    String json = baseResponse.getData().toString();
                    Log.d(TAG, "getOnlineConfig onResponse: " + json);
                    saveToLocal(json);
                    parse(json);
                    // Set only after the map is filled, so getters switch to configMap once it
                    // holds the new values.
                    onFire = false;
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                Log.d(TAG, "getOnlineConfig onFailure: " + t);
                // On network failure the cached JSON is used instead; with nothing cached the
                // default "{}" leaves the map empty.
                loadFromLocal();
            }
        });

    }

    /**
     * Lookup order matches getBoolean. A key found nowhere gives "" when no Firebase instance
     * exists.
     */
    public static String getString(String key) {
        if (isOnFire()) {
            return remoteConfig.getString(key);
        }
        if (configMap.containsKey(key)) {
            return configMap.get(key);
        }
        return (remoteConfig != null) ? remoteConfig.getString(key) : "";
    }

    public static void init() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        configSettingsBuilder.setDeveloperModeEnabled(false);

        // 60 * 120 = 7200 seconds, so a fetchAndActivate within two hours of a previous fetch is
        // answered from Firebase's cache instead of the network.
        configSettingsBuilder.setMinimumFetchIntervalInSeconds(RELEASE_CACHE_TIME);
        FirebaseRemoteConfigSettings configSettings = configSettingsBuilder.build();
        // Both settings calls are asynchronous and are not awaited before updateConfig starts the
        // fetch.
        remoteConfig.setConfigSettingsAsync(configSettings);
        // defaults come from an XML resource
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        updateConfig();
    }

    private static boolean isOnFire() {
        return onFire && remoteConfig != null;
    }

    private static void loadFromLocal() {
        String json = SharedPreferenceUtil.getStringParam(SpeedTestApplication.getInstance(), ONLINE_CONFIG, "{}");
        parse(json);
    }

    private static void parse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Cleared only after the JSON has parsed, so malformed input leaves the previous map
            // in place.
            configMap.clear();
            for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
                String key = iter.next();
                String value = jsonObject.optString(key);
                configMap.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveToLocal(String json) {
        // Skips empty input so an empty reply cannot overwrite a good cached copy.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        SharedPreferenceUtil.saveStringParam(SpeedTestApplication.getInstance(), ONLINE_CONFIG, json);
    }

    public static void updateConfig() {
        // Domestic channels never fetch from Firebase, but getters still read Firebase defaults
        // until the endpoint reply sets onFire to false.
        if (ChannelUtil.isDomestic()) {
            getOnlineConfig();
            return;
        }
        Log.d(TAG, "start time:" + System.currentTimeMillis());
        // Needs remoteConfig, so init must have run before this branch is reached.
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "Fetch and activate succeeded");
                // Restores Firebase as the reader path even if an earlier endpoint reply had
                // turned onFire off.
                onFire = true;

                // Called only after fetched values have been activated.
                NordConfigProvider.INSTANCE.loadConfig();
            } else {
                Log.d(TAG, "firebase remote config failed");
                getOnlineConfig();
            }
            Log.d(TAG, "end time:" + System.currentTimeMillis());
        });
    }
}

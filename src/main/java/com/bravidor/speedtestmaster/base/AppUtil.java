/*
 * Static helpers used across the app: activation with the backend, Firebase event logging, locale
 * checks, Wi-Fi and network queries, package info, asset reading and keyboard control. Activation
 * runs once per install. A user id above zero in shared preferences marks the device as activated,
 * and a successful backend answer writes that id. Logging and several queries reach the process
 * through SpeedTestApplication.getInstance(), so they need the application's onCreate to have run.
 * The remote defaults come from OnlineConfig with fixed fallbacks.
 */
package com.bravidor.speedtestmaster.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.StringRes;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.api.ApiRepository;
import com.bravidor.speedtestmaster.api.RequestCallback;
import com.bravidor.speedtestmaster.application.ChannelUtil;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.bean.ActivateResponse;
import com.bravidor.speedtestmaster.bean.BaseResponse;
import com.bravidor.speedtestmaster.http.BackCallback;
import com.bravidor.speedtestmaster.toolbox.base.SignalLevel;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.OnlineConfig;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppUtil {

    /**
     * For the older callers: their BackCallback hears onNext where a RequestCallback hears onSuccess.
     */
    public static void activate(Context context, BackCallback callBack) {
        // Adapts the older BackCallback to RequestCallback; a null callback stays null, so the
        // core overload skips every notification.
        activate(callBack == null ? null : new RequestCallback() {
            @Override
            public void onSuccess() {
                callBack.onNext();
            }

            @Override
            public void onFailed() {
                callBack.onFailed();
            }
        });
    }

    public static void activate(RequestCallback callBack) {
        // A stored user id above zero means the device is already activated: success is reported
        // at once, on the caller's thread, without a request.
        if (checkIsActivate()) {
            if (callBack != null) {
                callBack.onSuccess();
            }
            return;
        }
        Callback<BaseResponse<ActivateResponse>> activateCallback = new Callback<BaseResponse<ActivateResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<ActivateResponse>> call, Throwable t) {
                if (callBack != null) {
                    callBack.onFailed();
                }
            }

            @Override
            public void onResponse(Call<BaseResponse<ActivateResponse>> call, Response<BaseResponse<ActivateResponse>> response) {
                // Retrofit gives a null body for an unsuccessful HTTP response, which is treated
                // as a failed activation.
                BaseResponse<ActivateResponse> body = response.body();
                if (body != null) {
                    ActivateResponse data = body.getData();
                    // A missing or non-positive user id is a failure and stores nothing, keeping
                    // checkIsActivate's rule that only ids above zero count.
                    if (data == null || data.getUserId() <= 0) {
                        if (callBack != null) {
                            callBack.onFailed();
                        }
                    } else {
                        LogUtil.d("SpeedTest", "user_id: " + data.getUserId() + " activated_at: " + data.getActivatedAt());
                        BaseSharedPreferencesUtil.putLong("user_id", data.getUserId());
                        // regular_user is true when the backend's activation time is not today,
                        // that is, the device was activated on an earlier day.
                        BaseSharedPreferencesUtil.putBoolean("regular_user",
                                !SpeedTestUtils.isToday(data.getActivatedAt()));
                        FirebaseAnalytics.getInstance(SpeedTestApplication.getInstance().getApplicationContext())
                                .setUserId(String.valueOf(data.getUserId()));
                        if (!ChannelUtil.isDomestic()) {
                            d.a.a.a.a.p.s().a(String.valueOf(data.getUserId()));
                            throw null;
                        }
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailed();
                    }
                }
            }
        };
        // Runs asynchronously; the callback above reports the outcome later.
        ApiRepository.getInstance().activate(activateCallback);
    }

    private static boolean checkIsActivate() {
        return BaseSharedPreferencesUtil.readUserId() > 0;
    }

    /**
     * Takes a fraction, not a percent: 0.125 is scaled to 12.5 and rounded half-up to "13%"; the
     * symbol and separators follow the default locale.
     */
    public static String formatPercentage(double value) {
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        return numberFormat.format(value);
    }

    public static String getAssetsJson(Context context, String filePath) {
        StringBuilder assetsData = new StringBuilder();
        String line;
        BufferedReader reader;
        try {
            AssetManager manager = context.getAssets();
            // Lines are joined without separators, which suits JSON; on any error the text read so
            // far is returned, possibly empty.
            reader = new BufferedReader(new InputStreamReader(manager.open(filePath)));
            while ((line = reader.readLine()) != null) {
                assetsData.append(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return assetsData.toString();
    }

    public static String getDefaultPingUrl() {
        // A system property may override either host; with isDomestic fixed to true, the baidu
        // host is the one chosen.
        return (!ChannelUtil.isDomestic() && !isChina()) ? System.getProperty("host.www.google.com", "www.google.com") : System.getProperty("host.www.baidu.com", "www.baidu.com");
    }

    public static int getFreeCount() {
        // Free test count from the online config, 5 when unset.
        return OnlineConfig.getInt("free_count", 5);
    }

    public static String getProcessName() {
        try {
            ActivityManager am = ((ActivityManager) SpeedTestApplication
                    .getInstance().getSystemService(Context.ACTIVITY_SERVICE));
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
                if (!CollectionUtils.isEmpty(runningApps)) {
                    // Finds this process among the running processes by pid; null when it is not
                    // listed or the lookup throws.
                    int pid = android.os.Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                        if (procInfo.pid == pid) {
                            return procInfo.processName;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getRewardCount() {
        // Tests added per reward, from the online config, 3 when unset.
        return OnlineConfig.getInt("reward_count", 3);
    }

    public static int getRssi(Context context) {
        if (context != null) {
            WifiManager wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // 0 when there is no context or no WifiManager.
            if (wm != null) {
                WifiInfo wi = wm.getConnectionInfo();
                return wi.getRssi();
            }
        }
        return 0;
    }

    /**
     * 获取签名
     */
    public static String getSHA1Signature(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed.
            byte[] cert = packageInfo.signatures[0].toByteArray();
            byte[] publicKey = MessageDigest.getInstance("SHA1").digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (byte aPublicKey : publicKey) {
                // Masking with 0xFF turns the signed byte into 0 to 255, and single digits are
                // zero-padded, so each byte gives two hex digits; for example 0x0A and 0xFF give
                // "0A:FF:".
                String appendString = Integer.toHexString(0xFF & aPublicKey)
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Drops the trailing colon that the loop appends after the last byte.
            String sha1 = result.substring(0, result.length() - 1);
            LogUtil.d("SpeedTest", "========>sha1: " + sha1);
            return sha1;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        int version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @StringRes
    public static int getWifiLevelByRssi(int rssi) {
        SignalLevel level = getWifiLevelTypeByRssi(rssi);
        // getWifiLevelTypeByRssi returns a level in every branch, so the signal_none fallback is
        // reached only through a null level.
        return level != null ? level.getTitleRes() : R.string.signal_none;
    }

    public static SignalLevel getWifiLevelTypeByRssi(int rssi) {
        if(rssi == 5) return SignalLevel.GOOD;
        // Ranges in dBm: -20 is EXCELLENT, -30 to -67 is GOOD, -68 to -70 is FAIR and -71 to -89
        // is WEAK. Exactly -90, 0 and positive values other than 5 fall through to NO_SIGNAL.
        if(rssi > -30 && rssi < 0) return SignalLevel.EXCELLENT;
        else if (rssi >= -67 && rssi <= -30) return SignalLevel.GOOD;
        else if (rssi >= -70 && rssi < -67) return SignalLevel.FAIR;
        else if (rssi > -90 && rssi < -70) return SignalLevel.WEAK;
        else if (rssi < -90) return SignalLevel.NO_SIGNAL;
        return SignalLevel.NO_SIGNAL;
    }

    public static void hideSoftInputKeyboard(Context context) {
        try {
            // Only an Activity has a focused view whose window token can close the keyboard; other
            // contexts do nothing.
            if (context instanceof Activity) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    View focusView = ((Activity) context).getCurrentFocus();
                    if (focusView != null) {
                        imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isBrazil() {
        // True for any locale with Portuguese as its language, whatever the country.
        return TextUtils.equals("pt", Locale.getDefault().getLanguage());
    }

    private static boolean isChina() {
        Locale locale = Locale.getDefault();
        // Needs both the CN country and the zh language; zh-TW or en-CN give false.
        return TextUtils.equals(locale.getCountry(), "CN") && TextUtils.equals("zh", locale.getLanguage());
    }

    public static boolean isForeign() {
        // Looks at the country only, so any locale without the CN country counts as foreign.
        return !TextUtils.equals(Locale.getDefault().getCountry(), "CN");
    }

    public static boolean isGlideLoadable(Context context) {
        return false;
    }

    public static boolean isLayoutDirectionRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null when there is no default network, which gives false.
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null)
                return info.isConnected();
        }
        return false;
    }

    /**
     * Every ad display attempt goes out as one ad_about_to_show event carrying unit id, impression
     * flag and status code.
     */
    public static void logAdShowEvent(String unitId, boolean impression, int code) {
        Bundle bundle = new Bundle();
        bundle.putString("unit_id", unitId);
        bundle.putBoolean("impression", impression);
        bundle.putInt("code", code);
        AppUtil.logEvent("ad_about_to_show", bundle);
    }

    /**
     * Firebase event names must be 1 to 40 characters; this overload sends no parameters.
     */
    public static void logEvent(@NonNull @Size(max = 40, min = 1) String event) {
        LogUtil.d("==========>event: ", event);
        FirebaseAnalytics.getInstance(SpeedTestApplication.getInstance().getApplicationContext()).logEvent(event, null);
    }

    public static void logEvent(String event, @Nullable Bundle bundle) {
        LogUtil.d("==========>event: ", event + " bundle: " + bundle);
        FirebaseAnalytics.getInstance(SpeedTestApplication.getInstance().getApplicationContext()).logEvent(event, bundle);
    }

    public static void toggleInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) SpeedTestApplication.getInstance()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Toggling shows the keyboard when it is hidden and hides it when it is shown.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Static helpers that read the device's connectivity and radio state through system services
 * obtained from SpeedTestApplication.getInstance(), never from a caller's context. getNetworkType
 * sorts the active network into none, mobile or Wi-Fi, and isMobileNet builds on it.
 * getTelPhoneNetWorkType maps the radio technology to one of the generation codes declared here.
 * getPhoneSignalStrength delivers a single level asynchronously through a ProgressListener. Below
 * Q it converts the raw reading with getDbmLevel; from Q it first resolves the default data
 * subscription through getDefaultDataSubId and getNewerSlotSubscriptionInfo. getWifiName filters
 * the connected SSID. The class keeps no mutable state between calls.
 */
package com.bravidor.speedtestmaster.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.core.ProgressListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NetworkOperate {
    /**
     * 网络类型常量
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    /**
     * Codes rise from 0 to 4 with the generation, so a larger value always means a later radio
     * generation.
     */
    public static final int NETWORK_CLASS_2_G = 1;
    public static final int NETWORK_CLASS_3_G = 2;
    public static final int NETWORK_CLASS_4_G = 3;
    public static final int NETWORK_CLASS_5_G = 4;

    public NetworkOperate() {
    }

    /**
     * Callers that hold a context create it with one; every method reads the app's own.
     */
    public NetworkOperate(Context context) {
    }


    /**
     * Resolves the default data subscription by calling hidden SubscriptionManager methods through
     * reflection, trying up to three method names in turn; yields 0 when running below
     * LOLLIPOP_MR1 or when every attempt fails.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public static Integer getDefaultDataSubId() {
        // Stays 0 unless one of the reflective calls returns a value, so 0 is the failure result
        // as well as a possible real id.
        int defaultDataSubId = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(SpeedTestApplication.getInstance());
                @SuppressLint("MissingPermission") Method getDefaultDataSubId = subscriptionManager.getClass().getMethod("getDefaultDataSubId");
                defaultDataSubId = (int) getDefaultDataSubId.invoke(subscriptionManager);
            }

        } catch (NoSuchMethodException e) {
            // Reached only when the first method name does not exist; the second name is tried on
            // a fresh SubscriptionManager.
            try {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(SpeedTestApplication.getInstance());
                @SuppressLint("MissingPermission") Method getDefaultDataSubId = subscriptionManager.getClass().getMethod("getDefaultDataSubscriptionId");
                defaultDataSubId = (int) getDefaultDataSubId.invoke(subscriptionManager);
            } catch (NoSuchMethodException e1) {
                // Last fallback, tried only when neither earlier name exists. Exceptions from it
                // are printed and swallowed, leaving the result at 0.
                try {
                    SubscriptionManager subscriptionManager = SubscriptionManager.from(SpeedTestApplication.getInstance());
                    @SuppressLint("MissingPermission") Method getDefaultDataSubId = subscriptionManager.getClass().getMethod("getDefaultDataPhoneId");
                    defaultDataSubId = (int) getDefaultDataSubId.invoke(subscriptionManager);
                } catch (NoSuchMethodException | IllegalAccessException | java.lang.reflect.InvocationTargetException e2) {
                    e.printStackTrace();
                }
            } catch (IllegalAccessException | java.lang.reflect.InvocationTargetException e1) {
                e.printStackTrace();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.reflect.InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultDataSubId;
    }


    /**
     * 得到网络类型
     * 返回: 0-未知网络, 1-移动网络, 2-无线网络
     */
    public static int getNetworkType() {
        // Any failure to obtain the service or the active network yields Constant.NO_NET rather
        // than an exception.
        ConnectivityManager manager = (ConnectivityManager) SpeedTestApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return Constant.NO_NET;
        }
        try {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return Constant.NO_NET;
            }
            boolean isAvailable = networkInfo.isAvailable();
            if (!isAvailable) {
                return Constant.NO_NET;
            }
            // Only TYPE_MOBILE and TYPE_WIFI are recognised; ethernet, VPN or any other type falls
            // through to Constant.NO_NET.
            int netType = networkInfo.getType();
            if (netType == ConnectivityManager.TYPE_MOBILE) {
                return Constant.NET_MOBILE;
            } else if (netType == ConnectivityManager.TYPE_WIFI) {
                return Constant.NET_WIFI;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Constant.NO_NET;
    }

    /**
     * Returns the first active subscription whose SIM slot index equals slot. It returns null when
     * READ_PHONE_STATE is not granted, when the platform list is null, or when no slot matches.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    private static SubscriptionInfo getNewerSlotSubscriptionInfo(int slot) {
        SubscriptionInfo matchingInfo = null;
        if (ContextCompat.checkSelfPermission(SpeedTestApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            List<SubscriptionInfo> listOfSub = SubscriptionManager.from(SpeedTestApplication.getInstance()).getActiveSubscriptionInfoList();
            if (listOfSub != null) {
                for (SubscriptionInfo subscriptionInfo : listOfSub) {
                    if (slot == subscriptionInfo.getSimSlotIndex()) {
                        matchingInfo = subscriptionInfo;
                        break;
                    }
                }
            }
        }
        return matchingInfo;
    }

    /**
     * Registers a listener that reports the first signal strength and then unregisters itself.
     * Below Q it reports getDbmLevel of a computed dBm. From Q it reports SignalStrength.getLevel().
     * From Q nothing is registered when no subscription matches. listener may be null.
     */
    public static void getPhoneSignalStrength(final ProgressListener listener) {
        TelephonyManager telephonyManager = ((TelephonyManager) SpeedTestApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (telephonyManager != null) {
                telephonyManager.listen(new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        super.onSignalStrengthsChanged(signalStrength);
                        int dbm;
                        // GSM readings arrive as a raw ASU value and are converted to dBm; non-GSM
                        // readings already come in dBm from getCdmaDbm.
                        if (signalStrength.isGsm()) {
                            if (signalStrength.getGsmSignalStrength() != 99) {
                                // Example: an ASU of 15 gives 15 * 2 - 113 = -83 dBm, which
                                // getDbmLevel maps to 4. An ASU of 10 gives -93, which maps to 3.
                                dbm = signalStrength.getGsmSignalStrength() * 2 - 113;
                            } else {
                                // 99 is passed through unchanged instead of converted, and
                                // getDbmLevel maps a dbm of 99 to level 0.
                                dbm = signalStrength.getGsmSignalStrength();
                            }
                        } else {
                            dbm = signalStrength.getCdmaDbm();
                        }
                        if (listener != null) {
                            listener.onProgress(getDbmLevel(dbm));
                        }
                        // Unregistering inside the first callback makes this a one-shot read;
                        // without it the listener would keep reporting every change.
                        telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    }
                }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } else {
            // Chains default data subscription id to slot index to the active subscription in that
            // slot, so the listener attaches to the SIM that carries mobile data.
            SubscriptionInfo info = getNewerSlotSubscriptionInfo(SubscriptionManager.getSlotIndex(NetworkOperate.getDefaultDataSubId()));
            if (telephonyManager != null && info != null) {
                // A TelephonyManager scoped to that subscription id, so the readings come from the
                // chosen SIM rather than the default one.
                TelephonyManager subscriptionManager = telephonyManager.createForSubscriptionId(info.getSubscriptionId());
                subscriptionManager.listen(new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        super.onSignalStrengthsChanged(signalStrength);
                        try {
                            // getLevel already returns the platform's 0–4 bucket, so no dBm
                            // conversion is done on this path.
                            int level = signalStrength.getLevel();
                            if (listener != null) {
                                listener.onProgress(level);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Same one-shot unregistration as the pre-Q path, done after the report
                        // even when reading the level threw.
                        subscriptionManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    }
                }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        }
    }

    /**
     * 得到移动网络类型
     * 返回：  0-未知网络, 1-2G, 2-3G, 3-4G, 4-5G
     */
    public static int getTelPhoneNetWorkType() {
        TelephonyManager telephonyManager = (TelephonyManager) SpeedTestApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return NETWORK_CLASS_UNKNOWN;
        }
        int networkType;
        try {
            // Any exception from the query is treated as an unknown network instead of being
            // propagated.
            networkType = telephonyManager.getNetworkType();
        } catch (Exception e) {
            return NETWORK_CLASS_UNKNOWN;
        }
        // Types not listed here, for example NETWORK_TYPE_GSM or NETWORK_TYPE_TD_SCDMA, fall to
        // the default case and count as unknown.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NETWORK_CLASS_UNKNOWN;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:    //api<8 : replace by 11
                return NETWORK_CLASS_2_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:  //api<9 : replace by 12
            case TelephonyManager.NETWORK_TYPE_EHRPD:   //api<11 : replace by 14
            case TelephonyManager.NETWORK_TYPE_HSPAP:    // api<13 : replace by 15
                return NETWORK_CLASS_3_G;
            // IWLAN (cellular service carried over Wi-Fi) is grouped with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_LTE:    // api<11 : replace by 13
                return NETWORK_CLASS_4_G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_CLASS_5_G;
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    /**
     * Returns the SSID exactly as WifiInfo reports it, with any surrounding quotes kept. It
     * returns "" when there is no service or connection info, or when the SSID is empty or
     * contains "0x" or "unknown".
     */
    public static String getWifiName() {
        WifiManager wifiManager = (WifiManager) SpeedTestApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String wifiName = "";
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                wifiName = wifiInfo.getSSID();
                if (!TextUtils.isEmpty(wifiName) && !wifiName.contains("0x") && !wifiName.contains("unknown")) {
                    return wifiName;
                }
            }
        }
        return "";
    }

    /**
     * True only for an active, available TYPE_MOBILE network, because getNetworkType returns
     * Constant.NET_MOBILE only for that case.
     */
    public static boolean isMobileNet() {
        return getNetworkType() == Constant.NET_MOBILE;
    }

    /**
     * Maps a dBm value to a signal level.
     *
     * @param dbm
     * @return level in [0,4]
     */
    public static int getDbmLevel(int dbm) {
        // 85 and 99 are checked before the ranges, because as positive numbers they would
        // otherwise reach the >= -89 branch and return 4.
        if (dbm <= -109 || dbm == 85 || dbm == 99) {
            return 0;
        } else if (dbm >= -89) {
            return 4;
        } else if (dbm > -97) {
            return 3;
        } else if (dbm > -103) {
            return 2;
        } else {
            return 1;
        }
    }

}

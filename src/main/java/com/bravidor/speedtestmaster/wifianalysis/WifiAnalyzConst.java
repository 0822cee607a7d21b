package com.bravidor.speedtestmaster.wifianalysis;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.util.Locale;

public class WifiAnalyzConst {
    /**
     * Private and not final, so only this class can read or reassign it.
     */
    private static String startFlag = "startFlag";

    // Members called by activity/HistoryDetailActivity

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The country of the SIM or network, as SpeedTestUtils reads it; may be empty. */
    public static String getCountryCode(Context context) {
        return SpeedTestUtils.getCountry(context);
    }

    public static boolean isChineseLanguage(Context context) {
        return Locale.CHINESE.getLanguage().equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * What a record's download speed is good for, 0 (nothing) to 4 (everything): under 0.5, 1,
     * 5 and 20 Mbps give 0 to 3, and 20 Mbps or more gives 4.
     */
    public static int getSpeedType(Context context, Record record) {
        float mbps = record.getDownloadSpeed() * 8f / 1000000f;
        float[] bounds = {0.5f, 1f, 5f, 20f};
        int type = 0;
        while (type < bounds.length && mbps >= bounds[type]) {
            type++;
        }
        return type;
    }
}

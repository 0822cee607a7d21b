// Stand-in for Umeng's update SDK (com.umeng.update.UmengUpdateAgent): there is no update server, so
// a check answers "no newer version" to the listener; no dialog or download ever starts.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public final class UmengUpdateAgent {
    private static UmengUpdateListener updateListener;
    private static UmengDialogButtonListener dialogListener;
    private static boolean onlyWifi = true;
    private static boolean autoPopup = true;

    private UmengUpdateAgent() {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    public static void setUpdateOnlyWifi(boolean wifiOnly) {
        onlyWifi = wifiOnly;
    }

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    /**
     * Unlike Umeng's SDK, which acts on these two settings, this stub only prints onlyWifi and
     * autoPopup in its log line.
     */
    public static void update(Context context) {
        Log.d("Umeng", "update check (wifi only " + onlyWifi + ", popup " + autoPopup + "): no update server");
        if (updateListener != null) {
            updateListener.onUpdateReturned(UpdateStatus.No, null);
        }
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        Log.d("Umeng", "update dialog for " + (response == null ? null : response.version)
                + (dialogListener == null ? "" : " with a button listener"));
    }
}

/*
 * Each public method builds the Intent for one system settings page and hands it to start. start
 * adds FLAG_ACTIVITY_NEW_TASK so a context that is not an activity can launch the page, and prints
 * any launch error instead of throwing it.
 */
package com.bravidor.speedtestmaster.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system settings screens the app sends the user to.
 */
public class Navigator {

    public static void navigateAppDetailsSetting(Context context) {
        // The package URI targets this app's own details page.
        start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    public static void navigateLocationServiceSetting(Context context) {
        start(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void navigateNotificationSettings(Context context) {
        // The package extra names this app; if no activity handles the action, the catch in start
        // absorbs the error.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // A null context launches nothing and raises no error.
        if (context == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

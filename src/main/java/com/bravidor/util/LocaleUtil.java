/*
 * Switches the JVM default locale and the resources of both the given context and its application
 * context to one locale.
 */
package com.bravidor.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleUtil {
    /**
     * Shows the context's and the app's strings in the locale from now on.
     */
    public static void setLocale(Locale locale, Context context) {
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{context.getResources(),
                context.getApplicationContext().getResources()}) {
            // Copies the current configuration so only the locale changes and the other settings
            // are kept.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}

/*
 * Maps language display names to Locale objects and applies the one saved in preferences to a
 * Context's resources. attachBaseContext takes the configuration-context path on API 17 and up,
 * and updates resources in place on older releases. getCurrentLanguageName reports the saved name;
 * when none is saved, it reports the first map entry whose language code matches the device's
 * primary locale. startMainActivity relaunches the main screen in a fresh task so every screen
 * rebuilds with the new locale.
 */
package com.bravidor.speedtestmaster.language;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LocaleManager {

    /**
     * Keys are the display names shown in the picker and stored in preferences. The LinkedHashMap
     * keeps the listed order, which the picker uses for its rows.
     */
    public Map<String, Locale> locales = new LinkedHashMap<String, Locale>() {
        {
            put("English", Locale.ENGLISH);
            put("简体中文", Locale.CHINA);
            put("繁體中文", Locale.TAIWAN);
            put("العربية", new Locale("ar"));
            put("Deutsch", Locale.GERMANY);
            put("Español", new Locale("es"));
            put("Indonesia", new Locale("in"));
            put("日本語", Locale.JAPAN);
            put("Português", new Locale("pt"));
            put("русский", new Locale("ru"));
            put("ไทย", new Locale("th"));
            put("Italiano", new Locale("it"));
            put("한국어", new Locale("ko"));
            put("Français", new Locale("fr"));
            put("Tiếng Việt", new Locale("vi"));
            put("Türk", new Locale("tr"));
            put("فارسی", new Locale("fa"));
        }
    };

    public static LocaleManager getInstance(){
        // The holder class is loaded on the first call, so the class loader creates the single
        // instance lazily and thread-safely.
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder{
        private static final LocaleManager INSTANCE = new LocaleManager();
    }

    private Locale getSavedLocale() {
        String language = BaseSharedPreferencesUtil.getLocaleLanguage();
        if (!TextUtils.isEmpty(language)){
            // A stored name that is not a key yields null, which callers treat as no saved locale;
            // they then leave the configuration unchanged.
            Locale locale = locales.get(language);
            if (locale != null) {
                return locale;
            }
        }
        return null;
    }

    public Context attachBaseContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return applyLocale(context);
        } else {
            applyLocaleLegacy(context);
            return context;
        }
    }

    public String getCurrentLanguageName() {
        String language = BaseSharedPreferencesUtil.getLocaleLanguage();
        if (TextUtils.isEmpty(language)) {
            Locale currentDeviceLocale = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList list = LocaleList.getDefault();
                currentDeviceLocale = list.get(0);
            } else {
                currentDeviceLocale = Locale.getDefault();
            }
            Set<String> languageNames = locales.keySet();
            for (String name : languageNames) {
                Locale locale = locales.get(name);
                // Only the language code is compared. A device set to zh-TW therefore matches
                // "简体中文", the first entry with language "zh", because of map order.
                if (currentDeviceLocale != null && locale != null && currentDeviceLocale.getLanguage().equalsIgnoreCase(locale.getLanguage())) {
                    return name;
                }
            }
        }
        // Returns the saved name unchanged when one exists, even if it is not a map key. When no
        // device language matches, it returns the empty or null saved value.
        return language;
    }

    public void startMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK drops every existing activity, so none keeps the old
        // resources.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 针对17版本之前的语言设置
     */
    public void applyLocaleLegacy(Context context) {
        Locale locale = getSavedLocale();
        if (locale != null) {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            // This branch runs only when the method is called directly on API 17 or higher, since
            // attachBaseContext sends those versions to applyLocale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
                configuration.setLayoutDirection(locale);
            } else {
                configuration.locale = locale;
            }
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Context applyLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = getSavedLocale();
        if (locale != null) {
            // Setting the JVM default keeps Locale-dependent formatting in line with the chosen
            // language.
            Locale.setDefault(locale);
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
        }
        // The base resources are updated as well as returned through a new context, so code
        // reading the original context's resources also sees the locale. With nothing saved, the
        // current configuration passes through unchanged.
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}

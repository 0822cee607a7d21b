package com.bravidor.speedtestmaster.setting.language;

import android.content.Context;

import com.bravidor.speedtestmaster.language.LocaleManager;

import java.util.Locale;

public class LanguageStateFactory {
    /**
     * Returns a new instance on each call, built from the language that language/LocaleManager
     * keeps (the saved choice, else the device's); the states save into the same setting.
     */
    public static LanguageState getLanguageState(Context context) {
        LocaleManager localeManager = LocaleManager.getInstance();
        Locale locale = localeManager.locales.get(localeManager.getCurrentLanguageName());
        switch ((locale != null ? locale : Locale.getDefault()).getLanguage()) {
            case "zh":
                return new LanguageChinese();
            case "pt":
                return new LanguagePortuguese();
            case "in":
            case "id":
                return new LanguageIndonesian();
            default:
                return new LanguageEnglish();
        }
    }
}

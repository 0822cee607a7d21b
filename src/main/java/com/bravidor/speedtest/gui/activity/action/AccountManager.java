package com.bravidor.speedtest.gui.activity.action;

import android.content.Context;

import com.bravidor.speedtestmaster.language.LocaleManager;

import java.util.Locale;

/**
 * The user's language as the old screens know it.
 */
public class AccountManager {
    public static final int LANGUAGE_OTHER = 0;
    public static final int LANGUAGE_CHINESE = 1;
    public static final int LANGUAGE_ENGLISH = 2;
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * 1 for Chinese, 2 for English, 0 for the app's other languages: the chosen one, else the
     * device's.
     */
    public int getLanguage() {
        LocaleManager manager = LocaleManager.getInstance();
        Locale locale = manager.locales.get(manager.getCurrentLanguageName());
        String language = locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage();
        if (Locale.CHINESE.getLanguage().equals(language)) {
            return LANGUAGE_CHINESE;
        }
        return Locale.ENGLISH.getLanguage().equals(language) ? LANGUAGE_ENGLISH : LANGUAGE_OTHER;
    }
}

package com.bravidor.speedtestmaster.setting.language;

import com.bravidor.speedtestmaster.setting.SettingContext;
import com.bravidor.speedtestmaster.sns.ShareComponent;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.dateformatter.DateFormatter;
import com.bravidor.speedtestmaster.utils.dateformatter.DateFormatterForEnglishLanguage;

import java.util.Locale;

/**
 * Persists as state 2. The factory also picks this when nothing is saved and the system locale
 * does not contain "zh".
 */
public class LanguageEnglish extends LanguageState {

    @Override
    public void saveState(SettingContext settingContext) {
        SharedPreferenceUtil.saveIntParam(settingContext.getAppContext(),
                "language", LANGUAGE_STATE_ENGLISH);
    }

    @Override
    public Locale getLocale() {
        return Locale.ENGLISH;
    }

    @Override
    public DateFormatter getDateFormatter() {
        return DateFormatterForEnglishLanguage.getInstance();
    }

    @Override
    public String toString() {
        // Yields "en".
        return Locale.ENGLISH.toString();
    }

    @Override
    public ShareComponent getShareComponent(SettingContext settingContext) {
        // No share component is provided, so callers must handle null.
        return null;
    }

    @Override
    public int getState() {
        return LANGUAGE_STATE_ENGLISH;
    }
}

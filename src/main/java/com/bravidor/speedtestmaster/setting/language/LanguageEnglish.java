/*
 * English language setting: saving stores "English" as the LOCALE_LANGUAGE display name, and it
 * supplies Locale.ENGLISH, the English date formatter and state code 2.
 */
package com.bravidor.speedtestmaster.setting.language;

import com.bravidor.speedtestmaster.setting.SettingContext;
import com.bravidor.speedtestmaster.sns.ShareComponent;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.dateformatter.DateFormatter;
import com.bravidor.speedtestmaster.utils.dateformatter.DateFormatterForEnglishLanguage;

import java.util.Locale;

/**
 * The factory also picks this for every language that has no state of its own.
 */
public class LanguageEnglish extends LanguageState {

    @Override
    public void saveState(SettingContext settingContext) {
        // The same setting as language/LanguageActivity: LocaleManager's display name.
        BaseSharedPreferencesUtil.putString(BaseSharedPreferencesUtil.LOCALE_LANGUAGE, "English");
    }

    @Override
    public Locale getLocale() {
        // A language-only locale with no country, so no regional variant is implied.
        return Locale.ENGLISH;
    }

    @Override
    public DateFormatter getDateFormatter() {
        return DateFormatterForEnglishLanguage.getInstance();
    }

    @Override
    public String toString() {
        // Yields "en", the bare language code of Locale.ENGLISH.
        return Locale.ENGLISH.toString();
    }

    @Override
    public ShareComponent getShareComponent(SettingContext settingContext) {
        // Returns no share component, like the other language states shown; callers get null.
        return null;
    }

    @Override
    public int getState() {
        return LANGUAGE_STATE_ENGLISH;
    }
}

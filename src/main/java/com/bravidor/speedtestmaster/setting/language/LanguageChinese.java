/*
 * Simplified Chinese language setting: saving writes its display name into the shared
 * LOCALE_LANGUAGE preference, and it supplies the Chinese locale, a Chinese date formatter and
 * state code 1.
 */
package com.bravidor.speedtestmaster.setting.language;

import com.bravidor.speedtestmaster.setting.SettingContext;
import com.bravidor.speedtestmaster.sns.ShareComponent;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.dateformatter.DateFormatter;
import com.bravidor.speedtestmaster.utils.dateformatter.DateFormatterForChineseLanguage;

import java.util.Locale;

public class LanguageChinese extends LanguageState {

    @Override
    public void saveState(SettingContext settingContext) {
        // The same setting as language/LanguageActivity: LocaleManager's display name.
        BaseSharedPreferencesUtil.putString(BaseSharedPreferencesUtil.LOCALE_LANGUAGE, "简体中文");
    }

    @Override
    public Locale getLocale() {
        return Locale.CHINESE;
    }

    @Override
    public ShareComponent getShareComponent(SettingContext settingContext) {
        // No share component exists for this language, so callers receive null.
        return null;
    }

    @Override
    public int getState() {
        return LANGUAGE_STATE_CHINESE;
    }

    @Override
    public DateFormatter getDateFormatter() {
        return DateFormatterForChineseLanguage.getInstance();
    }

    @Override
    public String toString() {
        // Yields "zh", the language code of Locale.CHINESE, with no country part.
        return Locale.CHINESE.toString();
    }
}

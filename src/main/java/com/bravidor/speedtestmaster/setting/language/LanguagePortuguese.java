/*
 * Portuguese language setting: saving stores "Português" in LOCALE_LANGUAGE, it gives a
 * language-only "pt" locale and its state code is 3.
 */
package com.bravidor.speedtestmaster.setting.language;

import com.bravidor.speedtestmaster.setting.SettingContext;
import com.bravidor.speedtestmaster.sns.ShareComponent;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.dateformatter.DateFormatter;
import com.bravidor.speedtestmaster.utils.dateformatter.DateFormatterForEnglishLanguage;

import java.util.Locale;

public class LanguagePortuguese extends LanguageState {

    @Override
    public void saveState(SettingContext settingContext) {
        // The same setting as language/LanguageActivity: LocaleManager's display name.
        BaseSharedPreferencesUtil.putString(BaseSharedPreferencesUtil.LOCALE_LANGUAGE, "Português");
    }

    @Override
    public Locale getLocale() {
        return new Locale("pt");
    }

    @Override
    public DateFormatter getDateFormatter() {
        // There is no Portuguese date formatter here; dates follow the English formatter, as in
        // the Indonesian state.
        return DateFormatterForEnglishLanguage.getInstance();
    }

    @Override
    public ShareComponent getShareComponent(SettingContext settingContext) {
        // No share component; callers receive null.
        return null;
    }

    @Override
    public int getState() {
        return LANGUAGE_STATE_PORTUGUESE;
    }

    @Override
    public String toString() {
        // Matches the locale's language code, the same "pt" the factory switches on.
        return "pt";
    }
}

package com.bravidor.speedtestmaster.setting.language;

import android.content.Context;

import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;

import java.util.Locale;

public class LanguageStateFactory {
    /**
     * Returns a new instance on each call, built from the saved "language" value.
     */
    public static LanguageState getLanguageState(Context context) {
        int languageState = SharedPreferenceUtil.getIntParam(context,
                "language", LanguageState.LANGUAGE_STATE_UNKNOWN);
        switch (languageState) {
            case LanguageState.LANGUAGE_STATE_CHINESE:
                return new LanguageChinese();
            case LanguageState.LANGUAGE_STATE_ENGLISH:
                return new LanguageEnglish();
            case LanguageState.LANGUAGE_STATE_PORTUGUESE:
                return new LanguagePortuguese();
            case LanguageState.LANGUAGE_STATE_INDONESIAN:
                return new LanguageIndonesian();
            case LanguageState.LANGUAGE_STATE_UNKNOWN:
                Locale locale = Locale.getDefault();
                // A substring match, so zh_CN, zh_TW and similar locales all pick Chinese. Any
                // other default picks English.
                if (locale.toString().contains(Locale.CHINESE.toString())) {
                    return new LanguageChinese();
                } else {
                    return new LanguageEnglish();
                }
            // An unrecognised stored number falls back to Chinese, unlike the unset state, which
            // follows the system locale.
            default:
                return new LanguageChinese();
        }
    }
}

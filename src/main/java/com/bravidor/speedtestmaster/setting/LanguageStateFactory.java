/*
 * Turns the stored "language" preference into a LanguageState and builds a new instance on each
 * call. Ids 1 to 4 map to their fixed classes, and 0 follows the system locale.
 */
package com.bravidor.speedtestmaster.setting;

import android.content.Context;

import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;

import java.util.Locale;

public class LanguageStateFactory {

    public static LanguageState create(Context context) {
        // 0 is both the value used when nothing is stored and the value meaning "follow the
        // system".
        int status = SharedPreferenceUtil.getInt(context, "language", 0);
        switch (status) {
            case 0:
                // follow the system locale
                if (Locale.getDefault().toString().contains(Locale.CHINESE.toString())) {
                    return new LanguageChinese();
                } else {
                    return new LanguageEnglish();
                }
            case 1:
                return new LanguageChinese();
            case 2:
                return new LanguageEnglish();
            case 3:
                return new LanguagePortuguese();
            case 4:
                return new LanguageIndonesian();
            // Any other number, negatives included, falls back to Chinese, not to English.
            default:
                return new LanguageChinese();
        }
    }
}

/*
 * Chinese language setting with id 1. It uses the shared Chinese date formatter, and its text is
 * the Chinese locale code.
 */
package com.bravidor.speedtestmaster.setting;

import com.bravidor.speedtestmaster.utils.DateFormatter;
import com.bravidor.speedtestmaster.utils.DateFormatterForChineseLanguage;

import java.util.Locale;

public class LanguageChinese extends LanguageState {

    @Override public int getId() {
        // The value stored under "language" that LanguageStateFactory maps to this class.
        return 1;
    }

    @Override public DateFormatter createDateFormatter() {
        return DateFormatterForChineseLanguage.getInstance();
    }

    @Override
    public String toString() {
        return Locale.CHINESE.toString();
    }
}

/*
 * English language setting with id 2, the shared English date formatter and the English locale
 * code as its text. LanguageStateFactory also picks it when the system locale is not Chinese.
 */
package com.bravidor.speedtestmaster.setting;

import com.bravidor.speedtestmaster.utils.DateFormatter;
import com.bravidor.speedtestmaster.utils.DateFormatterForEnglishLanguage;

import java.util.Locale;

public class LanguageEnglish extends LanguageState {

    @Override public int getId() {
        return 2;
    }

    @Override
    public DateFormatter createDateFormatter() {
        return DateFormatterForEnglishLanguage.getInstance();
    }

    @Override
    public String toString() {
        return Locale.ENGLISH.toString();
    }
}

/*
 * Portuguese language setting with id 3 and text "pt"; its dates use the shared English formatter.
 */
package com.bravidor.speedtestmaster.setting;

import com.bravidor.speedtestmaster.utils.DateFormatter;
import com.bravidor.speedtestmaster.utils.DateFormatterForEnglishLanguage;

/**
 * LanguagePortuguese</br>
 *葡萄牙语
 */
public class LanguagePortuguese extends LanguageState {
    @Override
    public DateFormatter createDateFormatter() {
        return DateFormatterForEnglishLanguage.getInstance();
    }

    @Override
    public int getId() {
        // The number under "language" that LanguageStateFactory maps back to this class.
        return 3;
    }

    @Override
    public String toString() {
        return "pt";
    }
}

/*
 * Indonesian language setting with id 4 and text "id"; its dates use the shared English formatter.
 */
package com.bravidor.speedtestmaster.setting;

import com.bravidor.speedtestmaster.utils.DateFormatter;
import com.bravidor.speedtestmaster.utils.DateFormatterForEnglishLanguage;

public class LanguageIndonesian extends LanguageState {
    @Override
    public DateFormatter createDateFormatter() {
        return DateFormatterForEnglishLanguage.getInstance();
    }

    @Override
    public int getId() {
        // The number under "language" that LanguageStateFactory maps to this class.
        return 4;
    }

    @Override
    public String toString() {
        return "id";
    }
}

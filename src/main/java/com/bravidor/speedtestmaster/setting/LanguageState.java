/*
 * Base for language settings: a numeric id and the date formatter that goes with it.
 */
package com.bravidor.speedtestmaster.setting;

import com.bravidor.speedtestmaster.utils.DateFormatter;

public abstract class LanguageState {

    public abstract int getId();

    public abstract DateFormatter createDateFormatter();
}

/*
 * Base for the language settings: each subclass persists itself, supplies its locale and date
 * formatter, may supply a share component, and identifies itself by one of the int codes below.
 */
package com.bravidor.speedtestmaster.setting.language;

import com.bravidor.speedtestmaster.setting.SettingContext;
import com.bravidor.speedtestmaster.sns.ShareComponent;
import com.bravidor.speedtestmaster.utils.dateformatter.DateFormatter;

import java.util.Locale;

/**
 * The states are saved as language/LocaleManager's display names; these ints only tell them apart.
 */
public abstract class LanguageState {
    /**
     * No subclass shown returns 0; the factory maps any unmatched language to English instead.
     */
    public static final int LANGUAGE_STATE_UNKNOWN = 0;//初始状态
    public static final int LANGUAGE_STATE_CHINESE = 1;
    public static final int LANGUAGE_STATE_ENGLISH = 2;
    public static final int LANGUAGE_STATE_PORTUGUESE = 3;
    public static final int LANGUAGE_STATE_INDONESIAN = 4;

    public abstract void saveState(SettingContext settingContext);

    public abstract Locale getLocale();

    public abstract DateFormatter getDateFormatter();

    public abstract ShareComponent getShareComponent(SettingContext settingContext);

    public abstract int getState();
}

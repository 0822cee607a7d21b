package com.bravidor.speedtest.gui.activity.action;

import android.content.Context;

import com.bravidor.speedtest.gui.activity.share.ShareManager;
import com.bravidor.speedtestmaster.language.LocaleManager;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.util.ConverterProvider;

import java.util.Locale;
import java.util.Map;

/**
 * Carries out the user's actions of the old screens and hands them the services they use.
 */
public class ActionDispatcher {
    public ActionDispatcher(Context context) {
    }

    /**
     * A language action saves that language as the one the app shows, under the name the app's
     * language list (language/LocaleManager) gives it.
     */
    public void dispatch(Object action) {
        String language = action instanceof ChineseAction ? Locale.CHINESE.getLanguage()
                : action instanceof EnglishAction ? Locale.ENGLISH.getLanguage() : null;
        if (language == null) {
            throw new IllegalArgumentException("no such action: " + action);
        }
        for (Map.Entry<String, Locale> entry : LocaleManager.getInstance().locales.entrySet()) {
            if (entry.getValue().getLanguage().equals(language)) {
                BaseSharedPreferencesUtil.putString(BaseSharedPreferencesUtil.LOCALE_LANGUAGE, entry.getKey());
                return;
            }
        }
    }

    public ShareManager getShareManager() {
        return ShareManager.getInstance();
    }

    public ConverterProvider getServices() {
        return ConverterProvider.getInstance();
    }
}

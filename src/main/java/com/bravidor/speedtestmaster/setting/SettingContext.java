/*
 * Holds the application context and hands out the current language and unit settings. Setters
 * store the chosen state and let it persist itself through saveState, while getters ignore those
 * stored fields and build a fresh state from the factories on each call, so a read reflects what
 * was persisted rather than the last object set.
 */
package com.bravidor.speedtestmaster.setting;

import android.content.Context;

import com.bravidor.speedtestmaster.setting.language.LanguageState;
import com.bravidor.speedtestmaster.setting.language.LanguageStateFactory;
import com.bravidor.speedtestmaster.setting.unit.UnitState;
import com.bravidor.speedtestmaster.setting.unit.UnitStateFactory;

public class SettingContext {
    private Context appContext;

    private UnitState unitState;
    private LanguageState languageState;

    public SettingContext(Context appContext) {
        this.appContext = appContext;
    }

    public LanguageState getLanguageState() {
        return LanguageStateFactory.getLanguageState(appContext);
    }

    public void setLanguageState(LanguageState languageState) {
        this.languageState = languageState;
        this.languageState.saveState(this);
    }

    public UnitState getUnitState() {
        return UnitStateFactory.getUnitState(appContext);
    }

    public void setUnitState(UnitState unitState) {
        this.unitState = unitState;
        this.unitState.saveState(this);
    }

    public Context getAppContext() {
        return appContext;
    }

    private void setAppContext(Context appContext) {
        this.appContext = appContext;
    }
}

/*
 * Checks rules that tie the older settings classes to the current ones. The language and unit
 * chosen through the older state classes must be what the app-wide factories and LocaleManager
 * report. An event sent on either MessageDispatcher or NotificationCenter must reach an observer
 * registered on the other. FloatWindowUpdateReceiver must show or remove the float window by the
 * stored float flag. Each test writes the stored values first, because the classes read them
 * rather than take them as arguments.
 */
package com.bravidor.speedtestmaster;

import android.content.Context;
import android.content.Intent;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.broadcast.FloatWindowUpdateReceiver;
import com.bravidor.speedtestmaster.event.MessageDispatcher;
import com.bravidor.speedtestmaster.language.LocaleManager;
import com.bravidor.speedtestmaster.notification.NotificationCenter;
import com.bravidor.speedtestmaster.setting.SettingContext;
import com.bravidor.speedtestmaster.setting.language.LanguagePortuguese;
import com.bravidor.speedtestmaster.setting.language.LanguageState;
import com.bravidor.speedtestmaster.setting.language.LanguageStateFactory;
import com.bravidor.speedtestmaster.setting.unit.UnitMBs;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.view.FloatWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Rules the older settings classes rest on: their state is the current app's, the two event
 * centres carry the same events, and the float window follows its switch.
 */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsRulesTest extends AppTestBase {

    @Test
    public void olderUnitAndLanguageStatesAreTheAppsOwn() {
        Context app = RuntimeEnvironment.getApplication();
        // The language name is written straight into preferences; the factory must map it back to
        // the Chinese state.
        BaseSharedPreferencesUtil.putString(BaseSharedPreferencesUtil.LOCALE_LANGUAGE, "简体中文");
        assertEquals(LanguageState.LANGUAGE_STATE_CHINESE, LanguageStateFactory.getLanguageState(app).getState());

        SettingContext settings = new SettingContext(app);
        // A language set through SettingContext must reach LocaleManager, whose current name then
        // reads Português.
        settings.setLanguageState(new LanguagePortuguese());
        assertEquals("Português", LocaleManager.getInstance().getCurrentLanguageName());
        assertEquals(LanguageState.LANGUAGE_STATE_PORTUGUESE, settings.getLanguageState().getState());

        settings.setUnitState(new UnitMBs());
        // The older UnitMBs, set through SettingContext, is read back through the current
        // UnitStateFactory as "MB/s".
        assertEquals("MB/s", com.bravidor.speedtestmaster.base.unit.UnitStateFactory.getUnitState().getUnitName(app));
    }

    @Test
    public void bothEventCentresCarryTheSameEvents() throws Exception {
        List<Object> old = new ArrayList<>(), current = new ArrayList<>();
        // Each centre gets one observer, on a different id; each send below goes through the other
        // centre.
        NotificationCenter.getInstance().addObserver(100001, (o, arg) -> old.add(arg));
        MessageDispatcher.getInstance().register(100004, (o, arg) -> current.add("again"));
        // Sent through MessageDispatcher with an argument, so the NotificationCenter observer must
        // get "result" as its arg.
        MessageDispatcher.getInstance().sendMessage(100001, "result");
        // Posted through NotificationCenter with no argument; the MessageDispatcher observer
        // ignores arg and records "again".
        NotificationCenter.getInstance().postNotification(100004);
        // Used only as a 100 ms pause, in case delivery is queued.
        AppDriver.waitFor(() -> false, 100);
        assertEquals(List.of("result"), old);
        assertEquals(List.of("again"), current);
    }

    @Test
    public void floatWindowGoesWhenItsSwitchIsTurnedOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The receiver reads the stored flag on each call, not the intent, so the flag is set
        // before each onReceive.
        SpeedTestApplication.saveFloatWindowStatus(app, "float", true);
        FloatWindowUpdateReceiver receiver = new FloatWindowUpdateReceiver();
        // onReceive is called directly on the receiver; no broadcast is sent.
        receiver.onReceive(app, new Intent("FloatWindowUpdateReceiver"));
        assertTrue(AppDriver.waitFor(FloatWindowManager::isShowing, 1000));

        SpeedTestApplication.saveFloatWindowStatus(app, "float", false);
        receiver.onReceive(app, new Intent("FloatWindowUpdateReceiver"));
        // After the flag is stored false, the same call must remove the window within 1 s.
        assertTrue(AppDriver.waitFor(() -> !FloatWindowManager.isShowing(), 1000));
    }
}

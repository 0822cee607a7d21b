/*
 * Screen for switching the app language between Chinese and English. onCreate reads the stored
 * language from AccountManager and ticks the matching row. A click on a row applies that Locale
 * through LocaleUtil, moves the tick, and dispatches the matching ChineseAction or EnglishAction
 * through a new ActionDispatcher. Every click then sends a broadcast with the fixed action string
 * so that listening receivers can react to the change.
 */
package com.bravidor.speedtest.gui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravidor.speedtest.R;
import com.bravidor.speedtest.gui.activity.action.AccountManager;
import com.bravidor.speedtest.gui.activity.action.ActionDispatcher;
import com.bravidor.speedtest.gui.activity.action.ChineseAction;
import com.bravidor.speedtest.gui.activity.action.EnglishAction;
import com.bravidor.util.LocaleUtil;

import java.util.Locale;

public class ChooseLanguageActivity extends Activity implements OnClickListener {

    private RelativeLayout chineseLayout;
    private RelativeLayout englishLayout;

    private ImageView chineseCheckmark;
    private ImageView englishCheckmark;

    /**
     * Custom broadcast action sent after each click; receivers must register this exact string.
     */
    private final String action = "com.bravidor.speedtest.receiver";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choose_language);

        chineseLayout = findViewById(R.id.choose_chinese_layout);
        englishLayout = findViewById(R.id.choose_english_layout);
        chineseLayout.setOnClickListener(this);
        englishLayout.setOnClickListener(this);

        chineseCheckmark = findViewById(R.id.choose_chinese_checkmark);
        englishCheckmark = findViewById(R.id.choose_english_checkmark);

        AccountManager accMgr = AccountManager.getInstance(this);
        // If the stored language matches neither constant, no checkmark is changed and both keep
        // the visibility set in the layout.
        switch (accMgr.getLanguage()) {
            case AccountManager.LANGUAGE_CHINESE:
                updateCheckmark(Locale.CHINESE);
                break;
            case AccountManager.LANGUAGE_ENGLISH:
                updateCheckmark(Locale.ENGLISH);
                break;
        }
    }

    /**
     * Only Locale.CHINESE shows the Chinese tick; any other locale shows the English one.
     */
    private void updateCheckmark(Locale locale) {
        if (locale.equals(Locale.CHINESE)) {
            chineseCheckmark.setVisibility(View.VISIBLE);
            englishCheckmark.setVisibility(View.INVISIBLE);
        } else {
            chineseCheckmark.setVisibility(View.INVISIBLE);
            englishCheckmark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        // Each branch sets the locale before dispatching, so the action runs with the new locale
        // already applied.
        switch (v.getId()) {
            case R.id.choose_chinese_layout:
                LocaleUtil.setLocale(Locale.CHINESE, this);
                updateCheckmark(Locale.CHINESE);
                ActionDispatcher dispatcher = new ActionDispatcher(this);
                ChineseAction chineseAction = new ChineseAction();
                dispatcher.dispatch(chineseAction);
                break;
            case R.id.choose_english_layout:
                LocaleUtil.setLocale(Locale.ENGLISH, this);
                updateCheckmark(Locale.ENGLISH);
                ActionDispatcher englishDispatcher = new ActionDispatcher(this);
                EnglishAction englishAction = new EnglishAction();
                englishDispatcher.dispatch(englishAction);
                break;
        }
        // Sent after either branch, even when the chosen language was already active.
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

}

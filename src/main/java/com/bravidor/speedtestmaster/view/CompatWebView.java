package com.bravidor.speedtestmaster.view;

import android.content.Context;
import android.content.res.Configuration;
import android.webkit.WebView;

/**
 * A WebView for Android 5.0/5.1, whose WebView cannot start on the overridden configuration
 * context of an AppCompat activity; it gets a plain configuration context instead.
 */
public class CompatWebView extends WebView {

    public CompatWebView(Context context) {
        super(context.createConfigurationContext(new Configuration()));
    }
}

/*
 * Opens with no layout and no behaviour beyond the framework's own onCreate, and stays open until
 * closed.
 */
package com.bravidor.speedtestmaster.activity;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;

public class EnterBackgroundAdActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

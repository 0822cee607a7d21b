// Shared part of the GDT ad SDK stand-in (com.qq.e.*), which is not rebuilt: no fill unless a
// test's own call turns fill on; a filled ad is a plain "Ad" view.
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class StandIn {
    private static volatile boolean testFill = false;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    /** Test hook: when true, loads deliver stand-in ads instead of "no fill". Off by default. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public static boolean isTestFill() {
        return testFill;
    }

    /** The SDK answers on the main thread, after the call that asked. */
    public static void post(Runnable callback) {
        MAIN.post(callback);
    }

    public static TextView adView(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }
}

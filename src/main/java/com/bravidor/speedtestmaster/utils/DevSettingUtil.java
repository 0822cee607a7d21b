/*
 * Provides one static method taking a Context; its body is empty, so calling it has no effect.
 */
package com.bravidor.speedtestmaster.utils;

import android.content.Context;

public class DevSettingUtil {

    public static void launchMediationTestSuite(Context context) {
    }
}

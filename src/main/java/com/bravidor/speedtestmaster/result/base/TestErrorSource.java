/*
 * Names the test phase a failure belongs to, and ties each constant to a string resource for its
 * label. The English text argument is accepted but not stored.
 */
package com.bravidor.speedtestmaster.result.base;

import androidx.annotation.StringRes;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.LogUtil;

public enum TestErrorSource {
    PING(R.string.ping, "Ping"),
    DOWNLOAD(R.string.download, "Download"),
    UPLOAD(R.string.upload, "Upload"),
    UNKNOWN(R.string.unknown, "Unknown");

    @StringRes private int labelRes;
    TestErrorSource(@StringRes int labelRes, String defaultEn) {
        this.labelRes = labelRes;
    }


    public static TestErrorSource fromOrdinal(int ordinal) {
        LogUtil.d("TestErrorSource", "ordinal: " + ordinal);
        // An ordinal outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return TestErrorSource.values()[ordinal];
    }

    public int getLabelRes() {
        return labelRes;
    }
}

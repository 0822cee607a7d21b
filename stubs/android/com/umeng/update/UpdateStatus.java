// Stand-in for Umeng's update SDK (com.umeng.update): answers of an update check.
package com.umeng.update;

public final class UpdateStatus {
    public static final int Yes = 0;
    public static final int No = 1;
    public static final int Timeout = 3;

    private UpdateStatus() {
    }
}

/*
 * Contract for showing a dialog in a scene when due.
 */
package com.bravidor.speedtestmaster.ratedialog.trigger;

import android.app.Activity;

public interface DialogTrigger {

    /**
     * @return 是否显示评分弹框
     */
    boolean showIfDue(Activity activity, String scene);
}

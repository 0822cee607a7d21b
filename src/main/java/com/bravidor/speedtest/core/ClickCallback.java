package com.bravidor.speedtest.core;

import com.bravidor.speedtest.bean.Record;

/**
 * The main screen's answer to its tabs: a tab's button was pressed (by view id), or a test started
 * from the toolbox finished.
 */
public interface ClickCallback {
    void onPressed(int viewId);

    void onResult(Record record);
}

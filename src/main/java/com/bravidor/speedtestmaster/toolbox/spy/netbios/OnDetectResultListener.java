/*
 * Receives each found device, a percent progress, and a final call when scanning ends.
 */
package com.bravidor.speedtestmaster.toolbox.spy.netbios;

import com.bravidor.speedtestmaster.toolbox.spy.bean.DeviceInfo;

public interface OnDetectResultListener {

    void finish();

    void post(DeviceInfo deviceInfo);

    void progress(int progress);
}

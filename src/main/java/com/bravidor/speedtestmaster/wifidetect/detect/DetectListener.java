/*
 * Callback that receives discovered devices one at a time and then a completion signal.
 */
package com.bravidor.speedtestmaster.wifidetect.detect;

import com.bravidor.speedtestmaster.toolbox.spy.bean.DeviceInfo;

public interface DetectListener {
    void onDeviceFound(DeviceInfo deviceInfo);
    void onComplete();
}

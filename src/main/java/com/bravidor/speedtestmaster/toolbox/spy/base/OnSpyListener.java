package com.bravidor.speedtestmaster.toolbox.spy.base;

import com.bravidor.speedtestmaster.wifidetect.detect.ProgressListener;

/**
 * Spy回调接口.
 */
public interface OnSpyListener extends ProgressListener {

  /**
   * A scan's start is passed on as onReady and its end, with the device count, as onFinish.
   */
  @Override
  default void onScanStarted() {
    onReady();
  }

  @Override
  default void onScanCompleted(int deviceCount) {
    onFinish(deviceCount);
  }

  /**
   * 准备就绪
   */
  void onReady();

  /**
   * 结束
   *
   * @param deviceCount number of devices found
   */
  void onFinish(int deviceCount);
}

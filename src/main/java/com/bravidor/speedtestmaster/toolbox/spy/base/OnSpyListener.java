package com.bravidor.speedtestmaster.toolbox.spy.base;

import com.bravidor.speedtestmaster.wifidetect.detect.ProgressListener;

/**
 * Spy回调接口.
 */
public interface OnSpyListener extends ProgressListener {

  /**
   * The device list reports a scan's start as onFinished and its end, with the device count, as
   * onProgress.
   */
  @Override
  default void onFinished() {
    onReady();
  }

  @Override
  default void onProgress(int count) {
    onFinish(count);
  }

  /**
   * 准备就绪
   */
  void onReady();

  /**
   * 结束
   *
   * @param resultCode 结果码
   */
  void onFinish(int resultCode);
}

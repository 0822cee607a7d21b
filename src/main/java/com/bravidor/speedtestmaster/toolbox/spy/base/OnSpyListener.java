package com.bravidor.speedtestmaster.toolbox.spy.base;

/**
 * Spy回调接口.
 */
public interface OnSpyListener {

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

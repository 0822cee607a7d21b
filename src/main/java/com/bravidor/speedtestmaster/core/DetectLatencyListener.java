/*
 * Logs each latency result and each failure under one debug tag, and reports nothing further to
 * callers.
 */
package com.bravidor.speedtestmaster.core;

import com.bravidor.speedtestmaster.utils.LogUtil;

/**
 * 检测延迟监听器
 */
public class DetectLatencyListener implements OnDetectLatencyListener {

  public DetectLatencyListener() {
  }

  @Override
  public void onLatencyResult(int avgTimeMillis) {
    LogUtil.d("DectectLatencyListener", "avgTimeMillis:" + avgTimeMillis);
  }

  @Override
  public void onFailure() {
    LogUtil.d("DectectLatencyListener", "Latency error.");
  }
}

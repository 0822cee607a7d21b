/*
 * Control hooks for a sampled speed test: start its timer or end it early.
 */
package com.bravidor.speedtestmaster.core;

public interface OnFlowSpeedListener {

	/**
	 * 启动timer
	 */
	void startTimer();

	/**
	 * 提前结束测试
	 */
	void stopPreTest();

}

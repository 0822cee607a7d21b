package com.bravidor.speedtestmaster.core;

public interface CheckRunningProcessTask$CheckAppsRunningListener {
	/**
	 * num is the count of distinct packages found in one run.
	 */
	void appsRunning(int num);
}

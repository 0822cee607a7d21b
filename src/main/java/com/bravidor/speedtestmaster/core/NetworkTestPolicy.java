/*
 * Fixed test parameters plus a thread count for a speed test chosen from the current network.
 * getCorePoolSize starts from 6 for download or 3 for upload, then on mobile data replaces that by
 * 1 for 2G, 2 for 3G and 3 for any other mobile class, so the upload/download split only matters
 * off mobile.
 */
package com.bravidor.speedtestmaster.core;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.NetworkOperate;

public class NetworkTestPolicy {

	private static final int DOWNLOAD_CORE_POOL_SIZE = 6;
	private static final int UPLOAD_CORE_POOL_SIZE = 3;
	private static final int CORE_POOL_SIZE_AT_HIGH_SPEED = 3;
	private static final int CORE_POOL_SIZE_AT_MIDDLE_SPEED = 2;
	private static final int CORE_POOL_SIZE_AT_LOW_SPEED = 1;

	public static final int DEFAULT_TEST_AMOUNT = 50;
	public static final int DEFAULT_TIMEOUT = 3 * 1000;
	public static final int DEFAULT_TIMER_PERIOD_TIME = 200;
	public static final int DEFAULT_TIMER_DELAY_TIME = 200;
	/**
	 * Speed levels (1 to 6) at or below this take the full sampled measurement; a line whose last
	 * result reached the top level is measured from its first sample.
	 */
	private static final int SPEED_LEVEL_THRESHOLD = 5;

	public static int getSpeedLevelThreshold() {
		return SPEED_LEVEL_THRESHOLD;
	}

	public static int getCorePoolSize(boolean isUpload) {
		// Built anew from the application context on each call, so the count reflects the network
		// at call time.
		NetworkOperate networkOperate = new NetworkOperate(
				SpeedTestApplication.getInstance().getApplicationContext());

		int corePoolSize;
		if (isUpload) {
			corePoolSize = UPLOAD_CORE_POOL_SIZE;
		} else {
			corePoolSize = DOWNLOAD_CORE_POOL_SIZE;
		}
		// 通过网络类型判断采用线程数量
		if (networkOperate.getNetworkType() == Constant.NET_MOBILE) {
			switch (networkOperate.getTelPhoneNetWorkType()) {
			case NetworkOperate.NETWORK_CLASS_2_G:
				corePoolSize = CORE_POOL_SIZE_AT_LOW_SPEED;
				break;
			case NetworkOperate.NETWORK_CLASS_3_G:
				corePoolSize = CORE_POOL_SIZE_AT_MIDDLE_SPEED;
				break;
			default:
				corePoolSize = CORE_POOL_SIZE_AT_HIGH_SPEED;
				break;
			}
		}
		return corePoolSize;
	}
}

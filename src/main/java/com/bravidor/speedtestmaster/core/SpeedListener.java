package com.bravidor.speedtestmaster.core;

import java.util.List;

/**
 * SpeedSampler calls onProgress once per sample, then exactly one of onFinish or onError.
 */
public interface SpeedListener {
    /**
     * Progress of speed test procedure
     * @param progress from 0 to 1
     * @param speed procedure speed through sampling
     */
    void onProgress(float progress, long speed);

    /**
     * Finished to do the speed test
     * @param finalSpeed final speed of the test in bytes/sec
     * @param speeds List of speeds recorded the procedure
     */
    void onFinish(long finalSpeed, List<Long> speeds);

    /**
     * Speed test failed
     * @param e cause of the failure, may be null
     */
    void onError(Exception e);
}

package com.bravidor.speedtestmaster.core;

/**
 * Listener of progress for downloading or uploading data.
 */
public interface ProgressListener {

    /**
     * @param total progress of the downloading or uploading
     */
    void onProgress(int total);
}

/*
 * Reports the outcome of fetchRemoteRecords: onFailed on request failure, an empty response or a
 * merge error, and onComplete after the merge finishes.
 */
package com.bravidor.speedtestmaster.sync;

public interface SyncCallback {

    void onFailed();

    void onComplete();
}

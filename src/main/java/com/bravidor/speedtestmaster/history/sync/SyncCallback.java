/*
 * Reports how a remote fetch ended: onNext after a merge, onComplete otherwise.
 */
package com.bravidor.speedtestmaster.history.sync;

public interface SyncCallback {

    void onNext();

    void onComplete();

}

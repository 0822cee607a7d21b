/*
 * Two-outcome callback with no arguments for either success or failure.
 */
package com.bravidor.speedtestmaster.api;

public interface RequestCallback {
    void onSuccess();

    void onFailed();
}

/*
 * Receives the outcome of a ShareComponent login or share call.
 */
package com.bravidor.speedtestmaster.sns;

public interface ShareCallback {
    void onSuccess();
    void onError();
    void onCancel();
}

package com.bravidor.speedtestmaster.base;

/**
 * Result of an asynchronous request: onNext with the value it delivers, onFailed when there is none.
 */
public interface BaseCallback {
    void onNext(Object result);

    void onFailed();
}

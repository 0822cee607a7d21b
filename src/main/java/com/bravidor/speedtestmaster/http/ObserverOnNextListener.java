/*
 * Receives ProgressObserver's outcome: unwrapped data, a non-success response, or a stream error.
 */
package com.bravidor.speedtestmaster.http;

public interface ObserverOnNextListener<T> {
    void onNext(T t);

    void onFailed();

    void onError(Throwable e);
}

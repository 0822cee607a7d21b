package com.bravidor.speedtestmaster.view.callback;

/**
 * Hands a value picked in a view to its owner.
 */
public interface ValueCallback<T> {
    void onValue(T value);
}

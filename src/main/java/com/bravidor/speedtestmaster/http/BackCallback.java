/*
 * Success-or-failure callback that carries no payload in either case.
 */
package com.bravidor.speedtestmaster.http;

public interface BackCallback {
    void onNext();
    void onFailed();
}

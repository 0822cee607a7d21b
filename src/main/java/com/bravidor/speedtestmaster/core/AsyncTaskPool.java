/*
 * Holds two private static pool sizes: core 1 and maximum 10.
 */
package com.bravidor.speedtestmaster.core;

public class AsyncTaskPool {
    private static int corePoolSize = 1;
    private static int maxPoolSize = 10;
}

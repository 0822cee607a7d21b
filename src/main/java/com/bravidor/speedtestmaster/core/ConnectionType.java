package com.bravidor.speedtestmaster.core;

/*
网络类型
 */
public enum ConnectionType {
    /**
     * Ordinals follow declaration order: NONE 0, WIFI 1, MOBILE 2.
     */
    NONE,  //未连接网络
    WIFI,  //WIFI网络
    MOBILE  //移动网络
}

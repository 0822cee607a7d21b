/*
 * Contract for receiving the user category that ProxyManager resolves.
 */
package com.bravidor.speedtestmaster.premium.proxy;

import com.bravidor.speedtestmaster.base.UserCategory;

/**
 * 代理模式接口，实现者可获得解析后的用户类型回调
 */
public interface ProxyCallback {
    void proxy(UserCategory userCategory);
}

/*
 * Holds a last check time and cached entitlements text, which reset() clears to zero and empty.
 */
package app.logging

/**
 * 单例对象，用于保存状态数据。
 */
object PurchaseState {
    private var lastCheckTime: Long = 0L

    private var cachedEntitlements: String = ""

    /**
     * 重置所有缓存状态。
     */
    fun reset() {
        lastCheckTime = 0L
        cachedEntitlements = ""
    }
}

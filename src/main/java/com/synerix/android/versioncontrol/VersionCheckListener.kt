package com.synerix.android.versioncontrol

/**
 * 版本检查回调接口
 * note:
 * 由于网络异常等因素，服务端返回的数据可能是缓存数据，此时还不能确定当前版本是否最新版。
 */
interface VersionCheckListener {

    /**
     *某版本的结果是否来自于缓存 (由于网络问题可能会出现缓存数据)
     */
    fun onCacheResult(
        onlineVersion: String,
        localVersion: String?,
        alreadyOnline: Boolean
    ): Boolean

    /**
     * 验证某版本是否为最新版
     * @param onlineVersion 线上版本号 like "1.1.1"
     * @param localVersion 本地版本号
     */
    fun isVersionOnline(
        onlineVersion: String,
        localVersion: String?,
        alreadyOnline: Boolean
    )

    /**
     * 验证版本时遇到异常
     */
    fun onError(error: Exception)
}

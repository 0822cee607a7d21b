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
        versionCode: String,
        downloadUrl: String?,
        isMandatory: Boolean
    ): Boolean

    /**
     * 验证某版本是否为最新版
     * @param versionCode 版本号 like "1.1.1"
     * @param downloadUrl 应用下载地址
     */
    fun isVersionOnline(
        versionCode: String,
        downloadUrl: String?,
        isMandatory: Boolean
    )

    /**
     * 验证版本时遇到异常
     */
    fun onError(msg: Exception)
}

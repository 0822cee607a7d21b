package app.data

import android.content.Context

/**
 * Version code and name of the running app, read from its package info.
 */
class AppInfo(context: Context) {
    private val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

    val appVercode: Int
        get() = packageInfo.versionCode

    val appVer: String
        get() = packageInfo.versionName ?: ""
}

/*
 * Splits version names at the first hyphen into a base and a suffix, compares dotted numeric
 * versions, and reads manifest metadata strings. compareVersions strips a "-debug" ending from
 * both inputs before comparing.
 */
package com.synerix.android.versioncontrol

import android.content.Context
import android.content.pm.PackageManager

import kotlin.math.max
import kotlin.math.min

internal object VersionUtils {
    /**
     * Returns -1, 0 or 1 by comparing numeric parts from left to right. Extra trailing parts count
     * only when they are nonzero, so "1.2.0" equals "1.2" and "1.2.1" is greater than "1.2". A
     * part that is not a number throws NumberFormatException.
     */
    fun compareVersions(version1: String, version2: String): Int {
        val v1Version = removeSuffixDebug(version1)
        val v2Version = removeSuffixDebug(version2)
        if (v1Version == v2Version) {
            return 0
        }
        var result = 0
        // dropLastWhile discards empty trailing pieces, as from "1.2.".
        val arr1 = v1Version.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val arr2 = v2Version.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var i = 0
        // Despite its name, this is the length the two versions share.
        val max = min(arr1.size, arr2.size)
        while (i < max) {
            result = arr1[i].toInt() - arr2[i].toInt()
            if (result != 0) {
                break
            }
            i++
        }
        if (result == 0) {
            while (i < arr1.size) {
                if (arr1[i].toInt() > 0) {
                    return 1
                }
                i++
            }
            while (i < arr2.size) {
                if (arr2[i].toInt() > 0) {
                    return -1
                }
                i++
            }
        } else {
            // Clamps the difference; for example, 5 - 2 = 3 becomes 1.
            return max(-1, min(1, result))
        }
        return 0
    }

    private fun removeSuffixDebug(version: String): String {
        return when {
            version.endsWith("-debug") -> {
                // replace removes every "-debug" occurrence, so "1.0-debug" becomes "1.0".
                version.replace("-debug", "")
            }
            else -> {
                version
            }
        }
    }

    /**
     * Takes everything after the first hyphen, so "1.2-rc-1" gives "rc-1".
     */
    fun getVersionSuffix(versionName: String): String {
        val hyphenIndex = versionName.indexOf("-")
        return if (hyphenIndex >= 0) {
            versionName.substring(hyphenIndex + 1)
        } else {
            ""
        }
    }

    fun getBaseVersion(versionName: String): String {
        val hyphenIndex = versionName.indexOf("-")
        return if (hyphenIndex >= 0) {
            versionName.substring(0, hyphenIndex)
        } else {
            versionName
        }
    }

    /**
     * Returns null when the key is absent, and "" after any exception, for example when the app
     * has no metadata bundle.
     */
    fun getMetaDataString(context: Context, key: String): String? {
        return try {
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).metaData.getString(key)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}

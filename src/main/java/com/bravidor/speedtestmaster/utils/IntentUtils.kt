/*
 * Opens an installed app by package name, or otherwise opens the URL in a browser. runCatching
 * swallows package-manager and browser-launch failures.
 */
package com.bravidor.speedtestmaster.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object IntentUtils {

    /**
     * getApplicationInfo throws when the package isn't installed, and runCatching turns that into
     * false; a null context also gives false.
     */
    private fun isAppInstalled(context: Context?, packageName: String): Boolean {
        return runCatching {
            context?.packageManager?.getApplicationInfo(packageName, 0) != null
        }.getOrDefault(false)
    }

    fun launchAppOrBrowser(context: Context?, packageName: String, url: String) {
        if (packageName.isNotEmpty() && this.isAppInstalled(context, packageName)) {
            context?.startActivity(context.packageManager.getLaunchIntentForPackage(packageName))
        } else {
            this.launchBrowser(context, url)
        }
    }

    fun launchBrowser(context: Context?, url: String?) {
        if (!url.isNullOrEmpty()) {
            val launchBrowser = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // NEW_TASK lets a non-Activity context start the browser activity.
            launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            runCatching {
                context?.startActivity(launchBrowser)
            }
        }
    }
}

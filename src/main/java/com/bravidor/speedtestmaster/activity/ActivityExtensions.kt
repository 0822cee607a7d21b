/*
 * Launches the activity type given as T with a plain Intent from this Context, adding no extras or
 * flags.
 */
package com.bravidor.speedtestmaster.activity

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 *  Activity frequently used extension methods
 */
private inline fun <reified T : Activity> Context.startActivity() {
    startActivity(Intent(this, T::class.java))
}

package com.synerix.android.dynamic

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.google.android.play.core.splitcompat.SplitCompat

/**
 * Base activity that installs split support into itself once its base context is attached.
 */
open class SplitBaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // Must follow super, so the base context is attached when install receives this.
        SplitCompat.install(this)
    }
}

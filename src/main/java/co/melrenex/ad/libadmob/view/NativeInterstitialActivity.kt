/*
 * Hosts an ad in an activity that finishes itself when no ad is returned. onCreate must build
 * adContainer before calling showAd, because showAd passes it to AdProvider.getAdInstance.
 * onNewIntent repeats the same request on the existing instance.
 */
package co.melrenex.ad.libadmob.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.widget.FrameLayout
import co.melrenex.ad.base.AdLogger
import co.melrenex.ad.base.AdProvider

class NativeInterstitialActivity : AppCompatActivity() {
    lateinit var adContainer: FrameLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AdProvider.isInitialized) {
            AdLogger.log(this, "NativeInterstitialActivity.onCreate")
        }
        adContainer = FrameLayout(this)
        adContainer.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                .MATCH_PARENT
        )
        setContentView(adContainer)
        showAd()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        showAd()
    }

    private fun showAd() {
        AdLogger.log(this, "NativeInterstitialActivity.showAd")
        // A null result means nothing was shown, so the activity closes instead of leaving an
        // empty screen.
        if (AdProvider.getAdInstance(4, adContainer) == null) {
            finish()
        }
    }
}

package co.melrenex.ad.base.interfaces

import android.view.ViewGroup

/**
 * One ad of one platform, built for a place.
 */
interface AdInstance {
    fun isLoaded(): Boolean

    /**
     * Shows the ad in the container; false when nothing was shown.
     */
    fun show(container: ViewGroup?): Boolean
}

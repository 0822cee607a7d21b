package co.melrenex.ad.base

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.collection.SparseArrayCompat
import co.melrenex.ad.base.interfaces.AdInstance
import co.melrenex.ad.base.interfaces.AdListener
import co.melrenex.ad.base.interfaces.IAdConstructor

/**
 * Builds a place's ads from the initialised platforms and shows them. A place's scenario picks
 * the kind of ad, in the order of IAdConstructor's builders: 0 splash, 1 interstitial, 2 native,
 * 3 native interstitial.
 */
class AdMediator {
    private val builders = SparseArrayCompat<AdProvider.AdBuilder>()
    private val placePlatforms = SparseArrayCompat<List<String>>()
    private val instances = SparseArrayCompat<List<AdInstance>>()
    private var placeId = 0

    fun addBuilder(builder: AdProvider.AdBuilder) {
        builders.put(builder.placeId, builder)
    }

    fun setPlaceId(placeId: Int) {
        this.placeId = placeId
    }

    /**
     * Limits the place to the named platforms, in that order, and loads its ads.
     */
    fun loadPlatforms(placeId: Int, platformNames: List<String>) {
        placePlatforms.put(placeId, platformNames)
        instances.put(placeId, build(placeId))
    }

    /**
     * Shows the place's first loaded ad in the group (else in its builder's container) and hands
     * it over; null when the place has no loaded ad.
     */
    fun getAdInstance(placeId: Int, group: ViewGroup?, listener: AdListener?): AdInstance? {
        val ad = getAdInstances(placeId, false)?.firstOrNull() ?: return null
        instances.remove(placeId)
        ad.show(group ?: builders.get(placeId)?.container)
        return ad
    }

    fun getAdInstances(placeId: Int, needReload: Boolean): List<AdInstance>? {
        if (needReload || instances.get(placeId).isNullOrEmpty()) {
            instances.put(placeId, build(placeId))
        }
        return instances.get(placeId)
    }

    private fun build(placeId: Int): List<AdInstance> {
        val ads = ArrayList<AdInstance>()
        val names = placePlatforms.get(placeId) ?: platforms.keys.toList()
        val scenarios = AdProvider.getScenarioIds(placeId)
        names.mapNotNull { platforms[it] }.filter { it.isReady() }.forEachIndexed { index, platform ->
            for (scenario in scenarios) {
                val ad: AdInstance? = when (scenario) {
                    0 -> platform.buildSplashAd(index)
                    1 -> platform.buildInterstitialAd(index)
                    2 -> platform.buildNativeAd(index)
                    else -> platform.buildNativeInterstitialAd(index)
                }
                if (ad != null && ad.isLoaded()) {
                    ads.add(ad)
                }
            }
        }
        return ads
    }

    companion object {
        private val created = LinkedHashMap<String, IAdConstructor>()
        private val platforms = LinkedHashMap<String, IAdConstructor>()
        private var context: Context? = null

        /**
         * Creates each initiator class the manifest names and initialises those with a config.
         */
        fun initPlatforms(provider: AdProvider, initiators: List<String>, configs: HashMap<String, Bundle>) {
            context = provider.context?.applicationContext
            for (name in initiators) {
                val platform = Class.forName(name).getDeclaredConstructor().newInstance() as IAdConstructor
                created[platform.adPlatformName] = platform
            }
            initPlatforms(configs)
        }

        /**
         * (Re)initialises every created platform that has a config under its name.
         */
        fun initPlatforms(configs: HashMap<String, Bundle>) {
            val context = context ?: return
            for ((name, platform) in created) {
                configs[name]?.let {
                    AdLogger.log(platform, "init $name")
                    platform.init(context, it)
                    platforms[name] = platform
                }
            }
        }
    }
}

/*
 * Runs ad setup when the app process starts, since Android creates declared content providers at
 * launch. onCreate reads the app's manifest meta-data and, if there is any, parses a raw config
 * resource into named bundles. It files the placement list by place id and scenario, then hands
 * AdMediator the meta-data keys whose value is "ad-platform-initiator". The companion object holds
 * this state for the whole process and forwards static calls to the mediator of the provider that
 * ran init. Before that provider exists, those calls do nothing and return null.
 */
package co.melrenex.ad.base

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.collection.SparseArrayCompat
import android.view.ViewGroup
import co.melrenex.ad.base.interfaces.AdInstance
import co.melrenex.ad.base.interfaces.AdListener
import java.util.SortedSet

class AdProvider : ContentProvider() {
    /**
     * Created in init, and companion methods reach it only through instance.
     */
    private lateinit var adMediator: AdMediator

    override fun onCreate(): Boolean {
        init()
        return true
    }

    private fun init() {
        AdLogger.log(this, "ad provider start init ")
        val packageManager = context.packageManager
        // metaData is null when the manifest declares none, and then no configs are loaded and no
        // platforms are initialized.
        val metaData = packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)?.metaData
        instance = this
        adMediator = AdMediator()
        if (metaData != null && !metaData.keySet().isNullOrEmpty()) {
            // adConfigs lives in the companion, so a map already filled, for example by an earlier
            // loadConfigMap call, is not parsed again.
            if (adConfigs.isEmpty()) {
                loadAdConfigs().run {
                    loadConfigMap(this)
                }
            }
            // Only keys whose meta-data value equals "ad-platform-initiator" are passed. For
            // example, A="ad-platform-initiator" and B="x" give [A].
            AdMediator.initPlatforms(
                    this,
                    metaData.keySet().filter {
                        "ad-platform-initiator" == metaData[it]
                    },
                    adConfigs
            )
        }
    }


    /**
     * Reads the raw resource through AdHelper.read and parses it into a map of name to Bundle,
     * which loadConfigMap then splits.
     */
    private fun loadAdConfigs(): HashMap<String, Bundle> {
        return AdHelper.parse(
                AdHelper.read(context.resources.openRawResource(R.raw.ad_platform_configs))
        )

    }

    override fun delete(uri: Uri?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri?): String {
        return ""
    }

    override fun insert(uri: Uri?, values: ContentValues?): Uri? {
        return uri
    }

    override fun query(uri: Uri?, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun update(uri: Uri?, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 1
    }

    /**
     * Collects per-placement display options, and each setter returns the builder for chaining.
     * theme and platformNames have no setter here, so they stay 0 and null.
     */
    class AdBuilder(val placeId: Int, val activity: Activity) {
        @LayoutRes
        var layoutRes = 0
            private set
        var theme = 0
            private set
        var container: ViewGroup? = null
            private set
        var listener: AdListener? = null
            private set
        var platformNames: List<String>? = null
            private set

        fun setLayoutRes(@LayoutRes layoutRes: Int): AdBuilder {
            this.layoutRes = layoutRes
            return this
        }

        fun setContainer(container: ViewGroup?): AdBuilder {
            this.container = container
            return this
        }

        fun setListener(listener: AdListener?): AdBuilder {
            this.listener = listener
            return this
        }
    }

    companion object {

        // when true, asking for the scenarios of an unregistered place id is an error
        var isInitialized = true
            /**
             * Only this class can assign it and nothing here does, so it stays true and unknown
             * place ids always throw.
             */
            private set

        private val adConfigs = HashMap<String, Bundle>()
        /**
         * Keyed by place_id, so a later placement with the same id replaces the earlier bundle.
         */
        private val placementBundles = SparseArrayCompat<Bundle>()

        fun getAdConfigs(): HashMap<String, Bundle> {
            return adConfigs
        }


        fun getPlacementBundles(): SparseArrayCompat<Bundle> {
            return placementBundles
        }

        /**
         * Sorted sets give each place id its scenarios in ascending order with duplicates merged.
         */
        private val scenarioMap = SparseArrayCompat<SortedSet<Int>>()

        private var instance: AdProvider? = null

        /**
         * For example, addScenario(5, 3), addScenario(5, 1) and addScenario(5, 3) leave place 5
         * with [1, 3].
         */
        fun addScenario(placeId: Int, scenario: Int) {
            if (scenarioMap.get(placeId) == null) {
                scenarioMap.put(placeId, sortedSetOf())
            }
            scenarioMap.get(placeId)?.add(scenario)
        }

        /**
         * Returns a new list of the sorted scenarios, and an unregistered id throws
         * IllegalStateException while isInitialized is true.
         */
        fun getScenarioIds(placeId: Int): List<Int> {
            return if (scenarioMap.indexOfKey(placeId) >= 0) {
                scenarioMap.get(placeId)!!.toList()
            } else if (isInitialized) {
                throw IllegalStateException("you should register placeId with AdScenario first, $placeId")
            } else {
                listOf(0)
            }
        }

        /**
         * Returns Companion so calls can be chained, and if no provider has run init yet the
         * builder is silently dropped.
         */
        fun addBuilder(adBuilder: AdBuilder): Companion {
            instance?.let {
                it.adMediator.addBuilder(adBuilder)
            }
            return this
        }

        fun setPlaceId(placeId: Int): Companion {
            instance?.let {
                it.adMediator.setPlaceId(placeId)
            }
            return this
        }

        fun loadPlatforms(placeId: Int, vararg platformNames: String): Companion {
            instance?.let {
                it.adMediator.loadPlatforms(placeId, platformNames.toList())
            }
            return this
        }

        fun getAdInstance(placeId: Int): AdInstance? {
            return instance?.let {
                it.adMediator.getAdInstance(placeId, null, null)
            }

        }

        fun getAdInstance(placeId: Int, group: ViewGroup?): AdInstance? {
            return instance?.let {
                it.adMediator.getAdInstance(placeId, group, null)
            }
        }

        fun getAdInstances(placeId: Int, needReload: Boolean): List<AdInstance>? {
            return instance?.let {
                it.adMediator.getAdInstances(placeId, needReload)
            }
        }

        /**
         * Asks for instances with needReload set to true, so both a missing provider (null) and an
         * empty list give false.
         */
        fun hasAd(placeId: Int): Boolean {
            val adInstances = getAdInstances(placeId, true)
            return !adInstances.isNullOrEmpty()
        }

        /**
         * Removes "ad_placement" so it is not stored as a platform config. Each placement must
         * hold Int values under place_id and ad_scenario, or the cast throws. The remaining
         * entries are merged into adConfigs, replacing entries with the same name, before
         * AdMediator.initPlatforms receives the whole map.
         */
        fun loadConfigMap(map: HashMap<String, Bundle>): Companion {
            val bundle = map.remove("ad_placement")
            // it is null when the map had no "ad_placement" entry, and isNullOrEmpty skips that
            // case.
            bundle?.getParcelableArrayList<Bundle>("ad_placement").let {
                if (!it.isNullOrEmpty()) {
                    it.forEach { placement ->
                        getPlacementBundles().put(placement.get("place_id") as Int, placement)
                        addScenario(placement.get("place_id") as Int, placement.get("ad_scenario") as Int)
                    }
                }
            }
            getAdConfigs().putAll(map)
            AdMediator.initPlatforms(getAdConfigs())
            return this
        }
    }

}

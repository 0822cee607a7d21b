package co.melrenex.ad.base

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject
import java.io.InputStream

/**
 * Reads the ad platform configs: a JSON object whose keys are platform names (each an object of
 * ids) and "ad_placement" (an array of {place_id, ad_scenario}).
 */
class AdHelper {
    companion object {
        fun read(input: InputStream): String {
            return input.use { it.readBytes().toString(Charsets.UTF_8) }
        }

        /**
         * Each key becomes a Bundle of its object's values; an array becomes a list of Bundles
         * under the same key.
         */
        fun parse(json: String): HashMap<String, Bundle> {
            val configs = HashMap<String, Bundle>()
            val root = JSONObject(json)
            for (key in root.keys()) {
                val value = root.get(key)
                if (value is JSONArray) {
                    val list = ArrayList<Bundle>()
                    for (i in 0 until value.length()) {
                        list.add(toBundle(value.getJSONObject(i)))
                    }
                    configs[key] = Bundle().apply { putParcelableArrayList(key, list) }
                } else if (value is JSONObject) {
                    configs[key] = toBundle(value)
                }
            }
            return configs
        }

        private fun toBundle(json: JSONObject): Bundle {
            val bundle = Bundle()
            for (key in json.keys()) {
                val value = json.get(key)
                if (value is Int) bundle.putInt(key, value) else bundle.putString(key, value.toString())
            }
            return bundle
        }

        fun isFacebookInstalled(context: Context): Boolean {
            return try {
                context.packageManager.getPackageInfo("com.facebook.katana", 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }
}

/*
 * Gives access to a private SharedPreferences file named purchase_preferences, which is looked up
 * again on every read of the property.
 */
package app.data

import android.content.Context
import android.content.SharedPreferences

class PurchasePreferences(private val context: Context) {

    val preferences: SharedPreferences
        get() = context.getSharedPreferences("purchase_preferences", Context.MODE_PRIVATE)
}

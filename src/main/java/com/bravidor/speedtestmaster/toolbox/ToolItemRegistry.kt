/*
 * Builds the tool list on the first call and keeps it, so every caller gets the same mutable list,
 * including changes that other callers make to it.
 */
package com.bravidor.speedtestmaster.toolbox

import android.os.Build
import com.bravidor.speedtestmaster.nord.NordConfigProvider
import com.bravidor.speedtestmaster.premium.PremiumStatus

object ToolItemRegistry {

    private val items = ArrayList<ToolType>()

    fun getItems(): ArrayList<ToolType> {
        // An emptied list is rebuilt on the next call.
        if (items.isEmpty()) {
            items.addAll(ToolType.values().toList())
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                items.remove(ToolType.TRAFFIC_MONITOR)
            }
            if (!PremiumStatus.hasAccess()) {
                val config = NordConfigProvider.config
                // With no config loaded, AD stays in the list.
                if (config != null && !config.isShow) {
                    items.remove(ToolType.AD)
                }
            } else {
                items.remove(ToolType.AD)
            }
        }
        return items
    }
}

/*
 * Bundles one network check's id, name, three status icons and failure prompt as resource ids,
 * with a changeable state starting at None.
 */
package com.bravidor.speedtestmaster.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class CheckItemData(
    val checkItemId: Int,
    @StringRes val checkName: Int,
    @DrawableRes val successIcon: Int,
    @DrawableRes val warningIcon: Int,
    @DrawableRes val failedIcon: Int,
    @StringRes val failedPrompt: Int,
    var currState: NetCheckState = NetCheckState.None
)

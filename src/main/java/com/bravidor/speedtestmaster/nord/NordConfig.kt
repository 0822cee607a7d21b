/*
 * Holds remote ad display settings that Gson fills from JSON; each field keeps its default when
 * its key is absent.
 */
package com.bravidor.speedtestmaster.nord

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class NordConfig {
    @SerializedName("is_show")
    var isShow: Boolean = false

    @SerializedName("is_show_middle_page")
    var isShowMiddlePage: Boolean = false

    @SerializedName("image_url")
    var imageUrl: String? = null

    var link: String? = null
}

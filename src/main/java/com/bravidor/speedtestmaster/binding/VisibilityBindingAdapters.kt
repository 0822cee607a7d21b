/*
 * Two binding adapters toggle visibility from a boolean: visibleGone removes a hidden view from
 * layout, while visibleOrNot hides it but keeps its space.
 */
package com.bravidor.speedtestmaster.binding

import android.view.View
import androidx.databinding.BindingAdapter

object VisibilityBindingAdapters {

    @JvmStatic
    @BindingAdapter("visibleGone")
    fun setVisibleGone(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    @BindingAdapter("visibleOrNot")
    fun setVisibleInvisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}

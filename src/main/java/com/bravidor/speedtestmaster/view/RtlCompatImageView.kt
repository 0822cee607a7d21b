/*
 * Flips the image 180 degrees around the Y axis when the layout direction is right-to-left.
 */
package com.bravidor.speedtestmaster.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.bravidor.speedtestmaster.base.AppUtil

/**
 * 让 ImageView 支持 rtl 镜像
 */
class RtlCompatImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    AppCompatImageView(context, attrs) {

    init {
        applyRtlMirror()
    }

    fun applyRtlMirror() {
        if (AppUtil.isLayoutDirectionRtl()) {
            // It is never reset to 0, so a later call cannot undo the flip.
            rotationY = 180F
        }
    }
}

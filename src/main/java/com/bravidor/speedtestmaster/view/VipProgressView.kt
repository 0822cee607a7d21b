/*
 * Draws a rounded horizontal progress bar from four stacked shape drawables: an outer background,
 * an inner track inset by 1 dp, a solid progress fill and a tiled bitmap texture over that fill.
 * setProgress clamps and stores the value, then triggers a redraw; onDraw sizes the fill as
 * progress divided by maxProgress of the inner width.
 */
package com.bravidor.speedtestmaster.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.graphics.drawable.shapes.Shape
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.bravidor.speedtestmaster.R

class VipProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    View(context, attrs) {

    private var progress = 0
    /**
     * setMaxProgress neither redraws nor re-clamps the current progress, so it should be set
     * before setProgress.
     */
    private var maxProgress = 100
    private var density: Float = 0F


    private val progressRect = Rect()
    private val backgroundDrawable: ShapeDrawable
    private val innerDrawable: ShapeDrawable
    private val progressDrawable: ShapeDrawable
    private val shaderDrawable: ShapeDrawable

    init {
        backgroundDrawable = createShapeDrawable(
            createRoundRectShape(),
            ContextCompat.getColor(getContext(), R.color.color_E)
        )
        innerDrawable = createShapeDrawable(
            createRoundRectShape(),
            ContextCompat.getColor(getContext(), R.color.speed_chart_fill)
        )
        progressDrawable = createShapeDrawable(
            createRoundRectShape(),
            ContextCompat.getColor(getContext(), R.color.color_F)
        )
        shaderDrawable = createShaderDrawable(createRoundRectShape())
        density = resources.displayMetrics.density
    }

    private fun createShapeDrawable(shape: Shape, color: Int): ShapeDrawable {
        val shapeDrawable = ShapeDrawable(shape)
        shapeDrawable.paint.apply {
            this.color = color
        }.also {
            // The return inside also leaves the function with the drawable once its paint color is
            // set.
            return shapeDrawable
        }
    }

    private fun createRoundRectShape(): RoundRectShape {
        // All eight radii, x and y for each of the four corners, use the same value; the null
        // inset and inner radii give a solid rounded rectangle.
        val maxRadius = resources.getDimension(R.dimen.dimen_5dp)
        return RoundRectShape(
            floatArrayOf(
                maxRadius, maxRadius, maxRadius, maxRadius,
                maxRadius, maxRadius, maxRadius, maxRadius
            ), null, null
        )
    }

    private fun createShaderDrawable(shape: Shape): ShapeDrawable {
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_progress)
        // The texture repeats along the width and its edge pixels stretch vertically, so a wider
        // fill shows more copies instead of scaling.
        val shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP)
        val shapeDrawable = ShapeDrawable(shape)
        shapeDrawable.paint.apply {
            this.shader = shader
        }.also {
            return shapeDrawable
        }
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // A max that is not positive draws nothing, which also avoids dividing by zero below.
        if (maxProgress <= 0) return
        if (canvas != null) {
            backgroundDrawable.setBounds(0, 0, width, height)
            backgroundDrawable.draw(canvas)

            val innerOffset = (density * 1).toInt()
            innerDrawable.setBounds(
                innerOffset,
                innerOffset,
                width - innerOffset,
                height - innerOffset
            )
            innerDrawable.draw(canvas)

            val totalWidth = width - innerOffset * 2
            // Example: width 200, density 2 and progress 50 of 100 give innerOffset 2 and
            // totalWidth 196, so the fill's right edge is 2 + 98 = 100.
            val progressWidth = (progress.toFloat() / maxProgress * totalWidth).toInt()
            progressRect.left = innerOffset
            progressRect.right = progressWidth + innerOffset
            progressRect.top = innerOffset
            progressRect.bottom = height - innerOffset
            progressDrawable.setBounds(progressRect)
            // Both share the same bounds, so the texture covers exactly the filled part, and the
            // drawing order puts it on top.
            shaderDrawable.setBounds(progressRect)
            progressDrawable.draw(canvas)
            shaderDrawable.draw(canvas)
        }
    }

    fun setMaxProgress(maxProgress: Int) {
        this.maxProgress = maxProgress
    }

    fun setProgress(progress: Int) {
        // Keeps progress in 0..maxProgress; if maxProgress is negative the second clamp leaves 0.
        this.progress = progress.coerceAtMost(maxProgress).coerceAtLeast(0)
        invalidate()
    }
}

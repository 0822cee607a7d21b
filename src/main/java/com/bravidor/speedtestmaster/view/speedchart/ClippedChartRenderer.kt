/*
 * Draws a line chart only across the share of the view's width covered by the speed values
 * collected so far, clipping the parent renderer's output to that rectangle.
 */
package com.bravidor.speedtestmaster.view.speedchart

import android.graphics.Canvas
import android.graphics.Path
import com.bravidor.speedtestmaster.view.SpeedTestingView
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

class ClippedChartRenderer(
    chart: LineDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler,
    private val testingView: SpeedTestingView
) : LineChartRenderer(chart, animator, viewPortHandler) {

    val clipPath = Path()

    /**
     * Exposes the parent's cubic fill path for outside use.
     */
    val fillPath: Path
        get() = cubicFillPath

    override fun drawData(canvas: Canvas) {
        val width = 1f * testingView.width
        val height = 1f * testingView.height
        // Example: width 300 with 4 of 12 items recorded gives right = 100; the Float width keeps
        // the division fractional.
        val right = width * testingView.speedValues.size / testingView.itemCount

        /*  路径说明:
            左下角  ->   右下角
            |           |
            |           |
            |           |
            |           |
           左上角   ->  右上角
        * */
        clipPath.reset()
        clipPath.moveTo(0f, 0f)
        clipPath.lineTo(0f, height)
        clipPath.lineTo(right, height)
        clipPath.lineTo(right, 0f)
        clipPath.close()

        // Save and restore keep the clip from affecting anything drawn on the canvas afterwards.
        canvas.save()
        canvas.clipPath(clipPath)
        super.drawData(canvas)
        canvas.restore()
    }

}

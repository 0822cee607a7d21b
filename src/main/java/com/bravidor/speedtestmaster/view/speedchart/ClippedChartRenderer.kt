package com.bravidor.speedtestmaster.view.speedchart

import android.graphics.Canvas
import android.graphics.Path
import com.bravidor.speedtestmaster.view.SpeedTestingView
import d.c.a.a.a.a
import d.c.a.a.g.a.d_2
import d.c.a.a.j.g_2
import d.c.a.a.k.i_2

class ClippedChartRenderer(
    chart: d_2,
    animator: a,
    viewPortHandler: i_2,
    private val testingView: SpeedTestingView
) : g_2(chart, animator, viewPortHandler) {

    val clipPath = Path()

    val fillPath: Path
        get() = n

    /**
     * Only the part of the chart already filled with speed values is drawn; the clip hides
     * everything to its right.
     */
    override fun b(canvas: Canvas) {
        val width = 1f * testingView.width
        val height = 1f * testingView.height
        // Clip width is the filled share of the view: width 300, 5 of 10 items gives 150. An
        // itemCount of zero gives Infinity or NaN, not an exception.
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

        // save/restore keeps the clip from affecting later drawing on this canvas.
        canvas.save()
        canvas.clipPath(clipPath)
        super.b(canvas)
        canvas.restore()
    }

}

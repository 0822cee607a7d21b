/*
 * Draws live speed-test results as a smoothed line chart with a solid band up to the running
 * average. Callers push samples with addSpeedValue, which rebuilds the 50-point data set; onDraw
 * lets the chart draw the curve, then drawFill paints the average band clipped to the area under
 * it. ClippedChartRenderer is installed as the renderer so that its fillPath and clipPath can be
 * read after super.onDraw. clearSpeedValues empties everything and hides the view.
 */
package com.bravidor.speedtestmaster.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet

import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.view.speedchart.ClippedChartRenderer

/**
 * 测试网速折现图
 */
class SpeedTestingView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    LineChart(context, attrs) {

    private lateinit var speedTestChartRenderer: ClippedChartRenderer

    /**
     * Fixed number of x positions; samples past this index stay in speedValues but are never
     * plotted.
     */
    val itemCount: Int = 50
    var speedValues = arrayListOf<Float>()

    private val fillPath = Path()
    private val fillPaint = Paint()

    init {
        this.fillPaint.apply {
            isAntiAlias = true
            color = ContextCompat.getColor(context, R.color.color_F)
        }
        initChart()
    }

    private fun averageSpeed(): Float {
        // Guards the division below when there are no samples.
        if (speedValues.size == 0) return 0F
        return speedValues.sum() / speedValues.size
    }

    private fun initChart() {
        speedTestChartRenderer =
            ClippedChartRenderer(this, mAnimator, mViewPortHandler, this).apply {
                mRenderer = this
            }
        setViewPortOffsets(0f, 0f, 0f, 0f)
        description.isEnabled = false
        isTouchEnabled = false
        isDragEnabled = false
        setScaleEnabled(false)
        setPinchZoom(false)
        setDrawGridBackground(false)

        isAutoScaleMinMaxEnabled = true

        xAxis.isEnabled = false

        axisLeft.isEnabled = false
        axisRight.isEnabled = false
        legend.isEnabled = false
    }

    private fun drawFill(canvas: Canvas) {
        val height = height * 1F
        val width = width * 1F
        // The scale uses the latest sample, not the largest one, as the full height.
        val maxValue = speedValues.lastOrNull() ?: -1F
        if (maxValue <= 0) {
            // no data
            return
        }

        val cubicFillPath = speedTestChartRenderer.fillPath
        canvas.save()
        canvas.clipPath(speedTestChartRenderer.clipPath)
        // The two clips intersect, so the band shows only inside the area under the curve.
        canvas.clipPath(cubicFillPath)

        // move to left-bottom
        fillPath.reset()
        fillPath.moveTo(0F, height)

        // draw average line
        val averageSpeed = averageSpeed()
        // Example: height 200 and samples [0, 10, 20] give average 10 and latest 20, so dividerY =
        // 200 - 10/20*200 = 100, halfway up.
        val dividerY = height - (averageSpeed / maxValue * height)
        fillPath.lineTo(0F, dividerY)

        // draw average fill
        fillPath.lineTo(width, dividerY)
        fillPath.lineTo(width, height)
        fillPath.close()
        canvas.drawPath(fillPath, fillPaint)

        canvas.restore()
    }

    private fun updateChartData() {
        // 更新数据，或者创建数据
        val values = arrayListOf<Entry>()
        // Pads up to itemCount: with 3 samples, entries 0..2 carry them and entries 3..49 are 0.
        for (i in 0 until itemCount) {
            val speedValue = speedValues.getOrNull(i) ?: 0F
            values.add(Entry(i.toFloat(), speedValue))
        }

        // After clear() the chart holds no data, so the next sample takes the create branch and
        // builds a new styled data set.
        if (data?.dataSetCount ?: 0 > 0) {
            // 更新 Data
            val dataSet = data.getDataSetByIndex(0) as LineDataSet
            dataSet.values = values
            data.notifyDataChanged()
            // The chart must recompute its ranges after the data set changes, before redrawing.
            notifyDataSetChanged()
            invalidate()
        } else {
            // 新建 Data
            val strokeColor = ContextCompat.getColor(context, R.color.color_E)
            val dataSet = LineDataSet(values, "DataSet").apply {
                mode = LineDataSet.Mode.CUBIC_BEZIER
                cubicIntensity = 0.2F
                setDrawFilled(true)
                setDrawCircles(false)
                lineWidth = 1.8f
                circleRadius = 4f
                setCircleColor(strokeColor)
                color = strokeColor
                fillAlpha = 255
                setDrawCircleHole(false)
                setDrawValues(false)
            }
            val data = LineData(dataSet).apply {
                setDrawValues(false)
            }
            setData(data)
            invalidate()
        }
    }

    fun addSpeedValue(speed: Float) {
        isVisible = true
        // The first value always starts the chart at zero
        if (speedValues.isEmpty()) {
            // The speed passed on the first call is not recorded.
            speedValues.add(0F)
        } else {
            speedValues.add(speed)
        }
        updateChartData()
    }

    fun clearSpeedValues() {
        speedValues.clear()
        isInvisible = true
        clear()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Runs after super.onDraw so the band is painted over the line chart.
        drawFill(canvas)
    }
}

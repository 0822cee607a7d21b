/*
 * Renders Wi-Fi scan results as trapezoids on a channel-by-signal chart, drawn directly to a
 * SurfaceView from a worker thread. setChannelList fills a static list that every instance shares.
 * run loops while not stopped and calls drawFrame, which locks the surface, repaints the white
 * background, the grid and each result, and moves each result's start level one fiftieth of the
 * way toward its end level per frame. startThread must be called before anything is drawn.
 * pauseDrawing, resumeDrawing, stopThread and surfaceDestroyed flip the volatile paused and
 * stopped flags that the loop polls.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.vo.ChannelResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Draws the scanned Wi-Fi networks as trapezoids over a channel axis,
 * redrawn from a background thread onto a SurfaceView.
 */
public class ChannelChartView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private static final String logTag = ChannelChartView.class.getSimpleName();
    /**
     * Static, so every instance shares one list; the field is never reassigned, which lets the
     * same object serve as the lock in both setChannelList and drawFrame.
     */
    private static volatile List<ChannelResult> channelResults = new ArrayList<>();
    /**
     * Also static: selection state set through one instance changes colours and label visibility
     * in all of them.
     */
    private static volatile boolean listItemSelected = false;

    private SurfaceHolder surfaceHolder;
    private Canvas canvas;
    /**
     * Set by stopThread, by surfaceDestroyed and by run itself on exit; resumeDrawing checks it to
     * decide whether a new thread is needed.
     */
    private volatile boolean stopped = false;
    /**
     * Polled by run and drawFrame; it halts drawing without ending the thread until the 60000 ms
     * pause limit in run is reached.
     */
    private volatile boolean paused = false;
    private int width, height;
    private int chartTop;
    private int leftMargin, rightMargin;
    private int labelOffsetY, labelOffsetX;
    /**
     * Set once in initDimensions: columnWidth is one eighteenth of the chart width and levelHeight
     * one eighth of baseY.
     */
    private float baseY, columnWidth, levelHeight;
    private int chartBottom;
    private float gridLineWidth;
    private float tickLength, barInset;
    private float smallTextSize, largeTextSize;
    private float ssidOffsetY, ssidOffsetX;

    public ChannelChartView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ChannelChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // readAttributes must run before initDimensions, because the chart bottom, baseline and
        // row height are all derived from the height it reads.
        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.ChannelChartView);
        readAttributes(context, typedArray);
        typedArray.recycle();
        initDimensions(context);
    }

    public void setChannelList(List<ChannelResult> list) {
        // Replaces the contents under the list's lock, so a frame being drawn never sees a
        // half-replaced list.
        synchronized (channelResults) {
            channelResults.clear();
            channelResults.addAll(list);
        }
    }

    public void setListItemSelected(boolean selected) {
        listItemSelected = selected;
    }

    public boolean isListItemSelected() {
        return listItemSelected;
    }

    /**
     * Maps a level magnitude to a row above the baseline: 0 at 100 or more, 8 at 20 or less. In
     * between, each 10 units is one row and the remainder interpolates. For 55, tens is 5, giving
     * 9 - 5 + (1 - 0.5) = 4.5. For 30 it gives 9 - 3 + 1 = 7, and for 95 it gives 0.5.
     */
    private float levelToRow(float level) {
        if (level >= 100) {
            return 0f;
        }
        if (level <= 20) {
            return 8f;
        }
        int tens = (int) (level / 10);
        return 9 - tens + (1 - (level % 10) / 10);
    }

    /**
     * Uses the canvas field, so it only works between lockCanvas and unlockCanvasAndPost in
     * drawFrame; it writes each eased level back so the next frame continues from it.
     */
    private void drawResults() {
        for (int i = 0; i < channelResults.size(); i++) {
            ChannelResult chan = channelResults.get(i);
            int channel = SpeedTestUtils.getChannel(chan.getFrequency());
            float level = chan.getStartLevel();
            float targetLevel = chan.getEndLevel();
            // Both branches move the level one fiftieth of the remaining gap toward the target.
            // For example, start -60 and end -40 gives -60 - (-20)/50 = -59.6, so repeated frames
            // approach the target geometrically.
            if (level > targetLevel) {
                level = level + (targetLevel - level) / 50;
            } else if (level != targetLevel) {
                level = level - (level - targetLevel) / 50;
            }

            Paint strokePaint = createStrokePaint(getResultColor(chan));
            // The outline spans four columns starting at the channel's own column, so its centre
            // at channel + 2 columns lines up with that channel's axis label, which drawGrid
            // places two columns in from leftMargin because its positions start at -2.
            float x1 = leftMargin + channel * columnWidth;
            float x2 = x1 + columnWidth;
            float x4 = leftMargin + (channel + 4) * columnWidth - barInset;
            float x3 = x4 - columnWidth;
            float centerX = leftMargin + (channel + 2) * columnWidth;
            // The absolute value turns negative levels into the magnitude levelToRow expects; y1
            // rises by levelHeight per row, and row 8 reaches y 0 because levelHeight is baseY /
            // 8.
            float row = levelToRow(Math.abs(level));
            float y1 = baseY - row * levelHeight;
            float topY = y1;
            // Above row 0.8 the top edge is lowered by the tick length plus the stroke width, so a
            // bar at row 8 starts below y 0 rather than at it.
            if (row > 0.8f) {
                topY += tickLength + strokePaint.getStrokeWidth();
            }
            Path path = new Path();
            path.moveTo(x1, baseY);
            path.lineTo(x2, topY);
            path.lineTo(x3, topY);
            path.lineTo(x4, baseY);
            canvas.drawPath(path, strokePaint);

            Paint alphaPaint = createAlphaPaint(getResultColor(chan));
            x1 = (float) (leftMargin + (channel - 1) * columnWidth + 1.5);
            x2 = x1 + columnWidth;
            x4 = leftMargin + (channel + 4) * columnWidth - barInset;
            x3 = x4 - columnWidth;
            float fillTopY = y1 + 2;
            Path fillPath = new Path();
            fillPath.moveTo(x1, baseY + 2);
            fillPath.lineTo(x2, fillTopY);
            fillPath.lineTo(x3, fillTopY);
            fillPath.lineTo(x4, baseY - 2);
            canvas.drawPath(path, alphaPaint);
            // The SSID label is drawn only for visible results, reusing the stroke paint switched
            // to fill style and the small text size.
            if (isResultVisible(chan)) {
                strokePaint.setStyle(Paint.Style.FILL);
                strokePaint.setStrokeWidth(1.2f);
                strokePaint.setTextSize(smallTextSize);
                strokePaint.setColor(getResultColor(chan));

                float xp = centerX - ssidOffsetX;
                float yp = topY - ssidOffsetY;
                // The SSID is shifted further left as it gets longer: not at all under 3
                // characters, by a quarter of its measured width under 8, and by a third
                // otherwise.
                if (chan.getSsid().length() < 3) {
                    canvas.drawText(chan.getSsid(), xp, yp, strokePaint);
                } else if (chan.getSsid().length() < 8) {
                    canvas.drawText(chan.getSsid(), xp - strokePaint.measureText(chan.getSsid()) / 4, yp, strokePaint);
                } else {
                    canvas.drawText(chan.getSsid(), xp - strokePaint.measureText(chan.getSsid()) / 3, yp, strokePaint);
                }
            }
            // Storing the eased level is what animates the chart, since each frame starts from the
            // stored start level.
            chan.setStartLevel(level);
            channelResults.set(i, chan);
        }
    }

    /**
     * Draws the baseline, channel ticks and labels along the bottom, then level labels and
     * horizontal lines up the left; labels for channels present in the results are bold and use
     * the highlight colour.
     */
    private void drawGrid(Canvas canvas) {
        Paint baseLinePaint = createFillPaint(2, R.color.chart_base_line);
        canvas.drawLine(leftMargin, chartBottom,
                width - rightMargin - levelHeight / 2, chartBottom, baseLinePaint);
        float yBegin = chartBottom;
        int xBegin = leftMargin;

        Paint textPaint = createTextPaint(smallTextSize, R.color.chart_text);
        Paint linePaint = createFillPaint(gridLineWidth, R.color.chart_grid_line);
        Set<Integer> channels = getChannelSet();
        // 绘制横向刻度和标记
        for (int i = -2; i < 17; i++) {
            // Positions -2 to 0 and 15 to 16 only advance x, so ticks and labels appear for
            // channels 1 to 14, and the 19 positions span the 18 columns from leftMargin to width
            // minus rightMargin.
            if (i != -2 && i != -1 && i != 0 && i != 15 && i != 16) {
                canvas.drawLine(xBegin, yBegin, xBegin, yBegin + tickLength, linePaint);
                if (channels.contains(i)) {
                    textPaint.setColor(getResources().getColor(R.color.text_highlight));
                    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    textPaint.setColor(getResources().getColor(R.color.chart_text));
                    textPaint.setTypeface(Typeface.DEFAULT);
                }
                canvas.drawText(i + "", xBegin - smallTextSize / 3, yBegin + labelOffsetY, textPaint);
            }
            xBegin += columnWidth;
        }

        // 绘制纵向刻度和标记
        float yPos = chartTop;
        textPaint = createTextPaint(largeTextSize, R.color.chart_text);
        for (int i = 0; i < 8; i++) {
            if (i != 0) {
                // For i from 1 to 7 the labels run -30, -40 down to -90 (i * -10 - 20), and both
                // ends of each line sit at chartTop + i * levelHeight.
                canvas.drawText((i * -10 - 20) + "", leftMargin - labelOffsetX, yPos + largeTextSize / 2, textPaint);
                canvas.drawLine(leftMargin, chartTop + i * levelHeight, width - rightMargin - levelHeight / 2, yPos, baseLinePaint);
            }
            yPos += levelHeight;
        }
    }

    private Paint createStrokePaint(@ColorInt int lineColor) {
        Paint pathPaint = new Paint();
        pathPaint.reset();
        pathPaint.setColor(lineColor);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(4);
        pathPaint.setAntiAlias(true);
        return pathPaint;
    }

    private Paint createFillPaint(float strokeWidth, @ColorRes int colorId) {
        Paint pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setColor(getResources().getColor(colorId));
        pathPaint.setStrokeWidth(strokeWidth);
        return pathPaint;
    }

    /**
     * Alpha 51 of 255 makes this paint about 20 percent opaque.
     */
    private Paint createAlphaPaint(@ColorInt int lineColor) {
        Paint pathPaint = new Paint();
        pathPaint.setColor(lineColor);
        pathPaint.setAlpha(51);
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStrokeWidth(2);
        return pathPaint;
    }

    private Paint createTextPaint(float textSize, @ColorRes int colorId) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(
                colorId));
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * Null entries are skipped; drawGrid uses the set to highlight channels that have at least one
     * result.
     */
    private Set<Integer> getChannelSet() {
        Set<Integer> channels = new HashSet<>();
        for (ChannelResult wifiChan : channelResults) {
            if (wifiChan != null) {
                channels.add(SpeedTestUtils.getChannel(wifiChan.getFrequency()));
            }
        }
        return channels;
    }

    /**
     * The width comes from the whole display, not the view's laid-out size; the height falls back
     * to 280 dp when the chart_height attribute is absent.
     */
    private void readAttributes(Context context, TypedArray typedArray) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = typedArray.getDimensionPixelSize(
                R.styleable.ChannelChartView_chart_height,
                DensityUtil.dip2px(getContext(), 280));
    }

    private void initDimensions(Context context) {
        // Z-order on top with a transparent pixel format puts the surface above the window;
        // registering this callback lets surfaceDestroyed end the draw loop.
        setZOrderOnTop(true);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        leftMargin = DensityUtil.getPixel(context, 36);
        rightMargin = 12;
        chartTop = 12;
        chartBottom = height - 12;
        int chartWidth = width - leftMargin - rightMargin;
        baseY = chartBottom;
        // Eighteen columns: three gaps before channel 1, thirteen between channels 1 and 14, and
        // two after 14.
        columnWidth = chartWidth / 18f;
        // rows are measured from the top of the view, not from chartTop
        levelHeight = baseY / 8f;
        gridLineWidth = DensityUtil.getPixel(context, 2);
        tickLength = DensityUtil.getPixel(context, 4);
        barInset = DensityUtil.getPixel(context, 3);
        smallTextSize = DensityUtil.getPixelBySP(context, 12);
        largeTextSize = DensityUtil.getPixelBySP(context, 14);
        labelOffsetY = DensityUtil.getPixel(context, 16);
        labelOffsetX = DensityUtil.getPixel(context, 24);
        ssidOffsetX = DensityUtil.getPixel(context, 10);
        ssidOffsetY = DensityUtil.getPixel(context, 4);
    }

    public @ColorInt
    int getResultColor(ChannelResult chan) {
        // While a list item is selected, unchecked results use the unselected colour; otherwise
        // each result keeps its own paint colour.
        if (listItemSelected && !chan.isChecked()) {
            return getContext().getResources().getColor(R.color.chart_unselected);
        }
        return chan.getPaintColor();
    }

    public boolean isResultVisible(ChannelResult chan) {
        return !listItemSelected || chan.isChecked();
    }

    /**
     * Renders one frame per entry in the shared list, so a single call advances the easing as many
     * steps as there are results. It is synchronized on the view, so surfaceDestroyed waits for it
     * to finish.
     */
    public synchronized void drawFrame() {
        LogUtil.d(logTag, "onChannelDraw");

        for (int i = 0; i < channelResults.size(); i++) {
            try {
                if (paused) {
                    break;
                }
                canvas = surfaceHolder.lockCanvas();
                // A null canvas means the surface is unavailable, so that frame is skipped.
                if (canvas == null) {
                    continue;
                }
                synchronized (channelResults) {
                    canvas.drawColor(Color.WHITE);
                    drawGrid(canvas);
                    drawResults();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Unlocks even when drawing threw; clearing canvas afterwards stops a later break,
                // or a failure before lockCanvas, from posting the previous frame's canvas a
                // second time.
                try {
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                canvas = null;
            }
        }
    }

    public void pauseDrawing() {
        paused = true;
    }

    /**
     * A thread that has ended (stopped, timed out or destroyed) cannot resume, so a new one is
     * started; otherwise unpausing lets the live loop draw again.
     */
    public void resumeDrawing() {
        if (stopped) {
            startThread();
        } else {
            paused = false;
        }
    }

    public void startThread() {
        LogUtil.d(logTag, "startThread");
        // Both flags are cleared before the thread starts, so its loop begins drawing at once.
        stopped = false;
        paused = false;
        new Thread(this).start();
    }

    public void stopThread() {
        stopped = true;
    }

    @Override
    public void run() {
        LogUtil.d(logTag, "run");
        // Refreshed on every unpaused pass, so once paused it holds roughly the moment pausing
        // began.
        long pauseStartTime = System.currentTimeMillis();
        while (!stopped) {
            if (!paused) {
                pauseStartTime = System.currentTimeMillis();
            }
            // With no network the loop also idles, sleeping 100 ms per pass, but the 60000 ms exit
            // applies only while paused.
            if (!paused && NetworkOperate.getNetworkType() != Constant.NO_NET) {
                if (!CollectionUtils.isEmpty(channelResults)) {
                    drawFrame();
                }
            } else {
                // While paused, the thread ends once it has stayed paused for more than 60000 ms.
                if (paused) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - pauseStartTime > 60000) {
                        break;
                    }
                }
                SystemClock.sleep(100);
            }
        }
        // Marking stopped on every exit, including the pause timeout, makes resumeDrawing start a
        // fresh thread.
        stopped = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        LogUtil.d(logTag, "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.d(logTag, "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.d(logTag, "surfaceDestroyed");
        // This takes the same monitor as drawFrame, so a frame in progress completes before the
        // flags end the loop.
        synchronized (this) {
            paused = true;
            stopped = true;
        }
    }
}

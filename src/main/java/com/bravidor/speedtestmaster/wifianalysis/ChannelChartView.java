/*
 * Draws nearby Wi-Fi networks as arcs over a channel axis, with arc height showing signal
 * strength. surfaceCreated starts a background thread that repeatedly calls scanWifi. Each call
 * starts a scan, merges the results into scanList and marks absent networks. It then redraws the
 * chart 50 times about 100 ms apart while drawScanResults eases each arc toward its new level, and
 * finally drops absent networks. The volatile stopped, paused and drawThread fields are shared
 * between the UI thread and that drawing thread.
 */
package com.bravidor.speedtestmaster.wifianalysis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.NetworkOperate;

import java.util.List;

public class ChannelChartView
		extends SurfaceView
		implements SurfaceHolder.Callback
{
	private Paint paint;
	private Canvas canvas;
	private WifiManager wifiManager;
	private List<ScanResult> scanResults;
	private AniScanList scanList;
	private boolean firstScan;
	private String connectedSsid;
	private int[] paintColors;
	private int[] textColors;
	private int axisY;
	private int axisX;
	private int chartHeight;
	private int chartWidth;
	private float labelOffsetX;
	private float labelOffsetY;
	private float axisTextSize;
	private int tickOffsetY;
	private int titleOffsetY;
	private int dbLabelOffsetX;
	private float levelStep;
	private float channelWidth;
	private float baseY;
	private NetworkOperate networkOperate;
	private float labelTextSize;
	private int chartRight;
	private int rightMargin;
	private int chartTop;
	private SurfaceHolder surfaceHolder;
	private volatile boolean stopped;
	private volatile boolean paused;
	private volatile Thread drawThread;
	long lastCheckTime;

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		this.paused = false;
		this.stopped = false;
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				lastCheckTime = System.currentTimeMillis();
				// The loop also ends when drawThread has been replaced by a newer thread, so a
				// recreated surface's thread takes over from the old one.
				while (!stopped && drawThread == Thread.currentThread())
				{
					// While paused, or while getNetworkType returns 0, the thread polls every 100
					// ms without scanning.
					if (paused || networkOperate.getNetworkType() == 0)
					{
						// While paused, stop the drawing thread after a minute without progress
						if (paused)
						{
							long t = System.currentTimeMillis();
							if (t - lastCheckTime > 60000L)
							{
								break;
							}
							else
							{
								lastCheckTime = t;
							}
						}

						SystemClock.sleep(100L);
					}
					else
					{
						try
						{
							// Any exception from a scan pass is swallowed and retried after 100
							// ms.
							scanWifi();
						}
						catch (Exception e)
						{
							SystemClock.sleep(100L);
						}
					}
				}
				// Only the current thread sets stopped, so an outdated thread exiting cannot stop
				// its replacement.
				if (drawThread == Thread.currentThread())
				{
					stopped = true;
				}
			}
		});
		drawThread = thread;
		thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The drawing thread sees this only between scan passes, and a pass can take around five
		// seconds of frames.
		this.stopped = true;
	}

	private void drawAxes(Canvas canvas)
	{
		canvas.drawLine(this.axisX, this.axisY, this.chartRight - this.rightMargin - this.levelStep / 2.0F, this.axisY, this.paint);

		canvas.drawLine(this.axisX, this.chartTop + this.levelStep / 2.0F, this.axisX, this.axisY, this.paint);
		float f1 = this.axisY;
		int i = this.axisX;
		float f2 = this.chartTop;
		this.paint.setTextSize(this.axisTextSize);
		// Each step moves one channelWidth slot from axisX, so channel j is labelled at axisX + (j
		// + 1) * channelWidth; only 1 to 10, 12 and 14 get labels.
		for (int j = -1; j < 17; j++)
		{
			if ((j != -1) && (j != 0) && (j != 11) && (j != 13) && (j != 15) && (j != 16)) {
				canvas.drawText("" + j, i, this.tickOffsetY + f1, this.paint);
			}
			i = (int)(i + this.channelWidth);
		}
		Paint titlePaint = new Paint();
		titlePaint.setStyle(Paint.Style.FILL);
		titlePaint.setColor(getResources().getColor(R.color.wifi_xyaxis_color));
		titlePaint.setTextSize(this.labelTextSize);
		canvas.drawText(getResources().getString(R.string.text_wifi_channel), this.chartWidth / 2 - DensityUtil.dpToPx(getContext(), 20.0F), this.axisY + this.titleOffsetY, titlePaint);
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.wifi_xyaxis_color));
		// Rows k = 1 to 7 get labels -30 to -90 and a grid line at chartTop + k * levelStep; f2
		// tracks that same y.
		for (int k = 0; k < 8; k++)
		{
			if (k != 0)
			{
				canvas.drawText("" + (k * -10 - 20), this.axisX - this.dbLabelOffsetX, f2, this.paint);
				canvas.drawLine(this.axisX, this.chartTop + this.levelStep * k, this.chartRight - this.rightMargin - this.levelStep / 2.0F, f2, paint);
			}
			f2 += this.levelStep;
		}
		Paint txtPaint = new Paint();
		txtPaint.setStyle(Paint.Style.FILL);
		txtPaint.setColor(getResources().getColor(R.color.wifi_xyaxis_color));
		txtPaint.setTextSize(this.labelTextSize);
		// Rotating -90 degrees about the point makes the label read bottom to top along the y
		// axis.
		drawRotatedText(canvas, getResources().getString(R.string.text_wifi_signalstrength), this.axisX / 2 - DensityUtil.dpToPx(getContext(), 3.0F), this.chartHeight / 2, txtPaint, -90.0F);
	}

	/**
	 * Maps an absolute dBm value to grid steps above the baseline, larger for stronger signals.
	 * For example, 65 falls in the 60-69 band for 3, plus a fractionalOffset of 0.5, giving 3.5;
	 * 100 or more gives 0, and 20 or less gives 8.
	 */
	private float levelToOffset(int level)
	{
		float f1 = 0.0F;
		float f2 = fractionalOffset(level);
		if (level >= 100) {
			return 0.0F;
		} else if ((level >= 90) && (level < 100)) {
			f1 = 0.0F;
		} else if ((level >= 80) && (level < 90)) {
			f1 = 1.0F;
		} else if ((level >= 70) && (level < 80)) {
			f1 = 2.0F;
		} else if ((level >= 60) && (level < 70)) {
			f1 = 3.0F;
		} else if ((level >= 50) && (level < 60)) {
			f1 = 4.0F;
		} else if ((level >= 40) && (level < 50)) {
			f1 = 5.0F;
		} else if ((level >= 30) && (level < 40)) {
			f1 = 6.0F;
		} else if ((level > 20) && (level < 30)) {
			f1 = 7.0F;
		} else if (level <= 20) {
			return 8.0F;
		}
		return f1 + f2;
	}

	private float fractionalOffset(int level)
	{
		// level % 10 is integer arithmetic done before the float divide, so 65 gives 1 - 0.5 = 0.5
		// and 90 gives 1.
		return 1.0F - level % 10 / 10.0F;
	}

	private void drawRotatedText(Canvas canvas, String text, float x, float y, Paint paint, float degrees)
	{
		if (degrees != 0.0F) {
			canvas.rotate(degrees, x, y);
		}
		canvas.drawText(text, x, y, paint);
		if (degrees != 0.0F) {
			canvas.rotate(-degrees, x, y);
		}
	}

	private void scanWifi()
	{
		if ((this.wifiManager == null) || (!this.wifiManager.isWifiEnabled()) || (this.wifiManager.getScanResults() == null))
		{
			SystemClock.sleep(100L);
			return;
		}
		// The first pass merges one scan without marking missing entries, so the chart starts with
		// networks to animate.
		if (this.firstScan)
		{
			if (!this.wifiManager.startScan()) {
				return;
			}
			this.scanResults.clear();
			this.scanResults = this.wifiManager.getScanResults();
			updateScanList(this.scanList, this.scanResults);
			this.firstScan = false;
			SystemClock.sleep(100L);
		}
		// When startScan returns false, the pass ends without drawing and the thread loop calls
		// again.
		if (!this.wifiManager.startScan()) {
			return;
		}
		this.scanResults.clear();
		this.scanResults = this.wifiManager.getScanResults();
		updateScanList(this.scanList, this.scanResults);
		// Marking after merging lets absent networks sink toward -100 over the following frames
		// before removeMissing drops them.
		this.scanList.markMissing(this.scanResults);
		// 50 frames at about 100 ms each make one scan cycle last roughly five seconds.
		for (int i = 0; i < 50; i++)
		{
			SystemClock.sleep(100L);
			this.canvas = this.surfaceHolder.lockCanvas();
			if (this.canvas != null)
			{
				// -1 is opaque white in ARGB, which clears the previous frame.
				this.canvas.drawColor(-1);
				drawAxes(this.canvas);
				drawScanResults(this.scanList);
				this.surfaceHolder.unlockCanvasAndPost(this.canvas);
			}
		}
		this.scanList.removeMissing();
	}

	private void drawScanResults(AniScanList scanList)
	{
		for (int j = 0; j < scanList.size(); j++)
		{
			Paint paint = new Paint();
			Path path = new Path();
			AniScanResult scanResult = (AniScanResult)scanList.get(j);
			if (!TextUtils.isEmpty(scanResult.ssid))
			{
				paint.reset();
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2.0F);
				paint.setAntiAlias(true);
				int paintColor;
				int textColor;
				// The connected network always takes color pair 0; others take the pair at one
				// randomly chosen index, so line and shadow colors match.
				if (isConnected(scanResult))
				{
					paintColor = getResources().getColor(this.paintColors[0]);
					textColor = getResources().getColor(this.textColors[0]);
				}
				else
				{
					int position = WifiAnalyzConst.randomInt(this.paintColors.length, 0);
					paintColor = getResources().getColor(this.paintColors[position]);
					textColor = getResources().getColor(this.textColors[position]);
				}
				// The -101 sentinel means only the first frame's color sticks, so an entry keeps
				// its color from frame to frame.
				if (scanResult.paintColor == -101) {
					scanResult.paintColor = paintColor;
				}
				if (scanResult.shadowColor == -101) {
					scanResult.shadowColor = textColor;
				}
				paint.setColor(scanResult.paintColor);
				int channel = WifiAnalyzConst.frequencyToChannel(scanResult.startFrequency);
				float startLevel = scanResult.startLevel;
				float endLevel = scanResult.endLevel;
				float f1;
				float f2;
				// Move the drawn level a step from the previous level towards the new one
				if (startLevel > endLevel) {
					f1 = startLevel + (endLevel - startLevel) / 50.0F;
				} else if (startLevel != endLevel) {
					f1 = startLevel - (startLevel - endLevel) / 50.0F;
				} else {
					f1 = startLevel;
				}
				// The arc spans four channel slots, from channel to channel + 4, with its control
				// point at the middle slot.
				f2 = this.axisX + (channel + 2) * this.channelWidth;
				// A quadratic curve reaches only halfway to its control point, so doubling the
				// height puts the visible peak levelToOffset steps above baseY, which is where the
				// label is placed.
				float f3 = this.baseY - 2.0F * this.levelStep * levelToOffset((int)Math.abs(f1));

				path.moveTo(this.axisX + channel * this.channelWidth, this.baseY);
				path.quadTo(f2, f3, this.axisX + (channel + 4) * this.channelWidth, this.baseY);
				this.canvas.drawPath(path, paint);

				Paint paint2 = new Paint();
				paint2.setColor(scanResult.shadowColor);
				paint2.setStyle(Paint.Style.FILL);
				paint2.setStrokeWidth(2.0F);

				Path path2 = new Path();
				path2.moveTo((float)(this.axisX + (channel - 1) * this.channelWidth + 1.5D), this.baseY + 2.0F);
				path2.quadTo(f2, f3 + 2.0F, this.axisX + (channel + 3) * this.channelWidth - 2.0F, this.baseY - 2.0F);
				this.canvas.drawPath(path, paint2);

				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeWidth(1.2F);
				paint.setTextSize(this.labelTextSize);
				paint.setColor(scanResult.paintColor);
				// Longer SSIDs are shifted further left by a share of their width so the label
				// sits near the peak.
				if (scanResult.ssid.length() < 3) {
					this.canvas.drawText(scanResult.ssid, f2 - this.labelOffsetX, this.baseY - this.levelStep * levelToOffset((int)Math.abs(f1)) - this.labelOffsetY, paint);
				} else if (scanResult.ssid.length() < 8) {
					this.canvas.drawText(scanResult.ssid, f2 - this.labelOffsetX - paint.measureText(scanResult.ssid) / 4.0F, this.baseY - this.levelStep * levelToOffset((int)Math.abs(f1)) - this.labelOffsetY, paint);
				} else {
					this.canvas.drawText(scanResult.ssid, f2 - this.labelOffsetX - paint.measureText(scanResult.ssid) / 3.0F, this.baseY - this.levelStep * levelToOffset((int)Math.abs(f1)) - this.labelOffsetY, paint);
				}
				scanResult.startLevel = f1;
				scanList.set(j, scanResult);
			}
		}
	}

	private boolean isConnected(AniScanResult scanResult)
	{
		// connectedSsid may be wrapped in quotes, which are stripped before the case-insensitive
		// comparison.
		String str = stripQuotes(this.connectedSsid);
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		if (TextUtils.isEmpty(scanResult.ssid)) {
			return false;
		}
		if (str.equalsIgnoreCase(scanResult.ssid)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the text between the first quote and the last character, so "Home" in quotes becomes
	 * Home. A lone quote makes substring throw, and the text is then returned unchanged; null or
	 * empty input gives null.
	 */
	private String stripQuotes(String text)
	{
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try
		{
			if (text.contains("\"")) {
				return text.substring(1 + text.indexOf("\""), -1 + text.length());
			}
		}
		catch (Exception e) {}
		return text;
	}

	private void updateScanList(AniScanList scanList, List<ScanResult> scanResults)
	{
		for (int i = 0; i < scanResults.size(); i++) {
			scanList.updateResult((ScanResult)scanResults.get(i));
		}
	}

	protected ChannelChartView()
	{
		super(null);
	}
}

/*
 * Downloads the file at url into RouterBrandsInfo.json, making up to three attempts and stopping
 * at the first success. Each successful download records its time under RouterBrandsInfo in shared
 * preferences. The application is then asked to load router brand info whether or not any attempt
 * succeeded.
 */
package com.bravidor.speedtestmaster.wifianalysis;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.IoUtils;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FiledownRunnable
		implements Runnable
{
	private final Context context;
	private final String url;

	public FiledownRunnable(Context context, String url)
	{
		this.context = context;
		this.url = url;
	}

	@Override
	public void run()
	{
		int times = 3;
		do
		{
			if (!downloadBrandsInfo()) {
				times--;
			} else {
				break;
			}
		}
		while (times > 0);
		// This runs whether or not any attempt succeeded; the application context must be the SpeedTestApplication.
		SpeedTestApplication app = (SpeedTestApplication)this.context.getApplicationContext();
		app.loadRouterBrandsInfo(this.context);
	}

	private boolean downloadBrandsInfo()
	{
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(this.url);
			// The connection is wrapped by Firebase Performance Monitoring so the request is
			// traced.
			connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			InputStream inputStream = connection.getInputStream();
			if (inputStream == null) {
				return false;
			}
			IoUtils.saveToFile(this.context, inputStream, "RouterBrandsInfo.json");
			// The timestamp is written only after saveToFile returns without throwing.
			SharedPreferenceUtil.putLong(this.context, "RouterBrandsInfo", System.currentTimeMillis());
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			if (connection != null) {
				connection.disconnect();
			}
		}
		return true;
	}
}

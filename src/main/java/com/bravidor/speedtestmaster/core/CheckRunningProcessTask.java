/*
 * Lists the running app processes through AndroidProcesses and keeps each distinct package name,
 * together with its application icon, in two static lists. Processes of this app, and any package
 * whose name contains "android", are skipped. After the scan, run reports the number of packages
 * it added to the listener. The static lists are shared by every instance and are cleared at the
 * start of each run, so they hold only the latest scan.
 */
package com.bravidor.speedtestmaster.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;

public class CheckRunningProcessTask implements Runnable {
	private Context context;
	private CheckAppsRunningListener listener;
	/**
	 * Static and shared, so another run elsewhere empties and refills it; an entry here pairs by
	 * index with the icon in appIcons.
	 */
	public static List<String> runningPackages = new ArrayList<>();
	public static List<Drawable> appIcons = new ArrayList<>();

	public CheckRunningProcessTask(Context context, CheckAppsRunningListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void run() {
		// Both lists are emptied first; without this, repeated runs would accumulate entries from
		// earlier scans.
		appIcons.clear();
		runningPackages.clear();
		int num = 0;
		List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
		for (AndroidAppProcess process : processes) {
			// Skips the app itself and every package whose name merely contains "android", not
			// just platform packages.
			if (process.getPackageName().contains("android") || process.getPackageName().equals(context.getPackageName())) {
				continue;
			}
			try {
				// A linear duplicate check: several processes can share one package, which must be
				// listed only once.
				boolean exists = false;
				for (String packageName : runningPackages) {
					exists = packageName.equals(process.getPackageName());
					if (exists) {
						break;
					}
				}
				if (!exists) {
					runningPackages.add(process.getPackageName());
					Drawable icon = context.getPackageManager().getApplicationIcon(process.getPackageName());
					appIcons.add(icon);
					num += 1;
				}
			} catch (Exception e) {

			}
		}
		if (listener != null) {
			// num counts only the packages added in this run, so a package seen twice adds 1.
			listener.appsRunning(num);
		}
	}

	public interface CheckAppsRunningListener {
		void appsRunning(int num);
	}
}

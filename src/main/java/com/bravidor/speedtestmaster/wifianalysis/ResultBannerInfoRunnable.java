/*
 * Downloads a banner configuration from a given URL, making up to three attempts, then asks the
 * App to load banner info whether or not any attempt succeeded. downloadBanner writes the response
 * to a fixed file name and stores the current time in preferences, returning false on any
 * throwable.
 */
package com.bravidor.speedtestmaster.wifianalysis;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.utils.IoUtils;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResultBannerInfoRunnable implements Runnable {

    private Context context;
    private String bannerUrl;

    public ResultBannerInfoRunnable(Context context, String bannerUrl) {
        this.context = context;
        this.bannerUrl = bannerUrl;
    }

    @Override public void run() {
        // A success ends the loop early; each failure or throwable uses up one of the three
        // attempts.
        int tryCount = 3;
        while (tryCount > 0) {
            try {
                boolean success = downloadBanner();
                if (success) {
                    break;
                }
                tryCount--;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                tryCount--;
            }

        }
        // Runs after the retries whatever their outcome, so earlier saved banner data may be what
        // gets loaded.
        App application = (App) context.getApplicationContext();
        application.loadBannerInfo(context);
    }

    /**
     * 下载结果页横幅配置并记录更新时间
     */
    private boolean downloadBanner() {
        try {
            URL url = new URL(bannerUrl);
            // The connection is wrapped by Firebase Performance monitoring before the stream is
            // opened.
            HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            InputStream inputStream = conn.getInputStream();
            if (inputStream == null) {
                return false;
            }
            IoUtils.writeToFile(context, inputStream, "Stat_speedresult_banner_3_0_0.json");
            // The timestamp is written only after the file write returns without throwing.
            SharedPreferenceUtil.putLong(context, "update_banner_info_params", System.currentTimeMillis());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}

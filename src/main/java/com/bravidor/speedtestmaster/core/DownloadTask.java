/*
 * Runs one download for a speed test. It tries the configured download URLs and then a fixed
 * fallback URL, reading each response in 1 KB blocks and adding the byte counts to the shared
 * ResourceProduct until the product is finished or the stream ends. Each URL gets up to three
 * attempts 100 ms apart, and cancel stops the loops and closes the connection. The listener hears
 * onError only when every source failed and the product is not finished.
 */
package com.bravidor.speedtestmaster.core;

import android.content.Context;
import android.os.SystemClock;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 单线程下载任务
 */
public class DownloadTask implements Runnable {
    /**
     * volatile, so a flag set by cancel on another thread is seen by run's loops.
     */
    private volatile boolean cancelled = false;
    private OnDetectSpeedListener listener;
    private ResourceProduct product;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private int urlOffset;
    private BaseSpeedTestService speedTestService;
    private Context context;

    public DownloadTask(Context context, BaseSpeedTestService speedTestService,
                        ResourceProduct product,
                        OnDetectSpeedListener listener, int urlOffset) {
        this.product = product;
        this.listener = listener;
        this.urlOffset = urlOffset;
        this.speedTestService = speedTestService;
        this.context = context;
    }

    @Override
    public void run() {
        listener.onStart();
        boolean ret = false;
        try {
            ArrayList<String> urls = App.getInstance().getSpeedTestConfig().getDownloadUrls();
            // A null or empty list goes straight to the fallback URL.
            if (urls == null || urls.isEmpty()) {
                // use fallback url
            } else {
                int count = urls.size();
                for (int i = 0; i < count && !cancelled; i++) {
                    // Only the first min(6, count) URLs are used, starting at urlOffset and
                    // wrapping around. With 8 URLs and offset 2, the order is 2, 3, 4, 5, 0, 1, 2,
                    // 3.
                    String path = urls.get((urlOffset + i) % Math.min(6, count));
                    ret = downloadWithRetry(new URL(path));
                    if (ret) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A malformed URL or any other exception ends the list loop, and the fallback is tried
            // next.
            e.printStackTrace();
        }
        if (!ret) {
            ret = downloadFromFallback(-1);
        }
        if (!ret && !product.isFinished()) {
            listener.onError(new ServiceException(-1));
        }
    }

    /**
     * 测速url全部失败后，使用备用url重新测试
     */
    private boolean downloadFromFallback(int errorCode) {
        // errorCode reaches the listener only if the fallback URL itself fails to parse.
        URL fallback = null;
        try {
            fallback = new URL("http://203.0.113.10/100mb.dat");
        } catch (MalformedURLException e) {
            listener.onError(new ServiceException(errorCode));
        }

        return fallback != null && downloadWithRetry(fallback);
    }

    private boolean downloadWithRetry(URL url) {
        int count = 3;
        while (count > 0 && !cancelled) {
            try {
                openConnection(url);
                readData();
                return true;
            } catch (Exception e) {
                SystemClock.sleep(100);
            } finally {
                // The stream is closed after every attempt, whether it succeeded or not.
                IoUtils.closeQuietly((Closeable) inputStream);
            }
            count--;
        }
        return false;
    }

    /**
     * 取消下载任务
     */
    public void cancel() {
        cancelled = true;
        try {
            if (connection != null) {
                // Disconnecting makes a blocked read fail, and the retry loop then stops because
                // cancelled is set.
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly((Closeable) inputStream);
        }

    }

    /**
     * 建立连接
     */
    private void openConnection(URL url) throws IOException {
        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        connection.setDoInput(true);
        connection.setDoOutput(false);
        connection.setConnectTimeout(NetworkTestPolicy.getConnectTimeout());
        // getInputStream sends the request and waits for the response; only the connect timeout is
        // set here.
        inputStream = new BufferedInputStream(connection.getInputStream());
        listener.onConnected();
    }

    /**
     * 开始读取远程数据
     */
    private void readData() throws IOException {
        byte buf[] = new byte[1024];
        int count = 0;
        speedTestService.onTransferStart();
        // Types 1 and 2 read the same way. Any other type reads nothing, and the attempt still
        // counts as a success.
        switch (product.getType()) {
            case 1:
                while (inputStream != null
                        && !product.isFinished()) {
                    count = inputStream.read(buf, 0, 1024);
                    // End of stream returns normally, so the attempt counts as a success even if
                    // the product is not finished.
                    if (count == -1) {
                        break;
                    }
                    product.addBytes(count);
                }
                break;
            case 2:
                while (inputStream != null
                        && !product.isFinished()) {
                    count = inputStream.read(buf, 0, 1024);
                    if (count == -1) {
                        break;
                    }
                    product.addBytes(count);
                }
                break;
        }
    }
}

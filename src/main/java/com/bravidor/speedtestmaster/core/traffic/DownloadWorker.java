/*
 * Runs one thread's download loop for the traffic speed test. run takes its URL list from
 * SpeedTestState in NETFLIX mode, or from the app's test URL config otherwise. runDownloads then
 * filters the list to at most six URLs and downloads them over and over, adding every byte read to
 * the shared TestState counter. URLs that fail in certain ways are recorded in UrlStatusManager,
 * so later filtering skips them. If the first list ends while isCancelled is false, the built-in
 * latency hosts serve as a second list.
 */
package com.bravidor.speedtestmaster.core.traffic;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.testmode.TestModeRouter;
import com.bravidor.speedtestmaster.core.ConnectivityUrls;
import com.bravidor.speedtestmaster.core.SpeedListener;
import com.bravidor.speedtestmaster.core.Startable;
import com.bravidor.speedtestmaster.core.TestState;
import com.bravidor.speedtestmaster.core.fastcom.SpeedTestState;
import com.bravidor.speedtestmaster.report2.UrlState;
import com.bravidor.speedtestmaster.report2.UrlStatus;
import com.bravidor.speedtestmaster.report2.UrlStatusManager;
import com.bravidor.speedtestmaster.model.TestUrlsConfig;
import com.bravidor.speedtestmaster.utils.IoUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class DownloadWorker implements Runnable {
    private static final String TAG = DownloadWorker.class.getSimpleName();

    private TestState listener;

    private SpeedListener errorListener;

    /**
     * Reassigned on every connectAndDownload and then read by readStream, so the two must run in
     * sequence on the same worker thread.
     */
    private HttpURLConnection connection;

    /**
     * Offsets the starting URL, so workers with different indexes begin on different URLs.
     */
    private int threadIndex;

    /**
     * start is called before each stream read, and TrafficSpeedTask passes itself here.
     */
    private Startable owner;

    public DownloadWorker(Startable owner, TestState listener, SpeedListener errorListener, int id) {
        this.listener = listener;
        this.errorListener = errorListener;
        this.threadIndex = id;
        this.owner = owner;
    }

    private void reportResult(String url, UrlState state){
        UrlStatus.UrlStatusBuilder builder = new UrlStatus.UrlStatusBuilder();
        builder.setUrl(url);
        builder.setState(state);
        UrlStatus status = builder.build();
        UrlStatusManager.getInstance().updateStatus(status);
    }

    private boolean connectAndDownload(String url) {
        try {
            URL httpUrl = new URL(url);
            connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setConnectTimeout(3000);
            // Asks for an uncompressed body, so the bytes counted match the bytes transferred
            // rather than a decompressed size.
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (!isCancelled()) {
                // This opens the connection and gets the headers, and readStream asks for the same
                // stream again to read the body.
                connection.getInputStream();
                readStream();
                reportResult(url, UrlState.SUCCEED);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "connect exception: " + e);
            if(e instanceof MalformedURLException
                    || e instanceof FileNotFoundException
                    || e instanceof UnknownHostException
                    || e instanceof SocketTimeoutException){
                reportResult(url, UrlState.FAILED);
            }
            return false;
        } finally {
            LogUtil.d(TAG, "===================>disconnect, thread id: " + Thread.currentThread().getId() + " isCancelled: " + Thread.currentThread().isInterrupted());
            if (connection != null) {
                connection.disconnect();
            }
        }
        // true is also returned when isCancelled skipped the download, or when readStream
        // swallowed a read error, so neither counts as a failure.
        return true;
    }

    private List<String> filterUrls(List<String> urls){
        List<String> available = new ArrayList<>();
        for(String url : urls){
            if(UrlStatusManager.getInstance().isDownloadFailed(url)){
                continue;
            }
            available.add(url);
        }

        // Example: with 8 URLs of which 4 failed, 4 remain, which is below 6. The statuses are
        // cleared and all 8 are appended, giving 12, then the cap keeps the 4 survivors plus the
        // first 2 originals. Three healthy URLs become a, b, c, a, b, c.
        if(available.size() < 6){
            UrlStatusManager.getInstance().clearStatus();
            available.addAll(urls);
        }

        if(available.size() > 6){
            available = available.subList(0, 6);
        }

        return available;
    }

    /**
     * True when the thread is interrupted or listener.isRunning() reports true, and every download
     * loop checks it before continuing.
     */
    private boolean isCancelled(){
        return Thread.currentThread().isInterrupted()
                || listener.isRunning();
    }

    private void runDownloads(List<String> urls){
        if(CollectionUtils.isEmpty(urls)){
            return ;
        }

        try {
            urls = filterUrls(urls);
            if (!CollectionUtils.isEmpty(urls)) {
                int size = urls.size();

                int i = 0;
                // Example: with six URLs and threadIndex 2, the visits run at indexes 2, 3, 4, 5,
                // 0, 1.
                while (i < size && !isCancelled()) {
                    // keep downloading from the same url while it succeeds
                    boolean status = true;
                    while (status && !isCancelled()) {
                        status = connectAndDownload(urls.get((threadIndex + i) % size));
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readStream() {

        if (owner != null) {
            owner.start();
        }

        byte[] buffer = new byte[1024];
        int size;
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(connection.getInputStream());

            // Each chunk read, up to 1024 bytes, is added to the listener's byte count. A read
            // error ends the transfer with only a log line.
            while (!isCancelled() && (size = bis.read(buffer, 0, 1024)) != -1) {
                listener.addBytes(size);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "transfer data exception: " + e);
        } finally {
            try {
                IoUtils.closeQuietly(connection.getInputStream());
            } catch (Exception e) {
            }
            IoUtils.closeQuietly(bis);
        }
    }

    @Override
    public void run() {
        List<String> urls = null;
        if (SpeedTestState.getInstance().getMode() == TestModeRouter.NETFLIX) {
            urls = SpeedTestState.getInstance().getUrls();
        } else {
            TestUrlsConfig testUrlsConfig = SpeedTestApplication.getInstance().getTestUrlsConfig();
            if (testUrlsConfig != null) {
                urls = testUrlsConfig.getDownloadUrls();
            }
        }

        //execute download task
        runDownloads(urls);

        // fall back to the built-in urls
        if(!isCancelled()){
            runDownloads(ConnectivityUrls.getLatencyHosts());
        }


        // errorListener.onError(null) fires when listener.isRunning() is false after both URL
        // lists have been run.
        if (!listener.isRunning() && errorListener != null) {
            errorListener.onError(null);
        }
    }
}

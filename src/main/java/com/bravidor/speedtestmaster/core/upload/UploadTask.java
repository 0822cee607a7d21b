/*
 * Generates upload traffic by POSTing the contents of a random data file to a list of URLs in a
 * loop. run picks the URL list for the current test mode and hands it to uploadToUrls, which
 * repeats uploadToUrl on one URL until an attempt fails and then moves on. If the task is not
 * stopped, it falls back to the connectivity ping URLs. uploadToUrl, transferData and closeStreams
 * share the connection and randomFile fields, and isCancelled is checked at every loop.
 */
package com.bravidor.speedtestmaster.core.upload;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.testmode.TestModeRouter;
import com.bravidor.speedtestmaster.core.ConnectivityUrls;
import com.bravidor.speedtestmaster.core.RandomDataFile;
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

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

public class UploadTask implements Runnable {
    private static final String TAG = UploadTask.class.getSimpleName();
    /**
     * Its isRunning() result is read as a stop signal in isCancelled and, negated, as the
     * condition for the error callback at the end of run.
     */
    private TestState cancelChecker;
    private RandomDataFile testFileFactory = new RandomDataFile();
    /**
     * Reused across uploads; reopened only when missing or when its descriptor is invalid, and
     * closed by closeStreams.
     */
    private RandomAccessFile randomFile;
    private SpeedListener callback;
    private Startable progressListener;
    private HttpURLConnection connection;
    private int startIndex;

    public UploadTask(Startable progressListener, TestState cancelChecker,
                      SpeedListener callback, int startIndex) {
        this.progressListener = progressListener;
        this.cancelChecker = cancelChecker;
        this.callback = callback;
        this.startIndex = startIndex;
    }


    private void reportResult(String url, UrlState state) {
        UrlStatus.UrlStatusBuilder builder = new UrlStatus.UrlStatusBuilder();
        builder.setUrl(url);
        builder.setState(state);
        UrlStatus status = builder.build();

        UrlStatusManager.getInstance().updateStatus(status);
    }

    /**
     * Keeps at most the first three URLs: five URLs give a subList view of the first three, while
     * a null, empty or shorter list is returned unchanged.
     */
    private List<String> limitUrls(List<String> urls) {
        return !CollectionUtils.isEmpty(urls) && urls.size() > 3 ? urls.subList(0,3) : urls;
    }

    private boolean isCancelled() {
        return Thread.currentThread().isInterrupted() || cancelChecker.isRunning();
    }

    /**
     * Visits each URL once in rotated order, index (startIndex + i) % size; with startIndex 4 and
     * three URLs the order is 1, 2, 0. Any exception ends the whole pass and is only printed.
     */
    private void uploadToUrls(List<String> urls) {
        try {
            urls = limitUrls(urls);
            if (!CollectionUtils.isEmpty(urls)) {
                int urlsSize = urls.size();
                for (int i = 0; i < urlsSize; i++) {
                    if (isCancelled()) {
                        return;
                    }
                    boolean succeed = true;
                    // 当前线程在当前url上传失败时, 去试下一个URL
                    while (succeed && !isCancelled()) {
                        // Keeps re-uploading the same URL while attempts return true; the first
                        // false moves on to the next URL.
                        succeed = uploadToUrl(urls.get((startIndex + i) % urlsSize));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeStreams() {
        LogUtil.d(TAG, "===================>shutdown");
        // Any exception here, including one from a still-null connection, is swallowed so the file
        // is closed regardless.
        try {
            IoUtils.closeQuietly(connection.getOutputStream());
        } catch (Exception e) {

        }
        IoUtils.closeQuietly(randomFile);
    }

    /**
     * Streams the file in 4 KB chunks until read returns -1 or the task is cancelled. Any failure
     * is rethrown as IllegalStateException, which uploadToUrl catches and turns into false without
     * a FAILED report.
     */
    private void transferData() {
        DataOutputStream dos = null;

        byte[] buffer = new byte[1024*4];
        try {
            dos = new DataOutputStream(connection.getOutputStream());
            int length = randomFile.read(buffer, 0, buffer.length);
            while (!isCancelled() && length > 0) {
                dos.write(buffer, 0, length);
                length = randomFile.read(buffer, 0, buffer.length);
            }
            dos.flush();
        } catch (Exception e1) {
            LogUtil.d(TAG, "transfer data exception: " + e1);
            throw new IllegalStateException(e1);
        } finally {
            IoUtils.closeQuietly(dos);
        }
    }

    /**
     * @param url upload url
     * @return false if the upload could not be started
     */
    private boolean uploadToUrl(String url) {
        if (progressListener != null) {
            // Signals the sampler before every attempt, including repeated uploads to the same
            // URL.
            progressListener.start();
        }

        try {
            URL uploadUrl = new URL(url);
            // Reuses the open file when possible; seek(0) then rewinds it so every POST sends the
            // whole file from its first byte.
            if (randomFile == null || randomFile.getFD() == null || !randomFile.getFD().valid()) {
                randomFile = testFileFactory.getRandomFile();
            }
            randomFile.seek(0);
            connection = (HttpURLConnection) uploadUrl.openConnection();

            // Only a 3 s connect timeout is set; no read timeout is set here.
            connection.setConnectTimeout(3*1000);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true); // Allow Inputs

            // The long overload is only available from KitKat on
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // Fixed-length streaming ties the body size to the file length, so the body is
                // streamed rather than buffered in memory.
                connection.setFixedLengthStreamingMode(randomFile.length());
            } else {
                connection.setFixedLengthStreamingMode((int) randomFile.length());
            }

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "application/octet-stream");

            connection.connect();

            // If cancelled after connecting, nothing is sent or reported and true is returned; the
            // caller's while loop then stops on isCancelled.
            if (!isCancelled()) {
                transferData();
                reportResult(url, UrlState.SUCCEED);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "connect exception: " + e);

            // Only these four exception types mark the URL FAILED; others, such as the
            // IllegalStateException from transferData, just return false.
            if (e instanceof MalformedURLException
                    || e instanceof FileNotFoundException
                    || e instanceof UnknownHostException
                    || e instanceof SocketTimeoutException
            ) {
                reportResult(url, UrlState.FAILED);
            }
            return false;
        } finally {
            // 断开连接
            LogUtil.d(TAG, "===================>disconnect, thread id: " + Thread.currentThread().getId()
                    + " isCancelled: " + Thread.currentThread().isInterrupted());
            // Runs after success, failure and the early return alike; connection is still null if
            // the first attempt failed before openConnection.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return true;
    }

    @Override
    public void run() {
        List<String> urls;
        if (SpeedTestState.getInstance().getMode() == TestModeRouter.NETFLIX) {
            urls = SpeedTestState.getInstance().getUrls();
        } else {
            TestUrlsConfig testUrlsConfig = SpeedTestApplication.getInstance().getTestUrlsConfig();
            // A missing config gives a null list, which uploadToUrls skips.
            urls = testUrlsConfig != null ? testUrlsConfig.getUploadUrls() : null;
        }
        uploadToUrls(urls);

        // fall back to the connectivity urls if the test is still going on
        if (!isCancelled()) {
            uploadToUrls(ConnectivityUrls.getPingUrls());
        }

        // callback
        if (!cancelChecker.isRunning() && callback != null) {
            callback.onError(null);
        }

        // Releases the last connection's output stream and the random file after both passes.
        closeStreams();
    }
}

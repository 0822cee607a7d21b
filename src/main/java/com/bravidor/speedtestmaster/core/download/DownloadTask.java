/*
 * One worker of the multi-threaded download test: it streams test URLs and adds each chunk's byte
 * count to the shared ResourceProduct until that product reports it is finished. URLs come first
 * from the application's TestUrlsConfig and then from ResourceUtil.getDownloadUrls. Each list is
 * filtered against ReportManager's failure record and narrowed to six at random when more remain.
 * Completed downloads and four kinds of network failure are reported to ReportManager, which
 * shapes later filtering. A STOP_DOWNLOAD notification sets a volatile flag and closes the current
 * connection and stream, possibly from another thread.
 */
package com.bravidor.speedtestmaster.core.download;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.OnDetectSpeedListener;
import com.bravidor.speedtestmaster.core.OnFlowSpeedListener;
import com.bravidor.speedtestmaster.core.ResourceProduct;
import com.bravidor.speedtestmaster.core.ResourceUtil;
import com.bravidor.speedtestmaster.core.ServiceException;
import com.bravidor.speedtestmaster.core.SpeedUtil;
import com.bravidor.speedtestmaster.model.TestUrlsConfig;
import com.bravidor.speedtestmaster.notification.EventType;
import com.bravidor.speedtestmaster.notification.NotificationCenter;
import com.bravidor.speedtestmaster.report.ReportManager;
import com.bravidor.speedtestmaster.report.URLResource;
import com.bravidor.speedtestmaster.report.ValidType;
import com.bravidor.speedtestmaster.utils.IoUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadTask implements Runnable {

    private static final String TAG = DownloadTask.class.getSimpleName();
    private ResourceProduct result;
    private OnDetectSpeedListener mListener;
    private HttpURLConnection connection;
    private int id;
    private volatile boolean isStopDownload = false;
    private OnFlowSpeedListener flowSpeedListener;

    /**
     * Below this many usable URLs the failure record is reset; above it, this many are picked at
     * random.
     */
    private static final int VALID_URL_SIZE_THRESHOLD = 6;

    public DownloadTask(OnFlowSpeedListener listener, ResourceProduct result, OnDetectSpeedListener mListener, int readId) {
        this.result = result;
        this.mListener = mListener;
        this.id = readId;
        this.flowSpeedListener = listener;
        NotificationCenter.getInstance().addObserver(EventType.STOP_DOWNLOAD, (o, arg) -> {
            disconnect();
        });
    }

    @Override
    public void run() {
        if (mListener != null) {
            mListener.onStart();
        }

        TestUrlsConfig testUrlsConfig = SpeedTestApplication.getInstance().getTestUrlsConfig();
        if (testUrlsConfig != null) {
            loopDownload(testUrlsConfig.getDownloadUrls());
        }

        // The ResourceUtil list is only tried when the configured URLs neither finished the test
        // nor saw a stop.
        if (!isStopDownload && !result.isFinish()) {
            List<String> downloadUrls = ResourceUtil.getDownloadUrls();
            loopDownload(downloadUrls);
        }

        // Ending without a finished result, whether after a stop or after every URL failed,
        // reports a ServiceException with code -1.
        if (!result.isFinish() && mListener != null) {
            mListener.onError(new ServiceException(-1));
        }
    }

    private void loopDownload(List<String> downloadUrls) {
        if (CollectionUtils.isEmpty(downloadUrls)) {
            return;
        }
        try {
            List<String> validDownloadUrls = getValidUrls(downloadUrls);
            if (!CollectionUtils.isEmpty(validDownloadUrls)) {
                int size = validDownloadUrls.size();
                for (int i = 0; i < size; i++) {
                    boolean isRetry = true;
                    while (isRetry && !isStopDownload && !result.isFinish()) {
                        // (id + i) % size staggers the starting URL by worker index; for example,
                        // with six URLs worker 2 goes 2, 3, 4, 5, 0, 1. A URL is downloaded again
                        // each time it completes successfully, and the loop moves to the next one
                        // at its first failure.
                        isRetry = startDownLoad(validDownloadUrls.get((id + i) % size));
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private List<String> getValidUrls(List<String> downloadUrls) {
        // 过滤掉已记录为失败的URL
        List<String> validUrls = new ArrayList<>();
        for (String url : downloadUrls) {
            if (ReportManager.getInstance().isFailedUrl(url)) {
                continue;
            }
            validUrls.add(url);
        }
        // 有效URL个数小于阈值时，清空失败记录，所有URL都参与测试
        if (validUrls.size() < VALID_URL_SIZE_THRESHOLD) {
            ReportManager.getInstance().clear();
            // The full input is appended to what survived, so 4 usable URLs out of 10 give a
            // 14-entry list before the random pick below.
            validUrls.addAll(downloadUrls);
        }
        if (validUrls.size() > VALID_URL_SIZE_THRESHOLD) {
            // If getRandomArray returns null, the whole list is used as is.
            int[] randArray = SpeedUtil.getRandomArray(0, validUrls.size() - 1, VALID_URL_SIZE_THRESHOLD);
            if (randArray != null) {
                List<String> tempList = new ArrayList<>();
                for (int index : randArray) {
                    tempList.add(validUrls.get(index));
                }
                LogUtil.d(TAG, "Random download urls: " + Arrays.toString(tempList.toArray()));
                return tempList;
            }
        }
        return validUrls;
    }

    private boolean startDownLoad(String downloadUrl) {
        boolean isSuccess = false;
        try {
            URL url = new URL(downloadUrl);
            // HttpURLConnection reports error statuses such as 404 by throwing
            // FileNotFoundException from getInputStream inside connect.
            connect(url);
            download();
            // Add URLResource
            addURLResource(url.toString(), ValidType.SUCCEED);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            //添加失败的url
            if (e instanceof MalformedURLException ||
                    e instanceof FileNotFoundException
                    || e instanceof UnknownHostException
                    || e instanceof SocketTimeoutException) {
                // Only these four exception types mark the URL as failed; any other exception
                // returns false without being recorded.
                addURLResource(downloadUrl, ValidType.FAILED);
            }
            isSuccess = false;
        } finally {
            // Only the stream is closed here; the connection object is replaced by the next
            // connect.
            IoUtils.closeQuietly(inputStream);
        }
        return isSuccess;
    }

    private void addURLResource(String url, ValidType validType) {
        URLResource resource = new URLResource.Builder()
                .url(url)
                .validType(validType).build();
        ReportManager.getInstance().addURLResource(resource);
    }

    private void disconnect() {
        LogUtil.d(TAG, "disconnect");
        // Setting the flag before closing lets loopDownload stop its attempts even if closing
        // throws.
        isStopDownload = true;
        try {
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Set by connect, read by download, and closed by both startDownLoad and disconnect.
     */
    private InputStream inputStream;

    private void connect(URL url) throws IOException, IllegalArgumentException {
        {
            connection = (HttpURLConnection) url.openConnection();
            LogUtil.d(TAG, "connect url: " + url);
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setConnectTimeout(3000);
            // getInputStream sends the request and waits for the response, so connection and
            // status failures surface here, before onConnected.
            inputStream = new BufferedInputStream(connection.getInputStream());
            if (mListener != null) {
                mListener.onConnected();
            }
        }
    }

    private void download() throws Exception {
        // 启动网速定时器
        int length;
        if (flowSpeedListener != null) {
            // Called on every download attempt, so the timer is started again for each repeated or
            // next URL.
            flowSpeedListener.startTimer();
        }

        byte[] buffer = new byte[1024];
        // Only the number of bytes read, up to 1024 per call, is passed to result.write; the data
        // itself is discarded.
        while (inputStream != null && !result.isFinish() && ((length = inputStream.read(buffer, 0, 1024)) != -1)) {
            result.write(length);
        }
    }
}

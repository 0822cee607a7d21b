/*
 * Measures upload throughput by repeatedly POSTing slices of a local test file to a set of upload
 * URLs and crediting the bytes of each request that gets a 2xx reply to a shared ResourceProduct.
 * run() first tries the URLs from the app's test-URL config, then falls back to ResourceUtil's
 * list, and reports an error only if the shared result is still unfinished afterwards. Within one
 * URL, startUpload keeps calling upload; the chunk grows during the first two seconds, and then
 * the flow listener is told to end the pre-test. cancel(), triggered by a STOP_UPLOAD
 * notification, sets the stop flag, drops the detect listener and closes the current connection
 * and streams.
 */
package com.bravidor.speedtestmaster.core.upload;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.OnDetectSpeedListener;
import com.bravidor.speedtestmaster.core.OnFlowSpeedListener;
import com.bravidor.speedtestmaster.core.ResourceProduct;
import com.bravidor.speedtestmaster.core.ResourceUtil;
import com.bravidor.speedtestmaster.core.ServiceException;
import com.bravidor.speedtestmaster.core.SpeedUtil;
import com.bravidor.speedtestmaster.core.UploadTask;
import com.bravidor.speedtestmaster.model.TestUrlsConfig;
import com.bravidor.speedtestmaster.notification.EventType;
import com.bravidor.speedtestmaster.notification.NotificationCenter;
import com.bravidor.speedtestmaster.report.ReportManager;
import com.bravidor.speedtestmaster.report.URLResource;
import com.bravidor.speedtestmaster.report.ValidType;
import com.bravidor.speedtestmaster.utils.IoUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HttpUploadTask extends UploadTask {
    private static final String TAG = HttpUploadTask.class.getSimpleName();
    /**
     * Milliseconds from the start of startUpload during which the chunk size keeps growing; the
     * first successful upload after this fires stopPreTest.
     */
    private static final int PRE_UPLOAD_TIMEOUT = 2000;
    /**
     * Chunk growth step; chunk sizes are always multiples of this, starting at one step.
     */
    private static final int MIN_CHUNK_SIZE = 4 * 1024;
    /**
     * Growth stops once the chunk reaches this size, so the largest chunk is exactly 4 MiB (1024
     * steps).
     */
    private static final int MAX_CHUNK_SIZE = 4 * 1024 * 1024;
    private HttpURLConnection connection;
    private ResourceProduct result;
    private int id;
    private OnFlowSpeedListener flowSpeedListener;
    private volatile OnDetectSpeedListener detectSpeedListener;
    private volatile boolean isStopUpload = false;
    private File uploadFile;
    /**
     * Per task, so each task calls stopPreTest on the flow listener at most once.
     */
    private boolean isStopPreUpload = false;
    // 超过此数量时随机选取其中3个上传地址
    private static final int UPLOAD_URL_SIZE_THRESHOLD = 3;

    /**
     * Kept in fields rather than locals so cancel() can close the in-flight streams from another
     * thread.
     */
    private FileInputStream fileInputStream = null;
    private DataOutputStream dos = null;

    public HttpUploadTask(OnFlowSpeedListener listener, ResourceProduct result,
                          OnDetectSpeedListener detectSpeedListener, int id) {
        this.flowSpeedListener = listener;
        this.result = result;
        this.detectSpeedListener = detectSpeedListener;
        this.id = id;
        // Every task built this way cancels itself when STOP_UPLOAD is posted, which
        // UploadSpeedTest.shutdown does.
        NotificationCenter.getInstance().addObserver(EventType.STOP_UPLOAD,
                (o, arg) -> cancel());
    }

    @Override
    public void run() {
        uploadFile = new File(SpeedUtil.getUploadTestFile());
        TestUrlsConfig testUrls = SpeedTestApplication.getInstance().getTestUrlsConfig();
        if (testUrls != null) {
            List<String> uploadUrls = testUrls.getUploadUrls();
            loopUpload(uploadUrls);
        }

        // 如果没完成，尝试随机URL
        if (!isStopUpload && !result.isFinish()) {
            List<String> uploadUrls = ResourceUtil.getUploadUrls();
            loopUpload(uploadUrls);
        }

        // 最终还是未上传完成，才走onError
        if (!result.isFinish()) {
            // Read into a local because cancel() may null the volatile field at any time; after
            // cancellation no error is reported.
            OnDetectSpeedListener listener = detectSpeedListener;
            if (listener != null) {
                listener.onError(new ServiceException(-1));
            }
        }
    }

    private void loopUpload(List<String> uploadUrls) {
        try {
            List<String> randomUploadUrls = getRandomUploadUrls(uploadUrls);
            if (!CollectionUtils.isEmpty(randomUploadUrls)) {
                int size = randomUploadUrls.size();
                for (int i = 0; i < size; i++) {
                    boolean isContinue = true;
                    while (isContinue && !isStopUpload && !result.isFinish()) {
                        // Offsetting by id makes parallel tasks start on different URLs, e.g. id 4
                        // with 3 URLs visits indexes 1, 2, then 0.
                        String uploadUrl = randomUploadUrls.get((id + i) % size);
                        // startUpload returns false after a failed request, ending this URL and
                        // moving to the next one; it returns true only once the task is stopped or
                        // the result is finished, which also ends this loop.
                        isContinue = startUpload(uploadUrl);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<String> getRandomUploadUrls(List<String> uploadUrls) {
        if (!CollectionUtils.isEmpty(uploadUrls) && uploadUrls.size() > UPLOAD_URL_SIZE_THRESHOLD) {
            // With more than three URLs, three indexes in the range 0..size-1 are picked; if none
            // come back, the full list is used.
            int randomIndexes[] = SpeedUtil.getRandomArray(0, uploadUrls.size() - 1, UPLOAD_URL_SIZE_THRESHOLD);
            if (null != randomIndexes) {
                List<String> target = new ArrayList<>();
                for (int index : randomIndexes) {
                    target.add(uploadUrls.get(index));
                }
                LogUtil.d(TAG, "Random upload urls: " + Arrays.toString(target.toArray()));
                return target;
            }
        }
        return uploadUrls;
    }

    private boolean startUpload(String uploadUrl) {
        boolean succeeded = true;
        // 前2秒为预上传阶段，每次上传的块大小逐步增大
        boolean isContinue = true;
        long startTime = System.currentTimeMillis();
        OnDetectSpeedListener listener = detectSpeedListener;
        if (listener != null) {
            listener.onStart();
        }
        if (flowSpeedListener != null) {
            flowSpeedListener.startTimer();
        }
        int chunkCount = 1;

        int chunkSize = MIN_CHUNK_SIZE;
        // Chunk growth example: uploads finishing within 2 s go 4, 8, 12, 16 KiB and so on; after
        // 2 s the size stays at whatever it last reached.
        while (isContinue && !this.result.isFinish() && !isStopUpload) {
            try {
                upload(uploadUrl, chunkSize);
                long diff = System.currentTimeMillis() - startTime;
                boolean isOverPreTime = diff >= PRE_UPLOAD_TIMEOUT ? true : false;
                if (!isOverPreTime && chunkSize < MAX_CHUNK_SIZE) {
                    // 每次都增加初始块大小，以此增加单次请求传输的数据量
                    chunkCount++;
                    chunkSize = chunkCount * MIN_CHUNK_SIZE;
                    LogUtil.d(TAG, "id: " + id + " chunkSize: " + chunkSize);
                }
                // 如果大于2秒，并且停止预链接的状态为false，就设置停止预链接成功
                if (isOverPreTime && !isStopPreUpload && null != flowSpeedListener) {
                    isStopPreUpload = true;
                    flowSpeedListener.stopPreTest();
                }
                // 无异常，记录日志说明URL可用
                addURLResource(uploadUrl, ValidType.SUCCEED);
            } catch (Throwable e){
                e.printStackTrace();
                // Only these three exception types are reported as failed URLs; a non-2xx reply
                // raises a plain Exception and is not reported.
                if (e instanceof FileNotFoundException || e instanceof UnknownHostException || e instanceof SocketTimeoutException){
                    addURLResource(uploadUrl, ValidType.FAILED);
                }
                // Any failure, including a bad response code, abandons this URL for the current
                // round.
                isContinue = false;
                succeeded = false;
            }
        }
        return succeeded;
    }

    private void addURLResource(String url, ValidType type) {
        URLResource urlResource = new URLResource.Builder()
                .url(url)
                .validType(type)
                .build();
        ReportManager.getInstance().addURLResource(urlResource);
    }

    private void upload(String uploadUrl, int chunkSize) throws Exception {
        LogUtil.d(TAG, "chunkSize: " + chunkSize + " targetUrl: " + uploadUrl);
        URL url = new URL(uploadUrl);
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(3000);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("ENCTYPE", "multipart/form-data");
        // The same fixed boundary string opens the part and, with a trailing "--", closes the
        // body.
        connection.setRequestProperty(
                "Content-Type", "multipart/form-data;boundary=" + "*****");

        connection.connect();
        try {
            // Each request opens a new stream on the file, so every chunk is read from its
            // beginning.
            fileInputStream = new FileInputStream(uploadFile);
            dos = new DataOutputStream(connection.getOutputStream());
            dos.writeBytes("--" + "*****" + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"testFile\";filename="
                    + "\"testFile\"" + "\r\n");
            dos.writeBytes("\r\n");

            // The chunk is capped by what the file can supply, e.g. 20 KiB available with a 32 KiB
            // chunk sends 20 KiB.
            int size = Math.min(fileInputStream.available(), chunkSize);
            byte[] buff = new byte[size];
            fileInputStream.read(buff, 0, size);
            dos.write(buff, 0, size);
            dos.writeBytes("\r\n");

            // 请求结束标志
            dos.writeBytes("--" + "*****" + "--" + "\r\n");
            // dos.size() includes the multipart headers and boundaries, so the credited count is
            // slightly larger than the file bytes sent.
            int bytesWritten = dos.size();
            dos.flush();
            // 得到服务器的响应码
            int responseCode = connection.getResponseCode();
            LogUtil.d(TAG, "sendFileToServer response: " + responseCode);
            // Only 2xx codes credit the result; anything else throws so startUpload moves to the
            // next URL.
            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                LogUtil.d(TAG, "sendFileToServer write size: " + bytesWritten);
                this.result.write(bytesWritten);
            } else {
                throw new Exception();
            }
        } finally {
            // Runs on success and on failure, so every request releases its file stream, output
            // stream and connection.
            IoUtils.closeQuietly(fileInputStream);
            IoUtils.closeQuietly(dos);
            connection.disconnect();
        }
    }

    @Override
    public void cancel() {
        LogUtil.d(TAG, "disconnect");
        isStopUpload = true;
        // Nulling the listener stops later onStart and onError calls from this task.
        detectSpeedListener = null;
        try {
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fileInputStream);
            IoUtils.closeQuietly(dos);
        }
    }
}

/*
 * Measures upload speed by repeatedly POSTing growing slices of a local file as multipart form
 * data and counting every byte written into the shared ResourceProduct until that result reports
 * it is finished. run tries the configured upload servers in rotation starting at startIndex, then
 * falls back to one fixed URL. It reports an error to the listener only if nothing succeeded and
 * the result is still unfinished. cancel sets a volatile flag that both loops check between
 * requests.
 */
package com.bravidor.speedtestmaster.core;

import android.content.Context;
import android.os.SystemClock;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.utils.IoUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.OkHttpClient;

public class HttpUploadTask extends UploadTask {
    private File tempFile;
    private ResourceProduct speedResult;
    private OnDetectSpeedListener listener;
    private int startIndex;
    private volatile boolean cancelled = false;
    private BaseSpeedTestService service;
    private Context context;
    private OkHttpClient httpClient;


    public HttpUploadTask(Context context, BaseSpeedTestService service, ResourceProduct speedResult,
                          OnDetectSpeedListener callback, int startIndex) {
        this.speedResult = speedResult;
        this.listener = callback;
        this.startIndex = startIndex;
        this.service = service;
        this.context = context;
        httpClient = new OkHttpClient();
    }

    @Override
    public void run() {
        prepareFile();
        boolean success = false;

        try {
            // Errors while reading the server list are caught below, so a config failure still
            // leads to the fallback URL.
            ArrayList<String> serverAddresses = App.getInstance().getServerConfig().getUploadUrls();
            if (serverAddresses != null && !serverAddresses.isEmpty()) {
                int size = serverAddresses.size();
                int index;
                for (index = 0; index < size && !cancelled; index++) {
                    // The order starts at startIndex modulo size and wraps around: with 3 URLs and
                    // startIndex 4 it is 1, 2, 0.
                    success = uploadToUrl(serverAddresses.get((index + startIndex) % size));
                    if (success) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!success) {
            success = tryTimestampUrl();
        }

        // cancel nulls the listener, so a cancelled task normally raises no error.
        if (!success && !speedResult.isFinished() && listener != null) {
            listener.onError(new ServiceException(-1));
        }
    }

    private boolean tryTimestampUrl() {
        // The current time is appended as a query value, so this URL differs on every call.
        return uploadToUrl("http://ltetest1.139site.com/speedtest/upload.php?x=" + System.currentTimeMillis());
    }

    /**
     * Returns true when the loop ends because the result is finished or the task was cancelled,
     * even if no chunk was sent. Any failed chunk ends the loop and returns false.
     */
    private boolean uploadToUrl(String url) {
        boolean allFinished = true;
        if (listener != null) {
            // The start callbacks fire on every URL attempt, not once per run.
            listener.onStart();
        }
        if (service != null) {
            service.onTransferStart();
        }
        int singleSize = 2048;
        while (!speedResult.isFinished() && !cancelled) {
            try {
                uploadChunk(url, singleSize);
                SystemClock.sleep(100L);
                // Sizes run 2048, 104448, 206848, 309248, 411648, 514048. The next step would be
                // 616448, which fails the check, so 514048 is the largest chunk.
                int nextSize = singleSize + 100 * 1024;
                // The chunk grows until it would reach the cap, then stays the same size
                if (nextSize < 616448) {
                    singleSize = nextSize;
                }
            } catch (Exception e) {
                e.printStackTrace();
                allFinished = false;
                break;
            }
        }

        return allFinished;
    }

    @Override
    public void cancel() {
        cancelled = true;
        // Errors while shutting down the client are printed and ignored, since the flag is already
        // set.
        try {
            listener = null;
            if (httpClient != null) {
                httpClient.s().b();
                httpClient.o().a();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadChunk(String url, int srcSize) throws Exception {
        HttpURLConnection conn = null;
        DataOutputStream outputStream = null;
        FileInputStream inputStream = null;
        String PREFIX = "--";
        String LINEND = "\r\n";
        String MULTIPART_FROM_DATA = "multipart/form-data";
        String BOUNDARY = "*****";

        try {
            URL request = new URL(url);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(request.openConnection());
            /* Output to the connection. Default is false, set to true because post method must write something to the connection */
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

            conn.connect();

            inputStream = new FileInputStream(tempFile);
            outputStream = new DataOutputStream(conn.getOutputStream());
            outputStream.writeBytes(PREFIX + BOUNDARY + LINEND);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"testFile\";filename=\"testFile\"" + LINEND);
            outputStream.writeBytes(LINEND);

            // Each call reads from the start of the file, capped at srcSize and at what the stream
            // reports as available.
            int size = Math.min(inputStream.available(), srcSize);
            byte[] buffer = new byte[size];
            inputStream.read(buffer, 0, size);
            outputStream.write(buffer, 0, buffer.length);
            outputStream.writeBytes(LINEND);
            outputStream.writeBytes(PREFIX + BOUNDARY + PREFIX + LINEND);
            // total counts everything written through the DataOutputStream, so the boundary and
            // header lines are included in the measured bytes.
            int total = outputStream.size();
            outputStream.flush();

            int code = conn.getResponseCode();
            // Only a 2xx response adds bytes. Any other status throws, so uploadToUrl stops using
            // this URL.
            if (code >= 200 && code < 300) {
                speedResult.addBytes(total);
            } else {
                throw new Exception();
            }

        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void prepareFile() {
        // The path comes from the static TestUploadSpeed.publicSourceDir, which must be set before
        // run.
        tempFile = new File(TestUploadSpeed.publicSourceDir);
    }
}

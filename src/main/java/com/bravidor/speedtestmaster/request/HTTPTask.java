/*
 * Base for one-shot HTTP calls, run as a Runnable through the task manager. Subclasses supply the
 * URL, the JSON body and the method. run() dispatches to a blocking GET or POST on a shared OkHttp
 * client and reports the outcome to the optional listener. Callbacks fire on whichever thread runs
 * the task, and a listener must be set before execute() to receive anything.
 */
package com.bravidor.speedtestmaster.request;

import android.text.TextUtils;

import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.core.TaskManager;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HTTPTask implements Runnable {
    private static final String TAG = HTTPTask.class.getSimpleName();

    /**
     * Shared by every task so that connections are pooled. The 12 s connect and 15 s read timeouts
     * bound each blocking call.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new HttpLoggingInterceptor())
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private RequestListener mListener;

    public interface RequestListener {
        void success(String response);

        void error(String error);
    }

    @Override
    public void run() {
        try {
            // Any method string other than exactly "GET" is sent as POST. A null method throws
            // here and is reported through error().
            if (getMethod().equals("GET")) {
                doGet();
            } else {
                doPost();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, e.toString());
            if (mListener != null) {
                mListener.error(e.getMessage());
            }
        }
    }

    public void setListener(RequestListener listener) {
        mListener = listener;
    }

    private void doGet() throws IOException {
        String url = getUrl();
        // An empty URL ends the task silently, and neither callback fires.
        if (TextUtils.isEmpty(url)) return;

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Response response = client.newCall(request).execute();
        if (mListener != null) {
            // The body is read in full before the status check, so error() gets the server's reply
            // text rather than a status code.
            final String result = response.body() != null ? response.body().string() : "";
            if (response.isSuccessful()) {
                mListener.success(result);
            } else {
                mListener.error(result);
            }
        }
        response.close();
    }

    private void doPost() throws IOException {
        String url = getUrl();

        if (TextUtils.isEmpty(url)) {
            return;
        }
        String params = getParams();
        // Empty params become an empty JSON object, so the POST always carries a body.
        if (TextUtils.isEmpty(params)) {
            params = "{}";
        }
        RequestBody body = RequestBody.create(Constant.JSON, params);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        if (mListener != null) {
            String result = response.body() != null ? response.body().string() : "";
            if (response.isSuccessful()) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A reply with a "code" field is treated as an envelope. Code "0" passes only
                    // its "data" string on, so {"code":0,"data":"x"} yields success("x"), while
                    // any other code passes the whole reply to error(). Replies without "code"
                    // pass through whole.
                    if (json.has("code")) {
                        if ("0".equalsIgnoreCase(json.optString("code"))) {
                            mListener.success(json.optString("data"));
                        } else {
                            mListener.error(result);
                        }
                    } else {
                        mListener.success(result);
                    }
                } catch (JSONException e) {
                    mListener.error(e.getMessage());
                    e.printStackTrace();
                }
            } else {
                mListener.error(result);
            }
        }
        response.close();
    }

    public void execute() {
        TaskManager.getInstance().submit(this);
    }

    public abstract String getUrl();

    public abstract String getParams();

    public abstract String getMethod();
}

/*
 * Base for JSON POST requests: subclasses supply the url and body, submit hands the task to
 * TaskManager, and run performs the call and reports to an optional listener. Success requires
 * both an HTTP success status and a top-level "code" of "0". In that case onSuccess receives the
 * "data" field as text; otherwise onFailure receives the raw response text. Exceptions thrown
 * during the request reach onFailure as their toString.
 */
package com.bravidor.speedtestmaster.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.core.TaskManager;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PostTask implements Runnable {
    private RequestListener listener;

    @Override
    public void run() {
        try {
            doRequest();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(PostTask.class.getSimpleName(), e.toString());
            if (listener != null) listener.onFailure(e.toString());
        }
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    private void doRequest() throws IOException {
        final String url = getUrl();
        // An empty url abandons the request with no listener callback.
        if (TextUtils.isEmpty(url)) return;
        String body = getBody();
        // An empty body is replaced by an empty JSON object.
        if (TextUtils.isEmpty(body)) body = "{}";
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(Constant.JSON, body);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        // With no listener nobody reads the result, so the response is closed and dropped.
        if (response == null || listener == null) {
            if (response != null) response.close();
            return;
        }
        // string() reads the whole body and closes it.
        String responseBody = response.body().string();
        if (response.isSuccessful()) {
            try {
                JSONObject json = new JSONObject(responseBody);
                // For example, {"code":0,"data":{"a":1}} passes "{"a":1}" to onSuccess, while
                // {"code":1} sends the whole body to onFailure. A missing "data" field gives "".
                if ("0".equalsIgnoreCase(json.optString("code"))) {
                    listener.onSuccess(json.optString("data"));
                } else {
                    listener.onFailure(responseBody);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onFailure(responseBody);
            }
        } else {
            listener.onFailure(responseBody);
        }
    }

    public void submit() {
        TaskManager.getInstance().submit(this);
    }


    public interface RequestListener {
        void onSuccess(String data);

        void onFailure(String error);
    }

    abstract public String getUrl();

    abstract public String getBody();
}

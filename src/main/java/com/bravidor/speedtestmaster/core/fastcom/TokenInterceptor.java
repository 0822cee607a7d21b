/*
 * Adds the https, token and urlCount query parameters and a contentType header to every request
 * passing through it. The token is set from outside, and the count is fixed at construction.
 */
package com.bravidor.speedtestmaster.core.fastcom;

import com.bravidor.speedtestmaster.utils.LogUtil;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class TokenInterceptor implements Interceptor {
    private static final String TAG = "TokenInterceptor";
    private String token;

    private int urlCount;

    public TokenInterceptor(int _urlCount) {
        urlCount = _urlCount;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        LogUtil.d(TAG, "=============>intercept.token: " + token);
        Request request = chain.request();
        HttpUrl oldUrl = request.url();
        HttpUrl.Builder builder = oldUrl.newBuilder();
        // Example: with token abc and count 5, a request to /speedtest leaves as
        // /speedtest?https=true&token=abc&urlCount=5.
        builder.addQueryParameter("https", "true");
        builder.addQueryParameter("token", token);
        builder.addQueryParameter("urlCount", String.valueOf(urlCount));

        HttpUrl newUrl = builder.build();
        Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.addHeader("contentType", "text/json");
        requestBuilder.url(newUrl);
        return chain.proceed(requestBuilder.build());
    }

    public void setToken(String token) {
        this.token = token;
    }
}

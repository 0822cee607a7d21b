package com.bravidor.speedtestmaster.core.fastcom;

import com.bravidor.speedtestmaster.utils.LogUtil;

import network.e0;
import network.g0;
import network.y;
import network.z;

import java.io.IOException;

public class TokenInterceptor implements z {
    private static final String TAG = "d";
    private String token;

    private int urlCount;

    public TokenInterceptor(int _urlCount) {
        urlCount = _urlCount;
    }

    /**
     * Adds the https, token and urlCount query parameters and a contentType header to every
     * request it sees.
     */
    @Override
    public g0 a(z.a chain) throws IOException {
        LogUtil.d(TAG, "=============>intercept.token: " + token);
        e0 request = chain.n();
        y oldUrl = request.k();
        y.a builder = oldUrl.k();
        builder.b("https", "true");
        builder.b("token", token);
        builder.b("urlCount", String.valueOf(urlCount));

        y newUrl = builder.c();
        e0.a requestBuilder = request.i();
        requestBuilder.a("contentType", "text/json");
        requestBuilder.l(newUrl);
        return chain.a(requestBuilder.b());
    }

    public void setToken(String token) {
        this.token = token;
    }
}

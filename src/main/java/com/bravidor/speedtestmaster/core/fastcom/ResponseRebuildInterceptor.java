package com.bravidor.speedtestmaster.core.fastcom;

import network.a0;
import network.g0;
import network.h0;
import network.z;

import java.io.IOException;

public class ResponseRebuildInterceptor implements z {
    @Override
    public g0 a(z.a chain) throws IOException {

        // Reading the body as a string consumes it. Rebuilding it in memory with the same media
        // type lets callers read it once more.
        g0 originalResponse = chain.a(chain.n());

        if (originalResponse.b() != null) {
            a0 mediaType = originalResponse.b().q();
            String bodyString = originalResponse.b().O();

            g0.a builder = originalResponse.q0();
            h0 body = h0.v(mediaType, bodyString);
            builder.b(body);
            originalResponse = builder.c();
        }

        return originalResponse;
    }
}

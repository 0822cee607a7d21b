/*
 * Reads each response body fully into a String and returns a copy of the response with a new
 * in-memory body of the same media type. Later readers then get the content from memory instead of
 * the network stream.
 */
package com.bravidor.speedtestmaster.core.fastcom;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public class ResponseRebuildInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Response originalResponse = chain.proceed(chain.request());

        if (originalResponse.body() != null) {
            MediaType mediaType = originalResponse.body().contentType();
            String bodyString = originalResponse.body().string();

            Response.Builder builder = originalResponse.newBuilder();
            ResponseBody body = ResponseBody.create(mediaType, bodyString);
            builder.body(body);
            originalResponse = builder.build();
        }

        return originalResponse;
    }
}

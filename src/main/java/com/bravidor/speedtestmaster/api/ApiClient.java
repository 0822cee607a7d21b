/*
 * Builds, once and lazily, the shared Retrofit ApiService that ApiRepository calls. It sets up an
 * OkHttp client with timeouts and two interceptors, a Gson converter, and a base URL read from a
 * system property, falling back to the default.
 */
package com.bravidor.speedtestmaster.api;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Assigned by the constructor rather than returned from it. getService checks it both before
     * and after taking the class lock, so only the first caller builds the client.
     */
    private static ApiService instance;

    private ApiClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Prints any failure from the rest of the chain and then rethrows it, so Retrofit still
        // reports the failure to the enqueued callback's onFailure.
        Interceptor exceptionLoggingInterceptor = chain -> {
            Request request = chain.request().newBuilder().build();
            try {
                return chain.proceed(request);
            } catch (Throwable t) {
                t.printStackTrace();
                throw t;
            }
        };
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(15L, TimeUnit.SECONDS);
        builder.connectTimeout(12L, TimeUnit.SECONDS);
        // Added before the body logger, so it wraps that logger and also sees errors raised inside
        // it or in the network call.
        builder.addInterceptor(exceptionLoggingInterceptor);
        builder.addInterceptor(loggingInterceptor);
        OkHttpClient client = builder.build();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.client(client);
        retrofitBuilder.baseUrl(System.getProperty("host.api.backend.example", "https://api.backend.example"));
        instance = retrofitBuilder.build().create(ApiService.class);

        // A second service against a local address; it is built but never used
        retrofitBuilder.client(client);
        retrofitBuilder.baseUrl(System.getProperty("host.10.0.0.206", "http://10.0.0.206:8888"));
        ApiService pcService = retrofitBuilder.build().create(ApiService.class);
    }

    public static ApiService getService() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    // the constructor assigns the instance
                    new ApiClient();
                }
            }
        }
        return instance;
    }
}

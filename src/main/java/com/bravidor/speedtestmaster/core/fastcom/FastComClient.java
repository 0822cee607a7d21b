/*
 * Finds download URLs for the speed test by reading a web page, a script and an API.
 * fetchServerUrls runs the chain on an I/O thread. fetchScriptPath reads the site's home page and
 * takes the first script path. fetchToken downloads that script and pulls out a token, and
 * parseServers calls the API with the token and decodes a JSON array of FastServer entries. The
 * non-empty server URLs reach the SpeedTestState singleton on the main thread. Hosts come from
 * system properties with built-in defaults, and each fetch helper turns its own failures into
 * null.
 */
package com.bravidor.speedtestmaster.core.fastcom;

import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravidor.speedtestmaster.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.CompositeDisposable;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FastComClient {

    private static final String TAG = "FastComClient";

    /**
     * The holder class delays creating the shared instance until getInstance first touches Holder,
     * and JVM class initialization makes that creation happen once.
     */
    private static class Holder {
        private static final FastComClient INSTANCE = new FastComClient();
    }

    public static FastComClient getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * Used for the page and script fetches. ResponseRebuildInterceptor is added first, so it is
     * outermost and buffers the body after the logging interceptor has logged it.
     */
    private OkHttpClient client;

    /**
     * Used only for the API call. Its TokenInterceptor holds the token, so fetchNetflixPage must
     * set it before each execute.
     */
    private OkHttpClient tokenClient;

    private CompositeDisposable disposables = new CompositeDisposable();

    private HttpLoggingInterceptor loggingInterceptor;

    public FastComClient(){
        loggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies, including the downloaded page and
        // script, and this one instance is shared by both clients.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new ResponseRebuildInterceptor());
        builder.addInterceptor(loggingInterceptor);
        client = builder.build();

        OkHttpClient.Builder tokenBuilder = new OkHttpClient.Builder();
        // 5 is sent as the urlCount query parameter on every API request through this client.
        tokenBuilder.addInterceptor(new TokenInterceptor(5));
        tokenBuilder.addInterceptor(loggingInterceptor);
        tokenClient = tokenBuilder.build();
    }

    private Response fetchNetflixPage(String token) throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(System.getProperty("host.api.fast.com", "https://api.fast.com") + "/netflix/speedtest");
        Request request = builder.build();

        // The token lives on the interceptor instance rather than on the request, so the loop
        // finds the first TokenInterceptor in the client's list and updates it in place.
        for(Interceptor candidate : tokenClient.interceptors()){
            if(candidate instanceof TokenInterceptor){
                TokenInterceptor interceptor = (TokenInterceptor) candidate;
                interceptor.setToken(token);
                break;
            }
        }

        // execute blocks the calling thread, and the caller closes the returned Response with
        // try-with-resources.
        return tokenClient.newCall(request).execute();
    }

    private Response fetchUrl(String url) throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        Request request = builder.build();
        return client.newCall(request).execute();
    }

    private String fetchScriptPath(){
        String script = null;
        try(Response _response = fetchUrl(System.getProperty("host.fast.com", "https://fast.com") + "/")){
            if(_response.body() != null) {
                String response = _response.body().string();
                // regexFind returns the whole match, quotes included, so the split picks out the
                // captured part: a match of <script src="/app.js"> splits into <script src=,
                // /app.js and >, and index 1 is /app.js.
                script = regexFind("<script src=\"(.*?)\">", response);
                LogUtil.d(TAG, "=============>script: " + script);
                if (!TextUtils.isEmpty(script)) {
                    script = script.split("\"")[1];
                    LogUtil.d(TAG, "=============>parameter: " + script);
                    return script;
                }
            }
            // Null covers a missing body, no match, and, through the catch below, any failed
            // request.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private String fetchToken(String host){
        String token = null;
        try(Response _response = fetchUrl(host)){
            if(_response.body() != null) {
                String response = _response.body().string();
                // This uses the same quote split as fetchScriptPath: a match token:"abc" splits so
                // that index 1 is abc.
                String script = regexFind("token:\"(.*?)\"", response);
                LogUtil.d(TAG, "=============>script: " + script);
                if (!TextUtils.isEmpty(script)) {
                    token = script.split("\"")[1];
                    LogUtil.d(TAG, "=============>token: " + token);
                    return token;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null when the call or parsing throws, and Gson also yields null for an empty body.
     */
    private List<FastServer> parseServers(String token){
        try(Response _response = fetchNetflixPage(token)){
            List<FastServer> servers = null;
            if(_response.body() != null) {
                String response = _response.body().string();
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // FastServer objects.
                Type type = new TypeToken<ArrayList<FastServer>>() {
                }.getType();
                servers = gson.fromJson(response, type);
            }
            return servers;
        } catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    private String regexFind(String exp, String source){
        String result = null;
        Pattern pattern = Pattern.compile(exp);
        Matcher matcher = pattern.matcher(source);
        // Only the first match is used, and group(0) is the full match, not the captured group.
        if (matcher.find()) {
            result = matcher.group(0);
        }

        return result;
    }

    public void fetchServerUrls(){
        DisposableObserver<List<String>> subscriber = new DisposableObserver<List<String>>(){

            @Override
            public void onNext(List<String> urls) {
                // An empty or null result leaves the URLs already stored untouched.
                if(!CollectionUtils.isEmpty(urls)){
                    SpeedTestState.getInstance().setUrls(urls);
                }
            }

            @Override
            public void onComplete() {
            }

            // Errors are dropped here, so a failed lookup leaves SpeedTestState as it was.
            @Override
            public void onError(Throwable e) {
            }
        };

        Observable.<List<String>>create(emitter -> {
            try{
                String path = fetchScriptPath();
                // With no script path nothing is emitted and the stream just completes.
                if(!TextUtils.isEmpty(path)){
                    String link = System.getProperty("host.fast.com", "https://fast.com").concat(path);
                    String token = fetchToken(link);
                    // token can be null here when the script had no match, and the API call is
                    // still made with it.
                    List<FastServer> servers = parseServers(token);

                    List<String> urls = new ArrayList<>();
                    if(!CollectionUtils.isEmpty(servers)){
                        for(FastServer server : servers){
                            if(!TextUtils.isEmpty(server.getUrl())){
                                urls.add(server.getUrl());
                                LogUtil.d(TAG, "=============>url: " + server.getUrl());
                            }
                        }
                    }

                    emitter.onNext(urls);
                }
            } catch(Exception e){
                if(!emitter.isDisposed()){
                    emitter.onError(e);
                }
            }

            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(subscriber);

        // Keeping the observer in the composite lets it be disposed along with anything else added
        // there.
        disposables.add(subscriber);
    }
}

package com.bravidor.speedtestmaster.core.fastcom;

import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravidor.speedtestmaster.utils.LogUtil;

import g.a.g_2;
import g.a.n.a;

import network.c0;
import network.e0;
import network.g0;
import network.z;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads fast.com, extracts the script path, reads a token from that script and queries the API for
 * a server list. The server URLs end up in SpeedTestState.
 */
public class FastComClient {

    private static final String TAG = "b";

    private static class Holder {
        private static final FastComClient INSTANCE = new FastComClient();
    }

    public static FastComClient getInstance(){
        return Holder.INSTANCE;
    }

    private c0 client;

    private c0 tokenClient;

    private a disposables = new a();

    private j.l0.a loggingInterceptor;

    public FastComClient(){
        loggingInterceptor = new j.l0.a();
        loggingInterceptor.d(j.l0.a.a_2.BODY);

        c0.a builder = new c0.a();
        // Added before the logging interceptor, so it wraps it in the chain.
        builder.a(new ResponseRebuildInterceptor());
        builder.a(loggingInterceptor);
        client = builder.c();

        c0.a tokenBuilder = new c0.a();
        // The 5 is sent as the urlCount parameter on every token request.
        tokenBuilder.a(new TokenInterceptor(5));
        tokenBuilder.a(loggingInterceptor);
        tokenClient = tokenBuilder.c();
    }

    private g0 fetchNetflixPage(String token) throws IOException {
        e0.a builder = new e0.a();
        builder.k("https://api.fast.com/netflix/speedtest");
        e0 request = builder.b();

        // The interceptor instance is shared by every call through tokenClient, so the token set
        // here applies to whichever request runs next.
        for(z z : tokenClient.C()){
            if(z instanceof TokenInterceptor){
                TokenInterceptor interceptor = (TokenInterceptor) z;
                interceptor.setToken(token);
                break;
            }
        }

        g0 response = tokenClient.a(request).d();
        return response;
    }

    private g0 fetchUrl(String url) throws IOException {
        e0.a builder = new e0.a();
        builder.k(url);

        e0 request = builder.b();
        g0 response = client.a(request).d();
        return response;
    }

    private String fetchScriptPath(){
        String script = null;
        try(g0 _response = fetchUrl("https://fast.com/")){
            if(_response.b() != null) {
                String response = _response.b().O();
                // regexFind returns the whole match, quotes included. Splitting on the quote takes
                // the path: <script src="/app.js"> gives "/app.js". Only the first script tag is
                // used.
                script = regexFind("<script src=\"(.*?)\">", response);
                LogUtil.d(TAG, "=============>script: " + script);
                if (!TextUtils.isEmpty(script)) {
                    script = script.split("\"")[1];
                    LogUtil.d(TAG, "=============>parameter: " + script);
                    return script;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private String fetchToken(String host){
        String token = null;
        try(g0 _response = fetchUrl(host)){
            if(_response.b() != null) {
                String response = _response.b().O();
                // Same split: token:"abc" gives abc.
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
     * Returns null when there is no body or when fetching or parsing fails.
     */
    private List<FastServer> parseServers(String token){
        try(g0 _response = fetchNetflixPage(token)){
            List<FastServer> servers = null;
            if(_response.b() != null) {
                String response = _response.b().O();
                Gson gson = new Gson();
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
        if (matcher.find()) {
            result = matcher.group(0);
        }

        return result;
    }

    public void fetchServerUrls(){
        g.a.q.a subscriber = new g.a.q.a<List<String>>(){

            @Override
            public void onNext(List<String> urls) {
                if(!CollectionUtils.isEmpty(urls)){
                    SpeedTestState.getInstance().setUrls(urls);
                }
            }

            @Override
            public void a() {
            }

            @Override
            public void b(Throwable e) {
            }
        };

        g_2.c(emiter -> {
            try{
                String path = fetchScriptPath();
                if(!TextUtils.isEmpty(path)){
                    // The extracted path is appended directly to the host.
                    String link = "https://fast.com".concat(path);
                    String token = fetchToken(link);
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

                    // An empty list is still emitted; the subscriber ignores it, so previously
                    // stored URLs stay in place.
                    emiter.onNext(urls);
                }
            } catch(Exception e){
                if(!emiter.c()){
                    emiter.b(e);
                }
            }

            emiter.a();
        }).g(g.a.u.a.c())
         .d(g.a.m.b.a.a())
         .a(subscriber);

        // Kept so the subscription can be released together with the others.
        disposables.b(subscriber);
    }
}

package com.ld.sport.http.core;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Times line probes: when a request's URL (or its String tag, the URL as the caller wrote it) is
 * a key of urlMap (API lines) or h5UrlMap (web lines), a successful answer stores the elapsed
 * milliseconds there, at least 1 (0 means untimed).
 */
public class ResponseLineInterceptor implements Interceptor {
    public static HashMap<String, Long> urlMap = new HashMap<>();
    public static HashMap<String, Long> h5UrlMap = new HashMap<>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        if (response.isSuccessful()) {
            long ms = Math.max(1L, (System.nanoTime() - start) / 1_000_000L);
            String tag = request.tag(String.class);
            String url = request.url().toString();
            record(urlMap, tag, url, ms);
            record(h5UrlMap, tag, url, ms);
        }
        return response;
    }

    // Only existing keys get a value, so the maps never change shape off the main thread.
    private static void record(HashMap<String, Long> map, String tag, String url, long ms) {
        synchronized (map) {
            if (tag != null && map.containsKey(tag)) map.put(tag, ms);
            else if (map.containsKey(url)) map.put(url, ms);
        }
    }
}

package com.ld.sport.http;

import com.ld.sport.ui.language.LanguageManager;
import com.ld.sport.ui.utils.AppSPUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit client of the API. The base URL is a setting that points at this machine
 * (DEFAULT_BASE_URL); setBaseUrl re-points it (line switching, the launcher, tests). Beside it,
 * the line lists and spare hosts that GetBaseUrl tries when the API fails are settings too. Every
 * request carries the saved login token in the "token" header.
 */
public class RetrofitServiceManager {
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8686/";
    private static final RetrofitServiceManager INSTANCE = new RetrofitServiceManager();

    private final OkHttpClient client;
    private volatile String baseUrl;
    private volatile ApiService apiService;
    private volatile String[] lineListUrls = {"https://line-one.example/getLine/app/0", "https://line-two.example/getLine/app/0"};
    private volatile String[] spareUrls = {"https://spare-one.example", "https://spare-two.example"};

    private RetrofitServiceManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String token = LanguageManager.INSTANCE.isReady() ? AppSPUtils.getInstance().getString("token") : "";
                    if (!token.isEmpty()) request = request.newBuilder().header("token", token).build();
                    return chain.proceed(request);
                })
                .build();
        setBaseUrl(DEFAULT_BASE_URL);
    }

    public static RetrofitServiceManager getInstance() {
        return INSTANCE;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Rebuilds the API client on the given base URL ("/" is appended when missing). */
    public synchronized void setBaseUrl(String url) {
        String normalized = url.endsWith("/") ? url : url + "/";
        apiService = new Retrofit.Builder()
                .baseUrl(normalized)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
        baseUrl = normalized;
    }

    /** The two line lists (full URLs) GetBaseUrl asks. */
    public String[] getLineListUrls() {
        return lineListUrls;
    }

    public void setLineListUrls(String first, String second) {
        lineListUrls = new String[]{first, second};
    }

    /** The two spare hosts (no trailing slash) GetBaseUrl tries when no line list answers. */
    public String[] getSpareUrls() {
        return spareUrls;
    }

    public void setSpareUrls(String first, String second) {
        spareUrls = new String[]{first, second};
    }

    public ApiService getApiService() {
        return apiService;
    }
}

package com.ld.sport.http;

import com.ld.sport.http.bean.SpareUrlBean;
import com.ld.sport.http.core.BaseResponse;
import com.ld.sport.http.core.ResponseLineInterceptor;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Line selection calls on full URLs: fetch a line list and probe a line. Its own client (short
 * timeouts, no token) passes ResponseLineInterceptor, which times the probes.
 */
public class SplashLoader {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .addInterceptor(new ResponseLineInterceptor())
            .build();
    private final ApiService api;

    public SplashLoader() {
        // Every call gives a full URL, so the base URL only completes the builder.
        api = new Retrofit.Builder()
                .baseUrl(RetrofitServiceManager.getInstance().getBaseUrl())
                .client(CLIENT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /** A line list, e.g. "https://host/getLine/app/0". */
    public Observable<BaseResponse<SpareUrlBean>> getSpareUrl(String url) {
        return TicketControllerLoader.checked(api.getSpareUrl(url));
    }

    /** Probes a URL; its time lands in ResponseLineInterceptor's maps under that URL. */
    public Observable<ResponseBody> testSpareUrl(String url) {
        return api.testSpareUrl(url, url)
                .map(body -> {
                    body.close();
                    return body;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

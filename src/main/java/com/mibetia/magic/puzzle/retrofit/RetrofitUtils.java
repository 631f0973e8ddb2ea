/*
 * Builds and caches two Retrofit proxies for the RequestUrl API, one rooted at the server URL and
 * one at the Mooc URL read from Prefs. Each is created lazily on first use under a lock on the
 * class, so concurrent callers share a single instance. Both get their own OkHttpClient with
 * identical timeouts and LogInterceptor, plus Gson conversion and RxJava 2 call adapters.
 */
package com.mibetia.magic.puzzle.retrofit;

import com.mibetia.magic.puzzle.retrofit.api.RequestUrl;
import com.mibetia.magic.puzzle.util.Prefs;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {
    private static final String TAG = "RetrofitUtils";
    /**
     * volatile makes a thread that reads the field outside the lock see either null or a fully
     * built proxy.
     */
    private static volatile RequestUrl mRequestUrl;
    private static volatile RequestUrl mMoocRequestUrl;

    public static RequestUrl getRequestUrl() {
        if (mRequestUrl == null) {
            synchronized (RetrofitUtils.class) {
                if (mRequestUrl == null) {
                    // The base URL is read from Prefs only here, so a later change to the stored
                    // server URL does not reach the cached proxy.
                    mRequestUrl = new RetrofitUtils().getRetrofit();
                }
            }
        }
        return mRequestUrl;
    }

    public static RequestUrl getMoocRequestUrl() {
        if (mMoocRequestUrl == null) {
            synchronized (RetrofitUtils.class) {
                if (mMoocRequestUrl == null) {
                    // As with the server proxy, the Mooc URL is captured once on first call.
                    mMoocRequestUrl = new RetrofitUtils().getMoocRetrofit();
                }
            }
        }
        return mMoocRequestUrl;
    }

    private RetrofitUtils() {
    }


    /**
     * Although public, it is reachable only from inside this class, because the constructor is
     * private.
     */
    public RequestUrl getRetrofit() {
        OkHttpClient okHttpClient = initOkHttp();
        Retrofit retrofit = initRetrofit(okHttpClient);
        return retrofit.create(RequestUrl.class);
    }

    private RequestUrl getMoocRetrofit() {
        OkHttpClient okHttpClient = initOkHttp();
        Retrofit retrofit = initMoocRetrofit(okHttpClient);
        return retrofit.create(RequestUrl.class);
    }

    private Retrofit initRetrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(Prefs.getPrefs().getServerUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    private Retrofit initMoocRetrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(Prefs.getPrefs().getMoocUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    private OkHttpClient initOkHttp() {

        // Read, connect and write each time out after RequestUrl.DEFAULT_TIME seconds, and failed
        // connections are retried by OkHttp.
        return new OkHttpClient()
                .newBuilder()
                .readTimeout(RequestUrl.DEFAULT_TIME, TimeUnit.SECONDS)
                .connectTimeout(RequestUrl.DEFAULT_TIME, TimeUnit.SECONDS)
                .writeTimeout(RequestUrl.DEFAULT_TIME, TimeUnit.SECONDS)
                .addInterceptor(new LogInterceptor())
                .retryOnConnectionFailure(true)
                .build();
    }
}

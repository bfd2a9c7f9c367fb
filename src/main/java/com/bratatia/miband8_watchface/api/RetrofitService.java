/*
 * Builds Retrofit service proxies for JSON APIs on an OkHttp client with 5-second timeouts, a disk
 * cache and an interceptor that sets Cache-Control on every request according to connectivity.
 * createService is the entry point, and initClient and provideCache only feed it. Each call builds
 * a new Retrofit and client.
 */
package com.bratatia.miband8_watchface.api;

import android.content.Context;

import com.bratatia.miband8_watchface.MyApplication;
import com.bratatia.miband8_watchface.ultils.CommonUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitService {

    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    private static final String TIME_CACHE_ONLINE ="public, max-age = 60";
    /**
     * max-stale is 24 * 60 * 60 = 86400 seconds, so while offline a cached response up to one day
     * old may be served, and only-if-cached keeps the request off the network.
     */
    private static final String TIME_CACHE_OFFLINE = "public, only-if-cached, max-stale = " + 24 * 60 * 60;
    private static final long CONNECT_TIMEOUT = 5000;
    private static final int WRITE_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 5000;
    private static String CACHE_CONTROL = "Cache-Control";

    /**
     * The base URL comes from the application singleton, and the context is used only for the
     * cache directory and the network check.
     */
    public static <S> S createService(Class<S> serviceClass, Context context) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MyApplication.getInstance().getApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(initClient(context))
                .build();
        return retrofit.create(serviceClass);
    }

    private static OkHttpClient initClient(Context context) {
        return new OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .cache(provideCache(context))
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // While online, a cached response up to 60 seconds old is acceptable. The
                    // header is written onto the request, so it steers OkHttp's cache lookup
                    // rather than the server.
                    if (CommonUtils.isNetworkAvailable(context)) {
                        request = request.newBuilder().header(CACHE_CONTROL, TIME_CACHE_ONLINE).build();
                    } else {
                        request = request.newBuilder().header(CACHE_CONTROL, TIME_CACHE_OFFLINE).build();
                    }
                    HttpUrl url = request.url().newBuilder().build();
                    request = request.newBuilder().url(url).build();
                    return chain.proceed(request);
                })
                .build();
    }

    /**
     * The cache is 10 * 1024 * 1024 = 10485760 bytes in the app cache directory. If construction
     * throws, null is returned and the client is built without a cache.
     */
    private static Cache provideCache(Context context) {
        Cache cache = null;
        try {
            cache = new Cache(context.getCacheDir(),
                    CACHE_SIZE);
        } catch (Exception ignore) {
        }
        return cache;
    }
}

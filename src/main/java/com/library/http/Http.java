/*
 * Builds one shared Retrofit client, held in the static field http, and creates API interfaces
 * from it. initHttp must run before createApi: it settles baseUrl first, because the constructor
 * reads it, and then builds the client.
 */
package com.library.http;

import android.content.Context;

import com.library.utils.HawkConstant;
import com.orhanobut.hawk.Hawk;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The backend client (Retrofit, Gson, RxJava 1). The backend URL is read here only: the Java
 * system property "kinship.baseUrl" when set, else DEFAULT_BASE_URL. Each request carries the
 * stored session in the "session" header.
 */
public class Http {

    private static final String DEFAULT_BASE_URL = "http://203.0.113.1:8080";

    /**
     * Null until initHttp runs; calling initHttp again replaces the client.
     */
    public static Http http;
    /**
     * The backend URL without a trailing slash.
     */
    public static String baseUrl;

    private final Retrofit retrofit;

    private Http() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // Read per request, so a new login or logout applies at once.
                    String session = Hawk.get(HawkConstant.SESSION);
                    // With no session stored, the request goes out unchanged and without the
                    // header.
                    if (session != null) {
                        request = request.newBuilder().header("session", session).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        // Retrofit needs a base URL that ends in a slash, so one slash is added back here.
        // Relative paths such as ImageApi's resolve against it.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static void initHttp(Context context) {
        String url = System.getProperty("kinship.baseUrl", DEFAULT_BASE_URL);
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        baseUrl = url;
        http = new Http();
    }

    public <T> T createApi(Class<T> cls) {
        return retrofit.create(cls);
    }
}

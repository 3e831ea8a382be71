/*
 * Holds one lazily created OkHttpClient (20 s connect, 60 s read and write timeouts) and builds
 * Retrofit service proxies on it for a given base URL and converter.
 */
package com.elnenor.resource2.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class RetrofitClient {

    private static volatile RetrofitClient instance;
    private        OkHttpClient        okHttpClient;

    //构造函数，进行初始化工作
    private RetrofitClient() {
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    //单例模式
    public static RetrofitClient getInstance() {

        // Double-checked locking: the volatile field lets other threads see a fully constructed
        // instance, and the second check stops two threads from both creating one.
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }

        return instance;
    }

    public <S> S createService(String baseUrl, Class<S> serviceClass, Converter.Factory factory) {

        return createServiceWithClient(okHttpClient, baseUrl, serviceClass, factory);
    }

    public <S> S createServiceWithClient(OkHttpClient client, String baseUrl, Class<S> serviceClass, Converter.Factory factory) {
       // A new Retrofit instance is built on every call. Retrofit rejects a base URL whose path
       // does not end with "/".
       return new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(factory)
                .build().create(serviceClass);
    }

}

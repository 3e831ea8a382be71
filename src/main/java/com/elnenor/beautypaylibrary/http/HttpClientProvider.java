/*
 * Lazily creates one OkHttpClient shared by every request in the library, with one-second read and
 * write timeouts and a logging interceptor whose lines go to the Android log under the okhttp tag.
 */
package com.elnenor.beautypaylibrary.http;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientProvider {


    private static OkHttpClient client;

    private HttpClientProvider() {
        if (client == null) {
            initClient();
        }
    }


    /**
     * The unlocked check skips the lock once the client exists; the second check inside stops two
     * threads from both building one.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientProvider.class) {
                if (client == null) {
                    initClient();
                }
            }
        }
        return client;
    }

    private static void initClient() {
       // Read and write time out after 1000 ms each, so a slow backend check fails quickly; the
       // connect timeout stays at OkHttp's default.
       client = new OkHttpClient.Builder()
               .readTimeout(1000,TimeUnit.MILLISECONDS)
               .writeTimeout(1000,TimeUnit.MILLISECONDS)
               .addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                   @Override
                   public void log(String message) {
                       Log.i("okhttp", "log: "+message);
                   }
               }))
               .build();
    }


}

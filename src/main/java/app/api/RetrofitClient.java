/*
 * Lazily builds one Retrofit ApiService for regular calls, with 20-second connect, read and write
 * timeouts. The constructor calls ApiConfig.init before it reads serverUrl for the https check and
 * baseUrl for Retrofit. Over https it applies the SslUtils socket factory and trust manager.
 * getInstance2 creates the single instance under double-checked locking, and getInstance delegates
 * to it.
 */
package app.api;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static volatile RetrofitClient instance;
    /**
     * Static, so every caller of getApi shares the one service built in the constructor.
     */
    private static ApiService api;

    private RetrofitClient(Context context) {
        ApiConfig.init();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        // This relies on the ApiConfig.init call just above, because serverUrl is checked right
        // after it.
        if (ApiConfig.serverUrl.startsWith("https")) {
            // https时使用自定义的SSL配置
            SslUtils.SslConfig sslConfig = SslUtils.createSslConfig(
                    null,
                    null,
                    null);
            clientBuilder.sslSocketFactory(sslConfig.sslSocketFactory, sslConfig.trustManager);
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(clientBuilder.build())
                .build();

        api = retrofit.create(ApiService.class);
    }

    public static RetrofitClient getInstance2(Context ctx) {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient(ctx);
                }
            }
        }
        return instance;
    }

    public static RetrofitClient getInstance() {
        // The constructor builds everything from ApiConfig, so a null context is enough here.
        return RetrofitClient.getInstance2(null);
    }

    public ApiService getApi() {
        return RetrofitClient.api;
    }

}

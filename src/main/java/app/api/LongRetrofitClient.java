/*
 * Lazily builds one Retrofit ApiService with longer timeouts (60 s connect, 120 s read and write).
 * The constructor runs ApiConfig.init first, since both the https check on serverUrl and the base
 * URL are read from ApiConfig afterwards. For https servers it installs the SslUtils socket
 * factory and trust manager. getInstance guards creation with double-checked locking on the
 * volatile instance.
 */
package app.api;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class LongRetrofitClient {
    private static volatile LongRetrofitClient instance;
    /**
     * Static, so getApi returns the service made by the single constructor run.
     */
    private static ApiService api;

    private LongRetrofitClient(Context context) {
        ApiConfig.init();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(120 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(120 * 1000, TimeUnit.MILLISECONDS);
        if (ApiConfig.serverUrl.startsWith("https")) {
            // https时使用自定义的SSL配置
            SslUtils.SslConfig sslConfig = SslUtils.createSslConfig(
                    null,
                    null,
                    null);
            // OkHttp needs the trust manager alongside the socket factory to verify certificates
            // for these connections.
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

    public static LongRetrofitClient getInstance(Context ctx) {

        // Only the first call constructs the client; later calls ignore their argument and return
        // the same instance.
        if (instance == null) {
            synchronized (LongRetrofitClient.class) {
                if (instance == null) {
                    instance = new LongRetrofitClient(ctx);
                }
            }
        }
        return instance;
    }


    public ApiService getApi() {
        return LongRetrofitClient.api;
    }

}

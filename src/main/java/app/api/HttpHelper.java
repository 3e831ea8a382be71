/*
 * Performs blocking HTTP calls through one shared OkHttpClient and returns the response body as a
 * string. execute2 derives a client with 30-second timeouts and adds the SslUtils socket factory
 * and trust manager for https URLs. buildRequest then either sends the params as a multipart form
 * body or appends them to the query string through appendParams. An empty URL or any failure
 * yields null rather than an exception.
 */
package app.api;

import android.text.TextUtils;
import android.util.Pair;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import app.dialog.Base64Codec;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHelper {
    private static volatile HttpHelper instance;
    /**
     * Static, so it outlives instances; execute2 derives per-call clients from it with newBuilder,
     * and those clients share its connection pool and dispatcher.
     */
    private static OkHttpClient client;
    private HttpHelper() {
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    public static HttpHelper getInstance() {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Any named method other than "GET" with non-null params gets a body. "GET", or any method with null params, is sent
     * as GET with the params appended to the query string.
     */
    private Request buildRequest(String url, String method, ArrayList<Pair<String, String>> params) {
        Request.Builder builder = new Request.Builder();
        if (!"GET".equals(method) && params != null) {
            // A null method with non-null params skips both branches, so the request keeps the
            // builder's default GET and the params are not sent at all.
            if (method != null) {
                MultipartBody.Builder t = new MultipartBody.Builder();
                for (int i = 0; i < params.size(); ++i) {
                    t.addFormDataPart(params.get(i).first, params.get(i).second);
                }
                t.setType(MultipartBody.FORM);

                // Form parts follow the list's order and carry their values as given, unlike the
                // Base64 form used for query params.
                builder.method(method, t.build());
            }
        } else {
            // GET请求，或没有参数时按GET处理
            url = appendParams(url, params, true);
            // The body must be null here because OkHttp rejects a request body on GET.
            builder.method("GET", null);
        }
        builder.url(url);

        return builder.build();
    }

    /**
     * Keys are appended as given. When encode is true, values are the URL-encoded Base64 of the
     * string's default-charset bytes. For example, "a" becomes "a?k=..." and "a?x=1" becomes "a?x=1&k=...".
     */
    private String appendParams(String url, ArrayList<Pair<String, String>> params, boolean encode) {
        // With null params the URL comes back unchanged, but an empty list still gets the trailing
        // '?' or '&' separator.
        if (params != null) {
            if (!url.contains("?")) {
                // 一个新的请求
                url = url + "?";
            } else {
                // 在原有的参数上面拼接
                if (!"&".equals(url.substring(url.length() - 1))) {
                    // 如果原有的连接不是以"&"结尾可以添加&
                    url = url + "&";
                }
            }
            // An exception, such as a null value in a pair, stops the loop and returns the URL
            // with only the pairs appended so far.
            try {
                for (int i = 0; i < params.size(); ++i) {
                    Pair<String, String> pair = params.get(i);
                    if (i != 0) {
                        // 第一个参数是往往跟在?的后面
                        url = url + "&";
                    }
                    if (encode) {
                        url += pair.first + "=" + URLEncoder.encode(Base64Codec.encode(pair.second.getBytes()), "UTF-8");
                    } else {
                        url += pair.first + "=" + pair.second;
                    }
                }
            } catch (Exception e) {
            }
        }
        return url;
    }

    public String execute2(String url, String method, ArrayList<Pair<String, String>> params) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        OkHttpClient hc = null;
        // The check is case-sensitive, so a URL starting with "HTTPS" takes the plain branch.
        if (url.startsWith("https")) {
            try {
                SslUtils.SslConfig config = SslUtils.createSslConfig(null, null, null);
                SSLSocketFactory sslSocketFactory = config.sslSocketFactory;
                hc = client.newBuilder()
                        .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                        .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                        .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                        .sslSocketFactory(sslSocketFactory, config.trustManager).build();
            } catch (Exception e) {
                // If building the SSL setup fails, hc stays null and the method returns null
                // without sending anything.
                e.printStackTrace();
            }
        } else {
            hc = client.newBuilder()
                    .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                    .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(30 * 1000, TimeUnit.MILLISECONDS).build();
        }

        if (hc != null) {
            try {
                Response response = hc.newCall(buildRequest(url, method, params)).execute();
                // The whole body is read whatever the HTTP status, so an error page comes back
                // just like a success; string() also closes the body.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}

/*
 * Reports how far each image download has come, as a percent from 0 to 100, to a listener
 * registered for that URL. Callers register with addListener before the request and unregister
 * with removeListener afterwards. Both calls, and intercept's lookup, lock the shared static map.
 * After the response arrives, intercept finds the listener by the request's URL string and wraps
 * the body. Progress is then reported from whichever thread reads that body.
 */
package com.elnenor.specialActivity.glide;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports the download progress (0..100) of each image URL to the listener registered for it.
 */
public class ProgressInterceptor implements Interceptor {
    /**
     * Keyed by URL string. A key only matches if it equals request.url().toString() exactly.
     */
    static final Map<String, ProgressListener> LISTENER_MAP = new HashMap<>();

    public static void addListener(String url, ProgressListener listener) {
        synchronized (LISTENER_MAP) {
            LISTENER_MAP.put(url, listener);
        }
    }

    public static void removeListener(String url) {
        synchronized (LISTENER_MAP) {
            LISTENER_MAP.remove(url);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The lookup happens only after the response has arrived, so a listener added during the
        // transfer is still picked up.
        Response response = chain.proceed(request);
        final ProgressListener listener;
        synchronized (LISTENER_MAP) {
            listener = LISTENER_MAP.get(request.url().toString());
        }
        if (listener == null || response.body() == null) {
            return response;
        }
        return response.newBuilder().body(new ProgressBody(response.body(), listener)).build();
    }

    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource source;

        ProgressBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                // Built only once, so repeated source() calls share one byte counter and one
                // last-reported value.
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long read;
                    int last = -1;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        long total = contentLength();
                        if (n > 0) {
                            read += n;
                        }
                        // At the end of the stream (n == -1) the result is 100. For example, with
                        // total 2000 and read 500 the result is 25. With an unknown length (total
                        // -1) the value stays at last, so only 100 is reported at the end.
                        int progress = n == -1 ? 100 : total > 0 ? (int) (read * 100 / total) : last;
                        // Skips repeats, and skips the starting -1 when the length is unknown. A
                        // second read past the end does not report 100 again.
                        if (progress != last && progress >= 0) {
                            last = progress;
                            listener.onProgress(progress);
                        }
                        return n;
                    }
                });
            }
            return source;
        }
    }
}

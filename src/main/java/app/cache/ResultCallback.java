package app.cache;

import android.os.Handler;

import app.callback.Callback2;

/**
 * Hands a loaded result to a callback, on the handler's thread when one is set (else on the
 * thread that delivers it).
 */
public class ResultCallback<T> implements Callback2<T> {

    private final Callback2<T> callback;
    private volatile Handler handler;

    public ResultCallback(Callback2<T> callback) {
        this.callback = callback;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onResult(final T result) {
        if (callback == null) {
            return;
        }
        Handler h = handler;
        if (h != null) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        } else {
            callback.onResult(result);
        }
    }
}

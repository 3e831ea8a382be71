/*
 * Keeps a process-wide list of listeners and hands a share result code to each of them on the main
 * thread. Callers register with addListener; dispatchResult then posts one callback per non-null
 * listener through a Handler on the main Looper. Listeners stay registered after dispatch until
 * removeListener or removeAllListener drops them.
 */
package com.elnenor.share;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * 微信分享
 */

public class SendWXAPI {

    /**
     * Shared by every static method; duplicates and null entries are accepted by addListener.
     */
    private static ArrayList<WXCallListener> listeners = new ArrayList<>();

    /**
     * 分享完成后回调，做相应的处理
     */
    public static void dispatchResult(final int result) {
        synchronized (listeners) {
            if (listeners.size() > 0) {
                Handler handler = new Handler(Looper.getMainLooper());
                for (final WXCallListener listener : listeners) {
                    if (null != listener) {
                        // Each listener is captured when posted, so removing it after dispatch
                        // does not cancel a callback already queued.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCallFinish(result);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 将回调事件放入到集合中，以便做处理
     */
    public static void addListener(WXCallListener listener) {
        listeners.add(listener);
    }

    /**
     * 将集合中的回调事件都删除
     */
    public static void removeAllListener() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * 删除集合中的回调事件
     */
    public static void removeListener(WXCallListener listener) {
        if (listeners.size() > 0) {
            // Matches by identity and removes every occurrence; stepping i back keeps the element
            // that slid into slot i from being skipped.
            for (int i = 0; i < listeners.size(); i++) {
                if (listener == listeners.get(i)) {
                    listeners.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * 分享完成之后的回调
     */
    public interface WXCallListener {
        void onCallFinish(int resultCode);
    }
}

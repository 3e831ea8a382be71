/*
 * Keeps a process-wide list of share progress listeners and delivers each progress value to them
 * on the main thread. Adding, broadcasting and removing all lock the same static list. Broadcast
 * posts one Runnable per non-null listener to a main-looper Handler rather than calling the
 * listeners directly.
 */
package cn.garmevio.shareActivity;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class ShareListenerRegistry {
    public interface ShareProgressListener {
        void onProgress(int progress);
    }
    private static ArrayList<ShareProgressListener> listeners = new ArrayList<>();

    /**
     * 添加监听器
     */
    public static void addListener(ShareProgressListener listener) {
        synchronized (listeners) {
            // Duplicates are kept, so a listener added twice is called twice per broadcast.
            listeners.add(listener);
        }
    }

    /**
     * 广播进度
     */
    public static void broadcastProgress(final int progress) {
        synchronized (listeners) {
            if (listeners.size() > 0) {
                Handler uiHandler = new Handler(Looper.getMainLooper());
                for (final ShareProgressListener listener : listeners) {
                    if (listener != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(progress);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 移除监听器
     */
    public static void removeListener(ShareProgressListener listener) {
        synchronized (listeners) {
            if (listeners.size() > 0) {
                for (int i = 0; i < listeners.size(); i++) {
                    if (listener == listeners.get(i)) {
                        listeners.remove(i);
                        // Steps back after a removal so the element shifted into slot i is checked
                        // as well, which removes every copy of the listener.
                        i--;
                    }
                }
            }
        }
    }
}

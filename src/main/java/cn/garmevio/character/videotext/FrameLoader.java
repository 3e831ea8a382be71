package cn.garmevio.character.videotext;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes frame images off the main thread, one at a time, and hands each to the listener on the
 * main thread with the key it was asked for. A key already being decoded is not asked again; the
 * listener decodes, so each caller keeps its own way of reading files.
 */
public class FrameLoader {
    public interface FrameListener {
        void onLoaded(String key, Bitmap bitmap);

        Bitmap decode(Context context, String path);
    }

    private static FrameLoader instance;

    public static synchronized FrameLoader getInstance() {
        if (instance == null) {
            instance = new FrameLoader();
        }
        return instance;
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FrameListener listener;
    private String pendingKey;
    private int generation;

    public synchronized void setListener(FrameListener listener) {
        this.listener = listener;
    }

    public synchronized void load(final Context context, final String key, final String path) {
        if (key == null || key.equals(pendingKey)) {
            return;
        }
        pendingKey = key;
        final FrameListener l = listener;
        final int gen = generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = l != null ? l.decode(context, path) : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (FrameLoader.this) {
                            if (gen != generation) {
                                return;
                            }
                            if (key.equals(pendingKey)) {
                                pendingKey = null;
                            }
                        }
                        if (l != null && bitmap != null) {
                            l.onLoaded(key, bitmap);
                        }
                    }
                });
            }
        });
    }

    /** Forgets the listener and drops the results of decodes still running. */
    public synchronized void clear() {
        generation++;
        pendingKey = null;
        listener = null;
    }
}

/*
 * Writes bitmaps as PNG files on a background looper thread and reports each result back on the
 * thread that built the saver. saveBitmap queues the write on its own LooperThread, so saves run
 * one after another in the order they were posted. When a write finishes, a Runnable goes through
 * the handler captured in the constructor. That Runnable reads the callback field only when it
 * runs, so a callback set after saveBitmap but before delivery still receives the result.
 * savedPaths records each distinct output path and is only touched from the save thread.
 */
package com.elnenor.videosupportlibs.videosplit;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BitmapSaver {
    public interface SaveCallback{
        void onSaveFailed(String outputPath);

        void onSaveSuccess(String outputPath,boolean cached);
    }
    private LooperThread saveThread;
    private List<String> savedPaths = new ArrayList<>();
    private Handler handler;
    private SaveCallback callback;

    public BitmapSaver(){
        // Results are delivered on this looper, so the saver must be constructed on a thread that
        // already has a prepared Looper.
        handler = new Handler(Looper.myLooper());
        saveThread = new LooperThread("cacheThread");
    }

    /**
     * 保存
     */
    public void saveBitmap(final String outputPath,final Bitmap bitmap,final boolean cached){
        // post blocks the caller until the save thread's handler exists, then queues the write.
        saveThread.post(new Runnable() {
            @Override
            public void run() {
                final File file = new File(outputPath);
                File dir = file.getParentFile();
                if(!dir.exists()){
                    dir.mkdirs();
                }
                try {
                    // An existing file is deleted and recreated, so the new PNG never mixes with
                    // older bytes.
                    if(!file.exists()){
                        file.createNewFile();
                    }else{
                        file.delete();
                        file.createNewFile();
                    }
                    // The duplicate check keeps one entry per path; it needs no lock because only
                    // this single thread touches the list.
                    if (savedPaths.indexOf(outputPath) == -1) {
                        savedPaths.add(outputPath);
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    boolean compressed;
                    try {
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    } finally {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The stream is closed first; a failed encode then becomes an IOException so
                    // the single catch reports it as a failure.
                    if (!compressed) {
                        throw new IOException("PNG encoding failed");
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSaveSuccess(file.getAbsolutePath(),cached);
                            }
                        }
                    });
                } catch (IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSaveFailed(file.getAbsolutePath());
                            }
                        }
                    });
                }
            }
        });
    }

    public void setCallback(SaveCallback callback) {
        this.callback = callback;
    }
}

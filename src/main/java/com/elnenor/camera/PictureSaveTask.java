package com.elnenor.camera;

import android.content.Context;

/**
 * Saves a captured picture off the UI thread: runs the beauty, filter and save steps that the
 * message asks for (BeautyGL.Execute).
 */
public class PictureSaveTask implements Runnable {
    private final Context context;
    private BeautyMsg msg;

    public PictureSaveTask(Context context) {
        this.context = context;
    }

    public void setBeautyMsg(BeautyMsg msg) {
        this.msg = msg;
    }

    @Override
    public void run() {
        if (msg != null) {
            BeautyGL.Execute(context, msg);
        }
    }
}

/*
 * Takes a file path or a Bitmap and passes the bitmap with its size to a PreviewListener. process
 * stores the result and size in plain fields. deliver hands them over once, then clears the
 * result, so a later deliver sends nothing until the next decode. release removes the task from
 * the pool and drops the listener.
 */
package com.elnenor.videotemplatelibs.gles.filter.common.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.elnenor.videotemplatelibs.utils.FileUtils2;

import java.nio.ByteBuffer;

/**
 * load bitmap and deliver for preview
 */
public class PreviewLoadTask extends LoadTask {

    private PreviewListener listener;

    private Object source;
    private Object result;

    private boolean ready;

    private int width;
    private int height;

    public PreviewLoadTask(Context context, PreviewListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void release() {
        super.release();
        this.listener = null;
    }

    @Override
    public void deliver() {
        if (this.listener != null && this.result != null) {
            if (this.result instanceof Bitmap) {
                this.listener.onBitmap((Bitmap) this.result, this.width, this.height);
            } else if (this.result instanceof ByteBuffer) {
                this.listener.onBuffer((ByteBuffer) this.result, this.width, this.height);
            }
            // The result is cleared only after a listener received it; with no listener it is kept
            // for a later deliver.
            this.result = null;
        }
    }

    @Override
    public void process() {
        decodeSource(this.source);
    }

    private void decodeSource(Object source) {
        if (source != null) {
            if (source instanceof String) {
                String path = (String) source;
                if (!TextUtils.isEmpty(path)) {
                    // Only non-empty paths to existing files are decoded; any other string falls
                    // through to the Bitmap check below, fails it, and stores nothing.
                    if (FileUtils2.exists(path)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        this.result = bitmap;
                        // decodeFile can return null; result is then null, deliver skips it, and
                        // width and height keep their earlier values.
                        if (bitmap != null) {
                            this.width = bitmap.getWidth();
                            this.height = bitmap.getHeight();
                        }
                        this.ready = true;
                        return;
                    }
                }
            }
            if (source instanceof Bitmap) {
                this.result = source;
                this.width = ((Bitmap) source).getWidth();
                this.height = ((Bitmap) source).getHeight();
                this.ready = true;
            }
        }
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public interface PreviewListener {

        void onBitmap(Bitmap bitmap, int width, int height);

        void onBuffer(ByteBuffer buffer, int width, int height);
    }
}

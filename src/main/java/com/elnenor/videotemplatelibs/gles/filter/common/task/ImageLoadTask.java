/*
 * Decodes one image source into a Bitmap and hands its size and pixels to an ImageLoadListener.
 * The caller sets a source with setSource, and enqueue from LoadTask posts the task. run then
 * calls process, which decodes into the volatile fields, and deliver reads those fields and calls
 * onSize, then onBitmap. Any throwable during decoding is printed and swallowed, so deliver
 * reports whatever was last stored. release drops the listener and the bitmap reference, after
 * which deliver does nothing.
 */
package com.elnenor.videotemplatelibs.gles.filter.common.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.imagecore.Utils;

import com.elnenor.videotemplatelibs.utils.FileUtils2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image Asset Loader
 */
public class ImageLoadTask extends LoadTask {

    private volatile ImageLoadListener listener;

    /**
     * Set only by decodeSource; like the size fields it is volatile, so a thread calling deliver
     * sees what process wrote.
     */
    private volatile Object bitmap;
    private volatile int width;
    private volatile int height;

    private volatile Object source;

    public ImageLoadTask(Context context, ImageLoadListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void release() {
        super.release();
        // 仅置空，不回收
        if (this.bitmap != null) {
            this.bitmap = null;
        }
        this.listener = null;
    }

    @Override
    public void deliver() {
        if (this.listener != null) {
            this.listener.onSize(this.width, this.height);
            // onSize is called even when nothing was decoded, and then reports 0x0 or the size
            // from an earlier decode.
            if (this.bitmap != null && this.bitmap instanceof Bitmap) {
                this.listener.onBitmap((Bitmap) this.bitmap);
            }
        }
    }

    @Override
    public void process() {
        try {
            decodeSource();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void decodeSource() {
        if (this.source == null) {
            return;
        }
        if (this.source instanceof String) {
            String path = (String) this.source;
            if (path.startsWith("file:///android_asset/") || !path.startsWith("/")) {
                InputStream is = null;
                try {
                    int index = path.indexOf("/android_asset/");
                    if (index >= 0) {
                        is = getContext().getAssets().open(path.substring(index + "/android_asset/".length()));
                    } else {
                        is = getContext().getAssets().open(path);
                    }
                    this.bitmap = BitmapFactory.decodeStream(is);
                    this.width = ((Bitmap) this.bitmap).getWidth();
                    this.height = ((Bitmap) this.bitmap).getHeight();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (null != is) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (FileUtils2.exists(path)) {
                    // The context must be an Activity, or the cast throws and process swallows it;
                    // a missing file leaves all fields as they were.
                    this.bitmap = Utils.DecodeShowImage((Activity) getContext(), this.source, 0, -1, 0);
                    this.width = ((Bitmap) this.bitmap).getWidth();
                    this.height = ((Bitmap) this.bitmap).getHeight();
                }
            }
        } else if (this.source instanceof Bitmap) {
            // Bitmap sources are stored by reference, not copied.
            this.bitmap = this.source;
            this.width = ((Bitmap) this.source).getWidth();
            this.height = ((Bitmap) this.source).getHeight();

        } else if (this.source instanceof Integer) {
            // Integer sources also go through DecodeShowImage and need the same Activity context.
            this.bitmap = Utils.DecodeShowImage((Activity) getContext(), this.source, 0, -1, 0);
            this.width = ((Bitmap) this.bitmap).getWidth();
            this.height = ((Bitmap) this.bitmap).getHeight();
        }
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public interface ImageLoadListener {

        void onSize(int width, int height);

        void onBitmap(Bitmap bitmap);
    }
}

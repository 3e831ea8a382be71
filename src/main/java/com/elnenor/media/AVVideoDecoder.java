/*
 * Reads a video frame by frame by asking MediaMetadataRetriever for the closest frame at a moving
 * position and converting it to NV21 planes. create loads AVInfo with a key-frame scan and opens
 * the retriever; seek only moves the position, and each nextFrame returns the frame there and then
 * steps one frame interval forward, based on the frame rate. The position is the only playback
 * state, and after release nextFrame returns null.
 */
package com.elnenor.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Frame-by-frame video reader on MediaMetadataRetriever. nextFrame returns {Y, VU} planes
 * (NV21) of the next frame at the frame interval, or null at the end.
 */
public class AVVideoDecoder {
    private MediaMetadataRetriever retriever;
    private final AVInfo info = new AVInfo();
    private int size;
    private int cropLeft, cropTop, cropRight, cropBottom;
    private float speed = 1f;
    private int positionMs;
    private int format;

    public static AVVideoDecoder build(boolean hardware) {
        return new AVVideoDecoder();
    }

    public boolean create(String path, int stream, int format) {
        // Releasing first frees the retriever of an earlier create on the same decoder.
        release();
        this.format = format;
        if (!AVUtils.avInfo(path, info, true)) return false;
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (Exception e) {
            release();
            return false;
        }
        positionMs = 0;
        return true;
    }

    public void setSize(int size) { this.size = size; }

    public void setCrop(float left, float top, float right, float bottom) {
        cropLeft = (int) left; cropTop = (int) top; cropRight = (int) right; cropBottom = (int) bottom;
    }

    public void setDataReusable(boolean reusable) { }

    public void setCacheSize(int size) { }

    /**
     * Zero or negative speeds fall back to 1.
     */
    public void setSpeed(float speed) { this.speed = speed > 0 ? speed : 1f; }

    public boolean seek(int timeMs, boolean exact) {
        if (retriever == null) return false;
        // Only moves the position, clamped at 0; it returns true whenever a retriever is open.
        positionMs = Math.max(0, timeMs);
        return true;
    }

    public Object nextFrame(AVFrameInfo frameInfo) {
        // The stream ends once the position passes the duration found by avInfo.
        if (retriever == null || positionMs > info.duration) return null;
        Bitmap bmp;
        try {
            bmp = retriever.getFrameAtTime(positionMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            bmp = null;
        }
        if (bmp == null) return null;
        if (size > 0 && Math.max(bmp.getWidth(), bmp.getHeight()) > size) {
            float s = size / (float) Math.max(bmp.getWidth(), bmp.getHeight());
            // & ~1 rounds each side down to even, since NV21 chroma covers 2x2 blocks: 1280x720
            // with size 640 gives 640x360.
            bmp = Bitmap.createScaledBitmap(bmp, Math.max(2, Math.round(bmp.getWidth() * s) & ~1),
                    Math.max(2, Math.round(bmp.getHeight() * s) & ~1), true);
        }
        int w = bmp.getWidth() & ~1, h = bmp.getHeight() & ~1;
        int[] argb = new int[w * h];
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] y = new byte[w * h];
        // One V,U byte pair per 2x2 block makes the VU plane half the Y plane: 640x360 gives
        // 230,400 Y and 115,200 VU bytes.
        byte[] vu = new byte[w * h / 2];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                y[j * w + i] = (byte) Math.max(0, Math.min(255, ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if ((j & 1) == 0 && (i & 1) == 0) {
                    // Chroma row j/2 starts at (j/2)*w; with even i, V goes to the even index and
                    // U to the odd index after it.
                    int k = (j / 2) * w + i;
                    vu[k] = (byte) Math.max(0, Math.min(255, ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                    vu[k + 1] = (byte) Math.max(0, Math.min(255, ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                }
            }
        }
        if (frameInfo != null) {
            // pts is the source position divided by speed: 2000 ms at speed 2 gives 1000.
            frameInfo.pts = (int) (positionMs / speed);
            frameInfo.width = w;
            frameInfo.height = h;
            frameInfo.format = format;
        }
        float fps = info.frameRate > 0 ? info.frameRate : 30f;
        // The step is a rounded whole ms, at least 1: 30 fps gives 33 ms, so positions fall behind
        // true frame times over long runs.
        positionMs += Math.max(1, Math.round(1000f / fps));
        return new byte[][]{y, vu};
    }

    public void release() {
        if (retriever != null) {
            try { retriever.release(); } catch (Exception ignored) { }
            retriever = null;
        }
    }
}

/*
 * Serves a still picture through the AudioDecoder interface. The bitmap is decoded on the first
 * nextFrame and kept until release, while only position advances. seek and reset just move
 * position. matches lets a scene reuse this decoder for a config with the same path, and supports
 * also adopts that config.
 */
package com.elnenor.videotemplatelibs.v3.video.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.media.audio.AudioDecoder;
import app.video.decode.BitmapFrame;
import app.media.audio.DecodeParams;
import com.elnenor.videotemplatelibs.player.port.Frame;

/**
 * Still-image source of a clip: the picture at config.path (scaled down so its longer side is at
 * most config.outputSize, when set) repeated as BitmapFrames, one every 1000 / frameRate ms, from
 * config.startPts for config.durationMs. After the last frame nextFrame returns null until seek or
 * reset.
 */
public class ImageFrameDecoder implements AudioDecoder {
    protected final Context context;
    protected FrameDecoder.Config config;
    protected final float frameInterval;
    private Bitmap bitmap;
    private float position;

    public ImageFrameDecoder(Context context, FrameDecoder.Config config, int frameRate) {
        this.context = context;
        this.config = config;
        // A rate of zero or below falls back to 30 fps, which gives about 33.33 ms between
        // timestamps.
        this.frameInterval = 1000f / (frameRate > 0 ? frameRate : 30);
        this.position = config != null ? config.startPts : 0;
    }

    protected synchronized Bitmap getBitmap() {
        // The picture is decoded again after release has recycled or cleared it. decodeFile
        // returns null for an unreadable file, which makes nextFrame return null.
        if ((bitmap == null || bitmap.isRecycled()) && config != null && !TextUtils.isEmpty(config.path)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the image size so the sample factor can be chosen.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(config.path, opts);
            int sample = 1;
            int longSide = Math.max(opts.outWidth, opts.outHeight);
            // Example: a 4000 px long side with outputSize 1000 gives 4000/2 = 2000 and 4000/4 =
            // 1000, both at least 1000, so sample becomes 4; 4000/8 = 500 stops the loop, leaving
            // about 1000 px.
            while (config.outputSize > 0 && longSide / (sample * 2) >= config.outputSize) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(config.path, opts);
        }
        return bitmap;
    }

    @Override
    public synchronized Frame nextFrame() {
        int start = config != null ? config.startPts : 0;
        // A durationMs of zero or below means the frames never end.
        int end = config != null && config.durationMs > 0 ? start + config.durationMs : Integer.MAX_VALUE;
        if (position >= end) {
            return null;
        }
        Bitmap bmp = getBitmap();
        if (bmp == null) {
            return null;
        }
        BitmapFrame frame = new BitmapFrame();
        frame.setBitmap(bmp);
        // The timestamp is truncated to whole milliseconds, while position stays a float so 33.33
        // ms steps don't drift.
        frame.setTimestamp((int) position);
        // Every frame carries the same bitmap, and release recycles it.
        position += frameInterval;
        return frame;
    }

    @Override
    public synchronized boolean seek(int pos) {
        // A position before startPts is clamped to it; a position past the end is accepted and
        // makes nextFrame return null.
        position = Math.max(pos, getStartPos());
        return true;
    }

    @Override
    public int getStartPos() {
        return config != null ? config.startPts : 0;
    }

    @Override
    public boolean supports(DecodeParams decodeParams) {
        if (!matches(decodeParams)) {
            return false;
        }
        // The cached bitmap and the position are kept; only the config object is replaced.
        config = (FrameDecoder.Config) decodeParams;
        return true;
    }

    @Override
    public boolean matches(DecodeParams decodeParams) {
        // Only the path is compared; startPts, durationMs and outputSize may differ.
        return config != null && !TextUtils.isEmpty(config.path) && decodeParams instanceof FrameDecoder.Config
                && config.path.equals(((FrameDecoder.Config) decodeParams).path);
    }

    @Override
    public synchronized boolean reset() {
        position = getStartPos();
        return true;
    }

    @Override
    public synchronized void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}

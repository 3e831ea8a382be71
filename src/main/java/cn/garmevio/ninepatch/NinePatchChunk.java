package cn.garmevio.ninepatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * The stretch and padding description of a nine-patch picture, read from the one-pixel black
 * marks around a raw .9.png (top and left: stretchable ranges; bottom and right: the content
 * padding), and written in the form NinePatchDrawable takes (the serialised Res_png_9patch).
 */
public class NinePatchChunk {

    private static final int NO_COLOR = 0x00000001;

    public final ArrayList<int[]> xDivs = new ArrayList<>();
    public final ArrayList<int[]> yDivs = new ArrayList<>();
    public final Rect padding = new Rect();

    /**
     * Reads a raw nine-patch picture; the result holds the picture without its border (scaled to
     * the display density from the given source density) and its chunk. Null when the stream is
     * no picture.
     */
    public static NinePatchResult createChunkFromRawBitmap(Context context, InputStream in, int sourceDensity) {
        Bitmap raw = BitmapFactory.decodeStream(in);
        if (raw == null || raw.getWidth() < 3 || raw.getHeight() < 3) {
            return null;
        }
        NinePatchChunk chunk = new NinePatchChunk();
        int w = raw.getWidth();
        int h = raw.getHeight();
        readRanges(raw, true, 0, w, chunk.xDivs);
        readRanges(raw, false, 0, h, chunk.yDivs);
        ArrayList<int[]> padX = new ArrayList<>();
        ArrayList<int[]> padY = new ArrayList<>();
        readRanges(raw, true, h - 1, w, padX);
        readRanges(raw, false, w - 1, h, padY);
        Bitmap content = Bitmap.createBitmap(raw, 1, 1, w - 2, h - 2);
        int cw = content.getWidth();
        int ch = content.getHeight();
        if (!padX.isEmpty()) {
            chunk.padding.left = padX.get(0)[0];
            chunk.padding.right = cw - padX.get(padX.size() - 1)[1];
        }
        if (!padY.isEmpty()) {
            chunk.padding.top = padY.get(0)[0];
            chunk.padding.bottom = ch - padY.get(padY.size() - 1)[1];
        }
        if (context != null && sourceDensity > 0) {
            float scale = context.getResources().getDisplayMetrics().densityDpi / (float) sourceDensity;
            if (scale != 1f) {
                int sw = Math.max(1, Math.round(cw * scale));
                int sh = Math.max(1, Math.round(ch * scale));
                content = Bitmap.createScaledBitmap(content, sw, sh, true);
                chunk.scale(sw / (float) cw, sh / (float) ch);
            }
        }
        return new NinePatchResult(content, chunk);
    }

    /** Black runs along a border row (horizontal) or column, in content coordinates. */
    private static void readRanges(Bitmap bmp, boolean horizontal, int fixed, int length, ArrayList<int[]> out) {
        int start = -1;
        for (int i = 1; i < length - 1; i++) {
            int c = horizontal ? bmp.getPixel(i, fixed) : bmp.getPixel(fixed, i);
            boolean black = Color.alpha(c) == 255 && (c & 0xFFFFFF) == 0;
            if (black && start < 0) {
                start = i - 1;
            } else if (!black && start >= 0) {
                out.add(new int[]{start, i - 1});
                start = -1;
            }
        }
        if (start >= 0) {
            out.add(new int[]{start, length - 2});
        }
    }

    private void scale(float sx, float sy) {
        for (int[] d : xDivs) {
            d[0] = Math.round(d[0] * sx);
            d[1] = Math.round(d[1] * sx);
        }
        for (int[] d : yDivs) {
            d[0] = Math.round(d[0] * sy);
            d[1] = Math.round(d[1] * sy);
        }
        padding.set(Math.round(padding.left * sx), Math.round(padding.top * sy),
                Math.round(padding.right * sx), Math.round(padding.bottom * sy));
    }

    /** The chunk as NinePatchDrawable reads it (colours left to the drawing: none given). */
    public byte[] toBytes() {
        int xCount = xDivs.size() * 2;
        int yCount = yDivs.size() * 2;
        int colors = Math.max(1, (xDivs.size() * 2 + 1) * (yDivs.size() * 2 + 1));
        ByteBuffer b = ByteBuffer.allocate(32 + (xCount + yCount + colors) * 4).order(ByteOrder.nativeOrder());
        b.put((byte) 1);
        b.put((byte) xCount);
        b.put((byte) yCount);
        b.put((byte) colors);
        b.putInt(0);
        b.putInt(0);
        b.putInt(padding.left);
        b.putInt(padding.right);
        b.putInt(padding.top);
        b.putInt(padding.bottom);
        b.putInt(0);
        for (int[] d : xDivs) {
            b.putInt(d[0]);
            b.putInt(d[1]);
        }
        for (int[] d : yDivs) {
            b.putInt(d[0]);
            b.putInt(d[1]);
        }
        for (int i = 0; i < colors; i++) {
            b.putInt(NO_COLOR);
        }
        return b.array();
    }
}

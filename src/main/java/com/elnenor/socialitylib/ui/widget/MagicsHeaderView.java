/*
 * Draws a cartoon avatar by laying up to five bitmaps over a background colour, each scaled to fit
 * the box and centred in it. onDraw and render both go through drawAvatar, so the view and the
 * exported bitmaps are drawn the same way. render makes a new ARGB_8888 bitmap of the requested
 * size, or else the view's size, or else 512 when the view has no size yet.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The cartoon avatar: a background colour and the body, hand, header (face and hair), glasses
 * and hat images drawn over each other, each fitted into the view. getAvatarBitmap renders it
 * to a square bitmap (size -1 = the view's size).
 */
public class MagicsHeaderView extends View {
    /**
     * Fallback side length for render when no size is given and the view has not been laid out.
     */
    private static final int DEFAULT_SIZE = 512;
    private int bgColor = 0xffffda6f;
    private Bitmap bodyBmp;
    private Bitmap handBmp;
    private Bitmap headerBmp;
    private Bitmap glassesBmp;
    private Bitmap hatBmp;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public MagicsHeaderView(Context context) {
        this(context, null);
    }

    public MagicsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setBodyBmp(Bitmap bmp) {
        bodyBmp = bmp;
        invalidate();
    }

    public void setHandBmp(Bitmap bmp) {
        handBmp = bmp;
        invalidate();
    }

    public void setHeaderBmp(Bitmap bmp) {
        headerBmp = bmp;
        invalidate();
    }

    public void setGlassesBmp(Bitmap bmp) {
        glassesBmp = bmp;
        invalidate();
    }

    public void setHatBmp(Bitmap bmp) {
        hatBmp = bmp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAvatar(canvas, getWidth(), getHeight(), true);
    }

    private void drawAvatar(Canvas canvas, int w, int h, boolean withBg) {
        if (withBg) canvas.drawColor(bgColor);
        RectF dst = new RectF(0, 0, w, h);
        // The array order is the stacking order: body at the bottom and hat on top. Null or
        // recycled bitmaps are skipped, which leaves that layer out.
        for (Bitmap b : new Bitmap[]{bodyBmp, handBmp, headerBmp, glassesBmp, hatBmp}) {
            if (b != null && !b.isRecycled()) {
                canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), fit(b, dst), paint);
            }
        }
    }

    private static RectF fit(Bitmap b, RectF box) {
        // Trace: a 200x100 bitmap in a 300x300 box gets scale min(1.5, 3) = 1.5, so it is 300x150
        // at top 75.
        float scale = Math.min(box.width() / b.getWidth(), box.height() / b.getHeight());
        float bw = b.getWidth() * scale, bh = b.getHeight() * scale;
        float left = box.left + (box.width() - bw) / 2f, top = box.top + (box.height() - bh) / 2f;
        return new RectF(left, top, left + bw, top + bh);
    }

    private Bitmap render(int size, boolean withBg) {
        // A positive size gives a square; otherwise each side falls back on its own, so the result
        // matches the view's shape.
        int w = size > 0 ? size : (getWidth() > 0 ? getWidth() : DEFAULT_SIZE);
        int h = size > 0 ? size : (getHeight() > 0 ? getHeight() : DEFAULT_SIZE);
        // A new bitmap on each call, which the caller receives.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawAvatar(new Canvas(out), w, h, withBg);
        return out;
    }

    public Bitmap getAvatarBitmap(int size) {
        return render(size, true);
    }

    public Bitmap getAvatarBitmapWithoutBg(int size) {
        return render(size, false);
    }

    public Bitmap save(int size) {
        return getAvatarBitmap(size);
    }

    public void release() {
        // Drops the references only and does not recycle; the next draw shows just the background.
        bodyBmp = handBmp = headerBmp = glassesBmp = hatBmp = null;
    }
}

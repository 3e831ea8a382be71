package com.elnenor.socialitylib.send;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.garmevio.display.SimplePreviewV2;
import cn.garmevio.tianutils.DisplayUtils;

public class PreviewView extends SimplePreviewV2 {
    public PreviewView(Context context) {
        super(context);
        DisplayUtils.init(context);
    }

    private final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** a GIF plays as a Movie; other images go to the base view's shape */
    private Movie movie;
    private long startTime;

    /** Shows the image at path; a GIF is played as a movie. */
    public void setImage(String path) {
        movie = path != null && path.toLowerCase().endsWith(".gif") ? Movie.decodeFile(path) : null;
        startTime = 0;
        if (movie == null) {
            loadImage(path);
        } else {
            imageShape = null;
            invalidate();
        }
    }

    public void release() {
        movie = null;
        if (imageShape != null && imageShape.bitmap != null && !imageShape.bitmap.isRecycled()) {
            imageShape.bitmap.recycle();
        }
        imageShape = null;
    }

    // Touch handling is disabled for this preview: moves and scales are ignored, a tap still clicks
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    /**
     * Only one source is drawn: a set image shape takes precedence over the movie.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (imageShape != null && imageShape.bitmap != null) {
            canvas.save();
            canvas.setDrawFilter(drawFilter);

            drawPaint.reset();
            drawPaint.setAntiAlias(true);
            drawPaint.setFilterBitmap(true);

            // Order matters: translate first, then scale about the shape's centre in view
            // coordinates, so the pivot moves with the shape.
            displayMatrix.reset();
            displayMatrix.postTranslate(imageShape.posX, imageShape.posY);
            displayMatrix.postScale(imageShape.scaleX, imageShape.scaleY, imageShape.posX + imageShape.pivotX, imageShape.posY + imageShape.pivotY);
            canvas.drawBitmap(imageShape.bitmap, displayMatrix, drawPaint);

            canvas.restore();
        } else if (movie != null) {
            final float VW = (float) getWidth();
            final float VH = (float) getHeight();
            final int GW = movie.width();
            final int GH = movie.height();
            // Skips drawing until the view is laid out and the movie has a size, which also keeps
            // the divisions below away from zero.
            if (VW > 0 && VH > 0 && GW > 0 && GH > 0) {
                canvas.save();
                canvas.setDrawFilter(drawFilter);
                long now = SystemClock.uptimeMillis();
                // A startTime of 0 means unset, so the first drawn frame anchors the playback
                // clock.
                if (startTime == 0) {  // first time
                    startTime = now;
                }
                int dur = movie.duration();
                // A zero duration would make the modulo below throw ArithmeticException.
                if (dur == 0) {
                    dur = 1000;
                }
                // Loops playback, e.g. dur 2000 and 4500 ms elapsed shows the frame at 500.
                int relTime = (int) ((now - startTime) % dur);
                movie.setTime(relTime);

                // fit the movie inside the view and center it
                float scale = VW / GW;
                float tempScale = VH / GH;
                float widthScale = scale;
                if (!(widthScale < tempScale)) {
                    scale = tempScale;
                }

                // Offsets are divided by scale because the canvas is scaled before drawing; in the
                // example the vertical offset is (1920 - 1080) / 2 / 2 = 210.
                float moveX = (widthScale < tempScale) ? 0F : (VW - GW * scale) / 2F / scale;
                canvas.scale(scale, scale, 0, 0);
                if (moveX == 0F) {
                    movie.draw(canvas, moveX, (VH - GH * scale) / 2F / scale);
                } else {
                    movie.draw(canvas, moveX, 0F);
                }
                canvas.restore();
                // Called on every frame so the movie keeps animating.
                invalidate();
            }
        }

    }
}

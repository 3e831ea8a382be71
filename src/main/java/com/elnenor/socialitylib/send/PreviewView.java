package com.elnenor.socialitylib.send;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.garmevio.display.SimplePreviewV2;
import cn.garmevio.tianutils.DisplayUtils;

public class PreviewView extends SimplePreviewV2 {
    public PreviewView(Context context) {
        super(context);
        DisplayUtils.init(context);
    }

    // Touch handling is disabled for this preview
    @Override
    protected void handleTouch(MotionEvent ev) {
    }

    /**
     * Only one source is drawn: a set bitmapShape takes precedence over the movie.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmapShape != null) {
            canvas.save();
            canvas.setDrawFilter(drawFilter);

            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            // Order matters: translate first, then scale and rotate about the shape's centre in
            // view coordinates, so the pivot moves with the shape.
            bitmapMatrix.reset();
            bitmapMatrix.postTranslate(bitmapShape.x, bitmapShape.y);
            bitmapMatrix.postScale(bitmapShape.scaleX, bitmapShape.scaleY, bitmapShape.x + bitmapShape.centerX, bitmapShape.y + bitmapShape.centerY);
            bitmapMatrix.postRotate(bitmapShape.degree, bitmapShape.x + bitmapShape.centerX, bitmapShape.y + bitmapShape.centerY);
            canvas.drawBitmap(bitmapShape.bitmap, bitmapMatrix, paint);

            canvas.restore();

            //动画
            if (!stopped && !animator.isFinished()) {
                float f = animator.getProgress();
                bitmapShape.scaleX = bitmapShape.scaleY = startScale + scaleDelta * f;
                bitmapShape.x = startX + xDelta * f;
                bitmapShape.y = startY + yDelta * f;

                invalidate();
            }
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

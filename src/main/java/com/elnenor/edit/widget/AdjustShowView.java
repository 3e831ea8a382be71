/*
 * Draws either the current bitmap or, while showOld is set, the old bitmap, fitted inside the view
 * and centred. The setters only store values, so callers must call refresh to redraw. clear only
 * drops both references.
 */
package com.elnenor.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

/**
 * 显示图片或原图，按比例缩放并居中
 */
public class AdjustShowView extends View
{

    public AdjustShowView(Context context)
    {
        super(context);
    }

    private boolean showOld;

    private Bitmap oldBitmap;

    private Bitmap bitmap;

    private Matrix matrix = new Matrix();

    private Paint paint = new Paint();

    public void clear()
    {
        bitmap = null;
        oldBitmap = null;
    }

    public void setShowOld(boolean showOld)
    {
        this.showOld = showOld;
    }

    public void refresh()
    {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.save();
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        Bitmap target = null;

        // w and h start at 1 only as placeholders; they are read only once a target bitmap has
        // been found.
        int w = 1;
        int h = 1;

        // The old bitmap is drawn only when showOld is set and that bitmap is usable. Otherwise
        // the current bitmap is drawn, and when neither is usable nothing is drawn.
        if (showOld && oldBitmap != null && !oldBitmap.isRecycled())
        {
            target = oldBitmap;
            w = oldBitmap.getWidth();
            h = oldBitmap.getHeight();
        } else if (bitmap != null && !bitmap.isRecycled())
        {
            target = bitmap;
            w = bitmap.getWidth();
            h = bitmap.getHeight();
        }

        if (target != null)
        {
            // The smaller ratio keeps the whole image visible. For example, a 1000×500 view and a
            // 2000×2000 bitmap give min(0.5, 0.25) = 0.25, so the image is drawn 500×500 at (250,
            // 0).
            float scale = Math.min((viewWidth * 1.0f / w), (viewHeight * 1.0f / h));

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);

            canvas.drawBitmap(target, matrix, paint);
        }

        canvas.restore();
    }


    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public void setOldBitmap(Bitmap oldBitmap)
    {
        this.oldBitmap = oldBitmap;
    }
}

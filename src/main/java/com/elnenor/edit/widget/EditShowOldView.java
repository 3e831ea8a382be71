/*
 * Paints the whole canvas white and draws its bitmap fitted and centred, but only while showOld is
 * set and the bitmap is usable; otherwise it draws nothing. Toggling showOld redraws at once,
 * while setBitmap only stores the bitmap.
 */
package com.elnenor.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

/**
 * 在白色背景上显示原图，按比例缩放并居中
 */
public class EditShowOldView extends View
{

    public EditShowOldView(Context context)
    {
        super(context);
    }

    private boolean showOld;

    private Bitmap bitmap;

    private Paint paint = new Paint();

    private Matrix matrix = new Matrix();

    public boolean isShowOld()
    {
        return showOld;
    }

    public void setShowOld(boolean showOld)
    {
        this.showOld = showOld;
        // This redraws immediately, but setBitmap does not, so set the bitmap before toggling
        // showOld.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (bitmap != null && !bitmap.isRecycled() && showOld)
        {
            canvas.save();
            canvas.drawColor(0xffffffff);

            int viewWidth = getMeasuredWidth();
            int viewHeight = getMeasuredHeight();

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // For example, a 600×800 view with a 1200×800 bitmap gives min(0.5, 1.0) = 0.5, so the
            // bitmap is drawn 600×400 at (0, 200) on the white background.
            float scale = Math.min((viewWidth * 1.0f / w), (viewHeight * 1.0f / h));
            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);

            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
        }
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }
}

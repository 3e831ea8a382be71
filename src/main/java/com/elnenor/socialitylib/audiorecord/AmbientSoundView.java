/*
 * A custom view that draws a circular icon and lays a state-dependent overlay over it, chosen by
 * the integer status. The overlay is a translucent circular backdrop with a centred bitmap, a
 * coloured ring, or a spinning bitmap. Both setBitmaps and setIcon must be called before anything
 * appears, because onDraw returns early while any of the six bitmaps is null or recycled.
 * setStatus stores the state and redraws. For 1003 and 1005 it also starts a worker thread that
 * advances rotation, and status, rotation and rotationGeneration are volatile because that thread
 * and the UI thread share them.
 */
package com.elnenor.socialitylib.audiorecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import app.res.ColorRes2;

import cn.garmevio.tianutils.BitmapScaler;
import cn.garmevio.tianutils.DisplayUtils;

public class AmbientSoundView extends View
{
    private Bitmap icon;
    private Bitmap background;
    private Bitmap idleBitmap;

    private Bitmap rotatingBitmap; //旋转的图

    private Bitmap doneBitmap;

    private Bitmap busyBitmap;

    /**
     * The initial 1000 matches no case in onDraw, so only the icon is drawn until setStatus is
     * called.
     */
    private volatile int status = 1000; //当前状态

    /**
     * Degrees added by the rotation thread. The value is never wrapped, and postRotate treats 370
     * the same as 10.
     */
    private volatile int rotation;

    /**
     * Each startRotation increments this value, and a thread whose captured generation no longer
     * matches leaves its loop.
     */
    private volatile int rotationGeneration;

    private boolean paused; //结束旋转
    public AmbientSoundView(Context context)
    {
        super(context);

    }

    private void startRotation()
    {
        rotation = 0;

        // A background thread adds 10 degrees every 20 ms, about 500 degrees per second, while
        // status is 1003 or 1005 and not paused. postInvalidate is used because this is not the UI
        // thread. Each call starts a new thread that replaces any earlier one.
        final int generation = ++rotationGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (generation == rotationGeneration && (status == 1003 || status == 1005) && !paused)
                {
                    //旋转文件添加在view顶部，所以控制重绘就行
                    try
                    {
                        Thread.sleep(20);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    // Checked again after the sleep so that a superseded thread cannot add 10
                    // degrees after a newer call has reset rotation to 0.
                    if (generation != rotationGeneration)
                    {
                        break;
                    }
                    rotation += 10;
                    postInvalidate();
                }
            }
        }).start();
    }

    /**
     * Draws a filled circle of radius width/2 at the centre of a new ARGB_8888 bitmap, then draws
     * the source with SRC_IN so only pixels inside the circle survive. It returns null for a null
     * or recycled source. The radius comes from the width, so a 200x100 source keeps a circle of
     * radius 100 that is clipped at its top and bottom edges.
     */
    public static Bitmap toCircle(Bitmap source)
    {
        if(source == null || source.isRecycled())
        {
            return null;
        }
        int bmpWidth = source.getWidth();
        int bmpHeight = source.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawCircle(bmpWidth / 2.0f, bmpHeight / 2.0f, bmpWidth / 2.0f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return bitmap;
    }

    private Bitmap createBackground() {
        // A 222dp square filled with black at alpha 0x66, about 40% opacity, which toCircle later
        // turns into a translucent disc.
        Bitmap bg = Bitmap.createBitmap(DisplayUtils.toPx(222), DisplayUtils.toPx(222), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bg);
        canvas.drawColor(0x66000000);
        return bg;
    }

    /**
     * The backdrop is rebuilt on each call. The second argument is spun in states 1003 and 1005,
     * the fourth is centred in 1004, and the third is centred in 1006.
     */
    public void setBitmaps(Bitmap idle,Bitmap busyingFile,Bitmap doneFile,Bitmap busyFile)
    {
        background = createBackground();
        background = toCircle(background);
        idleBitmap = idle;
        rotatingBitmap = busyingFile;
        doneBitmap = doneFile;
        busyBitmap = busyFile;
    }

    public int getStatus()
    {
        return status;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if(icon == null || icon.isRecycled() || background == null || background.isRecycled() || idleBitmap == null || idleBitmap.isRecycled() || rotatingBitmap == null
                || rotatingBitmap.isRecycled() || doneBitmap == null || doneBitmap.isRecycled() || busyBitmap == null || busyBitmap.isRecycled())
        {
            return;
        }
        // The icon is drawn first at the origin, so each overlay below is painted on top of it.
        canvas.drawBitmap(icon, 0, 0, null);
        switch (status)
        {
            case 1001:
                canvas.drawBitmap(background, 0, 0, null);
                // Centring offset, for example (300 - 100) / 2 = 100 for a 100px bitmap in a 300px
                // view.
                canvas.drawBitmap(idleBitmap, (getWidth() - idleBitmap.getWidth()) / 2, (getHeight() - idleBitmap.getHeight()) / 2, null);
                break;
            case 1002:
                Paint paintRing = new Paint();
                paintRing.setColor(getResources().getColor(ColorRes2.ringColor));
                paintRing.setStyle(Paint.Style.STROKE);
                paintRing.setStrokeWidth(DisplayUtils.toPx(6));
                paintRing.setAntiAlias(true);
                // The 6dp stroke is centred on the 108dp radius, so the ring spans 105dp to 111dp
                // and just fits inside the 222dp icon.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, DisplayUtils.toPx(108), paintRing);
                break;
            case 1003:
                canvas.drawBitmap(background, 0, 0, null);
                Matrix matrix = new Matrix();
                // The pivot is the bitmap's own centre and the bitmap is drawn at the origin, so
                // it spins in place at the top-left rather than at the view's centre.
                matrix.postRotate(rotation, rotatingBitmap.getWidth()/2, rotatingBitmap.getHeight()/2);
                canvas.drawBitmap(rotatingBitmap, matrix, null);
                break;
            case 1004:
                canvas.drawBitmap(background, 0, 0, null);
                canvas.drawBitmap(busyBitmap, (getWidth() - busyBitmap.getWidth()) / 2, (getHeight() - busyBitmap.getHeight()) / 2, null);
                break;
            case 1005:
                canvas.drawBitmap(background, 0, 0, null);
                Paint paintBlue = new Paint();
                paintBlue.setColor(0xFF7C9BFF);
                paintBlue.setStyle(Paint.Style.STROKE);
                paintBlue.setStrokeWidth(DisplayUtils.toPx(6));
                paintBlue.setAntiAlias(true);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, DisplayUtils.toPx(108), paintBlue);
                Matrix matrix2 = new Matrix();
                matrix2.postRotate(rotation, rotatingBitmap.getWidth()/2, rotatingBitmap.getHeight()/2);
                canvas.drawBitmap(rotatingBitmap, matrix2, null);
                break;
            case 1006:
                canvas.drawBitmap(background, 0, 0, null);
                Paint paintRed = new Paint();
                paintRed.setColor(0xFFFF5161);
                paintRed.setStyle(Paint.Style.STROKE);
                paintRed.setStrokeWidth(DisplayUtils.toPx(6));
                paintRed.setAntiAlias(true);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, DisplayUtils.toPx(108), paintRed);
                canvas.drawBitmap(doneBitmap, (getWidth() - doneBitmap.getWidth()) / 2, (getHeight() - doneBitmap.getHeight()) / 2, null);
                break;
            default:
                break;
        }
    }

    public void setIcon(Bitmap icon)
    {
        // The incoming bitmap is scaled to a 222dp square before being clipped to a circle, so the
        // icon lines up with the 222dp backdrop.
        icon = BitmapScaler.scale(icon, 0, 0, 512, DisplayUtils.toPx(222), DisplayUtils.toPx(222), Bitmap.Config.ARGB_8888);
        this.icon = toCircle(icon);
        invalidate();
    }

    public void setStatus(int status)
    {
        // status is written before startRotation because the new thread's loop reads it right
        // away. Calling setStatus(1003) while already spinning resets rotation to 0 and replaces
        // the running thread.
        this.status = status;
        invalidate();
        if(this.status == 1003 || this.status == 1005)
        {
            startRotation();
        }
    }


}

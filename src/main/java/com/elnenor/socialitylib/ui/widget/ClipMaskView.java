/*
 * Draws a crop guide: a translucent dark mask over the whole view except a centered rectangle,
 * which gets a dashed white outline. The rectangle size, dash length, dash gap and stroke width
 * start as screen-width-scaled defaults and can be overridden by XML attributes in the
 * constructor. onDraw reads them on every frame and works out all geometry from the current view
 * size, so the window stays centered after a resize. The getters return the resolved values.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.res.StyleableAttrs;
import app.dialog.ViewUtils;

public class ClipMaskView extends View {
    private Paint paint;
    private Path path;

    int vRectW = ViewUtils.scaleToScreenWidth(656); //需要绘制的矩形尺寸
    int vRectH = ViewUtils.scaleToScreenWidth(872); //需要绘制的矩形尺寸

    int dashWidth = ViewUtils.scaleToScreenWidth(20);
    int dashGap = ViewUtils.scaleToScreenWidth(20);
    int strokeWidth = ViewUtils.scaleToScreenWidth(4);


    public ClipMaskView(Context context) {
        this(context, null);
    }

    public ClipMaskView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs
                , StyleableAttrs.clipMaskView, defStyleAttr, 0);
        // getIndexCount counts only the attributes actually set, so any size left unset keeps its
        // scaled default; the fallback passed to getDimensionPixelSize is the same default.
        int cnt = typedArray.getIndexCount();

        for (int i = 0; i < cnt; i++){
            int index = typedArray.getIndex(i);
            if (index == StyleableAttrs.clipMaskViewRectW){
                vRectW = typedArray.getDimensionPixelSize(
                        index, vRectW
                );
            }else if (index == StyleableAttrs.clipMaskViewRectH){
                vRectH = typedArray.getDimensionPixelSize(
                        index, vRectH
                );
            }else if (index == StyleableAttrs.clipMaskViewDashWidth){
                dashWidth = typedArray.getDimensionPixelSize(
                        index, dashWidth
                );
            }else if (index == StyleableAttrs.clipMaskViewDashGap){
                dashGap = typedArray.getDimensionPixelSize(
                        index, dashGap
                );
            }else if (index == StyleableAttrs.clipMaskViewStrokeWidth){
                strokeWidth = typedArray.getDimensionPixelSize(
                        index, strokeWidth
                );
            }
        }
        // The styled array is returned for reuse here and must not be read afterwards.
        typedArray.recycle();

        // Allocated once and reset at the start of each use in onDraw.
        paint = new Paint();
        path = new Path();
    }

    public int getDashGap() {
        return dashGap;
    }

    public int getDashWidth() {
        return dashWidth;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getvRectH() {
        return vRectH;
    }

    public int getvRectW() {
        return vRectW;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // Example: in a 1000 by 1200 view with a 600 by 800 window, the offsets are 200 on each
        // axis. The top band spans y 0 to 200, left x 0 to 200, right x 800 to 1000 (the side
        // bands cover y 200 to 1000), and bottom y 1000 to 1200. The four bands tile everything
        // outside the window without overlap.
        RectF top = new RectF(0,0, getWidth(), (getHeight() - vRectH) / 2f);

        RectF left = new RectF(
                0, (getHeight() - vRectH) / 2f,
                (getWidth() - vRectW) / 2f, vRectH + (getHeight() - vRectH) / 2f);

        RectF right = new RectF(
                vRectW + (getWidth() - vRectW) /2f, (getHeight() - vRectH) / 2f,
                getWidth(), vRectH + (getHeight() - vRectH) / 2f);

        RectF bottom = new RectF(
                0, vRectH + (getHeight() - vRectH) / 2f
                , getWidth(), getHeight());

        // The reset clears the stroke and dash settings left over from the previous frame's
        // outline.
        paint.reset();
        paint.setColor(0x89000000);
        canvas.drawRect(top, paint);
        canvas.drawRect(left, paint);
        canvas.drawRect(right, paint);
        canvas.drawRect(bottom, paint);

        // Traces the window edges clockwise from its top-left corner; close() adds the final left
        // edge.
        path.reset();
        path.moveTo(
                (getWidth() - vRectW) / 2f, (getHeight() - vRectH) /2f);
        path.lineTo((getWidth() - vRectW) / 2f + vRectW,
                (getHeight() - vRectH) /2f);
        path.lineTo((getWidth() - vRectW) / 2f + vRectW,
                (getHeight() - vRectH) /2f + vRectH);
        path.lineTo((getWidth() - vRectW) / 2f,
                (getHeight() - vRectH) /2f + vRectH);

        path.close();

        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Each dash is drawn for dashWidth pixels, then skipped for dashGap pixels; phase 0 starts
        // the pattern with a dash at the top-left corner.
        paint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashGap}, 0));
        paint.setColor(Color.WHITE);
        canvas.drawPath(path,paint);

        canvas.restore();
    }
}

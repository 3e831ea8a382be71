/*
 * Fills the whole view with a top-to-bottom linear gradient between two colors. Each setter
 * redraws, and mIsOpaqueFirst swaps which color lands at the top.
 */
package com.elnenor.album.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * 竖直渐变条(从上到下 mStartColor → mEndColor)；mIsOpaqueFirst 为 true 时起始色(不透明的一端)画在底边
 */
public class BlackGradient extends View {

    /**
     * By default transparent black fades to half-transparent black (alpha 0x80).
     */
    private int mStartColor = 0x00000000;
    private int mEndColor = 0x80000000;
    private boolean mIsOpaqueFirst;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BlackGradient(Context context) {
        super(context);
    }

    public void setmStartColor(int color) {
        mStartColor = color;
        invalidate();
    }

    public void setmEndColor(int color) {
        mEndColor = color;
        invalidate();
    }

    public void setmIsOpaqueFirst(boolean opaqueFirst) {
        mIsOpaqueFirst = opaqueFirst;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = mIsOpaqueFirst ? mEndColor : mStartColor;
        int bottom = mIsOpaqueFirst ? mStartColor : mEndColor;
        // The shader is rebuilt on each draw so it follows the current height and colors; CLAMP
        // matters only outside 0..height.
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), top, bottom, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}

/*
 * Custom view that prepares an anti-aliased fill paint and a 3 dp stroke paint at construction,
 * and caches its measured width and height on each measure pass. All constructors chain to the
 * three-argument one, so initPaints runs however the view is inflated or created.
 */
package com.elnenor.socialitylib.mine.vip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class VipPriceView extends View {


    private Paint fillPaint,strokePaint;
    private int viewWidth,viewHeight;
    private int strokeColor;      //边框颜色
    private int strokeWidth;      //背景边框厚度

    public VipPriceView(Context context) {
        this(context, null);
    }
    public VipPriceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipPriceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints(){
        fillPaint = new Paint();
        fillPaint.setDither(true);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        strokeColor = Color.parseColor("");
        // Converted to pixels once here, because Paint.setStrokeWidth takes pixels.
        strokeWidth = dpToPx(getContext(),3);

        strokePaint = new Paint();
        strokePaint.setDither(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);


    }


    @Override
    protected void onDraw(Canvas canvas) {




    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 2.75 gives 3 * 2.75 + 0.5 = 8.75, which is
     * truncated to 8.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure has to run first, because it sets the measured size read on the next
        // lines.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }
}

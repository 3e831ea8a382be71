/*
 * Draws a stroked square rotated 45 degrees, so it shows as a diamond, inside a square view whose
 * side equals the square's diagonal. The sizes come either from styled attributes or from the
 * four-argument constructor. Both paths work out rectSize and diagonalSize, then call init, which
 * builds the Paint and the square's bounds that onDraw uses.
 */
package com.elnenor.content.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.elnenor.camera21.R;

@Deprecated
public class LoadingView extends View {
    private Paint paint;
    private int diagonalSize, rectSize;
    private int color;
    private int strokeWidth;
    private RectF bounds;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.My_LoadingView, defStyleAttr, 0);
        int n = a.length();
        int rect_size = 0;
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // Attribute indices 0, 1 and 2 set color, stroke width and square size. Color always
            // comes from the camera_21_main_color resource, not from the attribute's own value.
            switch (attr) {
                case 0:
                    color = getResources().getColor(R.color.camera_21_main_color);
                    break;
                case 1:
                    strokeWidth = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
                    break;
                case 2:
                    rect_size = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()));
                    break;
            }
        }
        a.recycle();
        // The stroke is subtracted from the drawn square but the diagonal uses the full size. For
        // 18 px with a 2 px stroke, rectSize is 16 and diagonalSize is (int) sqrt(648) = 25.
        rectSize = rect_size - strokeWidth;
        diagonalSize = (int) Math.sqrt(rect_size * rect_size * 2);
        init();
    }

    public LoadingView(Context context, int rectSize, int color, int strokeWidth) {
        super(context);
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.rectSize = rectSize - this.strokeWidth;
        // Here rectSize is the parameter, which shadows the field, so the diagonal uses the full
        // size before the stroke is removed, as in the attribute constructor.
        diagonalSize = (int) Math.sqrt(rectSize * rectSize * 2);
        init();
    }

    public void init() {
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Centres the square in the diagonal-sized view using integer division. With diagonal 25
        // and rectSize 16 the offset is 4, so the bounds run from 4 to 20.
        bounds = new RectF((diagonalSize - rectSize) / 2, (diagonalSize - rectSize) / 2, rectSize + ((diagonalSize - rectSize) / 2), rectSize + ((diagonalSize - rectSize) / 2));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rotates about the view centre, which is 12 for a diagonal of 25, so the rotated corners
        // stay inside the view.
        canvas.rotate(45, diagonalSize / 2, diagonalSize / 2);
        canvas.drawRect(bounds, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and always takes diagonalSize on both sides. With the
        // single-argument constructor every size stays zero, so the view measures 0 by 0.
        setMeasuredDimension(diagonalSize, diagonalSize);
    }
}

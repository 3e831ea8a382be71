/*
 * Draws an image view whose chosen corners are rounded. The constructor reads one radius and four
 * corner flags from styled attributes into an eight-value radii array. onSizeChanged records the
 * view bounds, which onDraw needs before it runs. onDraw renders the image into an offscreen
 * layer, then paints a rounded-rect path over it in DST_IN mode, so only the pixels inside the
 * shape remain.
 */
package com.elnenor.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.elnenor.camera21.AttrIdTable;

/**
 * 任意自定义圆角的 ImageView
 */
public class RoundRectImageView extends AppCompatImageView {
    private Paint paint;
    private PorterDuffXfermode xfermode;
    private float[] radii;
    private Path path;
    private RectF bounds;

    public RoundRectImageView(Context context) {
        this(context, null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIdTable.RoundRectImageView);
        // The radius defaults to 10 pixels when the attribute is absent; every corner flag
        // defaults to false, which leaves that corner square.
        float radius = typedArray.getDimension(5, 10);
        boolean leftTop = typedArray.getBoolean(3, false);
        boolean rightTop = typedArray.getBoolean(4, false);
        boolean rightBottom = typedArray.getBoolean(2, false);
        boolean leftBottom = typedArray.getBoolean(1, false);
        // Holds x and y radius pairs per corner in Path.addRoundRect order: top-left, top-right,
        // bottom-right, bottom-left. Unflagged corners stay 0.
        radii = new float[8];
        if (leftTop) {
            radii[0] = radius;
            radii[1] = radius;
        }
        if (rightTop) {
            radii[2] = radius;
            radii[3] = radius;
        }
        if (rightBottom) {
            radii[4] = radius;
            radii[5] = radius;
        }
        if (leftBottom) {
            radii[6] = radius;
            radii[7] = radius;
        }
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        path = new Path();
        // DST_IN keeps the already-drawn image only where the painted path is opaque, which cuts
        // away everything outside the rounded rectangle.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The separate layer confines the DST_IN cut to this view's own image rather than whatever
        // lies beneath it on the canvas; restore composites the clipped layer back.
        canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        //切图
        path.reset();
        path.addRoundRect(bounds, radii, Path.Direction.CCW);
        //取图层交集
        paint.setXfermode(xfermode);
        canvas.drawPath(path, paint);
        //绘制图层
        paint.setXfermode(null);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds are refreshed on every size change, so the mask always matches the current
        // view size.
        bounds = new RectF(0, 0, w, h);
    }
}

/*
 * Image view that clips its drawing to a rectangle with a separately sized curve at each corner.
 * init reads one shared radius and four per-corner radii from XML attributes. onLayout records the
 * current size, and onDraw builds the clip path from the radii and that size before the normal
 * image drawing runs.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.res.StyleableAttrs;

/**
 * @Description: 可以设置圆角值的ImageView
 */

public class OvalImageView extends AppCompatImageView {
    private int topLeftRadius;      // 左上角圆角度
    private int topRightRadius;     // 右上角圆角度
    private int bottomLeftRadius;   // 左下角圆角度
    private int bottomRightRadius;  // 右下角圆角度
    private int cornerRadius;       // 圆角角度
    private float viewWidth;        // View宽度
    private float viewHeight;       // View高度
    private int defaultValue = 0;   // 默认值

    public OvalImageView(Context context) {
        this(context, null);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // Canvas.clipPath is not supported on hardware-accelerated canvases before API 18, so on
        // those versions the view draws in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 4.3以下关闭硬件加速
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.OvalImageView);
        // getDimensionPixelOffset truncates to whole pixels and returns the default of 0 when an
        // attribute is absent.
        cornerRadius = typedArray.getDimensionPixelOffset(StyleableAttrs.OvalImageView_radius, defaultValue);
        topLeftRadius = typedArray.getDimensionPixelOffset(StyleableAttrs.OvalImageView_topLeftRadius, defaultValue);
        topRightRadius = typedArray.getDimensionPixelOffset(StyleableAttrs.OvalImageView_topRightRadius, defaultValue);
        bottomRightRadius = typedArray.getDimensionPixelOffset(StyleableAttrs.OvalImageView_bottomRightRadius, defaultValue);
        bottomLeftRadius = typedArray.getDimensionPixelOffset(StyleableAttrs.OvalImageView_bottomLeftRadius, defaultValue);

        // A corner left at 0 takes the shared radius, so an explicit 0 on one corner cannot
        // override a non-zero radius. Example: radius 8 with topLeftRadius 12 gives 12 top-left
        // and 8 on the other three corners.
        if (defaultValue == topLeftRadius) {
            topLeftRadius = cornerRadius;
        }
        if (defaultValue == topRightRadius) {
            topRightRadius = cornerRadius;
        }
        if (defaultValue == bottomRightRadius) {
            bottomRightRadius = cornerRadius;
        }
        if (defaultValue == bottomLeftRadius) {
            bottomLeftRadius = cornerRadius;
        }

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // topWidth is the larger left radius and bottomWidth the larger right radius; their sum is
        // the width the corners need. leftHeight and rightHeight are the larger top and bottom
        // radii.
        final int topWidth = Math.max(topLeftRadius, bottomLeftRadius);
        final int bottomWidth = Math.max(topRightRadius, bottomRightRadius);
        final int leftHeight = Math.max(topLeftRadius, topRightRadius);
        final int rightHeight = Math.max(bottomLeftRadius, bottomRightRadius);

        // When the corners do not fit, the image draws unclipped. Example: width 100 with top-left
        // 60 and top-right 50 needs 110, which is more than 100. The height test uses <=, so a
        // height exactly equal to the sum also skips clipping.
        if (viewWidth < (topWidth + bottomWidth) || viewHeight <= (leftHeight + rightHeight)) {
            super.onDraw(canvas);
            return;
        }

        // Each corner is a quadratic curve with the view's own corner as its control point, not a
        // circular arc.
        Path path = new Path();
        path.moveTo(topLeftRadius, 0);
        path.lineTo(viewWidth - topRightRadius, 0);
        path.quadTo(viewWidth, 0, viewWidth, topRightRadius);
        path.lineTo(viewWidth, viewHeight - bottomRightRadius);
        path.quadTo(viewWidth, viewHeight, viewWidth - bottomRightRadius, viewHeight);
        path.lineTo(bottomLeftRadius, viewHeight);
        path.quadTo(0, viewHeight, 0, viewHeight - bottomLeftRadius);
        path.lineTo(0, topLeftRadius);
        path.quadTo(0, 0, topLeftRadius, 0);

        canvas.clipPath(path);

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // onDraw reads these values, so clipping always uses the size from the latest layout pass.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    public OvalImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public OvalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

}

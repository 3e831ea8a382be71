/*
 * Image view that clips its content to a rounded rectangle matching the view's current size. The
 * corner radius comes from a styled attribute and defaults to 10 px. The same radius is used on
 * both axes of all four corners. The clip exists only once onSizeChanged has set the bounds;
 * before that the image draws unclipped.
 */
package com.elnenor.socialitylib.ui.widget.cardswipeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.res.StyleableAttrs;

public class RoundImageView extends AppCompatImageView {

    private RectF bounds;
    private Path path;
    private PaintFlagsDrawFilter drawFilter;

    private float[] radii = new float[8];


    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.RoundImageView);
        float radius = typedArray.getDimension(StyleableAttrs.RoundImageView_radius, 10);
        radii[0] = radius;
        radii[1] = radius;
        radii[2] = radius;
        radii[3] = radius;
        radii[4] = radius;
        radii[5] = radius;
        radii[6] = radius;
        radii[7] = radius;
        typedArray.recycle();
        path = new Path();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Drawing goes through a hardware layer.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context) {
        this(context, null);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // Save, clip and restore all share the same null check, so the canvas state stays
        // balanced.
        if(bounds!=null){
            path.addRoundRect(bounds, radii, Path.Direction.CW);
            canvas.setDrawFilter(drawFilter);
            canvas.save();
            canvas.clipPath(path);
        }


        super.onDraw(canvas);
        if(bounds!=null){
            canvas.restore();
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new RectF(0, 0, w, h);
    }

}

/*
 * Shows a pannable, zoomable image whose visible area is the crop. The measured view size is the
 * crop size. resetShapeScale centres the image and picks its default, minimum and maximum scale
 * from the show mode. getClipBmp renders the bitmap onto a white bitmap of the view's size, using
 * either the current display transform or the first transform drawn for the current image.
 * setImage resets that capture, forces mode 3 and loads the image.
 */
package com.elnenor.account.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;

import cn.garmevio.display.SimplePreviewV2;

public class HeadIconClipView extends SimplePreviewV2 {
    private int clipWidth;
    private int clipHeight;
    /**
     * The maximum scale is based on the view size shifted left by this; 1 means twice the view's
     * width or height.
     */
    public int scaleShift = 1;
    private Matrix initialMatrix = new Matrix();
    private boolean matrixInitialized = false;

    public HeadIconClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HeadIconClipView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public HeadIconClipView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the measured size that super.onMeasure has just set.
        clipWidth= getMeasuredWidth();
        clipHeight=getMeasuredHeight();
    }

    @Override
    public void setShowMode(int mode) { //只接受1、2、3三种显示模式
        // Other values are ignored and the previous mode is kept.
        if (mode == 1 || mode == 2 || mode == 3) {
            this.showMode = mode;
        }
    }

    /**
     * Returns the spec size for AT_MOST and EXACTLY, and 0 for UNSPECIFIED.
     */
    private int measureSpecToSize(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST) {
            return specSize;
        }

        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }

        return 0;
    }

    public void setImage(Object obj) {
        imageState = 0;
        // Clearing this makes onDraw capture the new image's first transform.
        matrixInitialized = false;
        setShowMode(3);
        super.loadImage(obj);
        // Applied after loading; resetShapeScale replaces it with its own maximum whenever it runs
        // with a non-zero size.
        imageShape.maxScale = 4.0f;
    }

    public Bitmap getClipBmp() {
        // The output has the view's last measured size, whatever the image size.
        Bitmap bmp = Bitmap.createBitmap(clipWidth, clipHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        if (imageShape != null && imageShape.bitmap != null) {
            // White fills any part of the crop the image does not cover.
            c.drawColor(0xffffffff);
            c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            if(useInitMatrix) {
                c.drawBitmap(imageShape.bitmap, initialMatrix, drawPaint);
            }else{
                c.drawBitmap(imageShape.bitmap, displayMatrix, drawPaint);
            }

        }
        return bmp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Captured once per image, from the first transform drawn with a loaded bitmap. setImage
        // resets matrixInitialized so a new image captures its own matrix.
        if (!matrixInitialized && imageShape != null && imageShape.bitmap != null) {
            initialMatrix.set(displayMatrix);
            matrixInitialized = true;
        }
    }

    @Override
    protected void resetShapeScale(int w, int h) {
        if (w > 0 && h > 0) {
            if (imageShape != null) {
                // Puts the image's pivot at the view centre.
                imageShape.posX = w / 2f - imageShape.pivotX;
                imageShape.posY = h / 2f - imageShape.pivotY;

                // For a 1000x1000 view and a 2000x500 image, k1 = 0.5 and k2 = 2. Mode 3 fills
                // with 2, mode 1 fits with 0.5 (capped at 1), and any other mode fits with 0.5.
                float k1 = w / (float) imageShape.width;
                float k2 = h / (float) imageShape.height;
                float k = k1;
                if (showMode == 3) {
                    // 铺满模式取较大比例
                    if (k1 <= k2) {
                        k = k2;
                    } else {
                        k = k1;
                    }
                } else if (showMode == 1) {
                    if (k1 <= k2) {
                        k = k1;
                    } else {
                        k = k2;
                    }
                    if (k > 1.0f) {
                        k = 1.0f; //不放大超过原图
                    }
                } else {
                    if (k1 <= k2) {
                        k = k1;
                    } else {
                        k = k2;
                    }
                }
                imageShape.defScale = k;
                imageShape.scaleX = k;
                imageShape.scaleY = k;
                // The minimum equals the default, so the user cannot zoom out below the initial
                // fit or fill.
                imageShape.minScale = k;

                // Same example: (1000 << 1) / 2000 = 1.0 and (1000 << 1) / 500 = 4.0, so the
                // larger value, 4.0, becomes the maximum.
                float k0ex = w << scaleShift;
                k0ex = k0ex / imageShape.width;
                float k0ey = h << scaleShift;
                k0ey = k0ey / imageShape.height;
                float k0 = k0ex;
                if (k0 <= k0ey) {
                    k0 = k0ey;
                }
                imageShape.maxScale = k0;
                // The maximum never drops below 1, so the image can always reach its original
                // size.
                if (imageShape.maxScale < 1.f) {
                    imageShape.maxScale = 1.f;
                }
                // Only fill mode is clamped; the default, current and minimum scales all move down
                // to the maximum together.
                if (showMode == 3 && k > imageShape.maxScale) {
                    k = imageShape.maxScale;
                    imageShape.defScale = k;
                    imageShape.scaleX = k;
                    imageShape.scaleY = k;
                    imageShape.minScale = k;
                }
            }
        }
    }
}

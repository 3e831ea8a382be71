/*
 * Draws a source bitmap stretched to fill the view with rounded corners through a BitmapShader,
 * then an overlay bitmap scaled to fit and centered. Both are clipped to a rectangle inset by
 * borderWidth and sit over a light rounded border stroke. super.onDraw is never called, so the
 * ImageView's own drawable appears only when toBitmap turns it into the overlay. setImages swaps
 * both bitmaps and discards the shader so that the next draw rebuilds it. The first draw with a
 * source bitmap also installs a rounded outline so the view clips to its corners.
 */
package com.elnenor.vlog.previewedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class RoundRectImageView extends AppCompatImageView {
    private int viewWidth, viewHeight;
    private RectF clipRectF;
    private Paint shaderPaint, bitmapPaint, borderPaint;

    private int borderColor = 0;
    private int borderWidth;
    private int roundRadius;

    private RectF viewRectF = new RectF();
    private Matrix matrix = new Matrix();

    private Bitmap srcBitmap;
    private Bitmap drawableBitmap;
    private BitmapShader bitmapShader;
    private boolean showFrame;

    private int bitmapHeight;
    private int bitmapWidth;
    private float scale;
    private Bitmap scaledBitmap;

    public RoundRectImageView(Context context) {
        this(context, null);
    }

    public RoundRectImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * A BitmapDrawable yields its own bitmap, and a ColorDrawable is painted into a new ARGB_8888
     * bitmap the size of its bounds. Any other type returns null, and onDraw then skips the
     * overlay.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof ColorDrawable) {
            Rect rect = drawable.getBounds();
            int width = rect.right - rect.left;
            int height = rect.bottom - rect.top;
            int color = ((ColorDrawable) drawable).getColor();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
        } else {
            return null;
        }
        return bitmap;
    }

    private void initPaints() {
        bitmapPaint = new Paint();
        bitmapPaint.setDither(true);
        bitmapPaint.setAntiAlias(true);

        shaderPaint = new Paint();
        shaderPaint.setDither(true);
        shaderPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        clipRectF = new RectF();
    }

    /**
     * drawable may be null; the next draw then takes the overlay from getDrawable() and keeps it
     * until setImages is called again.
     */
    public void setImages(Bitmap src, Bitmap drawable) {
        srcBitmap = src;
        bitmapShader = null;
        drawableBitmap = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();

        borderPaint.setColor(Color.parseColor("#f7f2f2"));
        borderPaint.setStrokeWidth(borderWidth);
        clipRectF.set(0,0,viewWidth,viewHeight);
        // The stroke is centered on the view edge, so half of borderWidth falls outside the view.
        canvas.drawRoundRect(clipRectF, roundRadius, roundRadius, borderPaint);
        canvas.save();
        // The clip is a plain rectangle inset by borderWidth, and it only affects drawing done
        // before the restore.
        clipRectF.set(borderWidth,borderWidth,viewWidth - borderWidth, viewHeight - borderWidth);
        canvas.clipRect(clipRectF);

        // With no source bitmap, only the border is drawn and no outline is installed yet.
        if (srcBitmap == null) {
            canvas.restore();
            return;
        }
        if (drawableBitmap == null) drawableBitmap = toBitmap(getDrawable());
        // The shader is created once per setImages and reused on later draws.
        if (bitmapShader == null) bitmapShader = new BitmapShader(srcBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // 缩放
        float shaderX = viewWidth * 1.0f / srcBitmap.getWidth();
        float shaderY = viewHeight * 1.0f / srcBitmap.getHeight();
        matrix.setScale(shaderX, shaderY);
        bitmapShader.setLocalMatrix(matrix);

        shaderPaint.setShader(bitmapShader);
        viewRectF.set(0,0,viewWidth,viewHeight);
        canvas.drawRoundRect(viewRectF, roundRadius, roundRadius, shaderPaint);

        if (drawableBitmap != null) {
            // The overlay is scaled to the view's shorter side: a 100 x 100 overlay in a 400 x 200
            // view scales by 2 to 200 x 200 and is drawn at (100, 0).
            if (viewWidth > viewHeight) {
                bitmapHeight = drawableBitmap.getHeight();
                bitmapWidth = drawableBitmap.getWidth();
                scale = viewHeight * 1.0f / bitmapHeight;
            } else {
                bitmapHeight = drawableBitmap.getHeight();
                bitmapWidth = drawableBitmap.getWidth();
                scale = viewWidth * 1.0f / bitmapWidth;
            }
            matrix.reset();
            matrix.postScale(scale, scale);
            // A new scaled bitmap is created on every draw.
            scaledBitmap = Bitmap.createBitmap(drawableBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
            canvas.drawBitmap(scaledBitmap, (viewWidth - scaledBitmap.getWidth()) / 2.0f, (viewHeight - scaledBitmap.getHeight()) / 2.0f, bitmapPaint);
        }
        canvas.restore();

        // Drawn after the restore, so the frame is unclipped; borderColor defaults to 0, which is
        // fully transparent.
        if (showFrame) {
            borderPaint.setColor(borderColor);
            canvas.drawRect(0,0,viewWidth,viewHeight, borderPaint);
        }

        // Runs only until clipping to the outline is switched on. The provider reads viewWidth,
        // viewHeight and roundRadius when the outline is queried, so it follows the values from
        // the latest draw.
        if (!getClipToOutline()) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0,0,viewWidth,viewHeight,roundRadius);
                }
            });
            setClipToOutline(true);
        }
    }

    /**
     * This setter and the two below do not invalidate; their values take effect on the next draw.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setRoundRadius(int roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setShowFrame(boolean showFrame) {
        this.showFrame = showFrame;
        invalidate();
    }
}

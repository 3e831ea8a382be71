/*
 * Draws a square save button that shows one of three bitmaps, or a plain filled circle, depending
 * on saveStatus. In the saving state a gradient arc sweeps clockwise from the top in proportion to
 * progress. setProgress clamps its input and derives the status from it, while setSaveStatus sets
 * the status directly and resets the progress mapping when returning to status 1.
 */
package com.elnenor.camera.video.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimenUtils;

public class SaveVideoProgressView extends View {

    //保存状态：1 未开始，2 画主题色圆，3 保存中，4 完成
    private int saveStatus = 1;
    /**
     * Always within 0 to 1 after setProgress clamps it; it sets both the arc sweep and its end
     * colour.
     */
    private float progress;
    private RectF bounds;
    private RectF arcBounds;
    private Paint bitmapPaint;
    private Paint arcPaint;
    private Paint circlePaint;
    private Bitmap idleBitmap;
    private Bitmap doneBitmap;
    private Bitmap savingBitmap;
    private PaintFlagsDrawFilter drawFilter;
    private int radius;

    private LinearGradient circleShader;
    private ArgbEvaluator colorEvaluator;
    private int[] gradientColors;

    /**
     * progressOffset and progressScale remap the raw value in setProgress as offset + p * scale;
     * setSaveStatus(1) restores 0 and 1.
     */
    private float progressOffset = 0;
    private float progressScale = 1;
    private float progressStep = 0.05f;

    public SaveVideoProgressView(Context context) {
        this(context, null);
    }

    public SaveVideoProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaveVideoProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        colorEvaluator = new ArgbEvaluator();
        gradientColors = new int[]{
                getResources().getColor(R.color.gradient_purple),
                getResources().getColor(R.color.gradient_blue)
        };

        idleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_preview_save_publish);
        doneBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_preview_save_publish);
        savingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_preview_saving_publish);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.STROKE);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(DimenUtils.toPx(12));
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        // Adds anti-aliasing and bitmap filtering to every draw on the canvas, so bitmaps scaled
        // into bounds are smoothed.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bounds = new RectF();
        arcBounds = new RectF();
    }

    public void setProgress(float p) {
        // With the default offset 0 and scale 1, p = 0.4 gives 0.4; values outside 0 to 1 are
        // clamped.
        progress = progressOffset + p * progressScale;
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }

        // Only exactly 1 means done and exactly 0 means idle; anything between is saving. Status 2
        // is set only through setSaveStatus.
        if (progress == 1) {
            saveStatus = 4;
        } else if (progress == 0) {
            saveStatus = 1;
        } else {
            saveStatus = 3;
        }
        invalidate();
    }

    public void setSaveStatus(int status) {
        saveStatus = status;

        // Returning to idle clears progress and the remap, so the next save starts from zero.
        if (saveStatus == 1) {
            progress = 0;
            progressOffset = 0;
            progressScale = 1;
        }

        invalidate();
    }

    public int getSaveStatus() {
        return saveStatus;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses 228 dp when the width spec leaves size open, and forces height to equal width, so
        // the view is always square.
        int width = getDefaultSize(DimenUtils.toPx(228), widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        int stroke = DimenUtils.toPx(6);
        // The arc stroke is 12 dp wide and centred on its path, so insetting by 6 dp puts its
        // outer edge on the view edge.
        arcBounds.set(stroke, stroke, w - stroke, h - stroke);
        radius = w / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        switch (saveStatus) {
            case 1:
                canvas.drawBitmap(idleBitmap, null, bounds, bitmapPaint);
                break;
            case 3:
                // The shader is rebuilt each frame because its end colour depends on the current
                // progress.
                arcPaint.setShader(getSaveShader());
                canvas.drawBitmap(savingBitmap, null, bounds, bitmapPaint);
                // In Android angles 0 is three o'clock and angles grow clockwise, so 270 is twelve
                // o'clock; progress 0.25 sweeps 90 degrees to three o'clock.
                canvas.drawArc(arcBounds, 270, progress * 360, false, arcPaint);
                break;
            case 4:
                canvas.drawBitmap(doneBitmap, null, bounds, bitmapPaint);
                break;
            case 2:
                // reset clears any earlier state on the paint, so the flags and colour are applied
                // again before drawing.
                circlePaint.reset();
                circlePaint.setAntiAlias(true);
                circlePaint.setStyle(Paint.Style.FILL);
                circlePaint.setColor(getResources().getColor(R.color.camera_21_main_color));
                // Centred at (radius, radius) with radius half the width, the circle fills the
                // square view.
                canvas.drawCircle(radius, radius, radius, circlePaint);
                break;
            default:

        }
    }

    private SweepGradient getSaveShader() {
        int color0 = gradientColors[0];
        // The end colour moves from the first gradient colour toward the second as progress rises,
        // so the arc tip changes colour while saving.
        int color1 = (int) colorEvaluator.evaluate(progress, gradientColors[0], gradientColors[1]);
        SweepGradient gradient = new SweepGradient(arcBounds.centerX(), arcBounds.centerY(), new int[]{color0, color1}, null);
        Matrix mMatrix = new Matrix();
        // A sweep gradient starts at three o'clock; rotating it -90 degrees moves its start to
        // twelve o'clock to match the arc's start angle.
        mMatrix.setRotate(-90, arcBounds.centerX(), arcBounds.centerY());
        gradient.setLocalMatrix(mMatrix);
        return gradient;
    }

    private LinearGradient getCircleShader() {
        if (circleShader == null) {
            circleShader = new LinearGradient(
                    0, 0, getMeasuredWidth(), getMeasuredHeight(),
                    new int[]{Color.parseColor("#4cDD8FFB"), Color.parseColor("#4c8DE0FC")},
                    null, Shader.TileMode.CLAMP);
        }
        return circleShader;
    }

}

package com.elnenor.edit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.tool.PhotoMark;
import com.elnenor.utils.AnimationUtils;
import com.elnenor.utils.PercentUtil;

public class FilterShowView extends View {
    private Bitmap originBmp;
    private Bitmap filterBmp;
    private Bitmap overlayBmp;
    private Bitmap waterMarkBmp;
    private int viewWidth;
    private int viewHeight;
    private Matrix waterMarkMatrix;
    /**
     * 是否在过渡效果中
     */
    private boolean inTransition = false;
    public boolean isShowOriginPic = false;
    private int alpha;
    private Paint paint;
    private Paint alphaPaint;
    private RectF drawRect;
    private Context context;

    public FilterShowView(Context context, Bitmap originBmp) {
        super(context);
        this.context = context;
        this.originBmp = originBmp;
        filterBmp = originBmp;
        calcViewSize();
        initPaints();
    }

    /**
     * Fits the source bitmap inside the screen width and a maximum height by scaling with the
     * larger of the two ratios. For example, a 2160x1440 bitmap on a 1080-wide screen with
     * maxHeight 1600 gives dw=2 and dh=0.9, so s=2 and the view is 1080x720. The added 0.5 rounds
     * to the nearest pixel.
     */
    private void calcViewSize() {
        float dw = originBmp.getWidth() * 1.0f / ShareData.m_screenRealWidth;
        // Subtracts the gap between the real and usable screen heights from the height budget, and
        // also subtracts the status bar height on notched screens.
        int maxHeight = PercentUtil.HeightPxxToPercent2(1440) - (ShareData.m_screenRealHeight - ShareData.m_screenHeight);
        if (ShareData.m_HasNotch) {
            maxHeight -= ShareData.m_realStatusBarHeight;
        }
        float dh = originBmp.getHeight() * 1.0f / maxHeight;
        // Uses the larger ratio so that neither dimension goes past its limit.
        float s = dw > dh ? dw : dh;
        viewWidth = (int) (originBmp.getWidth() / s + 0.5);
        viewHeight = (int) (originBmp.getHeight() / s + 0.5);
        drawRect = new RectF(0, 0, viewWidth, viewHeight);
    }

    private void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        alphaPaint = new Paint();
        alphaPaint.setAntiAlias(true);
        alphaPaint.setFilterBitmap(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (isShowOriginPic) {
            canvas.drawBitmap(originBmp, null, drawRect, paint);
        } else {
            // During a transition the original is drawn first, so the filtered image, drawn with
            // the alpha paint, blends over it.
            if (inTransition){
                canvas.drawBitmap(originBmp, null, drawRect, paint);
                canvas.drawBitmap(filterBmp, null, drawRect, alphaPaint);
            }else {
                canvas.drawBitmap(filterBmp, null, drawRect, paint);
            }
            if (overlayBmp != null) {
                // The overlay always takes the current alpha, both inside and outside a
                // transition.
                canvas.drawBitmap(overlayBmp, null, drawRect, alphaPaint);
            }
            if (waterMarkBmp != null) {
                if (inTransition){
                    canvas.drawBitmap(waterMarkBmp, waterMarkMatrix, alphaPaint);
                }else {
                    canvas.drawBitmap(waterMarkBmp, waterMarkMatrix, paint);
                }
            }
        }
    }

    /**
     * The matrix is computed from the view size fixed in the constructor. When the bitmap is null
     * the old matrix stays, but onDraw skips the watermark.
     */
    public void setFilterWaterBmp(String waterPath, Bitmap waterMarkBmp) {
        this.waterMarkBmp = waterMarkBmp;
        if (this.waterMarkBmp != null) {
            waterMarkMatrix = PhotoMark.getDrawWaterMarkLeftTopMatrix(viewWidth, viewHeight, this.waterMarkBmp);
        }
    }

    public void refresh(Bitmap filterBmp, Bitmap overlayBmp, float alpha) {
        this.filterBmp = filterBmp;
        this.overlayBmp = overlayBmp;
        // Converts a 0-100 percentage to a 0-255 paint alpha. For example, 50 gives 127.5, which
        // truncates to 127. The reset clears the alpha paint before only the alpha is set again.
        this.alpha = (int) (alpha / 100 * 255);
        alphaPaint.reset();
        alphaPaint.setAlpha(this.alpha);
        invalidate();
    }

    /**
     * Sets inTransition, then animates an integer from start to end over the given duration. Each
     * frame maps that value from percent to alpha and redraws.
     */
    public void onBackANM(int start, int end, int during) {
        inTransition = true;
        AnimationUtils.valueAnimaInt(start, end, during, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (Integer) animation.getAnimatedValue();
                alpha = (int) (progress / 100f * 255);
                alphaPaint.reset();
                alphaPaint.setAlpha(alpha);
                invalidate();
            }
        });
    }

    public void showOriginPic(){
        isShowOriginPic = true;
        invalidate();
    }
    public void closeOriginPic(){
        isShowOriginPic = false;
        invalidate();
    }
    /**
     * Draws into the given outBitmap and returns that same bitmap. The mosaic is drawn at the
     * origin with the current alpha.
     */
    public Bitmap getOutBitmap(Bitmap outBitmap, Bitmap mosaicBitmap) {
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawBitmap(mosaicBitmap, 0, 0, alphaPaint);
        if (waterMarkBmp != null) {
            // Scales the on-screen watermark placement up to output size. With a 2160-wide output
            // and a 1080-wide view, s=2, and postScale doubles both the matrix's offset and its
            // scale.
            float s = (float) outBitmap.getWidth() / viewWidth;
            Matrix outMatrix = new Matrix(waterMarkMatrix);
            outMatrix.postScale(s, s);
            canvas.drawBitmap(waterMarkBmp, outMatrix, paint);
        }
        return outBitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always reports the size computed in calcViewSize.
        setMeasuredDimension(viewWidth, viewHeight);
    }
}

/*
 * Turns a frame's stored rotation, scale type and gesture values into the scale, translation and
 * rotation used to draw an image layer, and tracks live pinch and drag gestures. Each update call
 * runs up to three passes under the lock in a fixed order. An animation pass interpolates toward a
 * reset target, then a gesture pass folds in the live pinch and drag, and a static pass runs only
 * when neither is active, so later passes overwrite earlier ones. computeScale and computeOffset
 * share scratch sizes and a matrix, and as a side effect record the clamped gesture scale and
 * translation, which the finish and apply methods later write back into the frame. Gesture setters
 * write volatile fields outside the lock, and the new values take effect on the next update.
 */
package com.elnenor.videotemplatelibs.gles.filter.common.entry;

import android.graphics.Matrix;

/**
 * Description : 图层效果变换
 */
public class FrameTransformer
{

    /**
     * Serializes update with the methods that commit gesture results into a frame, since both read
     * or write the recorded scale factor and translation.
     */
    private final Object lock = new Object();
    private final float baseScale = 2f;
    /**
     * Animation inputs for interpolate: progress t gives the start values at 0 and the target at
     * 1, and degreeOffset is the rotation added to the frame's degree at the target.
     */
    private volatile float progress, degreeOffset;
    private volatile boolean animating;
    /**
     * Scale type used as the animation target; 0 means keep the frame's own scale type.
     */
    private volatile int scaleTypeOverride;
    //手势
    private float scale = 1f;
    /**
     * Draw outputs read through the getters; every pass that runs in update overwrites them.
     */
    private float degree;
    private float translateX, translateY;
    /**
     * Clamped gesture scale, written by every computeScale call; the value that counts comes from
     * the last call in update, and it is what finishGesture and applyGestureScale store in the
     * frame.
     */
    private float scaleFactor = 1f;
    /**
     * Live pinch multiplier applied on top of the frame's stored gesture scale; 1 means no pinch.
     */
    private volatile float pinchScale = 1f;
    /**
     * Clamped translation from the last computeOffset call, kept before the cover-scale multiply,
     * committed to the frame on finish or apply.
     */
    private float gestureTranslateX, gestureTranslateY;
    /**
     * Live drag delta added to the frame's stored translation; y arrives already negated by
     * setTranslationOffset.
     */
    private volatile float offsetX, offsetY;
    /**
     * While set, update runs the gesture pass and skips the static pass.
     */
    private volatile boolean gestureActive;
    // 适配模式
    public int fitMode;
    private volatile GestureListener gestureListener;
    /**
     * Scratch objects reused by computeScale and computeOffset, which are reached only from the
     * passes inside update.
     */
    private ViewSize viewSize = new ViewSize();
    private ImageSize imageSize = new ImageSize();
    private Matrix matrix = new Matrix();
    // 最大缩放比例
    private float maxScale = 2f;

    /**
     * 更新
     */
    public void update(int frameWidth, int frameHeight, int imageWidth, int imageHeight, float masterAspect, FrameBase f)
    {
        // When both animating and gestureActive are set, the gesture pass overwrites the animated
        // scale and translation but keeps the interpolated degree, and applyStatic is skipped.
        synchronized (this.lock)
        {
            interpolate(frameWidth, frameHeight, imageWidth, imageHeight, masterAspect, f);//插值更新
            applyGesture(frameWidth, frameHeight, imageWidth, imageHeight, masterAspect, f);//手势更新
            applyStatic(frameWidth, frameHeight, imageWidth, imageHeight, masterAspect, f);//静态赋值
        }
    }

    /**
     * 插值动画
     */
    private void interpolate(int frameWidth, int frameHeight, int imageWidth, int imageHeight, float masterAspect, FrameBase f)
    {
        // The start is what the frame currently shows. The target adds the negated translation to
        // the frame's own, so the summed offset is 0, and uses gesture and pinch scale 1. The
        // layer therefore animates back to a centered, unzoomed fit, rotated by degreeOffset and
        // optionally switched to scaleTypeOverride. The frame itself is not modified.
        if (!this.animating)
        {
            return;
        }

        // ---- 起始值 ----
        int startScaleType = f.getScaleType();
        float startDegree = f.getDegree();
        float startGestureScale = f.getGestureScale();
        float startGestureTranslationX = f.getGestureTranslationX();
        float startGestureTranslationY = f.getGestureTranslationY();

        // 起始值计算
        float startScale = computeScale(frameWidth, frameHeight, imageWidth, imageHeight, masterAspect,
                startScaleType, startDegree, startGestureScale, 1f);
        float[] startOffset = computeOffset(frameWidth, frameHeight, imageWidth, imageHeight, masterAspect,
                startDegree, startScale, startGestureTranslationX, 0, startGestureTranslationY, 0);

        // ---- 目标值 ----
        float endDegree = startDegree + this.degreeOffset;
        int endScaleType = (this.scaleTypeOverride != 0) ? this.scaleTypeOverride : f.getScaleType();
        float endGestureTranslationX = -startGestureTranslationX;
        float endGestureTranslationY = -startGestureTranslationY;
        float endGestureScale = 1f;
        float endPinchScale = 1f;

        float endScale = computeScale(frameWidth, frameHeight, imageWidth, imageHeight, masterAspect,
                endScaleType, endDegree, endGestureScale, endPinchScale);
        float[] endOffset = computeOffset(frameWidth, frameHeight, imageWidth, imageHeight, masterAspect,
                endDegree, endScale, startGestureTranslationX, endGestureTranslationX, startGestureTranslationY, endGestureTranslationY);

        // Linear blend: with startDegree 0, degreeOffset 90 and progress 0.5 the degree is 45;
        // scale and translation use the same t.
        float t = this.progress;
        // 线性插值
        this.scale = startScale + (endScale - startScale) * t;
        this.translateX = startOffset[0] + (endOffset[0] - startOffset[0]) * t;
        this.translateY = startOffset[1] + (endOffset[1] - startOffset[1]) * t;
        this.degree = startDegree + (endDegree - startDegree) * t;
    }

    /**
     * 手势
     */
    private void applyGesture(int frameWidth, int frameHeight, int imageWidth, int imageHeight, float masterAspect, FrameBase f)
    {
        // Pinch multiplies the frame's stored gesture scale and the drag adds to its stored
        // translation; each volatile field is read once so the whole pass uses one value.
        if (!this.gestureActive)
        {
            return;
        }
        float pinch = this.pinchScale;
        float offsetX = this.offsetX;
        float offsetY = this.offsetY;

        // ---- 起始值 ----
        int startScaleType = f.getScaleType();
        float startDegree = f.getDegree();
        float startGestureScale = f.getGestureScale();
        float startGestureTranslationX = f.getGestureTranslationX();
        float startGestureTranslationY = f.getGestureTranslationY();

        // 起始值计算
        float startCoverScale = computeScale(frameWidth, frameHeight, imageWidth, imageHeight, masterAspect,
                FrameBase.SCALE_TYPE_COVER, startDegree, 1f, 1f);  // 覆盖状态的缩放
        // The pure cover and fit scales at the current rotation, used only to place the threshold
        // for switching the frame's real scale type.
        float startUncoverScale = computeScale(frameWidth, frameHeight, imageWidth, imageHeight, masterAspect,
                FrameBase.SCALE_TYPE_UNCOVER, startDegree, 1f, 1f);  // 非覆盖状态的缩放

        // Computed after the cover and fit scales because each computeScale call overwrites
        // scaleFactor, and the commit methods need this gesture's clamped value.
        float newScale = computeScale(frameWidth, frameHeight, imageWidth, imageHeight, masterAspect,
                startScaleType, startDegree, startGestureScale, pinch);
        float[] newOffset = computeOffset(frameWidth, frameHeight, imageWidth, imageHeight, masterAspect,
                startDegree, newScale, startGestureTranslationX, offsetX, startGestureTranslationY, offsetY);

        // The switch point is 60% of the sum: with cover 2 and fit 1 it is 1.8. Going from a
        // previous scale of 1.5 to 1.9 marks the frame cover and notifies true, and dropping from
        // above 1.8 to at most 1.8 marks it uncover.
        float coverThreshold = (startCoverScale + startUncoverScale) * 0.6f;
        // 缩放比例由小于阈值变为不小于阈值，则切换到覆盖状态
        if (startCoverScale != startUncoverScale && this.scale != newScale)
        {
            // this.scale still holds the previous update's result, so a switch fires only on the
            // update where the scale crosses the threshold; equal cover and fit scales or an
            // unchanged scale skip it.
            if (this.scale < coverThreshold && newScale >= coverThreshold)
            {
                f.setRealScaleType(FrameBase.SCALE_TYPE_COVER);
                if (this.gestureListener != null)
                {
                    this.gestureListener.onRealScaleChanged(true);
                }
            }
            // 缩放比例由大于阈值变为不大于阈值，则切换到非覆盖状态
            else if (this.scale > coverThreshold && newScale <= coverThreshold)
            {
                f.setRealScaleType(FrameBase.SCALE_TYPE_UNCOVER);
                if (this.gestureListener != null)
                {
                    this.gestureListener.onRealScaleChanged(false);
                }
            }
        }
        this.scale = newScale;
        this.translateX = newOffset[0];
        this.translateY = newOffset[1];
    }

    /**
     * 静态赋值
     */
    private void applyStatic(int frameWidth, int frameHeight, int imageWidth, int imageHeight, float masterAspect, FrameBase f)
    {
        // Idle case: draws exactly the frame's stored values with no live pinch or drag.
        if (this.gestureActive || this.animating)
        {
            return;
        }

        float degree = f.getDegree();
        int scaleType = f.getScaleType();

        float gestureScale = f.getGestureScale();
        float gestureTranslationX = f.getGestureTranslationX();
        float gestureTranslationY = f.getGestureTranslationY();

        float pinchScale = 1f;

        float scale = computeScale(frameWidth, frameHeight, imageWidth, imageHeight, masterAspect,
                scaleType, degree, gestureScale, pinchScale);
        float[] offset = computeOffset(frameWidth, frameHeight, imageWidth, imageHeight, masterAspect,
                degree, scale, gestureTranslationX, 0, gestureTranslationY, 0);

        this.scale = scale;
        this.translateX = offset[0];
        this.translateY = offset[1];
        this.degree = degree;
    }

    /**
     * 计算缩放比例
     */
    private float computeScale(int frameWidth, int frameHeight, int imageWidth, int imageHeight, float masterAspect,
                               int scaleType, float degree, float gestureScale, float pinchScale)
    {
        // 1、视图宽高
        this.viewSize.set(imageWidth, imageHeight);
        // The view aspect (height over width) comes from the imageWidth and imageHeight arguments,
        // while the frame size arguments feed the base and pixel aspects.
        float maskRatio = this.viewSize.ratio();

        // 2、原始图宽高尺寸
        float baseAspect = 1f * frameHeight / frameWidth;

        // 3、旋转关系 计算旋转后的宽高
        float degreeVal = Math.abs(degree) % 360;
        float scaleH;
        // Only exact quarter turns count as rotated: abs(-90) % 360 and 450 % 360 both give 90,
        // but 45 takes the other branch. Rotated keeps the view aspect as width with height 1;
        // unrotated uses width 1 and the view aspect as height.
        if (degreeVal == 90f || degreeVal == 270f)
        {
            scaleH = 1f;
        }
        else
        {
            scaleH = maskRatio;
            maskRatio = 1f;
        }

        // 4、适配图宽高、像素尺寸
        this.imageSize.set(frameWidth, frameHeight, masterAspect);
        // Frame height over width, with the height recomputed from masterAspect when that is
        // nonzero, so it equals baseAspect when masterAspect is 0.
        float pixelAspect = this.imageSize.ratio();

        // Never above 1: baseAspect 1.78 against pixelAspect 1 gives 1, and baseAspect 0.5 against
        // 1 gives 0.5; it multiplies the final scale.
        float coverDrawAspect = Math.min(1f, baseAspect / pixelAspect);

        // 5、覆盖/不覆盖开关
        float fitRatio = Math.min(1f / maskRatio, pixelAspect / scaleH);
        // Unrotated example: a 1080x1080 view gives scaleH 1, and pixelAspect 1.78 gives
        // candidates 1 and 1.78, so fit is 1 and cover 1.78.
        float maxRatio = Math.max(1f / maskRatio, pixelAspect / scaleH);

        float maxBoundary = 1;
        switch (this.fitMode)
        {
            case 1000:
                // Mode 1000 makes fit equal to cover, so both scale types produce the cover scale.
                fitRatio *= maxRatio / fitRatio;           // 使最小边=最大边
                break;
            case 1001:
                // Mode 1001 makes cover equal to fit and, through maxBoundary 0, caps zoom at that
                // same value, so the scale is pinned to the fit scale.
                maxRatio *= fitRatio / maxRatio;          // 使最大边=最小边
                maxBoundary = 0;
                break;
            default:
                break;
        }

        float scale = 0;
        // Any other scale type leaves 0, which the lower clamp below raises to fitRatio.
        switch (scaleType)
        {
            case FrameBase.SCALE_TYPE_COVER:
                scale = maxRatio;
                break;
            case FrameBase.SCALE_TYPE_UNCOVER:
                scale = fitRatio;
                break;
        }

        // 6、手势上限（默认最大2倍）
        this.scaleFactor = gestureScale * pinchScale;
        float newScale = scale * this.scaleFactor;
        // The zoom cap is maxScale times the cover scale, or exactly the cover scale in mode 1001.
        float maxScale = maxRatio * (maxBoundary == 0 ? 1 : this.maxScale);
        // scaleFactor is rescaled so base times factor lands on the bound. A cover base of 1.78
        // with cap 3.56 and factor 3 gives 5.34, so the factor becomes 2. A fit base of 1 with
        // pinch 0.5 gives 0.5, raised to 1 with factor 1.
        if (newScale > maxScale)
        {
            this.scaleFactor = (this.scaleFactor * (maxScale / newScale));
            newScale = maxScale;
        }
        else if (newScale < fitRatio)
        {
            this.scaleFactor = (this.scaleFactor * (fitRatio / newScale));
            newScale = fitRatio;
        }
        // 7、最终缩放
        return newScale * coverDrawAspect;
    }

    /**
     * 计算偏移量
     */
    private float[] computeOffset(int frameWidth, int frameHeight, int imageWidth, int imageHeight, float masterAspect,
                                  float degree, float scale, float gestureTranslationX, float offsetX, float gestureTranslationY, float offsetY)
    {
        // Clamps the summed translation so the scaled view rectangle keeps covering x from -1 to 1
        // and y from -pixelAspect to pixelAspect when it is larger than them, and is centered when
        // it is not.
        float[] result = new float[2];

        // 1、适配图宽高、像素尺寸
        this.imageSize.set(frameWidth, frameHeight, masterAspect);
        float pixelAspect = this.imageSize.ratio();
        float imageAspect = 1f * frameHeight / frameWidth;
        // Same factor as coverDrawAspect in computeScale; it is divided out of the scale for the
        // matrix and multiplied back into the result.
        float coverScale = Math.min(1f, imageAspect / pixelAspect);

        // 2、视图宽高
        this.viewSize.set(imageWidth, imageHeight);
        float maskRatio = this.viewSize.ratio();

        // 3、旋转关系 计算旋转后的宽高
        float degreeVal = Math.abs(degree) % 360;
        float scaleH;
        if (degreeVal == 90f || degreeVal == 270f)
        {
            scaleH = 1f;
        }
        else
        {
            scaleH = maskRatio;
            maskRatio = 1f;
        }

        // 4、计算绘制时的顶点
        float[] pvm = new float[]{-maskRatio, scaleH};
        // Top-left and bottom-right corners of the view rectangle centered on the origin, with the
        // same rotation-dependent width and height as in computeScale.
        float[] pvm2 = new float[]{maskRatio, -scaleH};

        // 5、计算矩阵
        float offsetXFit = gestureTranslationX + offsetX;
        float offsetYFit = gestureTranslationY + offsetY;
        // The shared matrix must be reset; only scale then translate are applied, so the rectangle
        // stays centered on the translation.
        this.matrix.reset();
        this.matrix.postScale(scale / coverScale, scale / coverScale);
        this.matrix.postTranslate(offsetXFit, offsetYFit);
        this.matrix.mapPoints(pvm);
        this.matrix.mapPoints(pvm2);

        // 6、获取包含矩阵处理结果的头尾的两个坐标位置
        float x1 = pvm[0], y1 = pvm[1];
        float x2 = pvm2[0], y2 = pvm2[1];

        // 7、重新设置偏移量
        float height = (y1 - y2) / 2;
        // Half extents of the transformed rectangle; because its center equals offsetXFit and
        // offsetYFit, the fallback branches below return 0 and recenter a rectangle that does not
        // exceed the bounds.
        float width = (x2 - x1) / 2;
        // 控制X偏移量的边界
        if (width > 1)
        {
            // 向右偏移时，保证左边界不大于-1
            if (offsetXFit > 0 && x1 > -1)
            {
                // Pulls the left edge back to -1: half width 1.5 with offset 0.8 puts x1 at -0.7,
                // so the offset becomes 0.5 and x1 lands on -1.
                result[0] = offsetXFit - (x1 + 1);
            }
            else if (offsetXFit < 0 && x2 < 1)
            {
                // 向左偏移时，保证右边界不小于1
                result[0] = offsetXFit - (x2 - 1);
            }
            else
            {
                result[0] = offsetXFit;
            }
        }
        else
        {
            result[0] = offsetXFit - ((x1 + x2) / 2);
        }

        // 控制Y的偏移量的边界
        if (height > pixelAspect)
        {
            // 向下偏移时，保证上边界不小于pixelAspect
            if (offsetYFit < 0 && y1 < pixelAspect)
            {
                // Same rule on y with ±pixelAspect as bounds; y1 is the top edge because its
                // corner starts at +scaleH.
                result[1] = offsetYFit - (y1 - pixelAspect);
            }
            else if (offsetYFit > 0 && y2 > -pixelAspect)
            {
                // 向上偏移时，保证下边界不大于-pixelAspect
                result[1] = offsetYFit - (y2 + pixelAspect);
            }
            else
            {
                result[1] = offsetYFit;
            }
        }
        else
        {
            result[1] = offsetYFit - ((y1 + y2) / 2);
        }

        // Kept before the cover-scale multiply, so a committed value comes back through the
        // frame's gesture translation in the units this method adds it in.
        this.gestureTranslateX = result[0];
        this.gestureTranslateY = result[1];
        result[0] *= coverScale;
        result[1] *= coverScale;

        return result;
    }


    // --- Getters ---
    public float getDegree()
    {
        return this.degree;
    }

    public float getScale()
    {
        return this.scale;
    }

    public float getTranslateX()
    {
        return this.translateX;
    }

    public float getTranslateY()
    {
        return this.translateY;
    }

    /**
     * 手势控制
     */
    public void finishGesture(boolean applyToFrame, FrameBase f)
    {
        // With applyToFrame, the last clamped scale factor and translation go into the frame
        // (skipped for a null frame) and the live pinch, drag and recorded values are cleared.
        // Without it the frame keeps its values and the live pinch and drag are left as they are.
        // Either way the static pass takes over on the next update.
        synchronized (this.lock)
        {
            if (applyToFrame)
            {
                if (f != null)
                {
                    f.setGestureTranslation(this.gestureTranslateX, this.gestureTranslateY);
                    f.setGestureScale(this.scaleFactor);
                }
                this.pinchScale = 1f;
                this.offsetX = 0f;
                this.offsetY = 0f;
                this.scaleFactor = 1f;
                this.gestureTranslateX = 0f;
                this.gestureTranslateY = 0f;
            }
            this.gestureActive = false;
        }
    }

    public void beginGesture()
    {
        this.gestureActive = true;
    }

    public void setMaxScale(float maxScale)
    {
        // Values below 2 are raised to 2, so 1.5 becomes 2.
        if (maxScale < 2)
        {
            maxScale = 2;
        }
        this.maxScale = maxScale;
    }

    public void applyGestureScale(FrameBase masterFrame)
    {
        // Commits the gesture scale mid-gesture and resets pinch to 1, so later pinch values
        // multiply the committed scale; does nothing when no gesture is active.
        if (!this.gestureActive)
        {
            return;
        }
        synchronized (this.lock)
        {
            if (masterFrame != null)
            {
                masterFrame.setGestureScale(this.scaleFactor);
            }
            this.pinchScale = 1f;
        }
    }

    public void applyGestureTranslation(FrameBase masterFrame)
    {
        // Commits the clamped translation mid-gesture and zeroes the drag, so later drag deltas
        // start from the committed position.
        if (!this.gestureActive)
        {
            return;
        }
        synchronized (this.lock)
        {
            if (masterFrame != null)
            {
                masterFrame.setGestureTranslation(this.gestureTranslateX, this.gestureTranslateY);
            }
            this.offsetX = 0f;
            this.offsetY = 0f;
        }
    }

    public void setPinchScale(float scale)
    {
        this.pinchScale = scale;
    }

    public void setTranslationOffset(float dx, float dy)
    {
        this.offsetX = dx;
        // dy is negated because positive y is the top edge in computeOffset.
        this.offsetY = -dy;
    }

    public void setOnGestureListener(GestureListener listener)
    {
        this.gestureListener = listener;
    }

    public interface GestureListener
    {
        /**
         * Called inside update under the lock: true when the frame's real scale type becomes
         * cover, false for uncover.
         */
        void onRealScaleChanged(boolean isCover);
    }

    private static class ViewSize
    {
        int width;
        int height;

        float ratio()
        {
            // 0 when either side is zero.
            return (this.width == 0 || this.height == 0) ? 0f : (1f * this.height / this.width);
        }

        void set(int curWidth, int curHeight)
        {
            this.width = curWidth;
            this.height = curHeight;
        }
    }

    private static class ImageSize
    {
        int width;
        int height;

        void set(int curWidth, int curHeight, float masterAspect)
        {
            this.width = curWidth;
            this.height = curHeight;
            if (masterAspect != 0)
            {
                // Height derived from width and the aspect, truncated: width 1080 with 16/9 gives
                // 607.
                this.height = (int) (curWidth / masterAspect);
            }
        }

        float ratio()
        {
            return (this.width == 0 || this.height == 0) ? 0f : (1f * this.height / this.width);
        }
    }

}

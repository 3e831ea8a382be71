package com.elnenor.home.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

 /**
 * A {@link FrameLayout} that resizes itself to match a specified aspect ratio.
 */
public final class AspectRatioFrameLayout extends FrameLayout {

    /**
     * The {@link FrameLayout} will not resize itself if the fractional difference between its default
     * aspect ratio and the desired aspect ratio is smaller than this (as a ratio of the desired
     * aspect ratio).
     * 如果此FrameLayout与所需宽高比得到的默认宽高比的差值小于此(作为所需宽高比的一个比率)，则不会调整该应用程序的大小。
     */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    private float aspectRatio;
    /**
     * 0 fits by shrinking one side, 1 keeps width and derives height, 2 keeps height and derives
     * width. 3 leaves the measured size untouched.
     */
    private int resizeMode = 0;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set the aspect ratio that this {@link AspectRatioFrameLayout} should enforce.
     *
     * @param widthHeightRatio The aspect ratio to enforce (width / height).
     */
    public void setAspectRatio(float widthHeightRatio) {
        if (aspectRatio != widthHeightRatio) {
            aspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    /**
     * 设置尺寸调整模式
     * @param resizeMode
     */
    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // mode 3 keeps the measured size as it is
        if (resizeMode == 3 ||aspectRatio <= 0) {
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float viewAspectRatio = (float) width / height;
        // For example, a desired ratio of 16/9 ≈ 1.778 and a measured 1080x1080 view (ratio 1.0)
        // give a deformation of 0.778. That is above 0, so the default mode shrinks the height to
        // 1080 / 1.778 ≈ 607.
        float aspectDeformation = aspectRatio / viewAspectRatio - 1;
        // A mismatch within 1% keeps the first measurement and skips the second pass.
        if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            return;
        }

        switch (resizeMode) {
            case 2:
                width = (int) (height * aspectRatio);
                break;
            case 1:
                height = (int) (width / aspectRatio);
                break;
            default:
                if (aspectDeformation > 0) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
        }

        // Measuring again with exact specs makes the children lay out at the corrected size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }


}

/*
 * Builds a theme list item from a top-aligned image, a half-transparent black overlay and a
 * centred white 18dp title. The caller sets the public size fields and then calls initViews, which
 * reads them into the layout params. onMeasure fixes the item's height to overlayHeight and then
 * measures the image, the first child, at exactly imageWidth by imageHeight.
 */
package com.elnenor.content.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.utils.DimensionScaler;

public class ThemeItemView extends FrameLayout
{
    public int imageWidth;
    public int imageHeight;
    public int overlayWidth;
    public int overlayHeight;
    public int extraSize;
    public int extraOffset;
    public ImageView imageView;
    public TextView titleView;

    public ThemeItemView(Context context)
    {
        super(context);
    }

    public void initViews()
    {
        setPadding(0, 0, 0, 0);
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_END);
        LayoutParams layoutParams = new LayoutParams(imageWidth, imageHeight);
        layoutParams.gravity = Gravity.TOP;
        // Half the amount by which the screen width exceeds the scaled 546, negated, so the image
        // starts above the item's top edge; with a screen width of 1080 and a scaled value of 546,
        // this gives -267.
        float ratio = -(DisplayUtils.screenWidth - DimensionScaler.fitHeight1080(546)) / 2.0F;
        // A further 6% of RecylerViewV2.edgeOffset moves it up; an offset of 100 turns -267 into
        // -273.
        layoutParams.topMargin = (int) ((int) ratio - RecylerViewV2.edgeOffset * 0.06F);
        imageView.setLayoutParams(layoutParams);
        addView(imageView);
        ImageView overlayView = new ImageView(getContext());
        overlayView.setBackgroundColor(Color.argb(0x7f, 0, 0, 0));
        LayoutParams overlayViewParams = new LayoutParams(overlayWidth, overlayHeight);
        overlayView.setLayoutParams(overlayViewParams);
        addView(overlayView);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        addView(titleView, titleParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The parent's height spec is ignored and replaced with exactly overlayHeight.
        int matchHeightSpec = MeasureSpec.makeMeasureSpec(overlayHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, matchHeightSpec);
        // Child 0 is measured again after super, so its exact image size replaces whatever
        // FrameLayout gave it.
        View child = getChildAt(0);
        if (child != null)
        {
            int fixedHeightSpec = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);
            int fixedWidthSpec = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
            child.measure(fixedWidthSpec, fixedHeightSpec);
        }
    }

}

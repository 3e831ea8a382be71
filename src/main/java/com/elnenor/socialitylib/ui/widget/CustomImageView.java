/*
 * Wraps an ImageView centred in a RelativeLayout. Only the two-argument constructor reads styled
 * attributes: it stores the TypedArray in a field before calling initView, which takes the source
 * and background drawables from it and then recycles it. The other constructors leave the field
 * null, so any attributes passed to them are ignored.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.res.StyleableAttrs;

public class CustomImageView extends RelativeLayout
{

    ImageView imageView;

    RelativeLayout.LayoutParams imageParams;

    private TypedArray styledAttributes;

    public CustomImageView(Context context)
    {
        super(context);

        initView(context);
    }

    private void initView(Context context)
    {
        imageView = new ImageView(context);

        if (styledAttributes != null)
        {
            imageView.setImageDrawable(styledAttributes.getDrawable(StyleableAttrs.styleableSrc));
            // The background goes on this layout, not on the inner image. A missing attribute
            // yields a null drawable and so no background.
            setBackground(styledAttributes.getDrawable(StyleableAttrs.styleableBackground));
            // A TypedArray must not be read after recycle; initView is the only code here that
            // reads the field.
            styledAttributes.recycle();
        }

        imageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The image keeps its own size and is centred, so a larger layout leaves its background
        // visible around the image.
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(imageView, imageParams);
    }

    public ImageView getImageView()
    {
        return imageView;
    }

    public void setBackgroundRes(int res)
    {
        setBackgroundResource(res);
    }

    public void setImageRes(int res)
    {
        imageView.setImageResource(res);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType)
    {
        imageView.setScaleType(scaleType);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    public CustomImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The array must be assigned before initView, because initView is where it is read.
        styledAttributes = context.obtainStyledAttributes(attrs, StyleableAttrs.styleableAttrs);
        initView(context);
    }
}

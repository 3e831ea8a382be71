/*
 * Overlays a single-line, centred TextView on an ImageView inside a RelativeLayout, giving a
 * button-like view whose image and text are set through the setters. All three constructors build
 * the same two children through initViews.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ContinueView extends RelativeLayout
{

    public TextView textView;

    public ImageView imageView;

    RelativeLayout.LayoutParams textParams;

    public ContinueView(Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context)
    {
        imageView = new ImageView(context);
        textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The image is added first and has no rules, so it sits at the top-left, and the text
        // added later is drawn above it.
        addView(imageView, textParams);
        textView = new TextView(context);
        textView.setSingleLine();
        // textParams is replaced with a fresh object here while the image keeps the earlier one,
        // so the centre rule below applies only to the text.
        textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setGravity(Gravity.CENTER);
        addView(textView, textParams);
    }

    public void setTextStyle(int textColor, int textSize)
    {
        // A textSize of -1 keeps the current size; any other value is applied in sp. The colour is
        // set in every case.
        if (textSize != -1)
        {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        textView.setTextColor(textColor);
    }

    public ImageView getImageView()
    {
        return imageView;
    }

    public TextView getTextView()
    {
        return textView;
    }

    public ContinueView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public ContinueView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Unlike View.setBackground(Drawable), this int overload sets a resource on the inner image,
     * not on this layout.
     */
    public void setBackground(int bg)
    {
        imageView.setBackgroundResource(bg);
    }

    public void setImage(int imageResource)
    {
        imageView.setImageResource(imageResource);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType)
    {
        imageView.setScaleType(scaleType);
    }

    public void setText(String text)
    {
        textView.setText(text);
    }
}

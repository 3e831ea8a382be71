/*
 * Shows a single-line TextView centred on top of an ImageView, for a label drawn over a picture.
 * Each constructor builds both children in code. Callers set the image, its background, its scale
 * type and the text through the setters, or reach either view directly through the getters.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextImageView extends RelativeLayout {
    ImageView imageView;
    TextView textView;

    /**
     * Reassigned for each child, so the image and the text each keep their own params instance.
     */
    RelativeLayout.LayoutParams layoutParams;

    public TextImageView(Context context) {
        super(context);
        initViews(context);
    }

    public TextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TextImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        imageView = new ImageView(context);
        layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // The image is added first so the text, added later, is drawn on top of it.
        this.addView(imageView, layoutParams);
        textView = new TextView(context);
        textView.setSingleLine();

        layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // Only the text is centred; the image has no rules and sits at the top-left.
        layoutParams.addRule(CENTER_IN_PARENT);
        textView.setGravity(Gravity.CENTER);
        this.addView(textView, layoutParams);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * This int overload sets the background of the image view, not of this layout.
     */
    public void setBackground(int res) {
        imageView.setBackgroundResource(res);
    }

    public void setImage(int res) {
        imageView.setImageResource(res);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public void setText(String text) {
        textView.setText(text);
    }


}

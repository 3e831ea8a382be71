/*
 * Text view that, when drawableInCenter is set, shifts its whole drawing so the compound drawables
 * and the text are centred together as one block. onDraw adds up the drawable sizes and text size,
 * translates the canvas by half of the leftover space, then lets the normal TextView drawing run
 * on the shifted canvas.
 */
package com.elnenor.beautymusiclibs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 文字与复合图片可一起居中显示的文本控件
 */
public class DrawableTextView extends AppCompatTextView {
    private boolean drawableInCenter;

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int getTextHeight() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        // Rounds the full font height from top to bottom up to whole pixels.
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    private int getTextWidth() {
        // Measures the trimmed text, so leading or trailing spaces don't affect the centring.
        return (int) getPaint().measureText(getText().toString().trim());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawableInCenter) {
            Drawable[] drawables = getCompoundDrawables();
            float translateX = 0;
            float translateY = 0;
            int drawableWidth = 0;
            int drawableHeight = 0;
            // getCompoundDrawables orders drawables left, top, right, bottom. The side drawables
            // add to the width and the top and bottom ones to the height, each with the drawable
            // padding.
            if (drawables[0] != null) {
                drawableWidth += drawables[0].getIntrinsicWidth() + getCompoundDrawablePadding();
            }
            if (drawables[2] != null) {
                drawableWidth += drawables[2].getIntrinsicWidth() + getCompoundDrawablePadding();
            }
            if (drawableWidth > 0) {
                int allWidth = drawableWidth + getTextWidth();
                // Example: width 300, a 24 px left drawable with 8 px padding and 100 px of text
                // give allWidth 132 and a shift of 84 px. Without any side drawable the shift
                // stays 0.
                translateX = (getWidth() - allWidth) / 2f;
            }
            if (drawables[1] != null) {
                drawableHeight += drawables[1].getIntrinsicHeight() + getCompoundDrawablePadding();
            }
            if (drawables[3] != null) {
                drawableHeight += drawables[3].getIntrinsicHeight() + getCompoundDrawablePadding();
            }
            if (drawableHeight > 0) {
                int allHeight = drawableHeight + getTextHeight();
                translateY = (getHeight() - allHeight) / 2f;
            }
            canvas.translate(translateX, translateY);
        }
        super.onDraw(canvas);
    }

    /**
     * Only stores the flag and does not invalidate the view, so the change shows on the next
     * redraw.
     */
    public void setDrawableInCenter(boolean drawableInCenter) {
        this.drawableInCenter = drawableInCenter;
    }
}
